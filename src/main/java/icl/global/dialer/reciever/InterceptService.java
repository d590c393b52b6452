/*
 * Background service that asks the configured server to place a call, then reacts to the server's
 * JSON reply. onHandleIntent needs non-empty "start" and "dialednumber" extras, and passes them to
 * an AsyncTask. The task's doInBackground builds a GET URL from the "mypref" preferences and
 * returns either the response body or an exception message. onPostExecute reads status and msg
 * from the first element of a JSON array and shows msg as a toast. Only in non-callback mode with
 * status "1" does it go on to open InterceptorActivity with the dialed number. The pref field is
 * set in onCreate and read by the task, so the task must only run after the service is created.
 */
package icl.global.dialer.reciever;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterceptService extends IntentService {


    /**
     * Holds the stored server base URL, the callback number and user name, and the user's own
     * number. The inner task reads these when it builds the request.
     */
    private SharedPreferences pref;

    public InterceptService() {
        super("InterceptService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences("mypref", MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String startFrom = intent.getStringExtra("start");
        String dialedNumber = intent.getStringExtra("dialednumber");

        // TextUtils.isEmpty also covers null, so a missing extra means no request is sent.
        if (!TextUtils.isEmpty(startFrom) && !TextUtils.isEmpty(dialedNumber)) {
            CallbackAndQickDialApi callbackAndQickDialApi = new CallbackAndQickDialApi(this, dialedNumber);
            callbackAndQickDialApi.execute(startFrom);
        }
    }


    /**
     * A non-static inner class, so it can read pref and use InterceptService.this for toasts and
     * startActivity. Its single parameter is the mode string passed to execute.
     */
    public class CallbackAndQickDialApi extends AsyncTask<String, Integer, String> {

        private Context context;
        /**
         * Set from params[0] in doInBackground, so onPostExecute can tell callback mode from
         * quick-dial mode.
         */
        private String callBackEnable;
        private String dialNumberStr;

        public CallbackAndQickDialApi(Context context, String dialNumberStr) {
            this.context = context;
            this.dialNumberStr = dialNumberStr;
        }


        /**
         * n starts at 1 so the loop runs at least once. Each read takes up to 4096 bytes and the
         * loop ends when read returns 0 or -1. Each chunk is decoded with the platform default
         * charset and appended.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();

            int n = 1;

            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);

                if (n > 0)
                    out.append(new String(b, 0, n));
            }
            return out.toString();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("1");

            HttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            String url = null;
            // The stored countryUrl, or "" when unset, goes through Utils.buildBaseUrl. Both
            // script names below are appended to the result.
            String countryUrl = Utils.buildBaseUrl(pref.getString("countryUrl", ""));



            callBackEnable = params[0];

            // Mode "callbackToggle", compared ignoring case, calls callback.php with the callback
            // number, the destination and the user name. Any other mode calls call.php with the
            // user's own number as cli and the dialed number as phone. Every value is URL-encoded,
            // so for example +447911123456 is sent as %2B447911123456.
            if (params[0].equalsIgnoreCase("callbackToggle")) {
                String callBackLoNumber = pref.getString("CALL_BACK_LOCAL_NO", "");
                String callBackUserName = pref.getString("CALL_BACK_USER_NAME", "");
                url = countryUrl + "callback.php?cbnum=" + Uri.encode(callBackLoNumber) + "&dest=" + Uri.encode(dialNumberStr) + "&username=" + Uri.encode(callBackUserName);
            } else {
                url = countryUrl + "call.php?cli=" + Uri.encode(pref.getString("my_number", "")) + "&phone=" + Uri.encode(dialNumberStr);
            }
            HttpGet httpGet = new HttpGet(url);
            try {

                // Runs synchronously on the task's worker thread; onPostExecute then receives
                // whatever this method returns.
                HttpResponse response = httpClient.execute(httpGet, localContext);

                System.out.println("3");
                String result = getASCIIContentFromEntity(response.getEntity());
                System.out.println("the result is " + result);
                return result;
            } catch (Exception e) {
                // A failure returns the exception text instead of a body. onPostExecute then fails
                // to parse it as JSON and only prints the JSONException. If the message is null,
                // onPostExecute skips everything.
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("4");
            System.out.println("the result is " + result);
            Log.e("mynumber res", result + "");

            if (result != null) {
                try {
                    // The reply must be a JSON array whose first object has string fields status
                    // and msg. A different shape throws JSONException, which the catch below
                    // handles.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String callBackStatus = jsonObject.getString("status");
                    String resultMsg = jsonObject.getString("msg");
                    // For status "1" a non-empty msg is shown as a long toast. Outside callback
                    // mode, InterceptorActivity is also started. It needs FLAG_ACTIVITY_NEW_TASK
                    // because the start comes from a service context, not an activity.
                    if (callBackStatus != null && callBackStatus.equalsIgnoreCase("1")) {
                        if (!callBackEnable.equalsIgnoreCase("callbackToggle")) {
                            if (resultMsg.length() > 0) {
                                Toast.makeText(InterceptService.this, resultMsg, Toast.LENGTH_LONG).show();
                            }
                            Intent intro = new Intent(InterceptService.this, InterceptorActivity.class);
                            intro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intro.putExtra("dialednumber", dialNumberStr);
                            startActivity(intro);
                        } else {
                            if (resultMsg.length() > 0) {
                                Toast.makeText(InterceptService.this, resultMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Status "0" shows msg as a short toast even when it is empty. Any other
                    // status shows nothing.
                    if (callBackStatus != null && callBackStatus.equalsIgnoreCase("0")) {
                        Toast.makeText(InterceptService.this, resultMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
