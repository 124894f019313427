/*
 * Shows the disclaimer screen, where the user agrees or disagrees, chooses whether Flurry
 * analytics may run, and opens dialogs with the terms and privacy text. onCreateView and
 * onConfigurationChanged both inflate the layout, run getReferences and then setEvents, pick a
 * background by orientation, and hide the button row when mIsFromSettings is set. Terms and
 * privacy text come from the activity's preferences when they are non-empty and were stored for
 * the current device language. Otherwise downloadTermsAndConditions fetches both on a worker
 * thread, and a Handler stores them and fills the open dialog. Agree and disagree save the choice
 * through SharedPrefsWrapper before calling the host's Listener.
 */
package br.com.zenlato.smartTruco.ui.fragments.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smartTruco.ui.view.NotoSansRegularTextView;
import br.com.zenlato.smartTruco.util.CheckForUpdate;
import br.com.zenlato.smartTruco.util.ScreenUtils;
import br.com.zenlato.smartTruco.persistence.preferences.SharedPrefsWrapper;
import br.ufc.great.termsandconditionslib.utils.TermsAndPrivacyChecker;
import br.ufc.great.termsandconditionslib.utils.WebServiceUtil;

import com.flurry.android.FlurryAgent;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * @category Fragment
 * @description Fragment that shows the disclaimer screen and all the other ones related
 */
public class DisclaimerFragment extends BaseFragment{
		
	/**
	 * Bundle key under which mIsFromSettings survives recreation of the fragment.
	 */
	private static final String IS_FROM_SETTINGS_KEY = "IsFromSettings";

    /**
	 * @category interface
	 * @description Listener used to receive actions performed on disclaimer screen
	 */
	public interface Listener {
		/**
		 * Called after the user agrees, once agreement is saved and any Flurry session is started.
		 */
		void onDataIntent();
		
		/**
		 * Called after the user disagrees, once the refusal is saved.
		 */
		void onExit();
	}
	/**
	 * @category Fields
	 */
    private TextView mTermsLink;
    private Button mAgreeButton;
	private Button mDisagreeButton;
	private CheckBox mAllowCheckBox;
	private NotoSansRegularTextView mFlurryLink;
	private NotoSansRegularTextView mReadTerms;
	private NotoSansRegularTextView mReadPrivacy;
    private ImageView mDisclaimerBackground;
    private LinearLayout mButtonsContainer;
	/**
     * TermsAndConditionsDialog
     */
    private Dialog mTermsDialog;
    /**
     * A new dialog is built on each click of the privacy link, replacing the previous reference.
     */
    private Dialog mPrivacyDialog;

    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is only valid between
     * those two calls.
     */
    private Listener mListener;
    /**
     * When true, the agree/disagree row is made invisible; it is set by the host through
     * setIsFromSettings or restored from saved state.
     */
    private boolean mIsFromSettings;
	/**
	 * Holds the anchor markup from the latest insertLinkOnTermsAndConditionsText call; each link
	 * click listener reads it when clicked, not when it was attached.
	 */
	private String mLink; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement Listener; otherwise the cast fails and is rethrown with a
			// message naming the activity.
			mListener = ((Listener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference so the fragment does not hold the detached activity.
		mListener = null;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.disclaimer_fragment, container, false);
		
		// Views must be looked up before setEvents, which attaches listeners to them.
		getReferences(root);
		setEvents(getActivity());
		
		// API 11 and above get an image for the current orientation; older devices get a plain
		// gradient.
		if(Build.VERSION.SDK_INT >= 11) {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mDisclaimerBackground.setBackgroundResource(R.drawable.truco_bg_landscape);
			} else {
				mDisclaimerBackground.setBackgroundResource(R.drawable.truco_bg_portrait);
			}
		} else {
			mDisclaimerBackground.setBackgroundResource(R.drawable.green_gradient_background);
		}
		
