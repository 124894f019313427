/*
 * Shows the animated splash screen and, after a fixed delay, asks the host activity to route
 * onward through its Listener, but only if the fragment is still added and resumed. While the
 * splash is shown, a background thread fetches the terms and privacy versions from a server. The
 * results go by Message to a Handler on the UI thread, which compares them with the versions kept
 * in the activity's preferences. If either differs, or the user has not agreed, the new versions
 * are stored and the agreement flag is reset to false. The web service helper is then shut down.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.ufc.great.termsandconditionslib.utils.WebServiceUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SplashFragment extends BaseFragment {


    /** Duration of wait **/
    public static final int SPLASH_TIME_OUT = 3000;

    private Listener mListener;
    private ImageView mSplashLogo;
    private ImageView mSplashImage;
    /**
     * True from onResume until onPause, and read by the delayed runnable so routing is skipped
     * once the user has left.
     */
    private boolean mAppIsVisible;

    private Handler mVersionHandler;
    private WebServiceUtil mWebServiceUtil;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.splash_fragment, container, false);

        getReferences(v);
        // Must follow getReferences, because it uses mSplashImage, which is looked up there.
        setBackgroundResource();
        applyAnimationToLogo();

        // Started from onCreateView, so the server check runs again each time the view is created.
        checkDisclaimerFromServer(getActivity());

        return v;

    }

    private void setBackgroundResource() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mSplashImage.setBackgroundResource(R.drawable.truco_bg_landscape);
            else
                mSplashImage.setBackgroundResource(R.drawable.truco_bg_portrait);
        }else{
            mSplashImage.setBackgroundResource(R.drawable.green_gradient_background);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        mAppIsVisible = true;
        /** Finishes the splash after SPLASH_TIME_OUT.
         *	The runnable still fires if the user leaves the app before then,
         *	so it only notifies the listener while the fragment is visible
         **/
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // isAdded also protects mListener, which onDetach sets to null.
                if(isAdded() && mAppIsVisible)
                    mListener.onIntentRouting();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onPause(){
        super.onPause();
        mAppIsVisible = false;
    }

    private void getReferences (View v) {
        mSplashLogo = (ImageView)v.findViewById(R.id.splash_logo);
        mSplashImage = (ImageView)v.findViewById(R.id.splash_image);
    }

    private void applyAnimationToLogo(){
        Animation logoAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.menu_button_anim);
        mSplashLogo.setAnimation(logoAnimation);
    }

    /**
     * Estabelece conexao com o servidor para checar se a versao do disclaimer
     * eh diferente da versao armazenada localmente
     */
    public void checkDisclaimerFromServer(FragmentActivity activity) {
        Log.e("SplashFragment", "Checando versao do Disclaimer!");
        mWebServiceUtil = new WebServiceUtil(activity);

        // The Handler is built on the thread that calls onCreateView, which is the main thread.
        // Its messages are therefore handled there, where preferences and fragment state can be
        // read.
        mVersionHandler = new VersionHandler(this);

        new Thread(new Runnable() {
            @Override
           public void run() {
                try {
                    // Each future waits up to 2 seconds, so the two lookups can take about 4
                    // seconds in all. An interruption, failure or timeout of either is only
                    // printed; no message is sent, and the stored versions stay as they were.
                    String termsVersion = mWebServiceUtil.getTermsVersion().get(2, TimeUnit.SECONDS);
                    String privacyVersion = mWebServiceUtil.getPrivacyVersion().get(2, TimeUnit.SECONDS);

                    Log.d("SplashFragment", "Terms Version: " + termsVersion);
                    Log.d("SplashFragment", "Privacy Version: " + privacyVersion);

                    Message msg = new Message();
                    Bundle b = new Bundle();
                    // getString needs the fragment attached. If it has gone by the time the
                    // versions arrive, the result is dropped.
                    if(isAdded()) {
                        b.putString(getString(R.string.terms_version), termsVersion);
                        b.putString(getString(R.string.privacy_version), privacyVersion);
                        msg.setData(b);
                        mVersionHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface Listener{
        void onIntentRouting();
    }

    /**
     * Static, and holding only a weak reference, so a pending message does not keep a finished
     * fragment alive. If the fragment has been collected or has no activity, the message is
     * ignored.
     */
    private static class VersionHandler extends Handler {
        private final WeakReference<SplashFragment> mFragment;
        public VersionHandler(SplashFragment splashFragment) {
            mFragment = new WeakReference<>(splashFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            SplashFragment fragment = mFragment.get();
            if (fragment != null && fragment.getActivity() != null) {
                SharedPreferences sharedPrefs = fragment.getActivity().getPreferences(Context.MODE_PRIVATE);
                // -1.0f marks a version that was never stored, so on a first run it differs from
                // any real server version and the else branch runs.
                Float termsLocalVersion = sharedPrefs.getFloat(fragment.getString(R.string.terms_version), -1.0f);
                Float privacyLocalVersion = sharedPrefs.getFloat(fragment.getString(R.string.privacy_version), -1.0f);
                boolean userAgreed = SharedPrefsWrapper.getInstance().getBoolean(fragment.getString(R.string.user_agreed), false);

                Bundle b = msg.getData();
                Float termsVersion, privacyVersion;

                try {
                    // The server strings are parsed as floats. A missing value raises
                    // NullPointerException and a non-numeric one raises NumberFormatException;
                    // both are caught and printed, and the preferences are left untouched.
                    termsVersion = Float.valueOf(b.getString(fragment.getString(R.string.terms_version)));
                    privacyVersion = Float.valueOf(b.getString(fragment.getString(R.string.privacy_version)));

                    // Float.equals compares the parsed values, so a stored 1.0 matches a server
                    // value of "1" or "1.0". The agreement flag comes from SharedPrefsWrapper, not
                    // from the activity preferences read above.
                    if (termsLocalVersion.equals(termsVersion) &&
                            privacyLocalVersion.equals(privacyVersion) &&
                            userAgreed) {
                        Log.d("SplashActivity", "Versoes iguais");
                    } else {
                        // Each edit is committed on its own, synchronously, on the UI thread.
                        sharedPrefs.edit().putFloat(fragment.getString(R.string.terms_version), termsVersion).commit();
                        sharedPrefs.edit().putFloat(fragment.getString(R.string.privacy_version), privacyVersion).commit();
                        Log.d("SplashActivity", "Versoes diferentes, faz download dos textos e mostra tela de disclaimer");
                        // Resetting the flag means the user must agree again before the next check
                        // can count the versions as equal.
                        SharedPrefsWrapper.getInstance().putBoolean(fragment.getString(R.string.user_agreed), false);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or failed, so the helper is released once a
                    // received result has been handled.
                    fragment.mWebServiceUtil.shutDown();
                }
            }
        }
    }
}
