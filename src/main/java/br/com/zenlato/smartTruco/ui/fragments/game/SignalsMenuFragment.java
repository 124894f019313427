/*
 * Runs a collapsible menu of nine signal buttons. It tells registered SignalsMenuListener objects
 * when the open button is tapped, when the menu starts opening, finishes showing or finishes
 * hiding, and which signal was picked. The signal count and synchronization state come from the
 * AppComponent fetched in the constructor. The fragment is registered as that component's listener
 * from onViewCreated until onDestroyView, so count and sync changes reach the title and progress
 * bar. Views are found through an id cache that is cleared when the view is destroyed. Once
 * onSyncCompleted sets syncDisabled, sync events no longer change the title, progress bar or help
 * dialog.
 */
package br.com.zenlato.smartTruco.ui.fragments.game;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.animation.common.CardAnimator;
import br.com.zenlato.smartTruco.ui.fragments.BaseFragment;
import br.com.zenlato.smartTruco.ui.dialogs.DialogFactory;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;
import br.com.zenlato.smartTruco.ui.view.SignalButton;
import br.com.zenlato.smartTruco.util.AppComponent;
import br.com.zenlato.smartTruco.util.Utils;
import br.com.zenlato.smartTruco.widget.toast.Toaster;
import br.com.zenlato.smartTruco.util.ViewUtils2;
import br.com.zenlato.smartTruco.util.Tracker.EventLogger;
import br.com.zenlato.smarttruco.gamecore.enums.Signal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SignalsMenuFragment extends BaseFragment
        implements AppComponent.SignalListener
{
    /**
     * Assigned in the constructor from the application instance, so that instance must exist
     * before this fragment is created.
     */
    private AppComponent       signalsManager;
    /**
     * True while the content panel is shown and the open button hidden. showMenu and hideMenu
     * return early when it already matches, so repeated calls neither restart the animations nor
     * notify listeners twice.
     */
    private boolean            menuOpen;
    /**
     * A LinkedHashSet notifies listeners in registration order and keeps one copy of each, so a
     * listener added twice is still told once per event.
     */
    private Set<SignalsMenuListener> listeners     = new LinkedHashSet<>();
    /**
     * Holds the last help dialog from showSyncHelpDialog, so onSyncCompleted can dismiss it and
     * onRestoreState can rebuild it if it was showing.
     */
    private Dialog             syncHelpDialog;
    /**
     * Set by onSyncCompleted, and nothing in this class clears it. While true, the title is the
     * plain signals label, sync callbacks are ignored, and signals can be picked even when the
     * count is zero.
     */
    private boolean            syncDisabled;
    private boolean            clickEnabled        = true;
    /**
     * Lazy, so the activity lookup in createUnavailableToast runs on first show rather than at
     * construction, when the fragment has no activity yet. The same Toast instance is reused on
     * every later show.
     */
    private final Lazy<Toast> unavailableToast    = LazyKt.lazy( this::createUnavailableToast );

    public SignalsMenuFragment()
    {
        signalsManager = MainApplication.Companion.getInstance().getUtils();
    }

    public final void addListener( SignalsMenuListener listener )
    {
        Intrinsics.checkNotNullParameter( listener, "listener" );
        listeners.add( listener );
    }

    /**
     * Removing a listener that is not in the set leaves the set unchanged.
     */
    public final void removeListener( SignalsMenuListener listener )
    {
        Intrinsics.checkNotNullParameter( listener, "listener" );
        listeners.remove( listener );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        Intrinsics.checkNotNullParameter( newConfig, "newConfig" );
        super.onConfigurationChanged( newConfig );

        // The open button margin is reapplied only when the view exists, because its dimension
        // resource may differ in the new configuration. Otherwise a report such as
        // "SignalsMenuFragment,true,true" (class name, added, not detached) is logged instead of
        // touching views.
        boolean isPrepared = isViewPrepared();

        if( isPrepared ) {
            updateOpenButtonMargin();
        }
        else {
            Class<?> cls = this.getClass();
            String reported = cls.getSimpleName() + "," + this.isAdded() + "," + !this.isDetached();
            EventLogger.logEvent( "view_not_prepared_in_config_changed", reported );
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState )
    {
        Intrinsics.checkNotNullParameter( inflater, "inflater" );
        // The container argument is not used. Inflating with a non-null root attaches the layout
        // to a new FrameLayout and returns that FrameLayout, which becomes the fragment's root
        // view.
        return getLayoutInflater().inflate(
                R.layout.fragment_signals_menu,
                new FrameLayout( inflater.getContext() )
        );

    }

    public void onDestroyView()
    {
        // Unregistering first stops onCountChanged and onSyncChanged from scheduling work against
        // views that are being destroyed. The cache is cleared last so later lookups find views in
        // the next view hierarchy, not stale ones.
        signalsManager.unregisterListener( this);
        super.onDestroyView();
        clearViewCache();
    }

    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        Intrinsics.checkNotNullParameter( view, "view" );
        super.onViewCreated( view, savedInstanceState);
        // Visibility, click listeners, title and margin are set before anything else. The progress
        // bar is shown only if a sync is already running at creation.
        updateMenuVisibility();
        setClickListeners();
        updateTitle();
        updateOpenButtonMargin();
        if( signalsManager.isSynchronizing() ) {
            showSyncProgress();
        }

        setSignalDescriptions();
        // Registered last, so count and sync callbacks arrive only after the views they update
        // have been set up.
        signalsManager.registerListener( this);
    }

    protected void onRestoreState()
    {
        super.onRestoreState();
        updateTitle();
        // A help dialog that was showing is dismissed and a new one is built against the current
        // activity.
        if( syncHelpDialog != null && syncHelpDialog.isShowing() ) {
            if( syncHelpDialog != null ) {
                syncHelpDialog.dismiss();
            }
            showSyncHelpDialog();
        }

    }

    private final void updateTitle()
    {
        // Order of priority: syncDisabled wins over an active sync, and an active sync wins over
        // the count. For example, with sync enabled, no sync running and a count of 3, the title
        // comes from setTitleWithCount(3).
        if( syncDisabled ) {
            String title = this.getString( R.string.signals );
            Intrinsics.checkNotNullExpressionValue( title, "getString(R.string.signals)");
            setTitleText( title );
        }
        else if( signalsManager.isSynchronizing() ) {
            String syncTitle = this.getString( R.string.signals_menu_synchronizing);
            Intrinsics.checkNotNullExpressionValue( syncTitle, "getString(R.string.signals_menu_synchronizing)");
            setTitleText(syncTitle);
        }
        else {
            setTitleWithCount(signalsManager.getSignalCount());
        }

    }

    private final String getButtonDescription( int resId )
    {
        // Formats the shared button template with the given signal's own description string as its
        // only argument.
        String description = this.getString(R.string.signals_menu_button_description,
                new Object[]{ getString(resId) });
        Intrinsics.checkNotNullExpressionValue(description, "getString(R.string.signa…iption, getString(resId))");
        return description;
    }

    private final void setSignalDescriptions()
    {
        // The grid gets the plain signals label, and each of the nine buttons gets its own
        // accessibility description.
        GridLayout signalsContainer = (GridLayout) getCachedView(R.id.signalsContainer);
        Intrinsics.checkNotNullExpressionValue(signalsContainer, "signalsContainer");
        signalsContainer.setContentDescription( getString( R.string.signals ) );

        SignalButton signalAce = (SignalButton) getCachedView(R.id.signalAce);
        Intrinsics.checkNotNullExpressionValue(signalAce, "signalAce");
        signalAce.setContentDescription(getButtonDescription(R.string.signals_menu_signal_ace_description));

        SignalButton signalTwo = (SignalButton) getCachedView(R.id.signalTwo);
        Intrinsics.checkNotNullExpressionValue(signalTwo, "signalTwo");
        signalTwo.setContentDescription(getButtonDescription(R.string.signals_menu_signal_two_description));

        SignalButton signalThree = (SignalButton) getCachedView(R.id.signalThree);
        Intrinsics.checkNotNullExpressionValue(signalThree, "signalThree");
        signalThree.setContentDescription(getButtonDescription(R.string.signals_menu_signal_three_description));

        SignalButton signalClubs = (SignalButton) getCachedView(R.id.signalClubs);
        Intrinsics.checkNotNullExpressionValue(signalClubs, "signalClubs");
        signalClubs.setContentDescription(getButtonDescription(R.string.signals_menu_signal_clubs_description));

        SignalButton signalHearts = (SignalButton) getCachedView(R.id.signalHearts);
        Intrinsics.checkNotNullExpressionValue(signalHearts, "signalHearts");
        signalHearts.setContentDescription(getButtonDescription(R.string.signals_menu_signal_hearts_description));

        SignalButton signalSpades = (SignalButton) getCachedView(R.id.signalSpades);
        Intrinsics.checkNotNullExpressionValue(signalSpades, "signalSpades");
        signalSpades.setContentDescription(getButtonDescription(R.string.signals_menu_signal_spades_description));

        SignalButton signalDiamonds = (SignalButton) getCachedView(R.id.signalDiamonds);
        Intrinsics.checkNotNullExpressionValue(signalDiamonds, "signalDiamonds");
        signalDiamonds.setContentDescription(getButtonDescription(R.string.signals_menu_signal_diamonds_description));

        SignalButton signalPositive = (SignalButton) getCachedView(R.id.signalPositive);
        Intrinsics.checkNotNullExpressionValue(signalPositive, "signalPositive");
        signalPositive.setContentDescription(getButtonDescription(R.string.signals_menu_signal_positive_description));

        SignalButton signalNegative = (SignalButton) getCachedView(R.id.signalNegative);
        Intrinsics.checkNotNullExpressionValue(signalNegative, "signalNegative");
        signalNegative.setContentDescription(getButtonDescription(R.string.signals_menu_signal_negative_description));

    }

    private final void setTitleText(String title )
    {
        TextView titleView = (CustomTextView) getCachedView(R.id.titleTextView);
        Intrinsics.checkNotNullExpressionValue(titleView, "titleTextView");
        titleView.setText(title);
    }

    private final void setTitleWithCount(int count )
    {
        TextView titleView;
        // When Utils.isLGDevice is true, both the title and the content description leave out the
        // count. Otherwise the count is formatted into both, so a count of 5 yields the full title
        // built with 5.
        if( Utils.isLGDevice() ) {
            titleView = (CustomTextView) getCachedView(R.id.titleTextView);
            Intrinsics.checkNotNullExpressionValue(titleView, "titleTextView");
            titleView.setText( getString( R.string.signals ));
        }
        else {
            titleView = (CustomTextView) getCachedView(R.id.titleTextView);
            Intrinsics.checkNotNullExpressionValue(titleView, "titleTextView");
            titleView.setText(getString(R.string.signals_menu_full_title, new Object[]{count}));
        }

        RelativeLayout content = (RelativeLayout) getCachedView(R.id.content);
        Intrinsics.checkNotNullExpressionValue(content, "content");
        if( Utils.isLGDevice() ) {
            content.setContentDescription(this.getString(R.string.signals_menu_title_description));
        }
        else {
            content.setContentDescription(this.getString(R.string.signals_menu_full_title_description, new Object[]{count}));
        }
    }

    private final boolean tryAcquireClick()
    {
        // Returns true and closes the gate if it was open, and returns false otherwise. The
        // callback handed to postDelayed with 200 reopens the gate, so a second tap 100 ms after
        // the first is ignored and a tap at 250 ms is accepted.
        if( clickEnabled ) {
            clickEnabled = false;
            postDelayed( new Function0<Unit>() {

                @Override
                public final Unit invoke() {
                    clickEnabled = true;
                    return Unit.INSTANCE;
                }
            }, 200L );
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The open button goes to notifyOpenRequested, and each signal button calls onSignalSelected
     * with its own Signal. Both paths pass through tryAcquireClick, so a tap on any button briefly
     * blocks all of them.
     */
    private final void setClickListeners()
    {
        ( (ImageButton) getCachedView(R.id.openButton) ).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.notifyOpenRequested();
            }
        });
        ( (SignalButton) getCachedView(R.id.signalAce) ).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.ACE );
            }
        });

        ( (SignalButton) getCachedView(R.id.signalTwo)).
                setOnClickListener( new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.TWO );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalThree)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.THREE );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalClubs)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.CLUBS );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalHearts)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.HEARTS );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalDiamonds)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.DIAMONDS );
            }
        });

        ( (SignalButton) getCachedView(R.id.signalSpades)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.SPADES );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalPositive)).
                setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.POSITIVE );
            }
        });
        ( (SignalButton) getCachedView(R.id.signalNegative)).
                setOnClickListener( new View.OnClickListener() {
            public final void onClick(View clicked) {
                SignalsMenuFragment.this.onSignalSelected( Signal.NEGATIVE );
            }
        });
    }

    private final void updateMenuVisibility()
    {
        // The open button and the content panel are mutually exclusive. When the menu is open the
        // button is hidden and not clickable; when closed, the reverse.
        if( menuOpen ) {
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .setClickable( false );
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .setVisibility( android.view.View.GONE);
            ( (RelativeLayout) getCachedView(R.id.content) )
                    .setVisibility( android.view.View.VISIBLE );
        }
        else {
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .setClickable( true );
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .setVisibility( android.view.View.VISIBLE );
            ( (RelativeLayout) getCachedView(R.id.content) )
                    .setVisibility( android.view.View.GONE );
        }

    }

    private final void updateOpenButtonMargin()
    {
        // The dimension is truncated to whole pixels and applied only as the bottom margin. The
        // left, top and right margins are set to 0.
        int bottomMargin = (int)  getResources().
                getDimension( R.dimen.game_help_button_bottom_margin);
        ViewUtils2.setMargins( (ImageButton) getCachedView(R.id.openButton), 0, 0, 0, bottomMargin);
    }

    public final boolean isMenuOpen()
    {
        return menuOpen;
    }

    private final void onSignalSelected( Signal signal )
    {
        // A tap rejected by the click gate neither notifies listeners nor shows the toast.
        if( !tryAcquireClick() ) {
            return;
        }
        else {
            // The signal goes through if any of the three conditions holds. For example, with sync
            // enabled, a count of 0 and Utils.isLGDevice false, only the unavailable toast
            // appears.
            if( Utils.isLGDevice()
                    || signalsManager.getSignalCount() > 0
                    || syncDisabled ) {
                notifySignalListeners(signal);
            }
            else {
                getUnavailableToast().show();
            }
        }
    }

    private final void notifySignalListeners( Signal signal )
    {
        // The set is iterated directly, so a listener must not add or remove listeners from inside
        // these callbacks.
        Iterator iterator = listeners.iterator();

        while( iterator.hasNext() ) {
            SignalsMenuListener menuListener = (SignalsMenuListener) iterator.next();
            menuListener.onSignalSelected( signal );
        }

    }

    /**
     * This only notifies listeners and does not open the menu itself; the menu state changes only
     * through showMenu. It shares the click gate with the signal buttons.
     */
    private final void notifyOpenRequested()
    {
        if( !tryAcquireClick() ) {
            return;
        }
        else {
            Iterator iterator = listeners.iterator();

            while( iterator.hasNext() ) {
                SignalsMenuListener menuListener = (SignalsMenuListener) iterator.next();
                menuListener.onOpenRequested();
            }

        }
    }

    private final void notifyOpening()
    {
        // Sent right after menuOpen flips and before any animation starts, unlike onMenuShown,
        // which waits for the slide to end.
        Iterator iterator = listeners.iterator();

        while( iterator.hasNext() ) {
            SignalsMenuListener menuListener = (SignalsMenuListener) iterator.next();
            menuListener.onMenuOpening();
        }

    }

    private final void notifyShownListeners()
    {
        Iterator iterator = listeners.iterator();

        while( iterator.hasNext() ) {
            SignalsMenuListener menuListener = (SignalsMenuListener) iterator.next();
            menuListener.onMenuShown();
        }

    }

    private final void notifyHiddenListeners()
    {
        Iterator iterator = listeners.iterator();

        while( iterator.hasNext() ) {
            SignalsMenuListener menuListener = (SignalsMenuListener)iterator.next();
            menuListener.onMenuHidden();
        }

    }

    public final void showMenu()
    {
        if( menuOpen ) {
            return;
        }
        else {
            // The flag and visibility change before the animations, so the fade and slide run on
            // the views in their final visibility.
            menuOpen = true;
            updateMenuVisibility();
            notifyOpening();
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .startAnimation( CardAnimator.createFade(true, 100L, false) );

            RelativeLayout content = (RelativeLayout) getCachedView(R.id.content);
            boolean  showAnim = false;
            long duration = 100L;
            // onMenuShown fires only from this end listener, after the 100 ms slide finishes.
            CardAnimator.AnimationEndListener endListener = new CardAnimator.AnimationEndListener() {
                public void onAnimationEnd( Animation animation )
                {
                    Intrinsics.checkNotNullParameter(animation, "animation");
                    notifyShownListeners();
                }
            };
            Animation slideAnim =
                    CardAnimator.createSlide(showAnim, duration, false, endListener);
            content.startAnimation( slideAnim );
        }
    }

    public final void hideMenu()
    {
        if( !menuOpen ) {
            return;
        }
        else {
            menuOpen = false;
            updateMenuVisibility();
            ( (ImageButton) getCachedView(R.id.openButton) )
                    .startAnimation( CardAnimator.createFade(false, 100L, false) );

            RelativeLayout content = (RelativeLayout) getCachedView(R.id.content);
            boolean showAnim = true;
            long duration = 100L;
            // Mirrors showMenu with the opposite booleans passed to createFade and createSlide. It
            // has no "closing" notification; onMenuHidden fires only when the slide ends.
            CardAnimator.AnimationEndListener endListener = new CardAnimator.AnimationEndListener() {
                public void onAnimationEnd( Animation animation )
                {
                    Intrinsics.checkNotNullParameter(animation, "animation");
                    notifyHiddenListeners();
                }
            };
            Animation slideAnim =
                    CardAnimator.createSlide(showAnim, duration, false, endListener);
            content.startAnimation( slideAnim );
        }
    }

    public final View getContentView() {
        // Needs the view to exist: without it the cached lookup returns null and the non-null
        // check throws.
        RelativeLayout content = (RelativeLayout) getCachedView(R.id.content);
        Intrinsics.checkNotNullExpressionValue(content, "content");
        return content;
    }

    @Override
    public void onCountChanged( int count, AppComponent.ChangeOrigin changeOrigin )
    {
        Intrinsics.checkNotNullParameter(changeOrigin, "changeOrigin");
        // Deferred through runWhenReady, and uses the count passed in rather than rereading it
        // from signalsManager. It is skipped once sync is disabled.
        runWhenReady(new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                if( syncDisabled ) {
                    return Unit.INSTANCE;
                }
                else {
                    setTitleWithCount(count);
                    return Unit.INSTANCE;
                }

            }
        });
    }

    @Override
    public void onSyncChanged( final boolean syncing )
    {
        runWhenReady(new Function0<Unit>() {

            @Override
            public final Unit invoke() {
                onSyncStateChanged(syncing);
                return Unit.INSTANCE;
            }
        });
    }

    private final Toast createUnavailableToast()
    {
        FragmentActivity activity = this.getActivity();
        // The fragment must be attached when the toast is first needed, or this check throws.
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        Toast toast = Toaster.makeText(activity, R.string.signals_menu_unavailable_signals, Toast.LENGTH_SHORT);
        return toast;
    }

    private final Toast getUnavailableToast()
    {
        return unavailableToast.getValue();
    }

    private final void onSyncStateChanged( boolean syncing )
    {
        // Any sync change, start or stop, refreshes the count title and hides the progress bar.
        // Only the end of a sync opens the help dialog. The bar is made visible only by
        // showSyncProgress, which runs from onViewCreated.
        if( syncDisabled ) {
            return;
        }
        else {
            setTitleWithCount(signalsManager.getSignalCount());
            ProgressBar syncProgress = (ProgressBar) getCachedView(R.id.syncProgress);
            Intrinsics.checkNotNullExpressionValue(syncProgress, "syncProgress");
            syncProgress.setVisibility( android.view.View.GONE );
            if( !syncing ) {
                showSyncHelpDialog();
            }
        }
    }

    private final void showSyncProgress()
    {
        if( syncDisabled ) {
            return;
        }
        else {
            ProgressBar syncProgress = (ProgressBar) getCachedView(R.id.syncProgress);
            Intrinsics.checkNotNullExpressionValue(syncProgress, "syncProgress");
            syncProgress.setVisibility( android.view.View.VISIBLE );
            ProgressBar tintedProgress = (ProgressBar) getCachedView(R.id.syncProgress);
            Intrinsics.checkNotNullExpressionValue(tintedProgress, "syncProgress");
            // Tints the spinner by multiplying its indeterminate drawable with signals_menu_black.
            // The second lookup returns the same cached view.
            tintedProgress.getIndeterminateDrawable()
                    .setColorFilter(
                    getResources().
                    getColor(R.color.signals_menu_black), PorterDuff.Mode.MULTIPLY);
        }
    }

    private final void showSyncHelpDialog()
    {
        FragmentActivity activity = this.getActivity();
        Intrinsics.checkNotNull( activity );
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        // Needs an attached activity. The dialog is stored before being shown so onSyncCompleted
        // can dismiss it and onRestoreState can rebuild it.
        Dialog dialog = DialogFactory.createMessageDialog( activity, R.string.dialog_sync_help_title, R.string.dialog_sync_help_message_1);
        syncHelpDialog = dialog;
        if( syncHelpDialog != null) {
            dialog.show();
        }
    }

    public final void onSyncCompleted()
    {
        // Sets the title to the plain signals label for good, dismisses any stored help dialog and
        // hides the progress bar. The view must exist, since the progress bar lookup is checked
        // for null.
        syncDisabled = true;
        updateTitle();
        Dialog dialog = this.syncHelpDialog;
        if( dialog != null ) {
            dialog.dismiss();
        }

        ProgressBar syncProgress = (ProgressBar) getCachedView(R.id.syncProgress);
        Intrinsics.checkNotNullExpressionValue(syncProgress, "syncProgress");
        syncProgress.setVisibility( android.view.View.GONE );
    }

    /**
     * Callback order in use: onOpenRequested on an accepted open tap, onMenuOpening when showMenu
     * starts, onMenuShown and onMenuHidden when the slides end, and onSignalSelected for each
     * accepted signal tap.
     */
    public interface SignalsMenuListener
    {
        void onOpenRequested();

        void onMenuOpening();

        void onMenuShown();

        void onMenuHidden();

        void onSignalSelected(Signal signal);
    }

    /**
     * Maps view ids (boxed Integer keys) to views for the current view hierarchy. It is emptied by
     * clearViewCache.
     */
    private HashMap viewCache;

    public View getCachedView(int id){
        // Returns null while the fragment has no view. A null from findViewById is stored too, but
        // because get then returns null the lookup is simply retried next call.
        if(viewCache==null) viewCache=new HashMap();
        View view = (View) viewCache.get(id);
        if(view==null){
            if(getView()==null) return null;
            else {
                view=getView().findViewById(id);
                viewCache.put(id,view);
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        // The map stays allocated and only its entries are dropped.
        if(viewCache!=null)
            viewCache.clear();
    }
}
