/*
 * Immutable, serializable record built once from integer columns: the constructor turns each flag
 * argument into a boolean, keeps id, nominativo and password as given, and stores
 * idCassiereAssociato and operazioneAnnulloComanda as raw ints. Afterwards callers only read it
 * through getters. Each getter returns its stored value unchanged, except getOpAnnullaComanda,
 * which converts the int through RichiestaOpType on every call. Nothing can change after
 * construction, so a changed setting needs a new instance.
 */
package it.obvedor.wynote.models;

import it.obvedor.wynote.evalue.RichiestaOpType;

import java.io.Serializable;

public class Cameriere implements Serializable{

    /**
     * Pinned serialization id, so a recompile alone does not make previously written instances
     * unreadable; any field changes must still stay compatible with the serialized form.
     */
    private static final long serialVersionUID = 5864385487973965224L;

    /**
     * Every field is final and assigned exactly once in the constructor, which is why the class
     * has getters but no setters.
     */
    private final int id;
    private final String nominativo;
    private final String password;
    private final boolean abilitatoAltriTavoli;
    private final boolean abilitatoAnnulloComande;
    private final boolean abilitatoPreconto;
    private final boolean abilitatoSvuotaTavoli;
    private final boolean abilitatoDividiTavoli;
    private final boolean abilitatoSpostaTavoli;
    private final boolean abilitatoUnisciTavoli;
    private final boolean abilitatoMessaggi;
    private final boolean abilitatoRistampa;
    private final boolean configurazioni;
    private final boolean svuotaTabelle;
    private final boolean variantiPersonalizzate;
    private final boolean commentiPersonalizzati;
    private final boolean messaggiPersonalizzati;
    private final boolean ristampaTurni;
    private final boolean avanzaTurni;
    private final boolean modificaRigo;
    private final boolean showMessaggi;
    private final boolean stampaBluetooth;
    private final boolean eliminaRigo;
    private final boolean cambioListino;
    private final boolean saltaCoperto;
    private final boolean showMenu;
    private final boolean variantiAZero;
    private final boolean inviaSenzaStampare;
    private final boolean stampaFiscale;
    /**
     * These two fields keep the passed int as is instead of the == 1 test: idCassiereAssociato
     * holds an identifier, and operazioneAnnulloComanda holds a code that is read back either raw
     * or as a RichiestaOpType.
     */
    private final int idCassiereAssociato;
    private final int operazioneAnnulloComanda;
    private final boolean showScorteProdotti;
    private final boolean editTrasmesso;
    private final boolean showCoperti;
    private final boolean showTotale;
    private final boolean showUltOp;
    private final boolean showTurni;
    private final boolean showTimer;
    private final boolean usePosCf;




    /**
     * Takes 39 positional arguments whose order does not follow the field order: password comes
     * fifth, after annullaComande, and showScorteProdotti comes before
     * operazioneAnnulloComandaCameriere. Several parameter names also differ from their fields,
     * such as visualizzaTuttiTavoli, which feeds abilitatoAltriTavoli, and showUltimaOperazione,
     * which feeds showUltOp. Callers must match this signature exactly, because swapping two
     * adjacent int arguments compiles and silently misassigns them.
     */
    public Cameriere(int id, String nominativo, int visualizzaTuttiTavoli, int annullaComande, String password, int preconto, int svuotaTavoli, int dividiTavoli, int spostaTavoli, int unisciTavoli, int messaggi, int abilitateRistampa, int configurazioni, int svuotaTabelle, int abilitateVariantiPers, int abilitateCommentiPers, int abilitateMessaggiPers, int abilitateRistampaTurni, int abilitateAvanzaTurni,int abilitateModificaRigo, int showMessaggi, int abilitateStampaBluetooth, int abilitateEliminaRigo,int  abilitateCambioListino, int saltaCoperto, int showMenu, int abilitateVariantiAZero, int inviaSenzaStampare, int abilitateStampaFiscale, int idCassiereAssociatoCameriere,int showScorteProdotti,int operazioneAnnulloComandaCameriere, int abilitateEditTrasmesso, int showCoperti, int showTotale, int showUltimaOperazione, int showTurni,int showTimer,int usePosCf) {
        this.id = id;
        this.nominativo = nominativo;
        this.password = password;
        // Each flag is true only when its argument is exactly 1: 1 gives true, while 0, 2 or -1
        // all give false, so any other encoding of "enabled" is read as disabled.
        this.abilitatoAltriTavoli  = visualizzaTuttiTavoli == 1;
        this.abilitatoAnnulloComande = annullaComande == 1;
        this.abilitatoPreconto = preconto == 1;
        this.abilitatoSvuotaTavoli = svuotaTavoli == 1;
        this.abilitatoDividiTavoli = dividiTavoli == 1;
        this.abilitatoSpostaTavoli = spostaTavoli == 1;
        this.abilitatoUnisciTavoli = unisciTavoli == 1;
        this.abilitatoMessaggi = messaggi == 1;
        this.abilitatoRistampa = abilitateRistampa == 1;
        this.configurazioni = configurazioni == 1;
        this.svuotaTabelle = svuotaTabelle == 1;
        this.variantiPersonalizzate = abilitateVariantiPers == 1;
        this.commentiPersonalizzati = abilitateCommentiPers == 1;
        this.messaggiPersonalizzati = abilitateMessaggiPers == 1;
        this.ristampaTurni = abilitateRistampaTurni == 1;
        this.avanzaTurni = abilitateAvanzaTurni == 1;
        this.modificaRigo = abilitateModificaRigo == 1;
        this.showMessaggi = showMessaggi == 1;
        this.stampaBluetooth = abilitateStampaBluetooth == 1;
        this.eliminaRigo = abilitateEliminaRigo == 1;
        this.cambioListino = abilitateCambioListino == 1;
        this.saltaCoperto = saltaCoperto == 1;
        this.showMenu = showMenu == 1;
        this.variantiAZero = abilitateVariantiAZero == 1;
        this.inviaSenzaStampare = inviaSenzaStampare == 1;
        this.stampaFiscale = abilitateStampaFiscale == 1;
        // Copied without conversion or range check, so any int, including 0 or a negative value,
        // is stored.
        this.idCassiereAssociato = idCassiereAssociatoCameriere;
        this.operazioneAnnulloComanda = operazioneAnnulloComandaCameriere;
        this.showScorteProdotti = showScorteProdotti == 1;
        this.editTrasmesso = abilitateEditTrasmesso == 1;
        this.showCoperti = showCoperti == 1;
        this.showTotale = showTotale == 1;
        this.showUltOp = showUltimaOperazione == 1;
        this.showTurni = showTurni == 1;
        this.showTimer = showTimer == 1;
        this.usePosCf = usePosCf == 1;
    }

