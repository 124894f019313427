/*
 * Shows a signal-quality indicator whose state lives in a SignalQualifierViewModel: game code
 * calls the fragment's public methods (start, finish, set, stop, lock), which forward to the view
 * model, and the fragment turns the view model's LiveData states into animations on its views.
 * onCreateView binds the view model and subscribes to its visibility, result and pulse states. It
 * also schedules a refresh through runOnLayout on the profile view. onViewCreated then sizes the
 * timer area and hands the circle a function that reads the current quality. onDestroyView
 * releases the view model.
 */
package br.com.zenlato.smartTruco.ui.fragments.game

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.databinding.FragmentSignalQualifierBinding
import br.com.zenlato.smartTruco.roomaction.SignalStrength
import br.com.zenlato.smartTruco.ui.view.CustomTextView
import br.com.zenlato.smartTruco.ui.view.SignalQualifierCircle
import br.com.zenlato.smartTruco.util.runOnLayout
import br.com.zenlato.smartTruco.util.setSize
import br.com.zenlato.smartTruco.viewmodel.SignalQualifierViewModel
import br.com.zenlato.smartTruco.viewmodel.SignalQualifierViewModel.SignalListener
import br.com.zenlato.smartTruco.animation.common.AnimationFactory
import br.com.zenlato.smartTruco.widget.toast.ToastListener
import br.com.zenlato.smarttruco.gamecore.enums.Signal

class SignalQualifierFragment : Fragment() {
    private lateinit var binding: FragmentSignalQualifierBinding
    /**
     * The view model is constructed directly as a field, not obtained from a provider, so it lives
     * exactly as long as this fragment object.
     */
    private val viewModel = SignalQualifierViewModel(ToastListener())
    /**
     * All three animations have fillAfter off, so the view returns to its normal state when each
     * ends; hideAnimation differs from the others only in its third argument.
     */
    private val showAnimation = AnimationFactory.createAnimation(200L, 0L, false).apply {
        fillAfter = false
    }
    private val hideAnimation = AnimationFactory.createAnimation(200L, 0L, true).apply {
        fillAfter = false
    }
    private val resultAnimation = AnimationFactory.createAnimation(200L, 0L, false).apply {
        fillAfter = false
    }

    /**
     * Wraps getSignalQuality as a function object so the circle can read the current quality on
     * demand instead of being handed values.
     */
    private class SignalQualityFunction(private val viewModel: SignalQualifierViewModel) : () -> Float {
        override fun invoke(): Float {
            return viewModel.getSignalQuality()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSignalQualifierBinding.inflate(inflater, container, false).also {
            it.viewModel = viewModel
            it.lifecycleOwner = viewLifecycleOwner
        }

        // Observers use the fragment itself as owner and reach views through view?, so a state
        // change that arrives while there is no view does nothing.
        observeViewModel()
        // The refresh is handed to runOnLayout on the profile view instead of being called here,
        // while the view is not yet attached.
        binding.profile.runOnLayout {
            viewModel.refresh()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // adjustTimerLayout relies on requireView, so it can only run here, after onCreateView has
        // returned the root.
        adjustTimerLayout()
        requireView().findViewById<SignalQualifierCircle?>(R.id.qualifierCircle)?.setFactorFunction(
            SignalQualityFunction(viewModel)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view model's refresh runs again here, as it does after the first layout.
        viewModel.refresh()
    }

    private fun observeViewModel() {
        viewModel.visibilityState().observe(this, Observer { isVisible ->
            if (isVisible == true && !isSignalVisible()) {
                view?.startAnimation(showAnimation)
            } else if (isVisible == false && isSignalVisible()) {
                view?.startAnimation(hideAnimation)
            }
        })

        viewModel.resultState().observe(this, Observer { finish ->
            if (finish == true) {
                view?.findViewById<CustomTextView?>(R.id.resultText)?.startAnimation(
                    resultAnimation
                )
            }
        })

        viewModel.pulseState().observe(this, Observer { shouldPulse ->
            if (shouldPulse == true) {
                view?.findViewById<SignalQualifierCircle?>(R.id.qualifierCircle)?.startPulse()
            } else {
                view?.findViewById<SignalQualifierCircle?>(R.id.qualifierCircle)?.stopPulse()
            }
        })
    }

    /**
     * Reads the root view's visibility and is false when the fragment has no view.
     */
    fun isSignalVisible() = view?.visibility == View.VISIBLE

    // Sizes the guide space and the background image from the measured width of the timer text.
    private fun adjustTimerLayout() {
        val layoutParams =
            requireView().findViewById<CustomTextView>(R.id.timerText)!!.layoutParams as ViewGroup.MarginLayoutParams
        val space = resources.getDimension(R.dimen.space_3)
        // For example, with "0:00" measured at 60 px, margins of 8 and 8 and space_3 of 12,
        // textSize is 88, so the guide space is 88 x 70 (70.4 truncated) and the background 110 x
        // 110.
        val textSize = requireView().findViewById<CustomTextView>(R.id.timerText)!!.paint.measureText(
            "0:00"
        ) + layoutParams.leftMargin + layoutParams.rightMargin + space

        requireView().findViewById<Space>(R.id.timerTextGuideSpace)!!.setSize(
            textSize.toInt(),
            (textSize * .8).toInt()
        )
        (textSize / .8).toInt().let { sizeWithMargin ->
            requireView().findViewById<ImageView>(R.id.timerTextBackground)!!.setSize(
                sizeWithMargin,
                sizeWithMargin
            )
        }
    }

    fun updateStrength(strength: SignalStrength?) {
        viewModel.updateStrength(strength)
        // The redraw is requested after the view model update, so the circle reads quality only
        // once the new strength is stored.
        view?.findViewById<SignalQualifierCircle?>(R.id.qualifierCircle)?.postRedraw()
    }

    fun startSignal(signal: Signal, listener: SignalListener) {
        viewModel.startSignal(signal, listener)
    }

    fun finishSignal() = viewModel.finishSignal()

    fun setSignal(signal: Signal) = viewModel.setSignal(signal)

    fun getSignalQuality(): Float = viewModel.getSignalQuality()

    fun cancel() {
        // Unlike stopSignal, cancel first sets the view model's listener to null and only then
        // stops.
        viewModel.setListener(null)
        viewModel.stopSignal()
    }

    fun hideSignal() {
        // Only the state changes here; the visibility observer runs the hide animation if the view
        // is currently visible.
        viewModel.setVisibility(false)
    }

    fun resetSignal() = viewModel.resetSignal()

    fun stopSignal() {
        viewModel.stopSignal()
    }

    // A locked qualifier takes no new signal or strength until it is unlocked.
    fun lock() = viewModel.setLocked(true)

    fun unlock() = viewModel.setLocked(false)
}
