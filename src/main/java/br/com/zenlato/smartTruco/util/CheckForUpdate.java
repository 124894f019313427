/*
 * Asks a version server in the background for the newest version code and compares it with the
 * installed package's version code. When the server's code is higher, it shows a dialog that
 * cannot be cancelled, offering the store page or a way out. checkUpdate is the entry point: it
 * reads the installed code, then either reuses a server code cached by an earlier check or starts
 * the background task. The task's doInBackground fetches the body over HTTP GET, and onPostExecute
 * parses it on the UI thread. The dialog, the running task and the server code are static, so
 * every instance and activity shares them.
 */
package br.com.zenlato.smartTruco.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import br.com.zenlato.smartTruco.Constants;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.activities.online.LobbyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class CheckForUpdate {
    
    private static final String LOG = "CheckForUpdate";
    
    private Context mContext;
    
    /**
     * Shared by all instances; openUpdateDialog replaces it whenever its owner activity is not the
     * current one.
     */
    private static Dialog mUpdateDialog;
    
    /**
     * Static, so a new instance in another activity sees a request that is still running and does
     * not start a second one.
     */
    private static CheckForUpdateAsyncTask mTask;
    /**
     * Stays 0 until a server code higher than the installed one arrives. Example: installed 12,
     * server "13" stores 13, and later checks open the dialog without a request. Server "12"
     * leaves it at 0, so the next check asks the server again.
     */
    private static int mServerVersionCode;
    
    /**
     * Checked before starting a request and set back to false by both dialog buttons.
     */
    private boolean mDialogIsOpen;
    
    /**
     * Milliseconds, used for both the connect timeout and the read timeout (20 seconds each).
     */
    private static final int WAIT_TIMEOUT = 20000;
    
    private Activity mCurrentActivity;
    
    /**
     * Filled by setVersionCode on every checkUpdate; it stays at its previous value (0 at first)
     * if the package lookup fails.
     */
    private int mVersionCode;
    
    private class CheckForUpdateAsyncTask extends AsyncTask<String, String, String> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected String doInBackground(String... param) {
            Log.v(LOG, "## CheckForUpdateAsyncTask - doInBackground");
            
            // The version endpoint is the version_manager_url setting (plain HTTP).
            String requestString = mContext.getString(R.string.version_manager_url) + "truco/version";
            
            Log.v(LOG, " > URL: " + requestString);
            
            // An empty string comes back on any error or non-200 response; onPostExecute then
            // fails to parse it and shows nothing.
            String responseMessage = requestVersionCode(requestString);
            
            return responseMessage;
        }
        
        @Override
        protected void onPostExecute(String responseMessage) {
            // Runs on the UI thread, so the dialog can be built here.
            Log.v(LOG, ">>> onPostExecute: " + responseMessage);
            
            try {
                // A body that is not a bare integer (empty, or with spaces) throws
                // NumberFormatException, which is caught below, and no dialog opens.
                int latestVersion = Integer.parseInt(responseMessage);
                
                if (latestVersion > mVersionCode) {
                    
                    mServerVersionCode = latestVersion;
                    
                    // The activity may have finished while the request ran, and a dialog cannot be
                    // shown on a finishing or destroyed window. isDestroyed exists only from API
                    // 17, so it is checked only there.
                    if (!mCurrentActivity.isFinishing() && !(Build.VERSION.SDK_INT >= 17
                            && mCurrentActivity.isDestroyed())) {
                        openUpdateDialog();
                    }
                }
                
            } catch (NumberFormatException e) {
                Log.e(LOG, "Invalid Version Code from Server!");
            }
            
        }
    }
    
    /**
     * The activity serves both as the context for resources and as the dialog's owner.
     */
    public CheckForUpdate(Activity activity) {
        mCurrentActivity = activity;
        mContext = activity;
        mDialogIsOpen = false;
    }
    
    public void checkUpdate() {
        // Must run first, because both branches below compare against the installed code.
        setVersionCode();
        
        // A nonzero value means an earlier check already found a newer version, so the dialog
        // opens with no network call.
        if (mServerVersionCode != 0) {
            if (mServerVersionCode > mVersionCode) {
                openUpdateDialog();
            }
        } else {
            // A request starts only when some network is connected, no dialog is flagged open, and
            // no earlier task is still running.
            if (isNetworkAvailable(mContext) && !mDialogIsOpen
                    && !((mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING))) {
                mTask = new CheckForUpdateAsyncTask();
                
                // executeOnExecutor exists from API 11; the thread pool keeps this request from
                // waiting behind other AsyncTasks on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mTask.execute();
                }
            }
        }
    }
    
    private void setVersionCode() {
        PackageInfo pInfo;
        
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the service or
     * its list is null, or when none is connected.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    Log.v(Constants.LOG_TAG, String.valueOf(i));
                    
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    public void openUpdateDialog() {
        // The dialog is kept in a static field and built again when the activity changes. Later
        // calls from the same activity only show it again.
        if (mUpdateDialog == null || mUpdateDialog.getOwnerActivity() != mCurrentActivity) {
            mUpdateDialog = new Dialog(mContext);
            mUpdateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Back and outside touches do not close it; only the two buttons do.
            mUpdateDialog.setCancelable(false);
            // Window features must be requested before setContentView, so this order is required.
            mUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUpdateDialog.setContentView(R.layout.dialog_check_for_update);
            
            Button btnCancel = (Button) mUpdateDialog.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss the dialog, clear the open flag, and only then act.
                    if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                        mUpdateDialog.dismiss();
                    }
                    
                    mDialogIsOpen = false;
                    
                    whenNegativeButtonPress();
                }
            });
            
            Button btnOk = (Button) mUpdateDialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                        mUpdateDialog.dismiss();
                    }
                    
                    mDialogIsOpen = false;
                    
                    whenPositiveButtonPress();
                }
            });
            
            // Every dismissal restores immersive mode on the activity; the cast holds because the
            // constructor stores the activity as mContext.
            mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ScreenUtils.setImmersiveMode((Activity) mContext);
                }
            });
            
            // Recorded so the owner check above can tell when the current activity has changed.
            mUpdateDialog.setOwnerActivity((Activity) mContext);
        }
        
        if (mUpdateDialog != null) {
            // Showing only when hidden keeps repeated calls from stacking windows.
            if (!mUpdateDialog.isShowing()) {
                mUpdateDialog.show();
            }
        }
    }
    
    /**
     * In the lobby, declining acts like the back key; anywhere else it sends the user to the home
     * screen and leaves the app in the background.
     */
    private void whenNegativeButtonPress() {
        
        if (mCurrentActivity instanceof LobbyActivity) {
            mCurrentActivity.onBackPressed();
            
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(startMain);
        }
    }
    
    private void whenPositiveButtonPress() {
        
        // The market: scheme with this app's own package name opens its store details page.
        Intent viewIntent =
                new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                        + mContext.getPackageName()));
        
        mContext.startActivity(viewIntent);
    }
    
    /**
     * Issues a GET and, only on a 200 response, returns the body with its lines joined. Any other
     * code or any exception yields an empty string.
     */
    private String requestVersionCode(String urlString) {
        Log.v(LOG, "## CheckForUpdate - requestVersionCode");
        
        StringBuffer result = new StringBuffer("");
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(WAIT_TIMEOUT);
            connection.setReadTimeout(WAIT_TIMEOUT);
            connection.connect();
            
            int responseCode = connection.getResponseCode();
            
            Log.v(LOG, "## CheckForUpdate - responseCode: " + responseCode);
            
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                
                // readLine drops line terminators, so a body of "42\n" becomes "42", ready for
                // Integer.parseInt.
                while (true) {
                    String line = bufferedReader.readLine();
                    
                    if (line != null) {
                        result.append(line);
                    } else {
                        break;
                    }
                }
                
                inputStream.close();
                bufferedReader.close();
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
            // Runs on success and failure alike, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        Log.v(LOG, "## CheckForUpdate - result: " + result.toString());
        
        return result.toString();
    }
}