    public boolean getRistampaTurni() {
        return ristampaTurni;
    }

    public boolean getAvanzaTurni() {
        return avanzaTurni;
    }

    public boolean getConfigurazioni() {
        return configurazioni;
    }

    public boolean getSvuotaTabelle() {
        return svuotaTabelle;
    }

    public boolean getVariantiPersonalizzate() {
        return variantiPersonalizzate;
    }

    public boolean getCommentiPersonalizzati() {
        return commentiPersonalizzati;
    }

    public boolean getMessaggiPersonalizzati() {
        return messaggiPersonalizzati;
    }

    public boolean getAbilitatoDividiTavoli() {
        return abilitatoDividiTavoli;
    }

    public boolean getAbilitatoSpostaTavoli() {
        return abilitatoSpostaTavoli;
    }

    public boolean getAbilitatoUnisciTavoli() {
        return abilitatoUnisciTavoli;
    }

    public boolean getAbilitatoMessaggi() {
        return abilitatoMessaggi;
    }

    public boolean getAbilitatoPreconto() {
        return abilitatoPreconto;
    }

    public boolean getAbilitatoSvuotaTavoli() {
        return abilitatoSvuotaTavoli;
    }

    /**
     * Returns the password string exactly as passed to the constructor; nothing in this class
     * transforms or compares it.
     */
    public String getPassword() {
        return password;
    }

    public int getId() {
        return id;
    }

    public String getNominativo() {
        return nominativo;
    }

    public boolean getAbilitatoAltriTavoli() {
        return abilitatoAltriTavoli;
    }

    public boolean getAbilitatoAnnulloComande() {
        return abilitatoAnnulloComande;
    }

    public boolean getAbilitatoRistampa() {
        return abilitatoRistampa;
    }

    public boolean getModificaRigo() {
        return modificaRigo;
    }

    public boolean getShowMessaggi() {
        return showMessaggi;
    }

    public boolean getStampaBluetooth() {
        return stampaBluetooth;
    }

    public boolean getEliminaRigo() {
        return eliminaRigo;
    }

    public boolean getCambioListino() {
        return cambioListino;
    }

    public boolean getSaltaCoperto() {
        return saltaCoperto;
    }

    public boolean getShowMenu() {
        return showMenu;
    }

    public boolean getVariantiAZero() {
        return variantiAZero;
    }

    public boolean getInviaSenzaStampare() {
        return inviaSenzaStampare;
    }

    public boolean getStampaFiscale() {
        return stampaFiscale;
    }

    public int getIdCassiereAssociato() {
        return idCassiereAssociato;
    }

    public boolean getShowScorteProdotti() {
        return showScorteProdotti;
    }

    /**
     * Raw form of the stored code, for callers that need the number itself rather than the
     * RichiestaOpType produced by the next getter.
     */
    public int getOperazioneAnnulloComandaInt() {
        return operazioneAnnulloComanda;
    }

    /**
     * Converts on every call instead of caching, so the result depends only on
     * RichiestaOpType.fromValue and the int fixed at construction.
     */
    public RichiestaOpType getOpAnnullaComanda() {
        return RichiestaOpType.fromValue(operazioneAnnulloComanda);
    }

    public boolean getEditTrasmesso() {
        return editTrasmesso;
    }

    /**
     * The getters from here on use the is prefix while the earlier ones use get, but both kinds
     * simply return the stored boolean.
     */
    public boolean isShowTimer() {
        return showTimer;
    }

    public boolean isShowTurni() {
        return showTurni;
    }

    public boolean isShowUltOp() {
        return showUltOp;
    }

    public boolean isShowTotale() {
        return showTotale;
    }

    public boolean isShowCoperti() {
        return showCoperti;
    }

    public boolean isUsePosCf() {
        return usePosCf;
    }
}
