/*
 * Keeps the daily reward state in one cached DailyRewardProperties object. It is read once, and
 * every change is written back through store(), so the cache and the saved preference hold the
 * same values. The public methods are synchronized on the object, so a refresh and a collect
 * cannot interleave. The expected order is refresh(), which makes a reward pending, then
 * collectReward(), which takes it. Boot and time-change events only move the reference points used
 * to count days and reschedule the notification alarm.
 */
package br.com.zenlato.smartTruco.util

import br.com.zenlato.smartTruco.MainApplication
import br.com.zenlato.smartTruco.model.DailyRewardProperties
import br.com.zenlato.smartTruco.persistence.preferences.Preferences
import java.util.Calendar

/**
 * The daily reward: whether it can be claimed, the consecutive days and its notification.
 *
 * A reward can be claimed once a calendar day. Days are counted from the last reward by the
 * power-on clock, which the user cannot set, so moving the wall clock ahead gains nothing; the
 * power-on clock restarts at boot, so after a boot (and after the first time change that follows
 * it, the network time) it is set again from the wall clock. refresh(), run as screens start and
 * stop, makes the day's reward pending (replacing one left uncollected): the streak grows when the
 * last reward was yesterday and starts again otherwise, and the signals come from the app config's
 * daily reward table.
 */
object RewardController {

    /** The request code of the daily reward notification alarm (and the notification's id). */
    private const val NOTIFICATION_REQUEST_CODE = 9999L

    /**
     * Null until the first dailyRewardProperties() call; from then on it is the one object every
     * method changes.
     */
    private var properties: DailyRewardProperties? = null

    val currentDateTime: Long
        get() = DeviceClock.dateTime

    @JvmStatic
    @Synchronized
    fun dailyRewardProperties(): DailyRewardProperties {
        properties?.let { return it }
        // When nothing has been saved yet, default properties are saved at once, so later reads
        // find them.
        val loaded = DailyRewardParser.INSTANCE.loadReward() ?: DailyRewardProperties().also { store(it) }
        properties = loaded
        return loaded
    }

    private fun store(rewardProperties: DailyRewardProperties) {
        properties = rewardProperties
        Preferences.dailyRewardProperties = rewardProperties
    }

    /**
     * The daily reward runs when the app config holds a daily reward table.
     */
    fun isDailyRewardEnabled(): Boolean {
        // Returns false while the application or its config is not available.
        val signals = MainApplication.getInstance()?.helpers?.appConfig?.signals ?: return false
        return signals.dailyReward.isNotEmpty()
    }

