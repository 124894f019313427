package br.com.zenlato.smartTruco.ui.view.carousel;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items of a CarouselView side by side, one item wide each, with the current item in the
 * middle and extraVisibleChildren more on each side. The scroll is kept in pixels; the position
 * point is the scroll in items (2.5 is halfway between items 2 and 3). An infinite carousel
 * repeats the adapter's items without end; its layout positions are taken modulo the item count.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    private int gravity = Gravity.CENTER_VERTICAL;
    private int extraVisibleChildren;
    private boolean infinite;
    private CarouselView.Transformer transformer;
    private CarouselView.OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;

    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemWidth == 0) {
            // Every item is taken to be as large as the first one.
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        clampScroll();
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || itemWidth == 0) {
            return 0;
        }
        int before = scrollOffset;
        scrollOffset += dx;
        clampScroll();
        fill(recycler);
        return scrollOffset - before;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollOffset = position * itemWidth;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
    }

    private void clampScroll() {
        if (!infinite) {
            scrollOffset = Math.max(0, Math.min(scrollOffset, (getItemCount() - 1) * itemWidth));
        }
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);

        int centerX = getWidth() / 2;
        int first = (int) Math.floor(getCurrentPositionPoint()) - extraVisibleChildren - 1;
        int last = (int) Math.ceil(getCurrentPositionPoint()) + extraVisibleChildren + 1;

        for (int position = first; position <= last; position++) {
            if (!isValidPosition(position)) {
                continue;
            }
            final int layoutPosition = position;
            final int adapterPosition = toAdapterPosition(position);
            View child = recycler.getViewForPosition(adapterPosition);
            addView(child);
            measureChildWithMargins(child, 0, 0);

            int left = centerX - itemWidth / 2 + position * itemWidth - scrollOffset;
            int top;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    top = getPaddingTop();
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - getPaddingBottom() - itemHeight;
                    break;
                default:
                    top = (getHeight() - itemHeight) / 2;
            }
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);
            transform(child, (left + itemWidth / 2f - centerX) / itemWidth);

            child.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The carousel's listeners take the layout position first and the adapter
                    // position second.
                    onItemClickListener.onItemClick(recyclerView.getAdapter(), v, layoutPosition, adapterPosition);
                }
            });
        }

        // Scrapped views that were not reused are off screen now.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /**
     * The transformer's values are those of the item index places away from the middle; the items
     * nearer the middle get part of them, the middle one none.
     */
    private void transform(View child, float distance) {
        if (transformer == null) {
            return;
        }
        float fraction = Math.min(Math.abs(distance) / Math.max(transformer.getIndex(), 1), 1f);
        float scale = (float) (1 + (transformer.getScaleX() - 1) * fraction);
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha((float) (1 + (transformer.getAlpha() - 1) * fraction));
        child.setTranslationX((float) (transformer.getTranslationX() * fraction * Math.signum(distance)));
        child.setTranslationY((float) (transformer.getTranslationY() * fraction));
    }

    public boolean isValidPosition(int position) {
        return infinite ? getItemCount() > 0 : position >= 0 && position < getItemCount();
    }

    public int toAdapterPosition(int position) {
        int count = getItemCount();
        return count == 0 ? RecyclerView.NO_POSITION : ((position % count) + count) % count;
    }

    public int getCurrentPosition() {
        return Math.round(getCurrentPositionPoint());
    }

    public float getCurrentPositionPoint() {
        return itemWidth == 0 ? 0 : (float) scrollOffset / itemWidth;
    }

    /**
     * Pixels from the page being crossed (the floor of the position point) to the scroll; 0 when
     * an item rests in the middle.
     */
    public float getCurrentOffset() {
        return scrollOffset - (int) Math.floor(getCurrentPositionPoint()) * itemWidth;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public int getExtraVisibleChildren() {
        return extraVisibleChildren;
    }

    public void setExtraVisibleChildren(RecyclerView recyclerView, int extraVisibleChildren) {
        this.extraVisibleChildren = extraVisibleChildren;
        recyclerView.requestLayout();
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
        requestLayout();
    }

    public void setTransformer(CarouselView.Transformer transformer) {
        this.transformer = transformer;
        requestLayout();
    }

    public void setOnItemClickListener(CarouselView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
