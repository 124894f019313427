/*
 * Chooses the port OnlineConnection uses by asking a fixed server for the current beta version
 * code and comparing it with this app's versionCode. checkBeta reads the installed versionCode
 * first, then starts the request in the background only when a network is connected. When offline,
 * PORT is not touched here. When the task finishes, a matching version selects 18116, while a
 * mismatch, a cancel flag or a null reply selects 18115. isRunning and cancelTask let the caller
 * inspect or abort the task held in mTask.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.com.zenlato.smartTruco.Constants;
import br.com.zenlato.smartTruco.core.online.communication.OnlineConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class CheckForBeta {
    private static final int WAIT_TIMEOUT = 20000;
    private static final String LOG = "CheckForBeta";
    /**
     * Stays 0 if the package lookup fails, in which case only a server reply of "0" matches.
     */
    private int mVersionCode;
    private Context mContext;
    /**
     * Set by cancelTask; onPostExecute checks it before looking at the reply.
     */
    private boolean mRequestCancel = false;
    private CheckForBetaAsyncTask mTask;

    public CheckForBeta(Activity activity) {
        mContext = activity;
    }

    public void checkBeta() {
    	// Must run before the task starts so that onPostExecute compares against the installed
    	// version.
    	setVersionCode();
        if (isNetworkAvailable(mContext)) {
            mTask = new CheckForBetaAsyncTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else 
                mTask.execute();
        }
    }

    private void setVersionCode() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			mVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
    
    public boolean isRunning() {
    	// Only RUNNING counts. A PENDING or FINISHED task, or no task at all, reports false.
    	return (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING);
    }
    
    /**
     * Expects checkBeta to have created a task, because mTask is used without a null check.
     */
    public void cancelTask() {
    	mRequestCancel = true;
    	// Passing true allows the background thread to be interrupted while the HTTP call is in
    	// progress.
    	mTask.cancel(true);
    }

    public static boolean isNetworkAvailable(Context aContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) aContext
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    Log.v(Constants.LOG_TAG, String.valueOf(i));
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private class CheckForBetaAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            Log.v(LOG, "## CheckForBetaAsyncTask - doInBackground");

            String requestString = "http://203.0.113.10:15000/versionmanager/trucobeta/version";
            
            Log.v(LOG, " > URL: " + requestString);

            String responseMessage = requestBetaStatus(requestString);

            return responseMessage;
        }

        @Override
        protected void onPostExecute(String responseMessage) {
            Log.v(LOG, ">>> onPostExecute: " + responseMessage);
            
			// An empty or non-numeric reply throws NumberFormatException, which is caught and
			// logged, leaving PORT at whatever value it already held.
			try {
				if(mRequestCancel) {
					OnlineConnection.PORT = 18115;
				}else if(responseMessage == null){
					OnlineConnection.PORT = 18115;
				}else {
					// Example: reply "42" with mVersionCode 42 selects 18116, while reply "41"
					// selects 18115.
					int newVersionCode = Integer.parseInt(responseMessage);
					
					// The beta port is used only when the server's beta version matches this build
					if(newVersionCode == mVersionCode) {
						OnlineConnection.PORT = 18116;
					}else {
						OnlineConnection.PORT = 18115;
					}
				}
			} catch (NumberFormatException e) {
				Log.e(LOG,"Invalid Version Code from Server!");
			}
        }
    }

    /**
     * The body is joined without line breaks. A non-200 status or any exception returns an empty
     * string, never null.
     */
    private String requestBetaStatus(String urlString) {
        Log.v(LOG, "## CheckForBeta - requestBetaStatus");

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
            Log.v(LOG, "## CheckForBeta - responseCode: " + responseCode);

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

        Log.v(LOG, "## CheckForBeta - result: " + result.toString());
        return result.toString();
    }
}
