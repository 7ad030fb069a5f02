package it.obvedor.wynote.utils;

import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;
import it.brasabex.utilslibrary.interfaces.IString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

//Class for creating a generic N-ary Tree
public class TreeNode<T> implements Serializable {

    private static final long serialVersionUID = 206160430685147333L;

    private TreeNode<T> parent;
    private final T value;
    private final ArrayList<TreeNode<T>> children;
    private int size;

    public interface TreeOperation<T> {
        void doOperation(T obj, T parent);
    }

    /**
     * Costruttore vuoto
     */
    public TreeNode() {
        this(null, null, new ArrayList<>());
    }

    /**
     * Costruttore per creare un nodo
     *
     * @param value  valore del nodo
     * @param parent nodo parent
     */
    public TreeNode(T value, TreeNode<T> parent) {
        this(value, parent, new ArrayList<>());
    }

    /**
     * The given list becomes the children list itself. Nodes already in it keep their own parent
     * field, and size starts at 0 whatever the list holds.
     */
    public TreeNode(T value, TreeNode<T> parent, ArrayList<TreeNode<T>> child) {
        this.parent = parent;
        this.value = value;
        children = child;
        size = 0;
    }

    /**
     * Costruttore di un nodo root senza valore
     * @param tree nodo da aggiungere come figlio
     */
    public TreeNode(TreeNode<T> tree) {
        parent = null;
        value = null;
        children = new ArrayList<>();
        size = 0;
        addChild(tree);
    }

    /**
     * Getter per il value generico
     *
     * @return an instance of value
     */
    public T getValue() {
        return value;
    }

    /**
     * Getter per il nodo genitore
     *
     * @return il nodo genitore, null se root
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * Getter dei figli del nodo
     *
     * @return all the children of this node (if any)
     */
    public ArrayList<TreeNode<T>> getChildren() {
        return children;
    }

    /**
     * Pre-order walk. The callback gets each child's value with its parent's value; direct
     * children of the starting node get null as parent, not this node's value.
     */
    private void doOperationTree(TreeOperation<T> operation, T parent){
        for(TreeNode<T> tree: getChildren()){
            operation.doOperation(tree.getValue(), parent);
            tree.doOperationTree(operation, tree.getValue());
        }
    }

    /**
     * Example: root > A > A1, B gives the calls (A, null), (A1, A), (B, null). The starting node's
     * own value is never passed as the first argument.
     */
    public void doOperationTree(TreeOperation<T> operation){
        doOperationTree(operation, null);
    }

    /**
     * Metodo per creare un figlio
     *
     * @param child valore da inserire
     * @return node that has been added as child
     */
    public TreeNode<T> addChild(T child) {
        TreeNode<T> childNode = new TreeNode<>(child, this);
        this.children.add(childNode);
        size++;
        return childNode;
    }

    /**
     * Each value becomes a new leaf, so every element adds exactly 1 to size.
     */
    public void addChild(ArrayList<T> child) {
        for (T val : child) {
            TreeNode<T> node = new TreeNode<>(val, this);
            children.add(node);
            size += node.getSize() + 1;
        }
    }

    /**
     * Metodo per aggiungere un nodo
     *
     * @param sonNode nodo figlio da aggiungere
     */
    public void addChild(TreeNode<T> sonNode) {
        sonNode.setParent(this);
        this.children.add(sonNode);
        size++;
    }

    /**
     * Add a child to the passed child index
     *
     * @param index position of the new child
     * @param child value to add to the children list
     * @return node that has been added as child
     */
    public TreeNode<T> addChild(int index, T child) {
        TreeNode<T> childNode = new TreeNode<>(child, this);
        children.add(index, childNode);
        size++;
        return childNode;
    }

