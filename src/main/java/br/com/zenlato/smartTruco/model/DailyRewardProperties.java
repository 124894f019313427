/*
 * Holds daily-reward state. It records when the last reward was given, both as a date time and as
 * a device power-on reading, along with how many rewards came in a row, whether one is available
 * and its amount. The no-argument constructor anchors both timestamps to RewardController's
 * current date time, and Companion derives the matching power-on reading.
 * elapsedPowerOnTimeAfterLastReward then measures time since that reward using only DeviceClock's
 * power-on readings.
 */
package br.com.zenlato.smartTruco.model;

import br.com.zenlato.smartTruco.util.DeviceClock;
import br.com.zenlato.smartTruco.util.RewardController;

public final class DailyRewardProperties {

    private long lastRewardDateTime;

    private long lastRewardPowerOnTime;

    private int consecutiveRewards;

    private boolean rewardAvailable;

    private int availableReward;

    public final long elapsedPowerOnTimeAfterLastReward() {
        // Difference of two power-on readings; lastRewardDateTime plays no part in it.
        return DeviceClock.INSTANCE.getPowerOnTime() - this.lastRewardPowerOnTime;
    }

    public final int getAvailableReward() {
        return this.availableReward;
    }

    public final int getConsecutiveRewards() {
        return this.consecutiveRewards;
    }

    public final long getLastRewardDateTime() {
        return this.lastRewardDateTime;
    }

    public final long getLastRewardPowerOnTime() {
        return this.lastRewardPowerOnTime;
    }

    public final boolean getRewardAvailable() {
        return this.rewardAvailable;
    }

    public final void setAvailableReward(int availableReward) {
        this.availableReward = availableReward;
    }

    public final void setConsecutiveRewards(int consecutiveRewards) {
        this.consecutiveRewards = consecutiveRewards;
    }

    public final void setLastRewardDateTime(long lastRewardDateTime) {
        this.lastRewardDateTime = lastRewardDateTime;
    }

    public final void setLastRewardPowerOnTime(long lastRewardPowerOnTime) {
        this.lastRewardPowerOnTime = lastRewardPowerOnTime;
    }

    public final void setRewardAvailable(boolean rewardAvailable) {
        this.rewardAvailable = rewardAvailable;
    }

    public DailyRewardProperties() {
        // Defaults: last reward at the current reward date time, no consecutive rewards, none
        // available and an amount of 0.
        this(Companion.defaultLastRewardDateTime(Companion), Companion.defaultLastRewardPowerOnTime(Companion), 0, false, 0);
    }

    public DailyRewardProperties(long lastRewardDateTime, long lastRewardPowerOnTime, int consecutiveRewards, int availableReward) {
        // The four-argument form always starts with rewardAvailable false.
        this(lastRewardDateTime, lastRewardPowerOnTime, consecutiveRewards, false, availableReward);
    }

    public DailyRewardProperties(long lastRewardDateTime, long lastRewardPowerOnTime, int consecutiveRewards, boolean rewardAvailable, int availableReward) {
        super();
        this.lastRewardDateTime = lastRewardDateTime;
        this.lastRewardPowerOnTime = lastRewardPowerOnTime;
        this.consecutiveRewards = consecutiveRewards;
        this.rewardAvailable = rewardAvailable;
        this.availableReward = availableReward;
    }

    public static final class Companion {

        public static final long defaultLastRewardDateTime(Companion companion) {
            return companion.currentRewardDateTime();
        }

        public static final long defaultLastRewardPowerOnTime(Companion companion) {
            return companion.computeLastRewardPowerOnTime();
        }

        private final long currentRewardDateTime() {
            return RewardController.INSTANCE.getCurrentDateTime();
        }

        // Power-on time that corresponds to the current reward date time
        private final long computeLastRewardPowerOnTime() {
            long powerOnTime = DeviceClock.INSTANCE.getPowerOnTime();
            long dateTime = DeviceClock.INSTANCE.getDateTime();
            // Example: power-on time 50,000, date time 1,000,000 and reward date time 990,000 give
            // elapsed 10,000 and a result of 40,000. That is the power-on reading 10,000 units
            // before now.
            long elapsed = dateTime - currentRewardDateTime();
            return powerOnTime - elapsed;
        }

        private Companion() {
        }

    }

    /**
     * Initialized when the class is initialized, so it is set before the no-argument constructor
     * can use it.
     */
    public static final DailyRewardProperties.Companion Companion = new DailyRewardProperties.Companion();
}
