/*
 * Reads the daily reward properties from preferences and upgrades JSON stored in older layouts to
 * DailyRewardProperties. loadReward is the single entry point: it checks for the "b" key, uses
 * UntypedDailyRewardProperties to tell the layouts apart by the type of "f", parses the JSON again
 * into the matching deprecated class and converts it with convertV1, convertV2 or convertV3. The
 * result is written back through Preferences. The deprecated classes are Gson targets whose field
 * names match the short keys.
 */
package br.com.zenlato.smartTruco.util;

import android.util.Log;

import com.google.gson.Gson;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.model.AppConfig;
import br.com.zenlato.smartTruco.model.DailyRewardProperties;
import br.com.zenlato.smartTruco.persistence.preferences.Preferences;

public final class DailyRewardParser {
    private static final String TAG = DailyRewardParser.class.getSimpleName();

    /**
     * The class holds no instance state, so callers share this one object.
     */
    public static final DailyRewardParser INSTANCE = new DailyRewardParser();

    private DailyRewardParser() {}

    /**
     * The oldest layout has no reward index, so 0 is passed. A pending reward is turned into a
     * concrete one: availability is cleared and availableReward is set from the app config's daily
     * reward for the consecutive count, e.g. d = 3 with e = true gives rewardAvailable false and
     * the config's reward for 3. MainApplication must be initialised first.
     */
    private final DailyRewardProperties convertV1(DailyRewardPropertiesDeprecated1 deprecatedProperties) {
        DailyRewardProperties newProperties =
                new DailyRewardProperties(deprecatedProperties.getTimestamp(),
                        deprecatedProperties.getLastClaimTime(), deprecatedProperties.getConsecutiveRewards(),
                        deprecatedProperties.getRewardAvailable(), 0);

        if (newProperties.getRewardAvailable()) {
            newProperties.setRewardAvailable(false);

            AppConfig appConfig = MainApplication.Companion.getInstance().getHelpers().getAppConfig();

            newProperties.setAvailableReward(appConfig.getSignals().getDailyReward(newProperties.getConsecutiveRewards()));
        }

        return newProperties;
    }

    /**
     * Copies field for field; in this layout e is the index and f the availability flag.
     */
    private final DailyRewardProperties convertV2(DailyRewardPropertiesDeprecated2 deprecatedProperties) {
        return new DailyRewardProperties(deprecatedProperties.getTimestamp(),
                deprecatedProperties.getLastClaimTime(), deprecatedProperties.getConsecutiveRewards(),
                deprecatedProperties.getRewardAvailable(), deprecatedProperties.getRewardIndex());
    }

    /**
     * Copies field for field; in this layout e is the availability flag and f the index, the
     * reverse of V2.
     */
    private final DailyRewardProperties convertV3(DailyRewardPropertiesDeprecated3 deprecatedProperties) {
        return new DailyRewardProperties(deprecatedProperties.getTimestamp(),
                deprecatedProperties.getLastClaimTime(), deprecatedProperties.getConsecutiveRewards(),
                deprecatedProperties.getRewardAvailable(), deprecatedProperties.getRewardIndex());
    }

    /**
     * Loads the stored daily reward. Properties stored in a deprecated format are converted to
     * the current one and stored again.
     *
     * @return The loaded daily reward, or null when none is stored.
     */
    public final DailyRewardProperties loadReward() {
        // Null when nothing is stored, which leads to the null return at the end.
        String json = Preferences.getDailyRewardPropertiesJson();
        if (json != null) {
            // Json without the "b" key is already in the current format
            if (!json.contains("\"b\":"))
                return Preferences.getDailyRewardProperties();

            // Parsed untyped first so the type of "f" can be inspected before a layout is chosen;
            // the same json is then parsed again into the matching class.
            UntypedDailyRewardProperties untypedProperties = new Gson().fromJson(json, UntypedDailyRewardProperties.class);
            String version;
            DailyRewardProperties newProperties;

            // A missing "f" gives V1 (four keys, e is the flag), a boolean gives V2 (e is the
            // index), and anything else, such as a number, gives V3 (f is the index). E.g.
            // {"b":1,"c":2,"d":3,"e":1,"f":true} takes the V2 branch.
            if (untypedProperties.getRewardAvailable() == null) {
                DailyRewardPropertiesDeprecated1 deprecatedProperties = new Gson().fromJson(json, DailyRewardPropertiesDeprecated1.class);

                newProperties = convertV1(deprecatedProperties);

                // The version string is used only in the log below.
                version = "4.8.4.0";
            } else if (untypedProperties.getRewardAvailable() instanceof Boolean) {
                DailyRewardPropertiesDeprecated2 deprecatedProperties = new Gson().fromJson(json, DailyRewardPropertiesDeprecated2.class);

                newProperties = convertV2(deprecatedProperties);

                version = "4.8.5.0";
            } else {
                DailyRewardPropertiesDeprecated3 deprecatedProperties = new Gson().fromJson(json, DailyRewardPropertiesDeprecated3.class);

                newProperties = convertV3(deprecatedProperties);

                version = "4.8.5.1";
            }

            // The converted properties replace the old json in preferences.
            Preferences.setDailyRewardProperties(newProperties);

            // The debug logs record the detected layout and both the source and converted json.
            Log.d(TAG, "Stored version " + version);
            Log.d(TAG, "Source json: " + json);
            Log.d(TAG, "Result json: " + new Gson().toJson(newProperties));

            return newProperties;
        }

        return null;
    }

    // Field names are the json keys of the stored properties
    private static final class DailyRewardPropertiesDeprecated1 {
        /**
         * V1 layout: b is the timestamp, c the last claim time, d the consecutive count and e the
         * availability flag; there is no index key.
         */
        private long b;

