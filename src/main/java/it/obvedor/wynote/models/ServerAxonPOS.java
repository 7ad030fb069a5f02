/*
 * Immutable description of a reachable server: host name, host address, authentication token and a
 * version. The version arrives as an int and is converted once, in the constructor, through
 * VersioneType.byInt, so getVersioneType returns that converted value.
 */
package it.obvedor.wynote.models;

import it.obvedor.wynote.evalue.VersioneType;

public class ServerAxonPOS {
    private final String hostName;
    private final String hostAddress;
    private final String authToken;
    private final VersioneType versioneType;

    public ServerAxonPOS(String hostName, String hostAddress, String authToken, int versione) {
        this.hostName = hostName;
        this.hostAddress = hostAddress;
        this.authToken = authToken;
        this.versioneType = VersioneType.byInt(versione);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public VersioneType getVersioneType() {
        return versioneType;
    }
}
