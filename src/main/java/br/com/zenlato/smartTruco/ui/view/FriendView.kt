/*
 * Shows one friend as a row holding a name, a circular picture and a coloured connection-status
 * mark. Assigning `profile` fills in all three. Child sizes and margins are scaled from this
 * view's own height, once on the first measure and again after the first layout. While the view is
 * attached to a window it listens on RxBus for name and picture changes that match the current
 * profile's id.
 */
package br.com.zenlato.smartTruco.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.event.FriendImageEvent
import br.com.zenlato.smartTruco.event.FriendNameEvent
import br.com.zenlato.smartTruco.event.RxBus
import br.com.zenlato.smartTruco.persistence.database.FriendProfile
import br.com.zenlato.smartTruco.roomaction.ConnectionStatus
import br.com.zenlato.smartTruco.util.ProfileBitmapLoader
import br.com.zenlato.smartTruco.util.runWhenLaidOut
import br.com.zenlato.smartTruco.util.setMargin
import br.com.zenlato.smartTruco.util.setPadding
import br.com.zenlato.smartTruco.util.setSize
import br.com.zenlato.smartTruco.widget.toast.CircleDrawableFactory
import br.com.zenlato.widget.CircleImageView
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FriendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * A single layer drawable is loaded once and reused for every profile; only its `status` layer
     * is recoloured.
     */
    private val statusMark: LayerDrawable
    private val statusBackground: GradientDrawable
    private val onlineColor: Int
    private val offlineColor: Int
    private val busyColor: Int
    /**
     * Stops onMeasure from calling applySizes more than once; later measure passes keep the sizes
     * already set.
     */
    private var isFirstResize: Boolean = true
    /**
     * Holds the bus subscriptions made on attach so that they can be disposed on detach.
     */
    private val subscriptions = mutableListOf<Disposable>()

    var profile: FriendProfile = FriendProfile("", "")
        set(value) {
            // The name is set right away, but the picture is set later because the coroutine
            // finishes after the setter returns.
            field = value
            refreshName()
            CoroutineScope(Dispatchers.Main).launch {
                // A bitmap is loaded on the IO dispatcher only when hasImage() is false; otherwise
                // setImage receives null.
                val bitmap = if (!field.hasImage()) withContext(Dispatchers.IO) {
                    ProfileBitmapLoader.load(field)
                } else null
                setImage(bitmap)
            }
            // Made visible first so that a previous NONE profile does not leave the mark hidden
            // for this one.
            requireViewById<ImageView>(R.id.statusMark).visibility = View.VISIBLE
            when (field.status()) {
                ConnectionStatus.NONE -> requireViewById<ImageView>(R.id.statusMark).visibility = View.GONE
                ConnectionStatus.ONLINE -> statusBackground.setColor(onlineColor)
                ConnectionStatus.OFFLINE -> statusBackground.setColor(offlineColor)
                ConnectionStatus.BUSY -> statusBackground.setColor(busyColor)
            }
            // The same shared drawable is set again so that the view shows the recoloured layer.
            requireViewById<ImageView>(R.id.statusMark).setImageDrawable(statusMark)
        }

    init {
        // The casts throw if status_mark is not a layer list whose `status` layer is a gradient
        // shape.
        statusMark = ContextCompat.getDrawable(context, R.drawable.status_mark) as LayerDrawable
        statusBackground = statusMark.findDrawableByLayerId(R.id.status) as GradientDrawable
        onlineColor = ContextCompat.getColor(context, R.color.friends_friend_status_online)
        offlineColor = ContextCompat.getColor(context, R.color.friends_friend_status_offline)
        busyColor = ContextCompat.getColor(context, R.color.friends_friend_status_busy)
        // Adds the view_friend children to this view, so it must run before any requireViewById
        // call.
        inflate(context, R.layout.view_friend, this)
        // The mark stays hidden until a profile is assigned.
        requireViewById<ImageView>(R.id.statusMark).visibility = View.GONE
        // Sizes are applied again once a real height is known, and the posted requestLayout makes
        // the new child sizes take effect.
        runWhenLaidOut(this) {
            applySizes()
            post { requestLayout() }
        }
    }

    private fun refreshName() {
        requireViewById<CustomTextView>(R.id.friendName).text = profile.name
    }

    private fun setImage(bitmap: Bitmap?) {
        val view = requireViewById<CircleImageView>(R.id.friendImage)
        view.setImage(CircleDrawableFactory.createDrawable(resources, bitmap))
    }

    private fun subscribeToBus() {
        // The subscription sets no scheduler, so post moves the UI update onto the view's thread;
        // events for other ids are ignored.
        subscriptions += RxBus
            .observe(FriendNameEvent::class.java)
            .subscribe { (id, name) ->
                if (profile.id == id) post {
                    // Changes the profile object in place so that refreshName, which reads
                    // `profile`, shows the new name.
                    profile.name = name
                    refreshName()
                }
            }

        subscriptions += RxBus
            .observe(FriendImageEvent::class.java)
            .subscribe { (id, bitmap) ->
                if (profile.id == id) post {
                    setImage(bitmap)
                }
            }
    }

    private fun unsubscribeFromBus() {
        // Disposes each subscription made by subscribeToBus.
        subscriptions.forEach { it.dispose() }
    }

    // All child sizes are derived from the view's height
    private fun applySizes() {
        // For example, a height of 100 px gives 28 px text, a 72×72 image container, a 20×20
        // status mark, 18 px padding and name margin, and a 22 px container margin.
        val nameTextSize = (height * 0.28f)
        val imageContainerSize = (height * 0.72).toInt()
        val statusMarkSize = (height * 0.2).toInt()
        val padding = (height * 0.18).toInt()
        requireViewById<CustomTextView>(R.id.friendName).setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize)
        requireViewById<ImageView>(R.id.statusMark).setSize(statusMarkSize, statusMarkSize)
        requireViewById<FrameLayout>(R.id.imageContainer).setSize(imageContainerSize, imageContainerSize)
        requireViewById<FrameLayout>(R.id.imageContainer).setPadding(padding)
        requireViewById<CustomTextView>(R.id.friendName).setMargin(padding)
        requireViewById<FrameLayout>(R.id.imageContainer).setMargin((height * 0.22).toInt())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscribeToBus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unsubscribeFromBus()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isFirstResize) {
            isFirstResize = false
            applySizes()
        }
    }
}