        private long c;

        private int d;

        private boolean e;

        public final long getTimestamp() {
            return this.b;
        }

        public final long getLastClaimTime() {
            return this.c;
        }

        public final int getConsecutiveRewards() {
            return this.d;
        }

        public final boolean getRewardAvailable() {
            return this.e;
        }

        public DailyRewardPropertiesDeprecated1(long timestamp, long lastClaimTime, int consecutiveRewards,
                                boolean rewardAvailable) {
            this.b = timestamp;
            this.c = lastClaimTime;
            this.d = consecutiveRewards;
            this.e = rewardAvailable;
        }

        public final void setTimestamp(long timestamp) {
            this.b = timestamp;
        }

        public final void setLastClaimTime(long lastClaimTime) {
            this.c = lastClaimTime;
        }

        public final void setConsecutiveRewards(int consecutiveRewards) {
            this.d = consecutiveRewards;
        }

        public final void setRewardAvailable(boolean rewardAvailable) {
            this.e = rewardAvailable;
        }
    }

    // Field names are the json keys of the stored properties
    private static final class DailyRewardPropertiesDeprecated2 {
        private long b;

        private long c;

        private int d;

        /**
         * Unlike V3, e holds the reward index here and f the flag.
         */
        private int e;

        private boolean f;

        public final long getTimestamp() {
            return this.b;
        }

        public final long getLastClaimTime() {
            return this.c;
        }

        public final int getConsecutiveRewards() {
            return this.d;
        }

        public final int getRewardIndex() {
            return this.e;
        }

        public final boolean getRewardAvailable() {
            return this.f;
        }

        public DailyRewardPropertiesDeprecated2(long timestamp, long lastClaimTime, int consecutiveRewards, int rewardIndex,
                                boolean rewardAvailable) {
            this.b = timestamp;
            this.c = lastClaimTime;
            this.d = consecutiveRewards;
            this.e = rewardIndex;
            this.f = rewardAvailable;
        }

        public final void setTimestamp(long timestamp) {
            this.b = timestamp;
        }

        public final void setLastClaimTime(long lastClaimTime) {
            this.c = lastClaimTime;
        }

        public final void setConsecutiveRewards(int consecutiveRewards) {
            this.d = consecutiveRewards;
        }

        public final void setRewardIndex(int rewardIndex) {
            this.e = rewardIndex;
        }

        public final void setRewardAvailable(boolean rewardAvailable) {
            this.f = rewardAvailable;
        }
    }

    // Field names are the json keys of the stored properties
    private static final class DailyRewardPropertiesDeprecated3 {
        private long b;

        private long c;

        private int d;

        /**
         * Here e is the flag again and f the index.
         */
        private boolean e;

        private int f;

        public final long getTimestamp() {
            return this.b;
        }

        public final long getLastClaimTime() {
            return this.c;
        }

        public final int getConsecutiveRewards() {
            return this.d;
        }

        public final boolean getRewardAvailable() {
            return this.e;
        }

        public final int getRewardIndex() {
            return this.f;
        }

        public DailyRewardPropertiesDeprecated3(long timestamp, long lastClaimTime, int consecutiveRewards,
                                boolean rewardAvailable, int rewardIndex) {
            this.b = timestamp;
            this.c = lastClaimTime;
            this.d = consecutiveRewards;
            this.e = rewardAvailable;
            this.f = rewardIndex;
        }

        public final void setTimestamp(long timestamp) {
            this.b = timestamp;
        }

        public final void setLastClaimTime(long lastClaimTime) {
            this.c = lastClaimTime;
        }

        public final void setConsecutiveRewards(int consecutiveRewards) {
            this.d = consecutiveRewards;
        }

        public final void setRewardAvailable(boolean rewardAvailable) {
            this.e = rewardAvailable;
        }

        public final void setRewardIndex(int rewardIndex) {
            this.f = rewardIndex;
        }
    }

    // Field names are the json keys of the stored properties
    private static final class UntypedDailyRewardProperties {
        /**
         * Object fields let Gson accept any json type, so a missing key stays null and a json
         * boolean becomes a Boolean.
         */
        private Object b;

        private Object c;

        private Object d;

        private Object e;

        private Object f;

        public final Object getTimestamp() {
            return this.b;
        }

        public final Object getLastClaimTime() {
            return this.c;
        }

        public final Object getConsecutiveRewards() {
            return this.d;
        }

        /**
         * Named after V2's layout, where e is the index; in V1 and V3 this key holds the flag
         * instead.
         */
        public final Object getRewardIndex() {
            return this.e;
        }

        // Its type tells which stored version the json comes from
        public final Object getRewardAvailable() {
            return this.f;
        }

        public UntypedDailyRewardProperties(Object timestamp, Object lastClaimTime, Object consecutiveRewards,
                                Object rewardIndex, Object rewardAvailable) {
            this.b = timestamp;
            this.c = lastClaimTime;
            this.d = consecutiveRewards;
            this.e = rewardIndex;
            this.f = rewardAvailable;
        }

        public final void setTimestamp(Object timestamp) {
            this.b = timestamp;
        }

        public final void setLastClaimTime(Object lastClaimTime) {
            this.c = lastClaimTime;
        }

        public final void setConsecutiveRewards(Object consecutiveRewards) {
            this.d = consecutiveRewards;
        }

        public final void setRewardIndex(Object rewardIndex) {
            this.e = rewardIndex;
        }

        public final void setRewardAvailable(Object rewardAvailable) {
            this.f = rewardAvailable;
        }
    }
}