	    // A saved flag overrides whatever setIsFromSettings set before recreation.
	    if(savedInstanceState != null) {
	    	mIsFromSettings = savedInstanceState.getBoolean(IS_FROM_SETTINGS_KEY);
	    }
	    
	    // INVISIBLE rather than GONE keeps the row's space in the layout.
	    if(mIsFromSettings) {
	    	mButtonsContainer.setVisibility(View.INVISIBLE);
	    } else {
	    	mButtonsContainer.setVisibility(View.VISIBLE);
	    }
		
		return root;
	}
	    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(IS_FROM_SETTINGS_KEY, mIsFromSettings);
	}

	/**
	 * Rebuilds the content inside the existing root view for the new configuration: old children
	 * are removed, the layout is inflated again, and references and listeners are taken anew
	 * because the previous views are gone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		((ViewGroup)getView()).removeAllViewsInLayout();
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// With a parent given and no attach flag, inflate attaches the layout to that root and
		// returns the root, so getReferences searches the new children.
		View root = inflater.inflate(R.layout.disclaimer_fragment, ((ViewGroup)getView()));

		getReferences(root);
		setEvents(getActivity());
		
		if(Build.VERSION.SDK_INT >= 11) {
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mDisclaimerBackground.setBackgroundResource(R.drawable.truco_bg_landscape);
			} else {
				mDisclaimerBackground.setBackgroundResource(R.drawable.truco_bg_portrait);
			}
		} else {
			mDisclaimerBackground.setBackgroundResource(R.drawable.green_gradient_background);
		}
		
		if(mIsFromSettings) {
	    	mButtonsContainer.setVisibility(View.INVISIBLE);
	    } else {
	    	mButtonsContainer.setVisibility(View.VISIBLE);
	    }
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * @category GUI
     * @param root
     * @description Method that references xml objects
     */
    private void getReferences(View root) {

        this.mDisclaimerBackground = (ImageView) root.findViewById(R.id.disclaimer_fragment_background);
		this.mAllowCheckBox = (CheckBox) root.findViewById(R.id.allow_check_box);
		this.mAgreeButton = (Button) root.findViewById(R.id.bt_agree);
		this.mDisagreeButton= (Button) root.findViewById(R.id.bt_disagree);
		this.mReadTerms = (NotoSansRegularTextView) root.findViewById(R.id.read_terms);
		this.mReadPrivacy= (NotoSansRegularTextView) root.findViewById(R.id.read_privacy);
		this.mFlurryLink = (NotoSansRegularTextView) root.findViewById(R.id.flurry_link);
		this.mButtonsContainer = (LinearLayout) root.findViewById(R.id.ll_disclaimer_buttons);

		//To add a flurry link
		this.mFlurryLink.setText(Html.fromHtml("<a href=\"" + getString(R.string.flurry_link) + "\">" + getString(R.string.flurry_link) + "</a>"));
		// The read links get an anchor with an empty href so they look like links; clicks are
		// handled by the listeners from setEvents, not by the anchor.
		this.mReadTerms.setText(Html.fromHtml("<a href=\"\">" + getString(R.string.read_link)));
		this.mReadPrivacy.setText(Html.fromHtml("<a href=\"\">" + getString(R.string.read_link)));
		
		// The checkbox defaults to checked when no flurry_enabled value has been saved.
		mAllowCheckBox.setChecked(SharedPrefsWrapper.getInstance().getBoolean(getString(R.string.flurry_enabled), true));

		// Closes any open terms dialog, then opens the Flurry link with whatever app handles
		// ACTION_VIEW for it.
		mFlurryLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mTermsDialog != null) {
					mTermsDialog.dismiss();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.flurry_link)));
				startActivity(intent);	
			}
		});
    }
    
	/**
	 * All five views must already be set by getReferences, since each call attaches a listener to
	 * one of them.
	 */
	private void setEvents(FragmentActivity activity) {
        setAgreeButtonListener(activity);
        setDisagreeButton();
        setAllowFlurryLogsCheckboxListener();
        setReadTermsListener(activity);
        setReadPrivacyListener(activity);
    }

    /**
     * Splits the text at the first "<a href": the part before it is appended as plain text, and
     * the anchor onward is rendered as HTML. For "See <a href=\"u\">here</a>", "See " is appended
     * and then the rendered "here". Callers pass the already-extracted anchor, so the index is 0
     * and only the anchor is appended. The text must contain "<a href", because indexOf gives -1
     * otherwise and substring(-1) throws.
     */
    private void insertLinkOnTermsAndConditionsText(String termsAndConditionText, TextView mLinkText){
		int index = termsAndConditionText.indexOf("<a href");
		this.mLink =  termsAndConditionText.substring(index, termsAndConditionText.length());
		mLinkText.append(termsAndConditionText.replace(mLink, ""));
		mLinkText.append(Html.fromHtml(mLink));
		mLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mTermsDialog != null) {
    				mTermsDialog.dismiss();
    			}
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Splitting on double quotes leaves the href value at index 1: <a href="u">x</a>
                // splits into <a href=, u and >x</a>.
                intent.setData(Uri.parse(mLink.split("\"")[1]));
                startActivity(intent);
            }
        });
	}
	
	private void setReadTermsListener(final FragmentActivity activity) {
        // Preferences private to the host activity (mode 0), the same store that
        // downloadTermsAndConditions writes to.
        final SharedPreferences sharedPrefs = activity.getPreferences(0);
		this.mReadTerms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A fresh dialog on each click; configureDialog must run before any findViewById,
				// because it sets the content view.
				mTermsDialog = new Dialog(activity);
				configureDialog(mTermsDialog);
				
				String termsText = sharedPrefs.getString("terms_text", "");

				TextView dialogText = (TextView) mTermsDialog.findViewById(R.id.dialog_text);
				TextView dialogTitle = (TextView) mTermsDialog.findViewById(R.id.dialog_title);
				dialogTitle.setText(getString(R.string.terms_and_conditions_use));
				mTermsLink = (TextView) mTermsDialog.findViewById(R.id.link_terms);

				//Check if the language it's the same
				if(!termsText.equals("") && checkLanguage(Locale.getDefault().getLanguage())){
					//To hide the loading sign
					mTermsDialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
					// Cached text is used only when it is non-empty and was saved for the current
					// device language; the body is the text before the anchor, and the link is the
					// anchor onward.
					String bodyText = getBodyString(termsText);
					String link = getLinkString(termsText);
					insertLinkOnTermsAndConditionsText(link, mTermsLink);
					dialogText.setText(bodyText);
					mTermsDialog.show();
				} else {
					//Depending if it has internet access, try to download
					if(CheckForUpdate.isNetworkAvailable(getActivity())){

						// Shown at once with its loading view; the Handler in
						// downloadTermsAndConditions fills in the text when both downloads finish.
						mTermsDialog.show();

						//To show the loading sign
						final View loadingDialog = mTermsDialog.findViewById(R.id.loading_layout);
						loadingDialog.setVisibility(View.VISIBLE);

						//Download Terms and Conditions and Privacy
						downloadTermsAndConditions(mTermsDialog, TermsAndPrivacyChecker.TermPrivacy.TERMS);
					} else {
						// With no cached text and no network, only a toast appears and no dialog
						// is shown.
						Toast.makeText(activity, getString(R.string.empty_text), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

    /*
     * @description Method to split and get only the text without the link
     *      */
    private String getBodyString(String termsText) {
        // Null or empty gives ""; otherwise the text must contain "<a href". For example, "Read <a
        // href=...>" gives "Read ".
        if(termsText == null || termsText.equals("")){
            return "";
        } else {
            int index = termsText.indexOf("<a href");
            return termsText.substring(0, index);
        }
    }

    /*
     * @description Method to split and get only the link
     *      */
    private String getLinkString(String termsText) {
        if(termsText == null || termsText.equals("")){
            return "";
        } else {
            // For example, "Read <a href=\"u\">x</a>" gives "<a href=\"u\">x</a>", the part that
            // insertLinkOnTermsAndConditionsText expects.
            int index = termsText.indexOf("<a href");
            return termsText.substring(index, termsText.length());
        }
    }
	
	/*
	 * @description Method to check if we already have the correct 
	 * language
	 */
	private boolean checkLanguage(String deviceLanguage) {
		// Compares against the language stored by the last successful download, so cached text
		// saved under another language is fetched again.
		SharedPreferences sharedPrefs = getActivity().getPreferences(0);
		String sharedPreferencesLanguage = sharedPrefs.getString("language", "");
		return sharedPreferencesLanguage.equals(deviceLanguage);
	}

	/*
	 * @description Method to configure the Dialog
	 * */
	private void configureDialog(Dialog mDialog) {
		// requestWindowFeature has to be called before setContentView, or Android throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.setContentView(R.layout.dialog_terms_and_conditions);
		//Set params
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
		
		//When the dialog is dismissed, return to immersive mode
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			    // Restores immersive mode after any dismissal, including the one done before a
			    // link opens the browser.
			    ScreenUtils.setImmersiveMode(getActivity());
				
			}
		});

		mDialog.getWindow().setAttributes(lp);
	}

	private void setReadPrivacyListener(final FragmentActivity activity) {
		final SharedPreferences sharedPrefs = activity.getPreferences(0);
		this.mReadPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Built and configured the same way as the terms dialog.
				mPrivacyDialog = new Dialog(activity);
				configureDialog(mPrivacyDialog);

				// Privacy text is set as it is stored; unlike the terms, no anchor is split out.
				String privacyTerms = sharedPrefs.getString("privacy_text", "");

				TextView dialogText = (TextView) mPrivacyDialog.findViewById(R.id.dialog_text);
				dialogText.setText(privacyTerms);
				TextView dialogTitle = (TextView) mPrivacyDialog.findViewById(R.id.dialog_title);
				dialogTitle.setText(getString(R.string.privacy_policy_read));

				//Check if the language it's the same and don't has an empty text
				if (!privacyTerms.equals("") && checkLanguage(Locale.getDefault().getLanguage())) {
					//To hide the loading sign
					mPrivacyDialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
					mPrivacyDialog.show();
				} else {
					//Depending if it has internet access, try to download
					if(CheckForUpdate.isNetworkAvailable(getActivity())){

						//To show the loading text
						final View loadingDialog = mPrivacyDialog.findViewById(R.id.loading_layout);
						loadingDialog.setVisibility(View.VISIBLE);
						mPrivacyDialog.show();

						//Download Terms and Conditions and Privacy
						downloadTermsAndConditions(mPrivacyDialog, TermsAndPrivacyChecker.TermPrivacy.PRIVACY);
					}  else {
						Toast.makeText(activity, getString(R.string.empty_text), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	
	private void downloadTermsAndConditions(final Dialog dialog, final TermsAndPrivacyChecker.TermPrivacy option) {
		// Both documents are downloaded and stored together, whichever one was requested.
		final WebServiceUtil webServiceUtil = new WebServiceUtil(getActivity());
		final SharedPreferences sharedPrefs = getActivity().getPreferences(0);
		// Requests use the language of the resources' locale, while the stored "language" key uses
		// Locale.getDefault, which is what checkLanguage compares against.
		final String language = getResources().getConfiguration().locale.getLanguage();
		final String appName = getString(R.string.app_name);
		// A Handler built here binds to the Looper of the calling thread, the UI thread when
		// reached from a click, so handleMessage can update views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// Nothing is stored unless both texts are non-empty; after a failure the worker
				// sends empty strings, and the dialog keeps its loading view.
				if(!bundle.getString("terms_text").equals("") && !bundle.get("privacy_text").equals("")){
					//Update the privacy and terms
					sharedPrefs.edit().putString("terms_text", bundle.getString("terms_text").replaceAll("\\\\&#39;", "'")).commit();
				
					sharedPrefs.edit().putString("privacy_text", bundle.getString("privacy_text").replaceAll("\\\\&#39;", "'")).commit();
				
					//Hide the loading thing
					dialog.findViewById(R.id.loading_layout).setVisibility(View.GONE);
					//Get a string and set a language
					sharedPrefs.edit().putString("language", Locale.getDefault().getLanguage()).commit();
					//Depending with the option was selected, insert the correct text
					if(option.equals(TermsAndPrivacyChecker.TermPrivacy.PRIVACY)) {
						String privacy = sharedPrefs.getString("privacy_text", "");
						TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
						dialogText.setText(privacy);
				} else if (option.equals(TermsAndPrivacyChecker.TermPrivacy.TERMS)) {
					// Terms are split into body and anchor the same way as on the cached path.
					String terms = getBodyString(sharedPrefs.getString("terms_text", ""));
					String link = getLinkString(sharedPrefs.getString("terms_text", ""));
						TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
						dialogText.setText(terms);
						insertLinkOnTermsAndConditionsText(link, (TextView)dialog.findViewById(R.id.link_terms));
					}
				}

			}
		};

		// The blocking waits run off the UI thread. Each get waits up to 20 seconds, so both
		// together can take about 40 seconds before the message is sent.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				//To get the data from the server
				Message msg = new Message();
				Bundle bundle = new Bundle();
				try {
					String termsText = webServiceUtil.getTerms(language, 
							appName).get(20, TimeUnit.SECONDS);

					String privacyText = webServiceUtil.getPrivacy(language, 
							appName).get(20, TimeUnit.SECONDS);

					Log.d("TERMS_TEXT", termsText);
					Log.d("TERMS_TEXT", privacyText);

					bundle.putString("terms_text", termsText);

					bundle.putString("privacy_text", privacyText);
				} catch (InterruptedException e) {
					// Each failure puts empty strings, so the handler skips the update.
					bundle.putString("terms_text", "");

					bundle.putString("privacy_text","");
					e.printStackTrace();

				}catch (ExecutionException e) {
					bundle.putString("terms_text", "");

					bundle.putString("privacy_text","");
					e.printStackTrace();

				} catch (TimeoutException e) {
					bundle.putString("terms_text", "");

					bundle.putString("privacy_text","");
					e.printStackTrace();
				} finally {
					// The finally block sends exactly one message per download, whether the fetch
					// succeeded or failed.
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			}
		});
		t.start();
	}

    private void setAgreeButtonListener(final FragmentActivity activity){
		this.mAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreement is stored before the listener runs, so the host can read it in
				// onDataIntent.
				SharedPrefsWrapper.getInstance().putBoolean(getString(R.string.user_agreed), true);

				// A Flurry session starts only when analytics are allowed and the API level is 10
				// or higher.
				if(mAllowCheckBox.isChecked()) {
					if(Build.VERSION.SDK_INT >= 10) {
						FlurryAgent.onStartSession(activity);
					}
				}

				mListener.onDataIntent();

			}
		});
	}

	private void setDisagreeButton() {
		this.mDisagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				// The refusal is saved before onExit, so the host can read it there.
				SharedPrefsWrapper.getInstance().putBoolean(getString(R.string.user_agreed), false);
				mListener.onExit();
			}
		});
	}
	
	private void setAllowFlurryLogsCheckboxListener() {
		mAllowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately, and getReferences reads this value back when
				// the view is rebuilt.
				SharedPrefsWrapper.getInstance().putBoolean(getString(R.string.flurry_enabled), isChecked);
			}
		});
	}
	
	/**
	 * Reports whether the screen was opened from settings, which hides the agree/disagree row.
	 */
	public boolean isFromSettings() {
		return mIsFromSettings;
	}

	/**
	 * Takes effect on the next onCreateView or configuration change, where the row's visibility is
	 * set from it.
	 */
	public void setIsFromSettings(boolean isFromSettings) {
		this.mIsFromSettings = isFromSettings;
	}
}
