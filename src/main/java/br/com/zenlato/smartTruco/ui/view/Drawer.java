package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import br.com.zenlato.smartTruco.R;

import java.lang.ref.WeakReference;

/**
 * A ViewGroup holding a handle and a content child, where the handle slides horizontally to
 * open and close the drawer.
 * <p/>
 * Opening and closing are animated with a simple physics model.
 */
public class Drawer extends ViewGroup {

    public interface DrawerListener {
        void onScrollStarted();

        void onScrollEnded();

        void onDrawerClosed();

        void onDrawerOpened();
    }

    /**
     * Frame interval in milliseconds, about 60 frames per second.
     */
    private static final int ANIM_STEP = 16;
    private static final int ANIM_MESSAGE = 1000;
    /**
     * Flag values well below any real offset, so setContentPosition can tell them apart from a
     * coordinate.
     */
    private static final int ANIM_AT_END = -10001;
    private static final int ANIM_AT_START = -10002;

    private final int handleId;
    private View handle;

    private final int contentId;
    private View content;

    // When the view is collapsed, all but this pixel width should be off the screen
    private int handleWidth;
    // Touch offset, so the drawer does not jump to the finger position
    private int touchOffset;

    private boolean tracking;
    private boolean opened;
    private boolean animating;

    // Touch and scroll information
    private VelocityTracker velocityTracker;
    private float position;
    private float velocity;
    private float acceleration;
    private long lastFrameTime;
    private long nextFrameTime;

    private Rect handleHitRect = new Rect();
    private Rect invalidRect = new Rect();

    // Cap for the vertical component of the fling velocity
    private final int maxVelocity;
    // Minimum velocity before fling is applied
    private final int flingThreshold;
    // Animation acceleration (px/s^2)
    private final int maxAcceleration;
    // Units passed to VelocityTracker.computeCurrentVelocity
    private final int velocityUnits;

    private DrawerListener listener;

    // A simple handler subclass to keep references to animated drawers as weak as possible
    private final Handler animationHandler = new DrawerHandler(this);

    private static class DrawerHandler extends Handler {

        private final WeakReference<Drawer> drawerRef;

        DrawerHandler(Drawer drawer) {
            drawerRef = new WeakReference<>(drawer);
        }

        @Override
        public void handleMessage(Message m) {
            if (m.what == ANIM_MESSAGE) {
                Drawer drawer = drawerRef.get();
                if (drawer != null) {
                    drawer.advanceAnimation();
                }
            }
        }
    }

    /**
     * Constructor called when inflated from XML.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public Drawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Basic constructor.
     *
     * @param context   The context.
     * @param attrs     The attributes.
     * @param defStyle  The default style attribute.
     */
    public Drawer(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Full constructor.
     *
     * @param context     The context.
     * @param attrs       The attributes.
     * @param defStyle    The default style attribute.
     * @param defStyleRes The default style resource.
     */
    public Drawer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Drawer, defStyle, defStyleRes);

