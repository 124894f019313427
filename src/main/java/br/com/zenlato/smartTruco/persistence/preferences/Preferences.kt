/*
 * Keeps the app's settings and player state in a key-value store through one SharedPrefsWrapper,
 * exposing each entry as a typed property on a singleton object. Enums go through putEnum/getEnum
 * with a default, flags through putBoolean/getBoolean, and richer objects are stored as Gson JSON
 * strings. The user profile uses custom Bitmap adapters that turn images into Base64 PNG text
 * inside that JSON. The truco type has no key of its own and is derived from a stored boolean. Two
 * feature-discovery setters write on a background coroutine rather than on the caller's thread.
 */
package br.com.zenlato.smartTruco.persistence.preferences

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import br.com.zenlato.smartTruco.roomaction.LayoutStyle
import br.com.zenlato.smartTruco.model.DailyRewardProperties
import br.com.zenlato.smartTruco.model.SurveyInfo
import br.com.zenlato.smartTruco.model.UserPlayerProfile
import br.com.zenlato.smartTruco.util.TimeSource.PunishmentState
import br.com.zenlato.smartTruco.util.photo.PhotoManager.PhotoType
import br.com.zenlato.smarttruco.gamecore.enums.DeckType
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfMatches
import br.com.zenlato.smarttruco.gamecore.enums.NumberOfPlayers
import br.com.zenlato.smarttruco.gamecore.enums.TrucoType
import br.com.zenlato.smarttruco.gamecore.model.UserProperties

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.lang.reflect.Type

object Preferences {

  /**
   * These strings are the persisted keys, so changing any value orphans whatever was stored under
   * the old name and the property falls back to its default.
   */
  private const val NUMBER_OF_MATCHES = "number_of_matches"
  private const val NUMBER_OF_PLAYERS = "number_of_players"
  private const val TABLE_TYPE = "table_type"
  private const val TRUCO_TYPE_PAULISTA = "truco_type_paulista"
  private const val DECK_TYPE = "deck_type"
  private const val USER_PROFILE = "user_profile"
  private const val PUNISHMENT_STATE = "punishment_state"
  private const val PUNISHMENT_REMAIN_TIME = "punishment_remain_time"
  private const val SOUND_ON = "br.com.zenlato.smartTruco.options.sound"
  private const val MUSIC_ON = "music_on"
  private const val VIBRATE_OPTION_ON = "br.com.zenlato.smartTruco.options.vibrate"
  private const val MENU_FEATURE_DISCOVERY_SHOWED = "feature_discovery_menu_showed"
  private const val TRUCO_TYPE_FEATURE_DISCOVERY_SHOWED = "feature_discovery_truco_type_showed"
  private const val NOTIFICATION_OPTION_ON = "br.com.zenlato.smartTruco.options.notification"
  private const val PUNISHMENT_CONSECUTIVE_LEAVES = "punishment_consecutive_leaves"
  private const val USER_NAME_LOG_TIME = "user_name_log_time"
  private const val PROFILE_TYPE = "profile_type"
  private const val LOGGED_TO_GOOGLE = "logged_to_google"
  private const val LEGACY_SIGNALS_BALANCE_AVAILABLE = "legacy_signals_balance_available"
  private const val FRIENDSHIP_REQUEST_LIST_EXPANDED = "friendship_request_list_expanded"
  private const val MANILHA_ANIMATION_ON = "manilha_animation_on"
  private const val FIRST_INITIALIZATION = "first_initialization"
  private const val SIGNALS_SENDING_FLOW_CHANGED = "signals_sending_flow_changed"
  private const val SIGNALS_TUTORIAL_DISPENSED = "signals_tutorial_dispensed"
  private const val FIRST_APP_DATA_SYNCHRONIZING_FAILED = "first_app_data_synchronizing_failed"
  private const val USER_PROPERTIES_SENT = "user_properties_sent"
  private const val USERS_PROPERTIES_RECEIVED = "users_properties_received"
  private const val SHOW_NEWS_REQUESTED = "show_news_requested"
  private const val SURVEY_INFO = "survey_info"
  private const val FLURRY_ENABLED = "FlurryEnabled"
  private const val LOGOUT_ALTERNATIVE_PROFILES = "logout_alternative_profiles"
  private const val DAILY_REWARD_PROPERTIES = "daily_reward_properties"
  private const val PROCESS_TIME_CHANGE_AFTER_BOOT = "process_time_change_after_boot"
  // The key the disclaimer writes (R.string.user_agreed)
  private const val USER_AGREED = "user_agreed"

