/*
 * Runs one SOAP call to the fixed service endpoint on a background thread and reports the outcome
 * to a ServerResponse callback, tagged with the caller's flag. A progress dialog that cannot be
 * cancelled is shown before the work starts and is dismissed when it ends. Each entry of the
 * request map becomes a call parameter. Failures are not thrown; they come back as strings, either
 * with the Error: prefix or as the no-connection text, and onPostExecute sorts every result into
 * an error callback or a success callback.
 */
package elmevo.kyc.verify.asyncs;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elmevo.kyc.verify.responses.ServerResponse;
import elmevo.kyc.verify.utilities.MyConstants;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServerResponseAsync extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog;
    private Context context;
    private ServerResponse listner;
    private HashMap<String, String> getRequest;
    private int flag;

    public ServerResponseAsync(Context context, HashMap<String, String> getRequest, ServerResponse
            listner, int flag) {
        this.context = context;
        this.listner = listner;
        this.getRequest = getRequest;
        this.flag = flag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Please Wait");
        dialog.show();

    }


    @Override
    protected String doInBackground(String... params) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Without an active, connected network no request is sent, and the fixed no-connection
            // text is returned instead.
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
                SoapObject uInfo = new SoapObject(MyConstants.NAMESPACE, MyConstants.METHOD_NAME);
                // Each map entry becomes one named SOAP parameter. HashMap iteration order is
                // unspecified, so the parameters are not sent in insertion order.
                Iterator iterator = getRequest.entrySet().iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, String> mapEntry = (Map.Entry) iterator.next();
                    uInfo.addProperty(mapEntry.getKey(), mapEntry.getValue());
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(uInfo);

                HttpTransportSE httpTransport = new HttpTransportSE(MyConstants.URL);
                httpTransport.call(MyConstants.SOAP_ACTION, envelope);
                // On success, the callback receives the string form of the response object.
                return envelope.getResponse().toString();

            } else {
                return MyConstants.DATA_CONNECTION_NOT;

            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Each caught exception is folded into the return value as Error: followed by its
            // message. A message of Connection Request time out. yields the timeout constant, and
            // a null message yields Error:null.
            return MyConstants.ERROR + e.getMessage();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return MyConstants.ERROR + e.getMessage();

        } catch (Throwable e) {
            e.printStackTrace();
            return MyConstants.ERROR + e.getMessage();

        }

    }

    @Override
    protected void onPostExecute(String str_response) {
        super.onPostExecute(str_response);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // No network, or an error message that begins with Poor, maps to the fixed no-connection
        // text.
        if (str_response.equals(MyConstants.DATA_CONNECTION_NOT) || str_response.startsWith(MyConstants.ERROR+"Poor")) {
            listner.errResponse(MyConstants.OOPS_NO_CONNECTION, flag);

        } else if (str_response.startsWith(MyConstants.ERR_CONNECTION)) {
            listner.errResponse(MyConstants.OOPS_TIME_OUT, flag);
        } else if (str_response.startsWith(MyConstants.ERROR)) {
            // Any other error string is passed on unchanged, with its prefix.
            listner.errResponse(str_response, flag);
        }else if (str_response!=null && str_response.startsWith(MyConstants.ERROR+ "Server not responding in time.")) {
            listner.errResponse(str_response, flag);
        }else if (str_response == null) {
            listner.errResponse("Some Thing Went Wrong!", flag);
        } else {
            // Anything not matched above is treated as the service's reply.
            listner.successResponse(str_response, flag);
        }

    }
}
