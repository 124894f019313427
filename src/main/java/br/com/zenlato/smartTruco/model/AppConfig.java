/*
 * Configuration record with getters and setters and no logic. It holds ad and block-user switches,
 * a word list with two version numbers, a minimum required version, an invite image URL, reward
 * amounts, a message and a ping interval. Nothing is validated, and unset fields stay false, 0 or
 * null.
 */
package br.com.zenlato.smartTruco.model;

public class AppConfig {

    private boolean adsEnabled;
    private String[] badWords;
    private int badWordsListVersion, badWordsListLocalVersion, minVersionRequired;
    private boolean blockUserServiceEnabled;
    private String inviteImageUrl;
    /**
     * Null until setSignals is called, so reward amounts can only be read after it is set.
     */
    private SignalsAmount signals;
    private String trucoMessage;
    /**
     * No setter is declared for this field, so no code in this class changes it from 0.
     */
    private long pingInterval;

    /**
     * Returns the stored array itself, so changes the caller makes to it change this config.
     */
    public String[] getBadWords() {
        return badWords;
    }

    public int getBadWordsListLocalVersion() {
        return badWordsListLocalVersion;
    }

    public int getBadWordsListVersion() {
        return badWordsListVersion;
    }

    public String getInviteImageUrl() {
        return inviteImageUrl;
    }

    public int getMinVersionRequired() {
        return minVersionRequired;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public SignalsAmount getSignals() {
        return signals;
    }

    public String getTrucoMessage() {
        return trucoMessage;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isBlockUserServiceEnabled() {
        return blockUserServiceEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setBadWords(String[] badWords) {
        this.badWords = badWords;
    }

    public void setBadWordsListLocalVersion(int badWordsListLocalVersion) {
        this.badWordsListLocalVersion = badWordsListLocalVersion;
    }

    public void setBadWordsListVersion(int badWordsListVersion) {
        this.badWordsListVersion = badWordsListVersion;
    }

    public void setBlockUserServiceEnabled(boolean blockUserServiceEnabled) {
        this.blockUserServiceEnabled = blockUserServiceEnabled;
    }

    public void setInviteImageUrl(String inviteImageUrl) {
        this.inviteImageUrl = inviteImageUrl;
    }

    public void setMinVersionRequired(int minVersionRequired) {
        this.minVersionRequired = minVersionRequired;
    }

    public void setSignals(SignalsAmount signals) {
        this.signals = signals;
    }

    public void setTrucoMessage(String trucoMessage) {
        this.trucoMessage = trucoMessage;
    }
}
