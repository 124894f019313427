/*
 * Asks a version-manager endpoint whether ads should be shown and reports yes or no to the
 * subclass through onCheckAdsFinish. checkAds first checks for a connected network and does
 * nothing otherwise, so the callback never fires offline. The HTTP GET runs on an AsyncTask
 * background thread, and the callback runs on the UI thread once the request ends.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.com.zenlato.smartTruco.Constants;
import br.com.zenlato.smartTruco.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class CheckForADs {

	/**
	 * Applied separately to connecting and to reading, in milliseconds, so each phase may wait up
	 * to 20 seconds.
	 */
	private static final int WAIT_TIMEOUT = 20000;
	private static final String LOG = "CheckForAd";
	
	private Context mContext;

	public abstract void onCheckAdsFinish(boolean status);

	public CheckForADs(Activity activity) {
		mContext = activity;
	}

	public void checkAds() {
		if (isNetworkAvailable(mContext)) {
	        // From HONEYCOMB on, execute() runs tasks one at a time on a shared serial executor.
	        // The thread pool keeps this check from queueing behind other tasks.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	new CheckForAdAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	        	new CheckForAdAsyncTask().execute();
	        }
		}
	}
	
	/**
	 * Returns true at the first network whose state is CONNECTED. A null manager or a null array
	 * counts as offline.
	 */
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

	private class CheckForAdAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			Log.v(LOG, "## CheckForAdAsyncTask - doInBackground");

			// The URL is the version_manager_url string resource with this path appended directly,
			// with no separator added.
			String requestString = mContext.getString(R.string.version_manager_url) + "trucoADs/version";

			Log.v(LOG, " > URL: " + requestString);

			String responseMessage = requestADsStatus(requestString);

			return responseMessage;
		}

		@Override
		protected void onPostExecute(String responseMessage) {

			if(responseMessage != null){
				// An empty body, which is also what a failed or non-200 request yields, or the
				// text "0" means no ads. Any other text means ads.
				if(!responseMessage.isEmpty() && !responseMessage.equals("0"))
                {
					onCheckAdsFinish(true);
				}else{
					onCheckAdsFinish(false);
				}
			}
		}

		/**
		 * Returns the whole body with its line breaks dropped. A non-200 status or any exception
		 * yields an empty string rather than null.
		 */
		private String requestADsStatus(String urlString) {
			Log.v(LOG, "## CheckForAds - requestADsStatus");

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
				Log.v(LOG, "## CheckForAds - responseCode: " + responseCode);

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
				// Runs in finally so the connection is released on every path, including after an
				// exception.
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			Log.v(LOG, "## CheckForAds - result: " + result.toString());
			return result.toString();
		}
	}
}