    /**
     * Calendar days from the last reward to now, now being the last reward's wall-clock time plus
     * the power-on time elapsed since.
     */
    private fun daysSinceLastReward(rewardProperties: DailyRewardProperties): Int {
        val last = Calendar.getInstance()
        last.timeInMillis = rewardProperties.lastRewardDateTime
        val now = Calendar.getInstance()
        now.timeInMillis = rewardProperties.lastRewardDateTime + rewardProperties.elapsedPowerOnTimeAfterLastReward()
        var days = 0
        // Counts calendar boundaries crossed, not 24-hour spans. A last reward at 23:00 on a
        // year's last day plus 2 hours of power-on time gives 01:00 on the next day, and one step
        // moves last onto that day, so the result is 1. Both times use the device's time zone.
        while (last.get(Calendar.YEAR) < now.get(Calendar.YEAR)
            || (last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && last.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR))) {
            last.add(Calendar.DAY_OF_YEAR, 1)
            days++
        }
        return days
    }

    /**
     * A new day has come since the last reward.
     */
    @Synchronized
    fun canClaimReward(): Boolean {
        val rewardProperties = dailyRewardProperties()
        // When the reward table is empty this is false, even after days have passed.
        return isDailyRewardEnabled() && daysSinceLastReward(rewardProperties) >= 1
    }

    /**
     * A reward was made available and its signals were not collected yet.
     */
    @Synchronized
    fun isRewardPending(): Boolean {
        val rewardProperties = dailyRewardProperties()
        // Either flag counts, so a reward of 0 signals is still pending while rewardAvailable is
        // set.
        return rewardProperties.rewardAvailable || rewardProperties.availableReward > 0
    }

    @Synchronized
    fun getConsecutiveDays(): Int = dailyRewardProperties().consecutiveRewards

    /**
     * The signals of the next reward: the pending one, else the one the next claim gives.
     */
    @Synchronized
    fun getNextReward(): Int {
        val rewardProperties = dailyRewardProperties()
        // A pending reward that cannot be replaced yet is shown as it is; once a new day allows a
        // claim, the amount the next refresh will set is shown instead.
        if (isRewardPending() && !canClaimReward()) {
            return rewardProperties.availableReward
        }
        val signals = MainApplication.getInstance()?.helpers?.appConfig?.signals ?: return 0
        return signals.getDailyReward(nextStreak(rewardProperties))
    }

    /**
     * Example: with consecutiveRewards 3 and the last reward yesterday, the streak becomes 4; two
     * or more days ago, it becomes 1. Zero days also gives consecutiveRewards + 1, which
     * getNextReward uses as a preview.
     */
    private fun nextStreak(rewardProperties: DailyRewardProperties): Int =
        if (daysSinceLastReward(rewardProperties) <= 1) rewardProperties.consecutiveRewards + 1 else 1

    /**
     * Makes the day's reward pending when it can be claimed, and tells the calendar.
     */
    @JvmStatic
    @Synchronized
    fun refresh() {
        // Returns when the reward is disabled or the last reward was today; since refresh itself
        // moves the last reward to now, it acts once per calendar day.
        if (!canClaimReward()) {
            return
        }
        val rewardProperties = dailyRewardProperties()
        val streak = nextStreak(rewardProperties)
        val signals = MainApplication.getInstance().helpers.appConfig.signals
        rewardProperties.consecutiveRewards = streak
        // An uncollected amount is overwritten, not added to.
        rewardProperties.availableReward = signals.getDailyReward(streak)
        rewardProperties.rewardAvailable = true
        rewardProperties.lastRewardDateTime = DeviceClock.dateTime
        // Wall time and power-on time are taken together as the pair that later day counts start
        // from.
        rewardProperties.lastRewardPowerOnTime = DeviceClock.powerOnTime
        store(rewardProperties)
        DayTracker.notifyDayChanged()
    }

    /**
     * Takes the pending reward's signals (0 when none is pending): the reward is no longer pending.
     */
    @JvmStatic
    @Synchronized
    fun collectReward(): Int {
        val rewardProperties = dailyRewardProperties()
        val reward = rewardProperties.availableReward
        // A second call returns 0; the streak and the last reward time are left as they are.
        rewardProperties.availableReward = 0
        rewardProperties.rewardAvailable = false
        store(rewardProperties)
        return reward
    }

    /**
     * Sets the last reward's power-on time again from the wall clock.
     */
    private fun resyncPowerOnTime() {
        val rewardProperties = dailyRewardProperties()
        // Example: with the last reward at wall time 1,000,000 ms, the wall clock now at 1,600,000
        // and power-on time at 50,000, elapsed is 600,000 and the last reward's power-on time
        // becomes -550,000.
        val elapsed = DeviceClock.dateTime - rewardProperties.lastRewardDateTime
        rewardProperties.lastRewardPowerOnTime = DeviceClock.powerOnTime - elapsed
        store(rewardProperties)
    }

    /**
     * The power-on clock started again: the wall clock is the only reference left, and the next
     * time change (the network time) is taken as the true time too.
     */
    @Synchronized
    fun onBootCompleted() {
        resyncPowerOnTime()
        // Only the first time change after this one resyncs; onTimeChanged clears the flag.
        Preferences.isProcessTimeChangeAfterBoot = true
        scheduleNotification()
        DayTracker.notifyDayChanged()
    }

    /**
     * A time change right after boot sets the reward clock again; any other (a user setting the
     * clock) leaves it on the power-on clock. The notification alarm follows the new time.
     */
    @Synchronized
    fun onTimeChanged() {
        // The flag is cleared after one use, so later clock changes no longer move
        // lastRewardPowerOnTime.
        if (Preferences.isProcessTimeChangeAfterBoot) {
            resyncPowerOnTime()
            Preferences.isProcessTimeChangeAfterBoot = false
        }
        scheduleNotification()
        DayTracker.notifyDayChanged()
    }

    fun scheduleNotification() {
        NotificationScheduler.schedule(MainApplication.getInstance(), NOTIFICATION_REQUEST_CODE)
    }
}
