/*
 * Labels one of five slots around the current streak day from DayTracker. The slot index becomes a
 * day number, and days from 1 up to the streak get a check mark line above the label and a checked
 * content description.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.DayTracker;

/**
 * One day of the daily reward calendar: its number in the streak, and a check mark when that
 * day's reward was taken.
 */
public class CalendarDayView extends AppCompatTextView {

    /**
     * The slot of the current streak day; the slots before it are past days, those after it the
     * days to come.
     */
    private static final int CURRENT_DAY_SLOT = 2;

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the day in slot slotIndex (0 to 4) around the current streak day.
     */
    public void setDayChecked(int slotIndex) {
        int streak = DayTracker.currentDay();
        // Example: streak 5 gives days 3 to 7 for slots 0 to 4, with 3, 4 and 5 checked. Streak 1
        // gives days -1 to 3, with only day 1 checked.
        int day = streak - CURRENT_DAY_SLOT + slotIndex;
        // The streak counts the days whose reward was taken, so every day up to it is checked.
        boolean checked = day >= 1 && day <= streak;

        String label = getContext().getString(R.string.calendar_day, day);
        setText(checked ? "\u2713\n" + label : label);
        setContentDescription(checked ? getContext().getString(R.string.calendar_day_checked_description, day) : label);
    }

    public void setDayTextColor(int color) {
        setTextColor(color);
    }
}
