package br.com.zenlato.smartTruco.model

/**
 * Defaults apply when no remote value overrides: notification on, at 20:00, no message for the
 * home screen.
 */
data class AppRemoteConfig (
    var dailyRewardNotificationOn: Boolean = true,
    var dailyRewardNotificationHour: Int = 20,
    var dailyRewardNotificationMinute: Int = 0,
    var trucoMessage: String? = null
)