  /**
   * Fetched once, when the object is first initialized on first access to any member; every
   * property below reads and writes through this same instance.
   */
  private val prefsWrapper: SharedPrefsWrapper = SharedPrefsWrapper.getInstance()

  @JvmStatic
  var numberOfMatches: NumberOfMatches
    set(numberOfMatches) = prefsWrapper.putEnum(NUMBER_OF_MATCHES, numberOfMatches)
    get() = prefsWrapper.getEnum(NUMBER_OF_MATCHES, NumberOfMatches.NONE) as NumberOfMatches

  @JvmStatic
  var numberOfPlayers: NumberOfPlayers
    set(numberOfPlayers) = prefsWrapper.putEnum(NUMBER_OF_PLAYERS, numberOfPlayers)
    get() = prefsWrapper.getEnum(NUMBER_OF_PLAYERS, NumberOfPlayers.NONE) as NumberOfPlayers

  /**
   * A fresh install reads CLASSIC until a table type is saved.
   */
  @JvmStatic
  var tableType: LayoutStyle
    set(tableType) = prefsWrapper.putEnum(TABLE_TYPE, tableType)
    get() = prefsWrapper.getEnum(TABLE_TYPE, LayoutStyle.CLASSIC) as LayoutStyle

  /**
   * Mapped onto isTrucoTypePaulista: setting PAULISTA stores true and any other value stores
   * false, which reads back as MINEIRO; since that flag defaults to true, a fresh install reports
   * PAULISTA.
   */
  @JvmStatic
  var trucoType: TrucoType
    set(trucoType) {
      this.isTrucoTypePaulista = trucoType == TrucoType.PAULISTA
    }
    get() = if (isTrucoTypePaulista) TrucoType.PAULISTA else TrucoType.MINEIRO

  @JvmStatic
  var isTrucoTypePaulista: Boolean
    set(isPaulista) = prefsWrapper.putBoolean(TRUCO_TYPE_PAULISTA, isPaulista)
    get() = prefsWrapper.getBoolean(TRUCO_TYPE_PAULISTA, true)

  /**
   * Reads DIRTY until a deck type is saved.
   */
  @JvmStatic
  var deckType: DeckType
    set(deckType) = prefsWrapper.putEnum(DECK_TYPE, deckType)
    get() = prefsWrapper.getEnum(DECK_TYPE, DeckType.DIRTY) as DeckType

  /**
   * Stored as one JSON string; the Gson instance is rebuilt on every get and set with the Bitmap
   * adapters registered so image fields of the profile survive the round trip.
   */
  @JvmStatic
  var userProfile: UserPlayerProfile?
    set(profile) {
      // Two registrations for Bitmap: one supplies writing and the other reading. With a null
      // profile Gson writes the text "null", so the key stays present but the getter parses it
      // back to null.
      val gson = GsonBuilder()
        .registerTypeAdapter(Bitmap::class.java, BitmapSerializer())
        .registerTypeAdapter(Bitmap::class.java, BitmapDeserializer())
        .create()
      prefsWrapper.putString(USER_PROFILE, gson.toJson(profile))
    }
    get() {
      // A missing key yields null here and the getter returns null without creating a Gson.
      val json = prefsWrapper.getString(USER_PROFILE, null)
      return if (json != null) {
        val gson = GsonBuilder()
          .registerTypeAdapter(Bitmap::class.java, BitmapSerializer())
          .registerTypeAdapter(Bitmap::class.java, BitmapDeserializer())
          .create()
        gson.fromJson(json, UserPlayerProfile::class.java)
      } else null
    }

