/*
 * A process-wide counter of user actions: each track method adds to a named count, start clears
 * the counts, and stop sends them as one analytics event and then clears them. The counts keep the
 * order in which each action first appeared. add does not check the running flag, so counts made
 * before start are dropped when start clears them.
 */
package br.com.zenlato.smartTruco.util.analytics

import br.com.zenlato.smartTruco.util.Tracker

/**
 * Counts the user's clicks and game actions between start and stop, and reports the counts
 * when stopped.
 */
class ClickTracker private constructor() {

    private val counts = LinkedHashMap<String, Long>()
    private var running = false

    @Synchronized
    fun start() {
        counts.clear()
        running = true
    }

    @Synchronized
    fun stop() {
        // A stop without a start, or a second stop, sends nothing.
        if (!running) return
        running = false
        if (counts.isNotEmpty()) {
            // The counts travel as text, e.g. clicks 12 and cards_moved_ms 4500 are sent as "12"
            // and "4500".
            Tracker.AnalyticsEvents.logEvent("user_actions", counts.mapValues { it.value.toString() })
        }
        counts.clear()
    }

    @Synchronized
    private fun add(action: String, amount: Long = 1) {
        counts[action] = (counts[action] ?: 0L) + amount
    }

    fun trackClick() = add("clicks")

    fun trackFold() = add("folds")

    fun trackCardFlip() = add("card_flips")

    fun trackTurnedCard() = add("turned_cards")

    fun trackCardPlayed() = add("cards_played")

    fun trackManilha() = add("manilhas")

    // The time spent on card-moving animations, in milliseconds
    fun trackCardsMoved(animationDuration: Long) = add("cards_moved_ms", animationDuration)

    companion object {
        private val instance = ClickTracker()

        @JvmStatic
        fun getInstance(): ClickTracker = instance
    }
}
