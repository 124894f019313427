/*
 * On each broadcast, decides whether to post a daily reward notification, logs the outcome, then
 * asks RewardController to schedule the next check. A notification is shown only when daily
 * rewards are enabled, a reward can be claimed or is pending, notifications are on in Preferences,
 * and the app is not in the foreground. Its body is drawn at random from string resources, with
 * extra weight for a congratulations message once a streak is long enough.
 */
package br.com.zenlato.smartTruco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.persistence.database.Notification;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;
import br.com.zenlato.smartTruco.util.DailyRewardLogger;
import br.com.zenlato.smartTruco.util.NotificationUtils;
import br.com.zenlato.smartTruco.util.RewardController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * <p>
 * Creates a daily reward notification when the reward conditions are met.
 * </p>
 */
public final class DailyRewardNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean success = RewardController.INSTANCE.isDailyRewardEnabled()
            && (RewardController.INSTANCE.canClaimReward() || RewardController.INSTANCE.isRewardPending())
            && Preferences.isNotificationOn()
            && !MainApplication.Companion.isInForeground();

        if (success) {
            showNotification(context);
            DailyRewardLogger.INSTANCE.logResultOfNotificationReceiver(true);
        } else {
            DailyRewardLogger.INSTANCE.logResultOfNotificationReceiver(false);
        }
        // Runs whether or not a notification was shown, so the check repeats at the next scheduled
        // time.
        RewardController.INSTANCE.scheduleNotification();
    }

    private void showNotification(Context context) {

        String title = context.getString(R.string.daily_reward_notification_title);
        String message = buildMessage(context);

        Notification notification = new Notification(title, message, null, null,
            Notification.NotificationType.DAILY_REWARD, Notification.Origin.IN_APP);

        notification.setId(9999);
        NotificationUtils.showNotification(context, notification);
    }

    /**
     * <p>
     * Picks a random message that will be the body of the notification. If the player has reached
     * the 7th consecutive day claiming the daily reward, there will be a greater chance that a
     * message congratulating them will pop up.
     * </p>
     */
    private String buildMessage(Context context) {
        int consecutiveDays = RewardController.INSTANCE.getConsecutiveDays();
        int messageResId = pickMessageResId(consecutiveDays);
        String message;
        // The congratulations and gain-signals strings each take one format argument, the streak
        // length or the next reward; the other messages take none.
        switch (messageResId) {
            case R.string.daily_reward_notification_message_congratulations:
                message = context.getString(messageResId, consecutiveDays);
                break;
            case R.string.daily_reward_notification_message_gain_signals:
                message = context.getString(messageResId, RewardController.INSTANCE.getNextReward());
                break;
            default:
                message = context.getString(messageResId);
        }
        return message;
    }

    private int pickMessageResId(int consecutiveDays) {
        List<Integer> messageResIds = new ArrayList<>(Arrays.asList(
            R.string.daily_reward_notification_message_1,
            R.string.daily_reward_notification_message_2,
            R.string.daily_reward_notification_message_3,
            R.string.daily_reward_notification_message_4,
            R.string.daily_reward_notification_message_gain_signals
        ));
        // From seven consecutive days on, two copies of the congratulations id are added, so the
        // list grows from 5 to 7 entries: congratulations then comes up with chance 2/7 and each
        // other message with 1/7, instead of 1/5 each.
        if (consecutiveDays >= 7) {
            for (int i = 1; i <= 2; i++) {
                messageResIds.add(R.string.daily_reward_notification_message_congratulations);
            }
        }
        // nextInt(size) returns 0 to size minus 1, so every draw is a valid index.
        return messageResIds.get(new Random().nextInt(messageResIds.size()));
    }
}
