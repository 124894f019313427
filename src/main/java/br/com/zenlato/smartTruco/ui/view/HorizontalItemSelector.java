package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.multimedia.SoundManager;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Class that represents a view that allows the user to
 * select one of the options displayed on screen and receive
 * its index
 */
public final class HorizontalItemSelector extends LinearLayout {
    /**
     * -1 means no selection until setItems is called.
     */
    private int selectedIndex = -1;
    private List<String> selectList;
    private SelectionListener listener;
    /**
     * Class constructor
     * @param context the Context the view is running in, through which it can
     *      access the current theme, resources, etc.
     * @param attrs  the AttributeSet from which to read the view's attributes
     */
    public HorizontalItemSelector(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Class constructor
     * @param context the Context the view is running in, through which it can
     *      access the current theme, resources, etc.
     * @param attrs  the AttributeSet from which to read the view's attributes
     * @param defStyleAttr the default style to apply to this view. If 0, no style
     *      will be applied (beyond what is included in the theme). This may either
     *      be an attribute resource, whose value will be retrieved from the
     *      current theme, or an explicit style resource.
     */
    public HorizontalItemSelector(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_horizontal_item_selector, this);
    }

    /**
     * Throws NoSuchElementException for an empty list, so setItems needs at least one option. Each
     * width is rounded up, for example 57.2 px becomes 58, so no option is clipped.
     */
    private int getBiggestOptionSize() {
        Iterator<String> iterator = selectList.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        CustomTextView selectedItem = findViewById(R.id.selectedItem);
        int maxSize = Math.round((float) Math.ceil(selectedItem.getPaint().measureText(iterator.next())));
        while (iterator.hasNext()) {
            String option = iterator.next();
            selectedItem = findViewById(R.id.selectedItem);
            int optionTextSize = Math.round((float) Math.ceil(selectedItem.getPaint().measureText(option)));
            maxSize = maxSize < optionTextSize ? optionTextSize : maxSize;
        }
        return maxSize;
    }

    private void notifySelectionChanged() {
        SoundManager.getInstance().playButtonClick();
    }

    private void runSlideAnimation(final int resource) {
        Animation slide = AnimationUtils.loadAnimation(getContext(), resource);
        CustomTextView customTextView = findViewById(R.id.selectedItem);
        customTextView.startAnimation(slide);
    }

    /**
     * Hides the arrows that allow the user to change the selected option.
     */
    public void hideArrows() {
        // INVISIBLE keeps the arrows' space, so the layout does not shift.
        findViewById(R.id.imageButtonSelectItemNext).setVisibility(INVISIBLE);
        findViewById(R.id.imageButtonSelectItemPrevious).setVisibility(INVISIBLE);
    }

    /**
     * Get object responsible for listening to item selections.
     * @return object responsible for listening to item selections
     */
    public SelectionListener getListener() {
        return listener;
    }

    /**
     * Returns the index of the selected option, or null if none is selected
     */
    public Integer getSelectedItem() {
        return selectedIndex == -1 ? null : selectedIndex;
    }

    /**
     * Sets the list of possible options
     * @param selectList the list of options
     * @param initial the index of the first option to be selected
     */
    public void setItems(final List<String> selectList, final int initial) {
        // The initial value must be a valid index, or get throws. The list is stored before
        // measuring because getBiggestOptionSize reads the field.
        selectedIndex = initial;
        this.selectList = selectList;
        CustomTextView selectedItem = findViewById(R.id.selectedItem);
        // The fixed width fits the widest option, so the view does not resize as the user cycles
        // through the options.
        selectedItem.setWidth(getBiggestOptionSize());
        selectedItem.setText(selectList.get(selectedIndex));
        // Each call replaces the previous click listeners. They read this.selectList, so they
        // always use the latest list.
        findViewById(R.id.imageButtonSelectItemNext).setOnClickListener(view -> {
            selectedIndex++;
            // Wraps to the first option. With 3 options, index 2 goes to 0.
            if (selectedIndex == this.selectList.size()) {
                selectedIndex = 0;
            }
            selectedItem.setText(this.selectList.get(selectedIndex));
            runSlideAnimation(R.anim.transition_selector_right);
            // The listener receives no index. It runs after selectedIndex is updated, so
            // getSelectedItem already returns the new value.
            if (listener != null) {
                listener.onItemSelected();
            }
            notifySelectionChanged();
        });

        findViewById(R.id.imageButtonSelectItemPrevious).setOnClickListener(view -> {
            selectedIndex--;
            // Wraps to the last option. With 3 options, index 0 goes to 2.
            if (selectedIndex == -1) {
                selectedIndex = this.selectList.size() - 1;
            }
            selectedItem.setText(this.selectList.get(selectedIndex));
            runSlideAnimation(R.anim.transition_selector_left);
            if (listener != null) {
                listener.onItemSelected();
            }
            notifySelectionChanged();
        });
    }

    /**
     * Set object responsible for listening to item selections.
     * @param listener object responsible for listening to item selections
     */
    public void setListener(final SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Interface to notify item selection changes
     */
    public interface SelectionListener {

        /**
         * Called when an item is selected
         */
        void onItemSelected();
    }
}
