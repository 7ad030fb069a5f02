/*
 * Drives a fiscal printer through the shared protocol instance. It sends a JSON array of command
 * strings one at a time and gathers their results into a JSON object. Commands that match certain
 * substrings go to dedicated library queries (serial number, Z report number, status check)
 * instead of a raw write. The first usable reply to a "q/6/" command yields an operation number.
 * Every path ends with "Result" and "message" keys taken from the last reply, and the connection
 * is disconnected in the finally block. A separate helper logs and shows the error text for a
 * status code.
 */
package it.obvedor.wynote.printer.axon;

import android.content.Context;
import android.view.View;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.obvedor.wynote.controller.MessageController;
import it.obvedor.wynote.evalue.DialogType;
import it.obvedor.wynote.logger.MainLogger;
import it.obvedor.wynote.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxonPrinter {

    public static final boolean GESTIONE_ACCODAMENTO = true;

    /**
     * @param ip : indirizzo ip del registratore
     * @param context : context object
     * @param args : array comandi da stampare
     * @throws JSONException
     */
    public static JSONObject stampaByRowOfCommand(String ip, Context context,JSONArray args) throws JSONException
    {
        JSONObject ret=new JSONObject();
        // Starts as status 0 with empty text, so an empty args array returns Result 0 and an empty
        // message.
        AxonMicrelecReplyPacketData replyPacketData=new AxonMicrelecReplyPacketData(0,"");

        IAxonMicrelecProtocol axonMicrelecPrinterProtocolMaster = null;
        int numberOp=0;
        try
        {
            axonMicrelecPrinterProtocolMaster = AxonMicrelecProtocol.getInstance();
            ((AxonMicrelecProtocol)axonMicrelecPrinterProtocolMaster).init(ip, true,false,context,48);

            //Invio i comandi alla stampante uno alla volta
            for (int i=0;i<args.length();i++)
            {
                String command = args.getString(i);

                // The checks run in this order, so a command matching several substrings takes the
                // first branch that fits.
                if(command.contains("a"))
                    ret.put("matricolaEcr",axonMicrelecPrinterProtocolMaster.getSerialNumber());
                else if(command.contains("i/"))
                    ret.put("zReport",axonMicrelecPrinterProtocolMaster.getZReportNumber());
                else if(command.contains("?/"))
                    axonMicrelecPrinterProtocolMaster.checkPrinterStatus();
                else {
                    replyPacketData = axonMicrelecPrinterProtocolMaster.writeCommand(command);
                }

                // A nonzero status returns at once with that status and text, and the finally
                // block still disconnects before the return completes.
                if (replyPacketData.getStatus() != 0) {
                    ret.put("Result", replyPacketData.getStatus());
                    ret.put("message", replyPacketData.getReceivedString());
                    return ret;
                }

                // The reply is split on '/' and field index 9 is parsed. For example, a reply
                // whose tenth field is "42" gives numeroOperazione 42. A reply with fewer than ten
                // fields adds nothing, and a parsed 0 lets a later "q/6/" reply be tried.
                if(command.contains("q/6/") && numberOp==0)
                {
                    String[] split = replyPacketData.getReceivedString().split("/");
                    if(split.length>9){
                        numberOp = Integer.parseInt(split[9]);
                        ret.put("numeroOperazione",numberOp);
                    }
                }
            }

        }
        catch (AxonMicrelecProtocolException ex)
        {
            DebugLogger.getInstance().writeException(ex);
            replyPacketData = ex.getReplyPacketData();
        }
        catch (Exception ex)
        {
            DebugLogger.getInstance().writeException(ex);
            // Any other failure, such as a non-numeric field 9 or a JSON error, is reported as
            // status -55002 with the exception message.
            replyPacketData=new AxonMicrelecReplyPacketData(-55002,ex.getMessage());
        }finally {
            if(axonMicrelecPrinterProtocolMaster != null)
                axonMicrelecPrinterProtocolMaster.disconnect();
        }
        ret.put("Result", replyPacketData.getStatus());
        ret.put("message", replyPacketData.getReceivedString());
        return ret;
    }


    public static void showGenericErrorSf20(int status, Context context, View.OnClickListener onButtonClick)
    {
        // The same error text from getErrors is written to the main log and shown in an error
        // dialog.
        MainLogger.getInstance(context).writeLog("SF20 ERROR - " + AxonMicrelecReplyPacketData.getErrors(status));
        MessageController.generateMessage(context, null, DialogType.ERROR,
                AxonMicrelecReplyPacketData.getErrors(status), onButtonClick);
    }


}
