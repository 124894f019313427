/*
 * Gathers the constant values the rest of the app reads by name: the shared preferences file and
 * its keys, intent extra keys, version-check web service endpoints, dialog and separator strings,
 * and analytics event and parameter names. Every member is a static field, so none of them needs
 * an instance.
 */
package br.com.zenlato.smartTruco;

public abstract class Constants
{

    public static final int REQUEST_WIN_LOSE_CODE = 100;

    public static final long TIME_TO_VIEW_RENDER = 350;

    public static final String SMART_TRUCO_PLAY_STORE_APP_LINK = "https://goo.gl/4HTfrK";

    /**
     * PREFERENCES
     */
    public static final String SHARED_PREFS_NAME = "smartTruco.preferences";

    public final static String VIBRATION_ON = "br.com.zenlato.smartTruco.options.vibrate";

    public final static String SOUND_ON = "br.com.zenlato.smartTruco.options.sound";

    public final static String NOTIFICATION_ON = "br.com.zenlato.smartTruco.options.notification";

    public final static String SCORE = "br.com.zenlato.smartTruco.score";

    public final static String NEWS_POPUP_SHOWN = "br.com.zenlato.smartTruco.newsPopupShown";

    /**
     * INTENTS
     */
    public static final String NUMBER_OF_MATCHES = "NumberOfMatches";

    public static final String NUMBER_OF_PLAYERS = "NumberOfPlayers";

    public final static String BLUETOOTH_USER_NAME = "BluetoothUserName";

    public final static String GO_TO_HOME_ON_BACK = "GO_TO_HOME_ON_BACK";

    /**
     * WEB SERVICE SMART TRUCO - UPDATE SYSTEM
     */
    public static final String CHECK_FOR_ADS_WEB_SERVICE_URL = "http://203.0.113.10:15000/versionmanager/trucoADs/version";

    public static final String CHECK_FOR_BETA_WEB_SERVICE_URL = "http://203.0.113.10:15000/versionmanager/trucobeta/version";

    public static final String CHECK_FOR_UPDATE_WEB_SERVICE_URL = "http://203.0.113.10:15000/versionmanager/truco/version";

    public static final String ADS_ENABLED = "br.com.zenlato.smartTruco.adsenabled";

    /**
     * Unlike its neighbours this field is not final, so any code may reassign it, and every later
     * read, such as a log call, picks up the new tag.
     */
    public static String LOG_TAG = "smartTruco";

    public static final String IS_REMATCH = "IS_REMATCH";

    /**
     * GOOGLE PLUS LOGIN
     */
    public static final String USER_NAME = "user_name";

    public static final String USER_PHOTO_URL = "user_photo_url";

    public static final String USER_PLUS_URL = "user_plus_url";

    public static final String USER_EMAIL = "user_email";

    public static final String USER_PHOTO = "user_photo";

    public static final String APP_ALREADY_OPENED = "app_opened";

    // CHEATS
    public static final String AUTOMATIC_PLAY_CODE = "20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Zmlq9j~[`}`FCp";

    public static final String PLAYER_IN_CODE = "20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_kjhdfk-07nsdsd";

    public static final String PLAYER_OUT_CODE = "20CBVRZmplI~]Mq_lj{n]MEDCB{i,&LA+&U5G.y-LtI^)gO6B_Jsdmjjk,s55[}d";

    // DIALOG
    public static final String SHOW_PUNISHMENT_DIALOG = "show_punishment_dialog";

    // SEPARATOR
    public static final String SEPARATOR_SPLIT = "\\|";

    public static final String UNDERLINE_SEPARATOR = "_";

    public static final String PROFILE_SEPARATOR = ";";

    /**
     * Joins fields that SEPARATOR_SPLIT later splits apart, so a field value that itself contains
     * a pipe would be cut in two when read back.
     */
    public static final String SEPARATOR_BUILD = "|";

    // FLURRY ANALYTICS
    public static final String FLURRY_EVENT_QUICK_GAME_CLICK = "quick_game_click";

    public static final String FLURRY_EVENT_LOBBY_CLICK = "lobby_click";

    public static final String FLURRY_EVENT_BLUETOOTH_CLICK = "bluetooth_click";

    public static final String FLURRY_EVENT_SINGLE_PLAYER_CLICK = "single_player_click";

    public static final String FLURRY_EVENT_END_TUTORIAL = "end_tutorial_event";

    public static final String FLURRY_EVENT_USER_START_LOBBY_MATCH = "user_start_lobby_match";

    public static final String FLURRY_EVENT_USER_END_LOBBY_MATCH = "user_end_lobby_match";

    public static final String FLURRY_EVENT_BLUETOOTH_MATCH_START = "bluetooth_match_start";

    public static final String FLURRY_EVENT_BLUETOOTH_MATCH_END = "bluetooth_match_end";

    public static final String FLURRY_EVENT_ONLINE_MATCH_START = "online_match_start";

    public static final String FLURRY_EVENT_ONLINE_MATCH_END = "online_match_end";

    public static final String FLURRY_EVENT_SINGLE_PLAYER_MATCH_START = "single_player_match_start";

    public static final String FLURRY_EVENT_SINGLE_PLAYER_MATCH_END = "single_player_match_end";

    public static final String FLURRY_EVENT_RULES_READ = "rules_read";

    public static final String FLURRY_EVENT_QUIT_USERS = "quit_users";

    /**
     * Parameter keys attached to events; the slash is only a character of the key text, not a
     * path.
     */
    public static final String FLURRY_KEY_BOTS_PLAYERS = "bots/players";

    public static final String FLURRY_KEY_PLAYERS = "players";

    public static final String FLURRY_KEY_BEST_OF = "best_of";

    public static final String FLURRY_KEY_PLAYERS_BEST_OF = "players/best_of";

    public static final String FLURRY_EVENT_USER_START_QUICK_MATCH = "user_start_quick_match";

    public static final String FLURRY_EVENT_USER_END_QUICK_MATCH = "user_end_quick_match";

    public static final String FLURRY_EVENT_SHARE_YOUR_SCORE = "share_your_score";
    
    public static final String FLURRY_EVENT_FRIEND_INVITED = "friend_invited";

}
