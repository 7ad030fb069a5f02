/*
 * Runs as an AsyncTask: onPreExecute shows a wait dialog on the main thread, doInBackground builds
 * the /24 prefix from the Wi-Fi address, hands one probe per host to a 32-thread pool and reads
 * their futures, and onPostExecute closes the dialog and turns the status code into one IDiscovery
 * call. Found servers are added to the servers field on the background thread and passed on in
 * onPostExecute, which runs after doInBackground has returned.
 */
package it.obvedor.wynote.workers;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import it.brasabex.utilslibrary.Utils;
import it.obvedor.wynote.dialogs.custom.CustomProgressDialog;
import it.obvedor.wynote.interfaces.IDiscovery;
import it.obvedor.wynote.models.ServerAxonPOS;
import it.obvedor.wynote.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks for cash servers on the device's own IPv4 network (the /24 of the address WifiManager
 * reports): every host is asked DISCOVERY_REQUEST on port 60994, one JSON line each way as in
 * SocketConnection, with short timeouts. Each answer {"Result":0,"HostName","AuthToken","Versione"}
 * becomes a ServerAxonPOS with the host's address. Exactly one callback follows: Success with the
 * servers found (possibly none); with none found, TimeOut when a host took the connection but did
 * not answer in time, else ErrorDefulat when a host answered something else; ConnectionError with
 * no network or no address; Exception when the search itself failed.
 */
public class DiscoveryServerService extends AsyncTask<Void, Void, Integer> {
    private static final int PORT = 60994;
    private static final int CONNECT_TIMEOUT = 300;
    private static final int READ_TIMEOUT = 2000;
    /**
     * Status codes passed from doInBackground to onPostExecute; any value not matched there, ERROR
     * included, ends in ErrorDefulat.
     */
    private static final int SUCCESS = 0, CONNECTION_ERROR = 1, TIME_OUT = 2, EXCEPTION = 3, ERROR = 4;

    private final Context mContext;
    private final IDiscovery iDiscovery;
    private final ArrayList<ServerAxonPOS> servers = new ArrayList<>();
    private CustomProgressDialog progressDialog;

    public DiscoveryServerService(Context context, IDiscovery iDiscovery) {
        this.mContext = context;
        this.iDiscovery = iDiscovery;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CustomProgressDialog(mContext, "Attendere", "Ricerca server in corso...");
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager or connection info counts as address 0, so it gives
            // ConnectionError instead of a NullPointerException.
            int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
            if (!Utils.checkConnectivity(mContext) || ip == 0)
                return CONNECTION_ERROR;
            // getIpAddress gives the bytes lowest first: 192.168.1.20 is 0x1401A8C0.
            String network = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
            // 254 hosts on 32 threads: a host with nothing listening costs up to 300 ms, about 8
            // rounds in all, while one that accepts but stays silent holds a thread for up to 2300
            // ms.
            ExecutorService pool = Executors.newFixedThreadPool(32);
            List<Future<ServerAxonPOS>> probes = new ArrayList<>();
            // Hosts 1 to 254, leaving out .0 and .255 of the /24.
            for (int host = 1; host < 255; host++) {
                String address = network + host;
                probes.add(pool.submit(() -> probe(address)));
            }
            // Probes already submitted still run; shutdown only lets the threads end once the
            // queue is empty.
            pool.shutdown();
            boolean timeOut = false, error = false;
            // get blocks until each probe ends, in submission order, so servers comes out sorted
            // by host number.
            for (Future<ServerAxonPOS> probe : probes) {
                try {
                    ServerAxonPOS server = probe.get();
                    if (server != null)
                        servers.add(server);
                } catch (ExecutionException e) {
                    DebugLogger.getInstance().write("DISCOVERY", String.valueOf(e.getCause()));
                    // Connect failures never get here, because probe turns them into null; a
                    // SocketTimeoutException can only come from the 2000 ms read.
                    if (e.getCause() instanceof SocketTimeoutException)
                        timeOut = true;
                    else
                        error = true;
                }
            }
            // Any server found means SUCCESS whatever other hosts did; with none, a timeout wins
            // over an error: a silent .5 and a .7 answering Result 3 give TIME_OUT.
            if (servers.isEmpty() && timeOut)
                return TIME_OUT;
            return servers.isEmpty() && error ? ERROR : SUCCESS;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Also reached when waiting on a future is interrupted.
            return EXCEPTION;
        }
    }

    /**
     * null when nothing listens on the host's port.
     */
    private ServerAxonPOS probe(String address) throws IOException, JSONException {
        // The socket is closed on every way out, the early null return included.
        try (Socket socket = new Socket()) {
            try {
                // Refused, unreachable and 300 ms connect timeouts all mean no server on that
                // host, not an error.
                socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
            } catch (IOException e) {
                return null;
            }
            socket.setSoTimeout(READ_TIMEOUT);
            JSONObject request = new JSONObject();
            request.put("Header", "DISCOVERY_REQUEST");
            request.put("Token", "YOUR_TOKEN");
            request.put("CheckDigit", Utils.md5FromString("YOUR_CHECK_DIGIT_SECRET"));
            // Autoflush makes println send the line before the blocking read below.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println(request);
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            // End of stream before a full line counts as an error, not a timeout.
            if (line == null)
                throw new JSONException(address + " closed without answering");
            JSONObject answer = new JSONObject(line);
            if (answer.getInt("Result") != 0)
                throw new JSONException(address + " answered Result " + answer.getInt("Result"));
            // A missing HostName, AuthToken or Versione throws JSONException, so the host counts
            // as an error.
            return new ServerAxonPOS(answer.getString("HostName"), address, answer.getString("AuthToken"), answer.getInt("Versione"));
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // A failed dismiss is only logged, so the callback below still runs.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        switch (result) {
            case SUCCESS:
                iDiscovery.Success(servers);
                break;
            case CONNECTION_ERROR:
                iDiscovery.ConnectionError();
                break;
            case TIME_OUT:
                iDiscovery.TimeOut();
                break;
            case EXCEPTION:
                iDiscovery.Exception();
                break;
            default:
                iDiscovery.ErrorDefulat();
        }
    }
}
