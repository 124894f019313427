package br.com.zenlato.smartTruco.util

/**
 * The daily reward: whether it can be claimed, the consecutive days and its notification.
 */
object RewardController {

    val currentDateTime: Long
        get() = DeviceClock.dateTime

    fun refresh() {
    }
}
