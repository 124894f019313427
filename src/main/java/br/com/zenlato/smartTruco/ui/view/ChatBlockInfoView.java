package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.databinding.ViewChatBlockInfoBinding;
import br.com.zenlato.smartTruco.util.AccessibilityHelper;
import br.com.zenlato.smartTruco.util.CountdownTimer;

import java.util.concurrent.TimeUnit;

/**
 * Shows whether the chat block is still active and how long remains, with a live countdown once an
 * hour or less is left.
 */
public final class ChatBlockInfoView extends FrameLayout {
    private ViewChatBlockInfoBinding binding;
    private CountdownTimer countdown;
    private long blockExpirationTime;

    /**
     * Class constructor
     * @param context the Context the view is running in, through which it can
     *      access the current theme, resources, etc.
     * @param attrs  the AttributeSet from which to read the view's attributes
     */
    public ChatBlockInfoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Class constructor
     * @param context the Context the view is running in, through which it can
     *      access the current theme, resources, etc.
     * @param attrs  the AttributeSet from which to read the view's attributes
     * @param defStyleAttr the default style to apply to this view. If 0, no style
     *      will be applied (beyond what is included in the theme). This may either
     *      be an attribute resource, whose value will be retrieved from the
     *      current theme, or an explicit style resource.
     */
    public ChatBlockInfoView(final Context context,
            final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ViewChatBlockInfoBinding.inflate(LayoutInflater.from(context), this, true);
    }

    private void refreshMessages() {
        CustomTextView textView1 = binding.blockedChatInfoText1;
        CustomTextView textView2 = binding.blockedChatInfoText2;
        // Uses the same since-boot clock as the expiration time, so changing the wall clock does
        // not shorten or extend the block.
        long remainingTime = blockExpirationTime - SystemClock.elapsedRealtime();
        // Only one countdown may drive the second text view. Without this, an older countdown
        // would keep writing to it and firing its own callback, whichever text is chosen below.
        if (countdown != null) {
            countdown.cancel();
        }
        if (remainingTime > 0) {
            textView1.setText(getResources().getString(R.string.chat_block_message_1_punishment_active));
            // Above an hour the text is a rounded duration that is not updated again until the
            // expiration time is set anew. At an hour or less a live countdown takes over.
            if (remainingTime > TimeUnit.MINUTES.toMillis(60)) {
                String formattedTime = formatRemainingTime(remainingTime);
                textView2.setText(getResources().getString(R.string.chat_block_message_2_punishment_active, formattedTime));
            } else {
                String message = getResources().getString(R.string.chat_block_message_2_punishment_active);
                // When the countdown ends the messages are re-evaluated, which shows the finished
                // texts once the time has run out.
                Runnable onCountdownFinished = () -> ChatBlockInfoView.this.refreshMessages();
                countdown = new CountdownTimer(textView2, message, remainingTime, onCountdownFinished);
                countdown.start();
            }
        } else {
            textView1.setText(getResources().getString(R.string.chat_block_message_1_punishment_finished));
            textView2.setText(getResources().getString(R.string.chat_block_message_2_punishment_finished));
        }

        // Set after the branch so the descriptions match whichever texts were chosen above.
        textView1.setContentDescription(AccessibilityHelper.INSTANCE.
                getContentDescription(getContext(), textView1.getText()));
        textView2.setContentDescription(AccessibilityHelper.INSTANCE.
                getContentDescription(getContext(), textView2.getText()));
    }

    /**
     * Get block expiration time
     * @return the block expiration time (in milliseconds since system boot)
     */
    public long getBlockExpirationTime() {
        return blockExpirationTime;
    }

    /**
     * Set the block expiration time
     * @param blockExpirationTime milliseconds since system boot in which it expires
     */
    public void setBlockExpirationTime(final long blockExpirationTime) {
        // Takes effect immediately. A value at or before now, such as 0, shows the finished
        // messages.
        this.blockExpirationTime = blockExpirationTime;
        refreshMessages();
    }

    private String formatRemainingTime(final long remainingTime) {
        String formattedTime;
        // A year is counted as 52 weeks (364 days)
        if (remainingTime > TimeUnit.DAYS.toMillis(364)) {
            // Each unit applies only when the time strictly exceeds the next one, and Math.rint
            // rounds to nearest with halves to even. For example, 500 days gives 1.37, so 1 year,
            // and 45 days gives 1.5, so 2 months.
            int years = (int) Math.rint(remainingTime / (float) TimeUnit.DAYS.toMillis(364));
            formattedTime = getResources().getQuantityString(R.plurals.years, years, years);
        } else if (remainingTime > TimeUnit.DAYS.toMillis(30)) {
            int months = (int) Math.rint(remainingTime / (float) TimeUnit.DAYS.toMillis(30));
            formattedTime = getResources().getQuantityString(R.plurals.months, months, months);
        } else if (remainingTime > TimeUnit.DAYS.toMillis(1)) {
            int days = (int) Math.rint(remainingTime / (float) TimeUnit.DAYS.toMillis(1));
            formattedTime = getResources().getQuantityString(R.plurals.days, days, days);
        } else if (remainingTime > TimeUnit.MINUTES.toMillis(60)) {
            int hours = (int) Math.rint(remainingTime / (float) TimeUnit.MINUTES.toMillis(60));
            formattedTime = getResources().getQuantityString(R.plurals.hours, hours, hours);
        } else if (remainingTime > TimeUnit.SECONDS.toMillis(60)) {
            int minutes = (int) Math.rint(remainingTime / (float) TimeUnit.SECONDS.toMillis(60));
            formattedTime = getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        } else {
            int seconds = (int) Math.rint(remainingTime / 1000f);
            formattedTime = getResources().getQuantityString(R.plurals.seconds, seconds, seconds);
        }
        return formattedTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so it no longer updates or re-refreshes a view that has left the
        // window.
        if (countdown != null) {
            countdown.cancel();
        }
    }
}
