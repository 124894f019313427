/*
 * Wraps a RecyclerView around a CarouselLayoutManager so items snap to whole positions, and
 * selection, click and scroll events reach carousel-specific listeners. The constructor installs
 * the layout manager and an internal RecyclerView scroll listener. Scroll-state changes flow into
 * handleScrollState, which snaps to the nearest position when scrolling stops. Selection changes
 * go through dispatchSelected, which keeps selectedPosition as the record of the current item.
 * Touch handling sets pendingSnap and scrolledOnTouch, which handleScrollState,
 * smoothScrollToPosition and the touch handlers read and clear, while position, gravity,
 * infinite-mode and transformer calls are handed to the layout manager.
 */
package br.com.zenlato.smartTruco.ui.view.carousel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {

    private OnItemSelectedListener onItemSelectedListener;
    private CarouselLayoutManager layoutManager;
    /**
     * Integer.MIN_VALUE means nothing has been selected yet, so the first dispatch sends no
     * deselect event.
     */
    private int selectedPosition = Integer.MIN_VALUE;
    /**
     * Position point captured when a drag begins; read back by getLastScrollStartPositionPoint and
     * by the snap direction check in handleScrollState.
     */
    private float lastScrollStartPositionPoint = 0;
    private boolean infinite;
    private boolean scrollingAlignToViews = true;
    private boolean enableFling = true;
    private boolean clickToScroll = true;
    private OnItemClickListener onItemClickListener = null;
    /**
     * View bounds taken at the start of each drag; it stays null until the first drag, and while
     * null the out-of-bounds check in onTouchEvent is skipped.
     */
    private Rect touchBounds;
    /**
     * pendingSnap marks that a drag move happened inside the bounds, so an idle state with no
     * offset still reports the selection; scrolledOnTouch limits the out-of-bounds snap to once
     * per gesture.
     */
    private boolean pendingSnap, scrolledOnTouch;
    /**
     * Carousel listener, a different type from RecyclerView.OnScrollListener; it only receives
     * events translated by handleScrollState and handleScrolled.
     */
    private OnScrollListener onScrollListener = null;

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Installed first because most methods dereference the layoutManager field.
        setLayoutManagerInternal(new CarouselLayoutManager());
        // super is required here because this class's own setOnScrollListener takes the nested
        // carousel listener type and only stores it; the RecyclerView listener registered here is
        // what feeds both handlers.
        super.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                handleScrollState(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                handleScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Sends a deselect for the previous position only when one exists and differs, then always
     * sends a select, even for the same position; each call passes the raw position and its
     * toAdapterPosition mapping. selectedPosition is updated even with no listener, so a listener
     * attached later still gets correct deselects.
     */
    private void dispatchSelected(int newPosition) {
        if (onItemSelectedListener != null) {
            if (selectedPosition != Integer.MIN_VALUE && selectedPosition != newPosition)
                onItemSelectedListener.onItemDeselected(this, selectedPosition, layoutManager.toAdapterPosition(selectedPosition), getAdapter());
            onItemSelectedListener.onItemSelected(this, newPosition, layoutManager.toAdapterPosition(newPosition), getAdapter());
        }
        selectedPosition = newPosition;
    }

    /**
     * Posting defers the first dispatch until after the pending layout pass, when
     * getCurrentPosition can be valid. If it is still invalid, an observer waits for data changes
     * and retries; getAdapter() must be non-null by the time the posted code runs.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener itemSelectedListener) {
        this.onItemSelectedListener = itemSelectedListener;
        // Dispatch selected as soon as we are able to.
        post(new Runnable() {
            @Override
            public void run() {
                int pos = layoutManager.getCurrentPosition();
                if (layoutManager.isValidPosition(pos))
                    dispatchSelected(pos);
                else
                    getAdapter().registerAdapterDataObserver(new AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            // Insertions are handled the same way as a full data change.
                            onChanged();
                        }

                        @Override
                        public void onChanged() {
                            final AdapterDataObserver observer = this;
                            // Posted again so the check runs after the layout that follows the
                            // data change; the observer unregisters itself at the first valid
                            // position, so this path dispatches the selection once.
                            CarouselView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    int pos = layoutManager.getCurrentPosition();
                                    if (layoutManager.isValidPosition(pos)) {
                                        getAdapter().unregisterAdapterDataObserver(observer);
                                        dispatchSelected(pos);
                                    }
                                }
                            });
                        }
                    });
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselView parent, int adapterPosition, int layoutPosition, Adapter adapter);

        void onItemDeselected(CarouselView parent, int adapterPosition, int layoutPosition, Adapter adapter);
    }

    public interface OnItemClickListener {
        void onItemClick(final Adapter parent, View container, int adapterPosition, int layoutPosition);
    }

    /**
     * Every callback has an empty default so subclasses override only what they need.
     */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(CarouselView recyclerView, int newState) {
        }

        public void onFlingStarted(CarouselView recyclerView) {
        }

        public void onScrollStart(CarouselView recyclerView) {
        }

        public void onScrollEnd(CarouselView recyclerView) {
        }

        public void onScrolled(CarouselView recyclerView, int dx, int dy) {
        }

        public void onPageScrolled(CarouselView recyclerView, int position, int positionOffsetPixels, float positionOffset) {
        }
    }

    /**
     * Translates RecyclerView scroll states into snapping and carousel callbacks. Snapping runs
     * before the listener is told, so onScrollEnd is called after any snap scroll has already been
     * started.
     */
    private void handleScrollState(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case SCROLL_STATE_DRAGGING:
                // Remembered so the idle branch can tell which way the user dragged.
                lastScrollStartPositionPoint = layoutManager.getCurrentPositionPoint();
                // Refreshed on every drag start from the view's position within its parent.
                touchBounds = new Rect(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
                break;
            case SCROLL_STATE_IDLE: {
                float currentPositionPoint = layoutManager.getCurrentPositionPoint();
                // Nearest whole position, e.g. a point of 2.3 gives 2 and 2.6 gives 3.
                int dest = Math.round(currentPositionPoint);
                // A non-zero offset means the carousel stopped between items;
                // smoothScrollToPosition moves to dest and dispatches the selection itself. When
                // already aligned, or when alignment is off, the selection is dispatched here only
                // if a drag move set pendingSnap.
                if (scrollingAlignToViews && layoutManager.getCurrentOffset() != 0) {
                    float threshold = 0.8f;
                    if (Math.abs(currentPositionPoint - dest) > threshold)
                        dest = (int) (currentPositionPoint - lastScrollStartPositionPoint > 0 ? Math.ceil(currentPositionPoint) : Math.floor(currentPositionPoint));
                    smoothScrollToPosition(dest);
                } else if (pendingSnap)
                    dispatchSelected(dest);
                // Cleared on every idle so a later programmatic scroll does not inherit a stale
                // drag.
                pendingSnap = false;
                break;
            }
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, newState);
            // SETTLING is reported as a fling start, which covers settling after
            // smoothScrollToPosition as well as a real fling.
            switch (newState) {
                case SCROLL_STATE_DRAGGING:
                    onScrollListener.onScrollStart(this);
                    break;
                case SCROLL_STATE_IDLE:
                    onScrollListener.onScrollEnd(this);
                    break;
                case SCROLL_STATE_SETTLING:
                    onScrollListener.onFlingStarted(this);
                    break;
            }
        }
    }

    private void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (onScrollListener != null) {
            onScrollListener.onScrolled(this, dx, dy);
            // The floor of the position point is the page being crossed, e.g. 2.7 gives page 2,
            // 0.7 of the way to page 3; the listener is given its adapter position and the offset
            // in pixels and as that fraction.
            float positionPoint = layoutManager.getCurrentPositionPoint();
            int page = (int) Math.floor(positionPoint);
            onScrollListener.onPageScrolled(this, layoutManager.toAdapterPosition(page), (int) layoutManager.getCurrentOffset(), positionPoint - page);
        }
    }

    /**
     * Invalid positions are ignored without any callback; valid ones are reported as selected
     * right away, before the jump is laid out.
     */
    @Override
    public void scrollToPosition(int position) {
        if (!layoutManager.isValidPosition(position))
            return;
        super.scrollToPosition(position);
        dispatchSelected(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (!layoutManager.isValidPosition(position))
            return;
        // Cleared before scrolling so the idle state that ends this scroll does not dispatch the
        // selection a second time; the selection is reported now, at the start of the animation.
        pendingSnap = false;
        super.smoothScrollToPosition(position);
        dispatchSelected(position);
    }

    /**
     * Covariant override, so callers get the CarouselLayoutManager without a cast.
     */
    @Override
    public CarouselLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The field is assigned before setExtraVisibleChildren and the click listener because both go
     * through this.layoutManager.
     */
    private void setLayoutManagerInternal(CarouselLayoutManager layoutManager) {
        if (layoutManager == null)
            throw new NullPointerException("CarouselLayoutManager cannot be null");
        super.setLayoutManager(layoutManager);
        this.layoutManager = layoutManager;
        // One extra child by default; setExtraVisibleChildren can change it later.
        setExtraVisibleChildren(1);
        // A click first scrolls to the clicked item when clickToScroll is on, then reaches the
        // user's listener with this view's adapter.
        this.layoutManager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Adapter adapter, View container, int adapterPosition, int layoutPosition) {
                if (clickToScroll)
                    smoothScrollToPosition(adapterPosition);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(getAdapter(), container, adapterPosition, layoutPosition);
            }
        });
    }

    public int getCurrentPosition() {
        return layoutManager.getCurrentPosition();
    }

    /**
     * Converts the layout manager's position with toAdapterPosition, the same mapping
     * dispatchSelected uses.
     */
    public int getCurrentAdapterPosition() {
        return layoutManager.toAdapterPosition(layoutManager.getCurrentPosition());
    }

    public float getCurrentOffset() {
        return layoutManager.getCurrentOffset();
    }

    public float getCurrentPositionPoint() {
        return layoutManager.getCurrentPositionPoint();
    }

    public int getGravity() {
        return layoutManager.getGravity();
    }

    public void setGravity(int gravity) {
        layoutManager.setGravity(gravity);
    }

    public int getExtraVisibleChildren() {
        return layoutManager.getExtraVisibleChildren();
    }

    public void setExtraVisibleChildren(int extraVisibleChildren) {
        layoutManager.setExtraVisibleChildren(this, extraVisibleChildren);
    }

    public float getLastScrollStartPositionPoint() {
        return lastScrollStartPositionPoint;
    }

    /**
     * When false, stopping between items leaves the carousel where it is.
     */
    public void setScrollingAlignToViews(boolean scrollingAlignToViews) {
        this.scrollingAlignToViews = scrollingAlignToViews;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        layoutManager.setInfinite(this.infinite);
    }

    public void setTransformer(Transformer transformer) {
        layoutManager.setTransformer(transformer);
    }

    /**
     * Overloads rather than overrides RecyclerView's setter: it only stores the carousel listener,
     * which the internal listener from the constructor forwards to.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Resetting on each down lets every new gesture trigger at most one out-of-bounds snap.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            scrolledOnTouch = false;
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Once a move leaves the bounds captured at drag start, the carousel snaps back to
                // its current position a single time and consumes the remaining moves, so super
                // never sees them and the drag stops following the finger.
                if (touchBounds != null && !br.com.zenlato.smartTruco.widget.toast.CircleDrawableFactory.ColorSelector.contains(touchBounds, e)) {
                    if (!scrolledOnTouch) {
                        smoothScrollToPosition(getCurrentPosition());
                        scrolledOnTouch = true;
                    }
                    return true;
                } else
                    pendingSnap = true;
                break;
            case MotionEvent.ACTION_UP:
                // RecyclerView starts a fling on ACTION_UP but not on ACTION_CANCEL, so rewriting
                // the action ends the drag without a fling.
                if (!enableFling)
                    e.setAction(MotionEvent.ACTION_CANCEL);
                break;

        }
        return super.onTouchEvent(e);
    }

    public void setEnableFling(boolean enableFling) {
        this.enableFling = enableFling;
    }

    public void setClickToScroll(boolean clickToScroll) {
        this.clickToScroll = clickToScroll;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Mutable holder for index, scale, translation and alpha values; each setter returns this so
     * calls chain, e.g. new Transformer().setScaleX(0.8).setAlpha(0.5).
     */
    public static class Transformer {
        private int index;
        private double scaleX, translationX, translationY, alpha;

        public int getIndex() {
            return index;
        }

        public Transformer setIndex(int index) {
            this.index = index;
            return this;
        }

        public double getScaleX() {
            return scaleX;
        }

        public Transformer setScaleX(double scaleX) {
            this.scaleX = scaleX;
            return this;
        }

        public double getTranslationX() {
            return translationX;
        }

        public Transformer setTranslationX(double translationX) {
            this.translationX = translationX;
            return this;
        }

        public double getTranslationY() {
            return translationY;
        }

        public Transformer setTranslationY(double translationY) {
            this.translationY = translationY;
            return this;
        }

        public double getAlpha() {
            return alpha;
        }

        public Transformer setAlpha(double alpha) {
            this.alpha = alpha;
            return this;
        }
    }

    public enum ZOrder {
        FirstBack, FirstFront, CenterFront, CenterBack
    }

    /**
     * Static, so the flag is shared by every CarouselView in the process.
     */
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        CarouselView.debug = debug;
    }
}
