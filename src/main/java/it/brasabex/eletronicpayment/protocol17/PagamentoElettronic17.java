package it.brasabex.eletronicpayment.protocol17;

import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.eletronicpayment.protocol17.models.IConfiguration17;
import it.brasabex.eletronicpayment.protocol17.protocol.EletronicProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

/**
 * Runs protocol 17 commands on one terminal and turns each outcome into an EletronicResponse.
 * Every call blocks until the terminal has answered, so call it off the UI thread.
 */
public class PagamentoElettronic17 {
    private final EletronicProtocol protocol;

    public PagamentoElettronic17(IConfiguration17 configuration, LoggerDefault loggerDefault) {
        protocol = new EletronicProtocol(configuration, loggerDefault);
    }

    public EletronicResponse checkStato() {
        protocol.Stato();
        return response();
    }

    /**
     * importo uses a decimal comma, e.g. "12,50". The extended payment is used because only its
     * answer tells a cancelled payment from a refused one.
     */
    public EletronicResponse pagamento(String importo, boolean scontrino) {
        protocol.PagamentoEsteso(importo, scontrino);
        return response();
    }

    private EletronicResponse response() {
        return new EletronicResponse(ErrorCode.byEsito(protocol.getStatoDev()), protocol.getRispoDev(), protocol.getScontrinoDev());
    }
}
