/*
 * Fetches a text message from the version-manager server, passes it to the subclass through
 * handleMessage, and stores it in the default SharedPreferences when it differs from the last one
 * saved. The check runs only when a network is connected, in a background AsyncTask, and the
 * callback and storage happen on the UI thread. A new message is saved under
 * SERVER_MESSAGE_TEXT_KEY with SERVER_MESSAGE_STATUS_KEY set to true. This class never sets that
 * flag back to false.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.zenlato.smartTruco.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class CheckForMessage {

    /**
     * Allows 120 seconds each for connecting and for reading, longer than the 20-second limits in
     * the ads and beta checks.
     */
    private static final int WAIT_TIMEOUT = 120000;
    private static final String LOG = "CheckForMessage";
    public static final String SERVER_MESSAGE_TEXT_KEY = "truco_message_text_key";
    public static final String SERVER_MESSAGE_STATUS_KEY = "truco_message_status_key";
    private Context mContext;

    public CheckForMessage(Activity activity) {
        // Keeps the application context rather than the Activity, so the running task does not
        // hold a reference to the Activity.
        mContext = activity.getApplicationContext();
    }

    public void checkMessage() {
        if (isNetworkAvailable(mContext)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CheckForMessageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CheckForMessageAsyncTask().execute();
            }
        }
    }

    public static boolean isNetworkAvailable(Context aContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) aContext
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private class CheckForMessageAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            Log.v(LOG, "## CheckForMessageAsyncTask - doInBackground");
            String requestString = mContext.getString(R.string.version_manager_url) + "trucomsg/version";

            Log.v(LOG, " > URL: " + requestString);

            String responseMessage = requestMessage(requestString);

            return responseMessage;
        }

        @Override
        protected void onPostExecute(String responseMessage) {
            Log.v(LOG, "> ResponseMessage: " + responseMessage);
            
            // Called for every result, including an empty string, and before the duplicate check,
            // so the subclass also receives repeated messages.
            handleMessage(responseMessage);
            
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            // Defaults to an empty string so that the first non-empty message always counts as
            // new.
            String lastMessage = preferences.getString(SERVER_MESSAGE_TEXT_KEY, "");
            
            // A new, non-empty message is stored and flagged as unread
            if (responseMessage != null && !responseMessage.isEmpty() && !lastMessage.equals(responseMessage)) {
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putString(SERVER_MESSAGE_TEXT_KEY, responseMessage);
            	editor.putBoolean(SERVER_MESSAGE_STATUS_KEY, true);
            	// apply() writes to disk asynchronously, so the UI thread does not wait for the
            	// write.
            	editor.apply();
            }
        }
        
       
    }

    /**
     * Runs on the UI thread with the raw reply, which is an empty string when the request failed.
     */
    protected abstract void handleMessage(String message);
    
    /**
     * Joins all body lines with no separator, so a multi-line message arrives as a single line. A
     * non-200 status or any exception gives an empty string.
     */
    private String requestMessage(String urlString) {
        Log.v(LOG, "## CheckForMessage - requestVersionCode");

        HttpURLConnection urlConnection = null;
        StringBuffer result = new StringBuffer("");

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(WAIT_TIMEOUT);
            urlConnection.setReadTimeout(WAIT_TIMEOUT);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            Log.v(LOG, "## CheckForMessage - responseCode: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));

                String line = "";
                while ((line = reader.readLine()) != null)
                    result.append(line);

                inputStream.close();
                reader.close();
            }

        } catch (SocketTimeoutException e) {
            Log.e(LOG, "> SocketTimeoutException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOG, "> IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(LOG, "> Exception");
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        Log.v(LOG, "## CheckForMessage - result: " + result.toString());
        return result.toString();
    }
}
