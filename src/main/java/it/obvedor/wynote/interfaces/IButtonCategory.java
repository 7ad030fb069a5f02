/*
 * A category button contract: exposes its category id, model and tree node, and toggles its
 * selected and active state.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.models.Categoria;
import it.obvedor.wynote.utils.TreeNode;

public interface IButtonCategory {
    int getIdCategoria();

    Categoria getCategoria();

    void setSelected(boolean selected);

    TreeNode<Categoria> getCatNodo();

    boolean updateActive(int idCat);
}