    /**
     * Might be needed to know whether a node has at least a children
     *
     * @return true if the tree has at least a child
     */
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Indicates whether the current node is a root node
     *
     * @return true if is a root node (doesn't have a parent)
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Ottengo il valore della treenode in posizione corrispondente all'indice passato
     *
     * @param pos indice posizionale di un object
     * @return il valore bindato alla treenode
     */
    public T getValueAtPosition(int pos) {
        TreeNode<T> node = findNodeAtPosition(pos);
        if (node != null && node.getValue() != null) return node.getValue();
        return null;
    }

    /**
     * Cerca il primo treenode che rispetta il filtro passato
     *
     * @param filter generic filter
     * @return treenode corrispondente al filtro
     */
    public TreeNode<T> findNodeBy(IFilter<T> filter) {
        if (value != null && filter.compareTo(value)) {
            return this;
        }

        for (TreeNode<T> tNode : children) {
            TreeNode<T> node = tNode.findNodeBy(filter);
            if (node != null && node.getValue() != null) return node;
        }

        return new TreeNode<>();
    }

    /**
     * Cerco la prima occorrenza con il filtro passato
     *
     * @param filter filtro da applicare al nodo
     * @return treenode corrispondente al filtro
     */
    public TreeNode<T> findTreeNodeBy(IFilter<TreeNode<T>> filter) {
        if (value != null && filter.compareTo(this)) {
            return this;
        }

        for (TreeNode<T> tNode : children) {
            TreeNode<T> node = tNode.findTreeNodeBy(filter);
            if (node != null && node.getValue() != null) return node;
        }

        return new TreeNode<>();
    }

    /**
     * Ottengo un nodo dato un indice posizionale
     *
     * @param index indice posizionale del nodo
     * @return treenode corrispondente
     */
    public TreeNode<T> findNodeAtPosition(int index) {
        return findNodeAtPosition(new AtomicInteger(-1), index);
    }

    /**
     * One shared counter is advanced across the whole recursion, so every node gets one position.
     * A matched node with a null value is passed over.
     */
    private TreeNode<T> findNodeAtPosition(AtomicInteger position, int index) {
        if (position.get() == index) {
            return this;
        }

        if (hasChildren()) {
            for (TreeNode<T> child : children) {
                position.addAndGet(1);
                TreeNode<T> node = child.findNodeAtPosition(position, index);
                if (node != null && node.getValue() != null) {
                    return node;
                }
            }
        }

        return null;
    }

    public String printNodeAndChild(String separator, IString<T> obj) {
        return Utils.joinString(separator, toValueList(), obj);
    }

    /**
     * Rimuovo un nodo
     *
     * @param index indice posizionale del nodo
     */
    public void removeNodeByPosition(int index) {
        // Index -1 resolves to this node, which is then detached from its own parent.
        TreeNode<T> nodeToRemove = findNodeAtPosition(new AtomicInteger(-1), index);
        if (nodeToRemove == this) {
            if (parent != null) {
                if (parent.getChildren().remove(this)) {
                    ricalcolaSize();
                }
            }
        } else {
            if (nodeToRemove.getParent() != null) {
                if (nodeToRemove.getParent().getChildren().remove(nodeToRemove)) {
                    nodeToRemove.getParent().ricalcolaSize();
                }
            }
        }
    }

    /**
     * Matches by equals() on the value, so the first node in pre-order with an equal value is
     * removed, not necessarily this instance.
     */
    public void removeNode(TreeNode<T> node) {
        int pos = findPositionByFilter(t -> t.equals(node.value));
        if (pos >= 0 || (value != null && value.equals(node.value)))
            removeNodeByPosition(pos);
    }

    /**
     * Walks up through every ancestor to the root, reassigning each node's counter from
     * its number of direct children.
     */
    public void ricalcolaSize(){
        size = children.size();
        if(parent != null)
            parent.ricalcolaSize();
    }

    /**
     * Cerco un nodo in una posizione indicata da un filtro
     *
     * @param filter filtro da applicare ai nodi
     * @return treenode corrispondente al filtro
     */
    public TreeNode<T> getNodePositionBy(IFilter<T> filter) {
        return getNodePositionBy(new AtomicInteger(-1), filter);
    }

    private TreeNode<T> getNodePositionBy(AtomicInteger pos, IFilter<T> filter) {
        if (value != null && filter.compareTo(value)) {
            return this;
        }

        for (TreeNode<T> tNode : children) {
            pos.addAndGet(1);
            TreeNode<T> node = tNode.getNodePositionBy(pos, filter);
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    /**
     * Cerco la posizione di un nodo indicata da un filtro
     *
     * @param filter filtro da applicare al nodo
     * @return posizione del nodo corrispondente al filtro, -1 se non trovato
     */
    public int findPositionByFilter(IFilter<T> filter) {
        return findPositionByFilter(new AtomicInteger(-1), filter);
    }

    private int findPositionByFilter(AtomicInteger pos, IFilter<T> filter) {
        if (value != null && filter.compareTo(value)) {
            return pos.get();
        }

        for (TreeNode<T> tNode : children) {
            pos.addAndGet(1);
            int node = tNode.findPositionByFilter(pos, filter);
            if (node >= 0) {
                return node;
            }
        }

        return -1;
    }

    public int getCurrentSize(){
        return size;
    }

    /**
     * Return the entire tree size
     *
     * @return size of this node plus the sizes of all its children
     */
    public int getSize() {
        int result = getCurrentSize();
        if (hasChildren()) {
            for (TreeNode<T> tree : children) {
                result += tree.getSize();
            }
        }

        return result;
    }

    public int getParentCount() {
        if (parent != null) {
            return parent.getParentCount() + 1;
        } else {
            return 0;
        }
    }

    public String getPathAsString(IString<T> obj) {
        return getPathAsString(obj, true);
    }

    /**
     * Ancestors are joined with " - ", and the walk stops at the first ancestor without a value.
     * Example: valueless root > "Sala" > "T1" gives "Sala - T1". With append false, this node's
     * own value is left off.
     */
    public String getPathAsString(IString<T> obj, boolean append) {
        String dad = (parent != null && parent.getValue() != null) ? parent.getPathAsString(obj) + " - " : "";
        return (value != null && append) ? dad + obj.mapto(value) : dad;
    }

    /**
     * True only for a root without children. A childless node that has a parent is not empty.
     */
    public boolean isEmpty() {
        return parent == null && children.isEmpty();
    }

    public ArrayList<T> toValueList() {
        return toValueList(false);
    }

    /**
     * Goes through positions 0..getSize()-1, and each lookup walks the tree again from this node.
     * Null values are skipped. With addSelf, this node's value comes first.
     */
    public ArrayList<T> toValueList(boolean addSelf) {
        ArrayList<T> ts = new ArrayList<>(getSize());
        T me = getValue();
        if (addSelf && me != null)
            ts.add(me);
        for (int i = 0; i < getSize(); i++) {
            T value = getValueAtPosition(i);
            if (value != null)
                ts.add(value);
        }
        return ts;
    }

    /**
     * Descendants only, in pre-order; this node is position -1 and is not included.
     */
    public ArrayList<TreeNode<T>> toTreeList() {
        ArrayList<TreeNode<T>> ts = new ArrayList<>(getSize());
        for (int i = 0; i < getSize(); i++) {
            TreeNode<T> value = findNodeAtPosition(i);
            if (value != null)
                ts.add(value);
        }
        return ts;
    }

    public ArrayList<TreeNode<T>> toOnlyLeafList() {
        ArrayList<TreeNode<T>> ts = new ArrayList<>(getSize());
        for (int i = 0; i < getSize(); i++) {
            TreeNode<T> value = findNodeAtPosition(i);
            if (value != null && !value.hasChildren())
                ts.add(value);
        }
        return ts;
    }

    /**
     * Climbs while the parent has a value, so under a valueless root it returns the top-level
     * ancestor. A top-level node returns itself.
     */
    public TreeNode<T> getFirstParent() {
        return (parent != null && parent.getValue() != null) ? parent.getFirstParent() : this;
    }

    /**
     * Holds this node and its ancestors, leaving out the parentless root, ordered from the top
     * down. Example: root > A > B gives [A, B] for B.
     */
    public ArrayList<TreeNode<T>> listOfParent() {
        ArrayList<TreeNode<T>> treeNodes = listOfParent(new ArrayList<>());
        Collections.reverse(treeNodes);
        return treeNodes;
    }

    private ArrayList<TreeNode<T>> listOfParent(ArrayList<TreeNode<T>> treeNodes) {
        if (parent == null) {
            return treeNodes;
        }

        treeNodes.add(this);

        return parent.listOfParent(treeNodes);
    }

    public void setParent(TreeNode<T> newParent) {
        parent = newParent;
    }

    /**
     * The children are shared with tn, not copied, and they keep tn as their parent. size takes
     * the number of those children.
     */
    public void resetTree(TreeNode<T> tn) {
        children.clear();
        children.addAll(tn.getChildren());
        size = children.size();
    }

    public void orderTree(Comparator<? super TreeNode<T>> comparator){
        // The list is built before any sort, so reordering children does not disturb the walk.
        Iterator<TreeNode<T>> iterator = toTreeList().iterator();
        while (iterator.hasNext()) {
            Collections.sort(iterator.next().getChildren(), comparator);
        }
    }
}