        handleId = a.getResourceId(R.styleable.Drawer_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        contentId = a.getResourceId(R.styleable.Drawer_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }

        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer "
                    + "to different children.");
        }

        float density = getResources().getDisplayMetrics().density;
        // The 0.5 rounds the dp value to the nearest pixel; at density 2 this gives 300 px/s.
        maxVelocity = (int) (density * 150.0f + 0.5f);
        flingThreshold = (int) (density * 200.0f + 0.5f);
        maxAcceleration = (int) (density * 2000.0f + 0.5f);
        velocityUnits = (int) (density * 1000.0f + 0.5f);

        a.recycle();

        setAlwaysDrawnWithCacheEnabled(false);
    }

    /**
     * Fully expand the panel.
     *
     * @param startPosition The starting position, so the animation can start from the view
     *                      current left position.
     */
    private void animateOpen(int startPosition) {
        beginDrag(startPosition);
        // A positive acceleration pulls toward the right edge, which is the closed side here.
        startAnimation(startPosition, maxAcceleration, true);
    }

    /**
     * Collapse the panel back to its hidden position.
     *
     * @param position    The starting position, so the animation can start from the view
     *                    current left position.
     */
    private void animateClose(int position) {
        beginDrag(position);
        // A negative acceleration pulls toward the left edge.
        startAnimation(position, -maxAcceleration, true);
    }

    /**
     * Moves the handle to the closed position, hides the content and notifies the listener.
     * Called when the closing animation finishes.
     */
    private void finishClosing() {
        setContentPosition(ANIM_AT_START);

        content.setVisibility(GONE);
        content.destroyDrawingCache();

        opened = false;

        if (listener != null) {
            listener.onDrawerClosed();
        }
    }

    /**
     * Advances the animation to the next frame.
     */
    private void advanceAnimation() {
        if (animating) {
            updatePhysics();
            // The drawer ends closed at the right edge and open once position goes below 0.
            if (position >= getWidth() - 1) {
                // Close drawer
                animating = false;
                finishClosing();
            } else if (position < 0) {
                // open drawer
                animating = false;
                finishOpening();
            } else {
                // Keep animating
                setContentPosition((int) position);
                // Frames are scheduled from the planned time, not from now, so late frames do not
                // slowly shift the timing.
                nextFrameTime += ANIM_STEP;
                animationHandler.sendMessageAtTime(
                        animationHandler.obtainMessage(ANIM_MESSAGE), nextFrameTime);
            }
        }
    }

    /**
     * Updates the physics for the animation step. Also sets lastFrameTime to the current
     * SystemClock time.
     */
    private void updatePhysics() {
        long now = SystemClock.uptimeMillis();
        // dt is in seconds, matching velocity in px/s and acceleration in px/s². A 16ms frame
        // gives dt = 0.016.
        float dt = (now - lastFrameTime) / 1000.0f;

        position += velocity * dt + 0.5f * acceleration * dt * dt;
        velocity += acceleration * dt;
        lastFrameTime = now;
    }

    /**
     * Moves the handle to a specific offset from its resting position.
     *
     * @param top target left position of the handle, or ANIM_AT_END / ANIM_AT_START
     */
    private void setContentPosition(int top) {
        View handle = this.handle;
        int delta;
        if (top == ANIM_AT_END) {
            delta = -handle.getLeft();
            handle.offsetLeftAndRight(delta);
            invalidate();
        } else if (top == ANIM_AT_START) {
            int right = getRight();
            int left = getLeft();
            // Moves the handle so only handleWidth pixels stay inside the right edge.
            delta = right - left - handleWidth - handle.getLeft();
            handle.offsetLeftAndRight(delta);
            invalidate();
        } else {
            delta = top - handle.getLeft();
            if (top >= 0) {
                // Keeps the handle from going past the collapsed position; a negative target pins
                // it at the left edge.
                delta = Math.min(delta, getRight() - getLeft() - handleWidth - handle.getLeft());
            } else {
                delta = -handle.getLeft();
            }
            handle.offsetLeftAndRight(delta);

            Rect invalidate = invalidRect;
            handle.getHitRect(handleHitRect);
            invalidate.set(handleHitRect);
            // The dirty area covers the old and new handle positions plus the content strip beside
            // it, so dragging leaves no trails.
            invalidate.union(handleHitRect.left - delta, handleHitRect.top,
                    handleHitRect.right - delta, handleHitRect.bottom);
            invalidate.union(handleHitRect.right - delta, 0,
                    handleHitRect.right - delta + content.getWidth(), getHeight());
            invalidate(invalidate);
        }
    }

    /**
     * Finish opening.
     */
    private void finishOpening() {
        // Open the panel
        setContentPosition(ANIM_AT_END);
        content.setVisibility(VISIBLE);

        opened = true;
        if (listener != null) {
            listener.onDrawerOpened();
        }
    }

    /**
     * Begins an animation with the given velocity.
     *
     * @param startPosition Start position.
     * @param velocity      Velocity.
     * @param always        If true, the direction does not depend on the velocity and position
     */
    private void startAnimation(int startPosition, float velocity, boolean always) {
        position = startPosition;
        this.velocity = velocity;

        if (opened) {
            // With always set, this branch always closes; the condition only matters for a fling
            // released by hand.
            if (always || velocity > flingThreshold || (startPosition > handleWidth && velocity > -flingThreshold)) {
                // Accelerate towards the closed position
                this.acceleration = maxAcceleration;
                // Cap the velocity
                if (velocity < 0) {
                    this.velocity = 0;
                }
            } else {
                // Accelerate towards the open position
                this.acceleration = -maxAcceleration;
                // Cap the velocity
                if (velocity > 0) {
                    this.velocity = 0;
                }
            }
        } else {
            // When not open, always forces the open branch, since open() passes true.
            if (!always && (velocity > flingThreshold || (startPosition > getWidth() / 2 && velocity > -flingThreshold))) {
                // Accelerate towards the closed position
                this.acceleration = maxAcceleration;
                // Cap the velocity
                if (velocity < 0) {
                    this.velocity = 0;
                }
            } else {
                // Accelerate towards the open position
                this.acceleration = -maxAcceleration;
                // Cap the velocity
                if (velocity > 0) {
                    this.velocity = 0;
                }
            }
        }
        long now = SystemClock.uptimeMillis();
        lastFrameTime = now;
        nextFrameTime = now + ANIM_STEP;
        animating = true;
        // Removes earlier frames so two animation loops never run together.
        animationHandler.removeMessages(ANIM_MESSAGE);
        animationHandler.sendMessageAtTime(animationHandler.obtainMessage(ANIM_MESSAGE), nextFrameTime);
        stopTracking();
    }

    /**
     * Prepare content before opening.
     */
    private void prepareContent() {
        // Skipped while animating so the content is not re-measured or re-cached in the middle of
        // a slide.
        if (animating) {
            return;
        }

        // Something changed in the content, we need to honor the layout request
        // before creating the cached bitmap
        View content = this.content;
        View handle = this.handle;
        if (content.isLayoutRequested()) {
            int handleWidth = handle.getWidth();

            int childWidth = getRight() - getLeft() - handleWidth;
            int heightSpec = getBottom() - getTop();
            content.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));

            content.layout(handleWidth, 0, handleWidth + content.getMeasuredWidth(),
                    content.getMeasuredHeight());
        }

        ViewTreeObserver observer = content.getViewTreeObserver();
        // Runs pre-draw listeners by hand so the cache built next shows current content.
        observer.dispatchOnPreDraw();

        // Software drawing cache only; with hardware acceleration dispatchDraw draws the child
        // itself.
        if (!content.isHardwareAccelerated()) {
            content.buildDrawingCache();
        }

        content.setVisibility(GONE);
    }

    /**
     * Begin drag functions for the panel.
     *
     * @param startPosition start position
     */
    private void beginDrag(int startPosition) {
        tracking = true;

        velocityTracker = VelocityTracker.obtain();

        // When closed, start from the collapsed position
        if (!opened) {
            // The closed state first jumps the handle to its collapsed spot; the values set here
            // are replaced by startAnimation.
            acceleration = maxAcceleration;
            velocity = flingThreshold;
            position = getWidth() - handleWidth;
            setContentPosition((int)position);
            animating = true;
            animationHandler.removeMessages(ANIM_MESSAGE);
            lastFrameTime = SystemClock.uptimeMillis();
            nextFrameTime = lastFrameTime + ANIM_STEP;
            animating = true;
        } else {
            // If we're already opening or closing, just catch us up
            if (animating) {
                animating = false;
                animationHandler.removeMessages(ANIM_MESSAGE);
            }
            setContentPosition(startPosition);
        }
    }

    /**
     * End the drag function of the panel.
     */
    private void stopTracking() {
        handle.setPressed(false);

        tracking = false;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        if (listener != null) {
            listener.onScrollEnded();
        }
    }

    /**
     * Open the panel.
     */
    public void open() {
        if (listener != null) {
            listener.onScrollStarted();
        }

        prepareContent();
        View handle = this.handle;
        animateOpen(handle.getLeft());

        if (listener != null) {
            listener.onScrollEnded();
        }
    }

    /**
     * Close the panel.
     */
    public void close() {
        if (listener != null) {
            listener.onScrollStarted();
        }

        prepareContent();

        View handle = this.handle;
        animateClose(handle.getLeft());

        if (listener != null) {
            listener.onScrollEnded();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        View handle = this.handle;
        drawChild(canvas, handle, drawingTime);

        View content = this.content;

        if (tracking || animating) {
            Bitmap cache = content.getDrawingCache();
            if (cache != null) {
                canvas.drawBitmap(cache, handle.getRight(), 0, null);
            } else {
                canvas.save();
                canvas.translate(handle.getLeft(), 0);
                drawChild(canvas, content, drawingTime);
                canvas.restore();
            }
        } else if (opened) {
            drawChild(canvas, content, drawingTime);
        }
    }

    /**
     * @return the openness of the drawer.
     */
    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        handle = findViewById(handleId);
        content = findViewById(contentId);

        if (handle == null || content == null) {
            throw new IllegalArgumentException("The handle and content attributes must refer "
                    + "to an existing child.");
        }
        content.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        float x = event.getX();
        float y = event.getY();
        handle.getHitRect(handleHitRect);

        // Touches away from the handle pass through unless a drag is already in progress.
        if (!tracking && !handleHitRect.contains((int) x, (int) y)) {
            return false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;

            handle.setPressed(true);
            prepareContent();

            if (listener != null) {
                listener.onScrollStarted();
            }

            int offset = handle.getLeft();
            // Keeps the finger's distance from the handle edge so the handle does not jump under
            // it.
            touchOffset = (int) x - offset;
            beginDrag(offset);
            velocityTracker.addMovement(event);
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped while dragging so that a layout pass does not reset the handle
        // position.
        if (tracking) {
            return;
        }

        final int width = r - l;
        final int height = b - t;

        final View handle = this.handle;
        int childWidth = handle.getMeasuredWidth();
        int childHeight = handle.getMeasuredHeight();

        int childLeft;

        if (opened) {
            childLeft = 0;
        } else {
            // When closed the handle sits against the right edge.
            childLeft = width - childWidth;
        }
        final int childTop = (height - childHeight) / 2;

        final View content = this.content;
        content.layout(childWidth, 0, childWidth + content.getMeasuredWidth(), content.getMeasuredHeight());
        handle.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

        // Saved after layout because setContentPosition and startAnimation depend on the real
        // handle width.
        handleWidth = handle.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured EXACTLY to the spec size, which has no meaning when a size is
        // unspecified.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
        }

        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        content.measure(
                MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracking) {
            VelocityTracker vt = velocityTracker;
            vt.addMovement(event);
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    setContentPosition((int)event.getX() - touchOffset);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    vt.computeCurrentVelocity(velocityUnits);

                    float yVel = vt.getYVelocity();
                    float xVel = vt.getXVelocity();

                    // The sign of x alone sets the direction; y only adds to the speed.
                    boolean negative = xVel < 0;
                    if (yVel < 0) {
                        yVel = -yVel;
                    }
                    // The vertical part is capped so a mostly vertical swipe cannot make a strong
                    // horizontal fling.
                    if (yVel > maxVelocity) {
                        yVel = maxVelocity;
                    }

                    float velocity = (float)Math.hypot(xVel, yVel);
                    if (negative) {
                        velocity = -velocity;
                    }

                    startAnimation(handle.getLeft(), velocity, false);
                    break;
                default:
                    break;
            }
        }

        // Touches are taken while dragging or animating so nothing under the drawer gets them.
        return tracking || animating || super.onTouchEvent(event);
    }

    /**
     * Sets the listener notified of scroll, open and close events.
     *
     * @param l Our listener object.
     */
    public void setListener(DrawerListener l) {
        listener = l;
    }
}
