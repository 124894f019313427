/*
 * Downloads one image off the UI thread and hands it to the listener as a BitmapDrawable, or null
 * when downloading or decoding fails. Only the first URL passed to execute is used.
 */
package br.com.zenlato.smartTruco.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import br.com.zenlato.smartTruco.MainApplication;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    
    private static final String TAG = "DownloadImageTask";
    private DownloadImageListener mListener;
    private Context mContext;
    
    public DownloadImageTask(DownloadImageListener listener) {
        // Resources for the drawable come from the application context, not from the listener.
        this.mContext = MainApplication.getInstance().getApplicationContext();
        this.mListener = listener;
    }
    
    protected Bitmap doInBackground(String... urls) {
        String imageUrl = urls[0];
        
        Bitmap imageBitmap = null;
        
        try {
            Log.d(TAG, ">> Download image from: " + imageUrl);
            
            InputStream in = new URL(imageUrl).openStream();
            // decodeStream yields null for data it cannot decode; any exception is caught, so the
            // result is then null too.
            imageBitmap = BitmapFactory.decodeStream(in);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return imageBitmap;
    }
    
    protected void onPostExecute(Bitmap result) {
        Log.d(TAG, ">> Image downloaded!!");
        
        BitmapDrawable bitmapDrawable = null;
        
        if (result != null) {
            bitmapDrawable = new BitmapDrawable(mContext.getResources(), result);
        }
        
        // The listener is always called, with null on failure.
        mListener.onDownloadComplete(bitmapDrawable);
    }
    
    public interface DownloadImageListener {
        void onDownloadComplete(BitmapDrawable drawable);
    }
}