  // Stored by ordinal
  @JvmStatic
  var punishmentState: PunishmentState
    set(state) {
      // The ordinal is tied to the declaration order of PunishmentState, so reordering or
      // inserting constants changes what already stored numbers mean; a stored 2 always reads back
      // as values()[2].
      prefsWrapper.putInt(PUNISHMENT_STATE, state.ordinal)
    }
    get() = PunishmentState.values()[prefsWrapper.getInt(PUNISHMENT_STATE)]

  @JvmStatic
  var punishmentRemainTime: Long
    set(remainTime) {
      // Stored as given; nothing here converts units or checks the sign.
      prefsWrapper.putLong(PUNISHMENT_REMAIN_TIME, remainTime)
    }
    get() = prefsWrapper.getLong(PUNISHMENT_REMAIN_TIME)

  /**
   * Sound, music, vibration, notifications and manilha animation all default to on until the user
   * turns them off.
   */
  @JvmStatic
  var isSoundOn: Boolean
    get() = prefsWrapper.getBoolean(SOUND_ON, true)
    set(isOn) = prefsWrapper.putBoolean(SOUND_ON, isOn)

  @JvmStatic
  var isMusicOn: Boolean
    get() = prefsWrapper.getBoolean(MUSIC_ON, true)
    set(isOn) = prefsWrapper.putBoolean(MUSIC_ON, isOn)

  @JvmStatic
  var isVibrateOn: Boolean
    get() = prefsWrapper.getBoolean(VIBRATE_OPTION_ON, true)
    set(isOn) = prefsWrapper.putBoolean(VIBRATE_OPTION_ON, isOn)

  @JvmStatic
  var isMenuFeatureDiscoveryShowed: Boolean
    get() = prefsWrapper.getBoolean(MENU_FEATURE_DISCOVERY_SHOWED)
    set(showed) {
      // The write runs in a GlobalScope coroutine, so the setter returns before it is stored and
      // an immediate read of the getter can still see the previous value.
      GlobalScope.launch {
        prefsWrapper.putBoolean(MENU_FEATURE_DISCOVERY_SHOWED, showed)
      }
    }


  @JvmStatic
  var isTrucoTypeFeatureDiscoveryShowed: Boolean
    get() = prefsWrapper.getBoolean(TRUCO_TYPE_FEATURE_DISCOVERY_SHOWED)
    set(showed) {
      // Same deferred write as the menu flag: the new value is not guaranteed to be readable as
      // soon as the setter returns.
      GlobalScope.launch {
        prefsWrapper.putBoolean(TRUCO_TYPE_FEATURE_DISCOVERY_SHOWED, showed)
      }
    }

  /**
   * Whether the user agreed to the disclaimer (terms and privacy); the disclaimer screen writes it.
   */
  @JvmStatic
  val isDisclaimerAccepted: Boolean
    get() = prefsWrapper.getBoolean(USER_AGREED, false)

  /**
   * Encodes the image as PNG and then Base64 text; PNG is lossless, so the quality argument of 100
   * has no effect, and DEFAULT flags insert line breaks that the matching decoder accepts.
   */
  internal class BitmapSerializer : JsonSerializer<Bitmap> {
    override fun serialize(bitmap: Bitmap, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
      val baos = ByteArrayOutputStream()
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
      val encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
      return JsonPrimitive(encodedImage)
    }
  }

