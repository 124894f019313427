/*
 * Maps each game Signal to its string and drawable resource ids through exhaustive when
 * expressions.
 */
package br.com.zenlato.smartTruco.util

import br.com.zenlato.smartTruco.R
import br.com.zenlato.smarttruco.gamecore.enums.Signal

/**
 * The resources of each signal: its spoken name and its sprite.
 */
object SignalResources {

    /**
     * Exhaustive when with no else: a new Signal value does not compile until it gets a name
     * string here and a sprite below.
     */
    fun getNameRes(signal: Signal): Int = when (signal) {
        Signal.ACE -> R.string.signals_menu_signal_ace_description
        Signal.TWO -> R.string.signals_menu_signal_two_description
        Signal.THREE -> R.string.signals_menu_signal_three_description
        Signal.CLUBS -> R.string.signals_menu_signal_clubs_description
        Signal.HEARTS -> R.string.signals_menu_signal_hearts_description
        Signal.SPADES -> R.string.signals_menu_signal_spades_description
        Signal.DIAMONDS -> R.string.signals_menu_signal_diamonds_description
        Signal.POSITIVE -> R.string.signals_menu_signal_positive_description
        Signal.NEGATIVE -> R.string.signals_menu_signal_negative_description
    }

    fun getSpriteRes(signal: Signal): Int = when (signal) {
        Signal.ACE -> R.drawable.signal_sprite_ace
        Signal.TWO -> R.drawable.signal_sprite_two
        Signal.THREE -> R.drawable.signal_sprite_three
        Signal.CLUBS -> R.drawable.signal_sprite_clubs
        Signal.HEARTS -> R.drawable.signal_sprite_hearts
        Signal.SPADES -> R.drawable.signal_sprite_spades
        Signal.DIAMONDS -> R.drawable.signal_sprite_diamonds
        Signal.POSITIVE -> R.drawable.signal_sprite_positive
        Signal.NEGATIVE -> R.drawable.signal_sprite_negative
    }

    /**
     * Every signal gets the same raw resource; the argument is not read.
     */
    fun getDescriptionRes(signal: Signal): Int = R.raw.signal_sprite
}
