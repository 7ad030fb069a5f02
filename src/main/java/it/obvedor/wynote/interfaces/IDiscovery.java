/*
 * A server discovery callback: Success hands over the found servers, and the other four methods
 * report failure kinds.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.models.ServerAxonPOS;

import java.util.ArrayList;

public interface IDiscovery {
    void Success(ArrayList<ServerAxonPOS> servers);

    void ConnectionError();

    void TimeOut();

    void Exception();

    void ErrorDefulat();
}