  /**
   * Reverses BitmapSerializer: Base64 text back to bytes, then decodes those bytes into a Bitmap.
   */
  internal class BitmapDeserializer : JsonDeserializer<Bitmap> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Bitmap {
      val encodedImage = json.asString
      val encodeByte = Base64.decode(encodedImage.toByteArray(), Base64.DEFAULT)
      return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
    }
  }

  @JvmStatic
  var isNotificationOn: Boolean
    get() = prefsWrapper.getBoolean(NOTIFICATION_OPTION_ON, true)
    set(isOn) = prefsWrapper.putBoolean(NOTIFICATION_OPTION_ON, isOn)

  /**
   * Uses the wrapper's getInt without a default, so a value never saved reads as the wrapper's own
   * default.
   */
  @JvmStatic
  var punishmentConsecutiveLeaves: Int
    get() = prefsWrapper.getInt(PUNISHMENT_CONSECUTIVE_LEAVES)
    set(punishmentConsecutiveLeaves) = prefsWrapper.putInt(PUNISHMENT_CONSECUTIVE_LEAVES, punishmentConsecutiveLeaves)

  @JvmStatic
  var userNameLogTime: Long
    get() = prefsWrapper.getLong(USER_NAME_LOG_TIME)
    set(userNameLogTime) = prefsWrapper.putLong(USER_NAME_LOG_TIME, userNameLogTime)

  @JvmStatic
  var profileType: PhotoType
    get() = prefsWrapper.getEnum(PROFILE_TYPE, PhotoType.NONE) as PhotoType
    set(type) = prefsWrapper.putEnum(PROFILE_TYPE, type)

  /**
   * Flags read without a second argument rely on the wrapper's default overload rather than an
   * explicit default here.
   */
  @JvmStatic
  var isLoggedToGoogle: Boolean
    get() = prefsWrapper.getBoolean(LOGGED_TO_GOOGLE)
    set(loggedToGoogle) = prefsWrapper.putBoolean(LOGGED_TO_GOOGLE, loggedToGoogle)

  @JvmStatic
  var legacySignalsBalanceAvailable: Boolean
    get() = prefsWrapper.getBoolean(LEGACY_SIGNALS_BALANCE_AVAILABLE)
    set(legacySignalsBalanceAvailable) {
      prefsWrapper.putBoolean(LEGACY_SIGNALS_BALANCE_AVAILABLE, legacySignalsBalanceAvailable)
    }

  @JvmStatic
  var isFriendshipRequestListExpanded: Boolean
    get() = prefsWrapper.getBoolean(FRIENDSHIP_REQUEST_LIST_EXPANDED, true)
    set(isFriendshipRequestListExpanded) = prefsWrapper.putBoolean(FRIENDSHIP_REQUEST_LIST_EXPANDED, isFriendshipRequestListExpanded)

  @JvmStatic
  var isManilhaAnimationOn: Boolean
    get() = prefsWrapper.getBoolean(MANILHA_ANIMATION_ON, true)
    set(isOn) = prefsWrapper.putBoolean(MANILHA_ANIMATION_ON, isOn)

  /**
   * Reads true until something stores false, so a fresh install is treated as a first start.
   */
  @JvmStatic
  var isFirstInitialization: Boolean
    get() = prefsWrapper.getBoolean(FIRST_INITIALIZATION, true)
    set(isFirstInit) = prefsWrapper.putBoolean(FIRST_INITIALIZATION, isFirstInit)

  @JvmStatic
  var isSignalsSendingFlowChanged: Boolean
    get() = prefsWrapper.getBoolean(SIGNALS_SENDING_FLOW_CHANGED)
    set(isChanged) = prefsWrapper.putBoolean(SIGNALS_SENDING_FLOW_CHANGED, isChanged)

  @JvmStatic
  var isSignalsTutorialDispensed: Boolean
    get() = prefsWrapper.getBoolean(SIGNALS_TUTORIAL_DISPENSED)
    set(isChanged) = prefsWrapper.putBoolean(SIGNALS_TUTORIAL_DISPENSED, isChanged)

  @JvmStatic
  var isFirstAppDataSynchronizingFailed: Boolean
    get() = prefsWrapper.getBoolean(FIRST_APP_DATA_SYNCHRONIZING_FAILED)
    set(synchronizingFailed) = prefsWrapper.putBoolean(FIRST_APP_DATA_SYNCHRONIZING_FAILED, synchronizingFailed)

  var userPropertiesSent: UserProperties?
    get() = prefsWrapper.getString(USER_PROPERTIES_SENT, null)?.let { Gson().fromJson(it, UserProperties::class.java) }
    set(userPropertiesSent) = prefsWrapper.putString(USER_PROPERTIES_SENT, userPropertiesSent?.let { Gson().toJson(it) })

  /**
   * Explicit default false, the same value as the other flags that pass no default, but stated
   * here.
   */
  var isUsersPropertiesReceived: Boolean
    get() = prefsWrapper.getBoolean(USERS_PROPERTIES_RECEIVED, false)
    set(usersPropertiesReceived) = prefsWrapper.putBoolean(USERS_PROPERTIES_RECEIVED, usersPropertiesReceived)

  @JvmStatic
  var isShowNewsRequested: Boolean
    get() = prefsWrapper.getBoolean(SHOW_NEWS_REQUESTED)
    set(isShowNewsRequested) = prefsWrapper.putBoolean(SHOW_NEWS_REQUESTED, isShowNewsRequested)

  /**
   * Setting null deletes the key, so the getter then returns null; any other value is stored as
   * its Gson JSON.
   */
  @JvmStatic
  var surveyInfo: SurveyInfo?
    get() = prefsWrapper.getString(SURVEY_INFO, null)?.let { sJson -> Gson().fromJson(sJson, SurveyInfo::class.java) }
    set(surveyInfo) = if (surveyInfo != null) prefsWrapper.putString(SURVEY_INFO, Gson().toJson(surveyInfo)) else prefsWrapper.remove(SURVEY_INFO)

  /**
   * Defaults to true, so this reads as enabled until something stores false.
   */
  @JvmStatic
  var isFlurryEnabled: Boolean
    get() = prefsWrapper.getBoolean(FLURRY_ENABLED, true)
    set(flurryEnabled) = prefsWrapper.putBoolean(FLURRY_ENABLED, flurryEnabled)

  @JvmStatic
  var isLogoutAlternativeProfiles: Boolean
    get() = prefsWrapper.getBoolean(LOGOUT_ALTERNATIVE_PROFILES)
    set(logoutAlternativeProfiles) = prefsWrapper.putBoolean(LOGOUT_ALTERNATIVE_PROFILES, logoutAlternativeProfiles)

  /**
   * Follows the surveyInfo pattern: null removes the entry, and a missing entry reads back as
   * null.
   */
  @JvmStatic
  var dailyRewardProperties: DailyRewardProperties?
    get() = prefsWrapper.getString(DAILY_REWARD_PROPERTIES, null)?.let { sJson -> Gson().fromJson(sJson, DailyRewardProperties::class.java) }
    set(dailyRewardProperties) = if (dailyRewardProperties != null) prefsWrapper.putString(DAILY_REWARD_PROPERTIES, Gson().toJson(dailyRewardProperties)) else prefsWrapper.remove(DAILY_REWARD_PROPERTIES)

  /**
   * Returns the same stored text as dailyRewardProperties without parsing it, or null when nothing
   * is stored.
   */
  @JvmStatic
  val dailyRewardPropertiesJson: String?
    get() = prefsWrapper.getString(DAILY_REWARD_PROPERTIES, null)

  @JvmStatic
  var isProcessTimeChangeAfterBoot: Boolean
    get() = prefsWrapper.getBoolean(PROCESS_TIME_CHANGE_AFTER_BOOT)
    set(processTimeChangeAfterBoot) = prefsWrapper.putBoolean(PROCESS_TIME_CHANGE_AFTER_BOOT, processTimeChangeAfterBoot)

}
