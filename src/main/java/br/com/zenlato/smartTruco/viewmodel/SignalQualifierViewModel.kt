/*
 * Drives the qualifier overlay through LiveData values and one CountDownTimer. startSignal shows
 * the qualifier and starts a three-second countdown whose ticks lower quality and update the timer
 * text. finishSignal, reached by a tap or by the end of the countdown, turns the quality into a
 * SignalStrength, shows it, tells the listener and schedules the hide. A main-thread handler
 * carries that delayed hide, which each new signal cancels. Every LiveData write uses setValue, so
 * the calls belong on the main thread.
 */
package br.com.zenlato.smartTruco.viewmodel

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.zenlato.smartTruco.roomaction.SignalStrength
import br.com.zenlato.smartTruco.widget.toast.ToastListener
import br.com.zenlato.smarttruco.gamecore.enums.Signal

/**
 * State of the signal qualifier: while the user makes a signal a short countdown runs and the
 * quality falls from 1 to 0 as time passes; the user finishes the signal with a tap on the
 * qualifier (or the countdown ends it), and the signal, whether it was strong enough to be read by
 * the partner (GOOD or GREAT) and its quality are reported, then the qualifier hides. A quick
 * signal is GREAT, a slow one BAD. A strength given from outside (the tutorial) fixes the quality
 * instead; a locked qualifier takes no strength, and holds a new signal until it is unlocked.
 */
class SignalQualifierViewModel(private val toastListener: ToastListener) {

    /** Told once a signal has been qualified. */
    interface SignalListener {
        fun onSignalQualified(signal: Signal, strength: Boolean, quality: Float)
    }

    private val visibility = MutableLiveData(false)
    private val result = MutableLiveData(false)
    private val pulse = MutableLiveData(false)
    private val timerText = MutableLiveData("0:00")
    private val resultText = MutableLiveData("")

    private var signal: Signal? = null
    private var listener: SignalListener? = null
    private var timer: CountDownTimer? = null
    private var quality = 0f
    private var fixedStrength: SignalStrength? = null
    private var locked = false
    /**
     * Only the latest signal started while locked is kept; an earlier one is replaced.
     */
    private var pending: Pair<Signal, SignalListener>? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared Runnable, so removeCallbacks can cancel exactly the pending hide.
     */
    private val hide = Runnable { visibility.value = false }

    fun visibilityState(): LiveData<Boolean> = visibility
    fun resultState(): LiveData<Boolean> = result
    fun pulseState(): LiveData<Boolean> = pulse
    fun timerTextState(): LiveData<String> = timerText
    fun resultTextState(): LiveData<String> = resultText

    /**
     * A fixed strength overrides the timed quality until updateStrength(null) or resetSignal
     * clears it.
     */
    fun getSignalQuality(): Float = fixedStrength?.quality ?: quality

    fun setListener(listener: SignalListener?) {
        this.listener = listener
    }

    fun setVisibility(visible: Boolean) {
        visibility.value = visible
    }

    /** Shows the signal without timing it. */
    fun setSignal(signal: Signal) {
        handler.removeCallbacks(hide)
        this.signal = signal
        visibility.value = true
    }

    /** Starts timing a new signal; the listener hears of it when it is finished. */
    fun startSignal(signal: Signal, listener: SignalListener) {
        if (locked) {
            pending = Pair(signal, listener)
            return
        }
        // Cancels any running countdown without reporting it, so the listener of the replaced
        // signal is never told.
        stopSignal()
        // Cancels a hide still pending from the last result, which would otherwise hide the new
        // signal.
        handler.removeCallbacks(hide)
        this.signal = signal
        this.listener = listener
        quality = 1f
        result.value = false
        resultText.value = ""
        visibility.value = true
        pulse.value = true
        timer = object : CountDownTimer(SIGNAL_TIME_MILLIS, TICK_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                // Quality falls linearly with the time left, e.g. 1200 ms left of 3000 gives 0.4;
                // onFinish then sets it to exactly 0.
                quality = millisUntilFinished.toFloat() / SIGNAL_TIME_MILLIS
                timerText.value = formatTime(millisUntilFinished)
            }

            override fun onFinish() {
                quality = 0f
                timerText.value = formatTime(0)
                finishSignal()
            }
        }.start()
    }

    /** Ends the signal being made and reports how well it was made; without one, nothing. */
    fun finishSignal() {
        // Only a running countdown can be finished, so a second tap, or the countdown ending after
        // a tap, reports nothing.
        if (timer == null) return
        timer?.cancel()
        timer = null
        pulse.value = false
        // Without a signal the countdown still stops, but no result is shown or reported.
        val finished = signal ?: return
        val quality = getSignalQuality()
        val strength = SignalStrength.fromQuality(quality)
        resultText.value = strength.name
        result.value = true
        handler.postDelayed(hide, RESULT_MILLIS)
        // Strong enough means GOOD or later in the declaration order of SignalStrength.
        listener?.onSignalQualified(finished, strength >= SignalStrength.GOOD, quality)
    }

    /** Fixes the strength shown (null lets the timing decide again). */
    fun updateStrength(strength: SignalStrength?) {
        // While locked, the shown strength cannot change.
        if (locked) return
        fixedStrength = strength
        resultText.value = strength?.name ?: ""
    }

    fun stopSignal() {
        timer?.cancel()
        timer = null
        pulse.value = false
    }

    fun resetSignal() {
        stopSignal()
        pending = null
        quality = 0f
        fixedStrength = null
        result.value = false
        resultText.value = ""
        timerText.value = formatTime(0)
    }

    /** Unlocking starts the signal that came while locked. */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        // Locking keeps the held signal; unlocking clears it and starts it.
        val held = pending ?: return
        if (!locked) {
            pending = null
            startSignal(held.first, held.second)
        }
    }

    /** Sends the current values again, e.g. after the views were rebuilt. */
    fun refresh() {
        // setValue notifies active observers even when the value is equal, so this sends the
        // current state again.
        visibility.value = visibility.value
        pulse.value = pulse.value
        timerText.value = timerText.value
        resultText.value = resultText.value
    }

    fun release() {
        stopSignal()
        handler.removeCallbacks(hide)
    }

    private fun formatTime(millis: Long): String {
        // Rounds up to whole seconds, e.g. 1200 ms shows 0:02 and 0 shows 0:00.
        val seconds = (millis + 999) / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    private companion object {
        const val SIGNAL_TIME_MILLIS = 3000L
        const val TICK_MILLIS = 100L
        const val RESULT_MILLIS = 1500L
    }
}
