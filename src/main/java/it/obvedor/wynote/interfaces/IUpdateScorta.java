/*
 * Stock update callback, reporting whether an error occurred along with the stock record involved.
 */
package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.models.Scorta;

public interface IUpdateScorta {
    public void CompleteOperazione(boolean error, Scorta scorta);
}
