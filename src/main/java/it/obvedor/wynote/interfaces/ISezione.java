package it.obvedor.wynote.interfaces;

import it.obvedor.wynote.models.menu.SezioneMenu;
import it.obvedor.wynote.models.menu.SezioneProdotto;

/**
 * The contract between menu section screens and the adapter holding sections and their products.
 */
public interface ISezione {

    /**
     * Moves the adapter to the given turn. getTurno and setTurno read and write the current turn.
     */
    void moveTurnoApdater(int ntTurno);
    int getTurno();
    void setTurno(int nTurno);
    boolean isTurniDifferent();

    //torna il totale del menù
    double GetTotaleMenu();

    //Agiorna il quanto nel adapter
    long UpdateQty(boolean rimuovi);

    //Aggiorna lo stato della tabelle
    void UpdateChanges();

    //Conta le sezione
    long GetCountSezione(SezioneMenu sezioneMenu);

    //Inserisce la senzione nel menu
    long AddSezioneProdotto(SezioneProdotto sezioneProdotto);

    //Conta i prodotto relazionaali alla sezione
    long GetCountProduct(SezioneProdotto sezioneProdotto);

    //Cancella una sezione solo dall'adapter
    void DeleteSezione(SezioneProdotto sezioneProdotto);

    //Aggiorna una sezione
    void UpdateSezione(SezioneMenu sezioneMenu);

    //Cancella tutti prodotto relazionati a una sezione
    void DeleteAllProdottoSezione(SezioneProdotto sezioneProdotto);
}
