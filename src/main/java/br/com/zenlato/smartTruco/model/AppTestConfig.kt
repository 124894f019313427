/*
 * Groups test settings whose defaults leave punishment on and every other number zero and flag
 * off.
 */
package br.com.zenlato.smartTruco.model

/**
 * Only dailyRewardInterval, surveyShowTimeFactor and privilegeLgRevoked can be reassigned after
 * construction.
 */
data class AppTestConfig(
    val notificationDelay: Long = 0,
    var dailyRewardInterval: Long = 0,
    var surveyShowTimeFactor: Long = 0,
    val testVideoEnabled: Boolean = false,
    val testServerEnabled: Boolean = false,
    val punishmentEnabled: Boolean = true,
    var privilegeLgRevoked: Boolean = false
)
