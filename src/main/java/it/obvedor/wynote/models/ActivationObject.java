package it.obvedor.wynote.models;

/**
 * The cash server chosen for this device (tb_activation): the address SocketConnection connects to.
 */
public class ActivationObject {
    private final String serverAddress;

    public ActivationObject(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
