/*
 * Shows five day views driven by DayTracker. The view inflates its layout, reads a day text colour
 * and a horizontal bias for the middle day from XML attributes, registers with DayTracker and
 * rebuilds the days whenever onDayChanged fires. setupDays hides leading days when the current day
 * is low, marks each day by its index, applies the colour and sets the bias on the third view.
 * updateDayChecks reapplies only the marks.
 */
package br.com.zenlato.smartTruco.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.zenlato.smartTruco.R
import br.com.zenlato.smartTruco.util.DayTracker

class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), DayTracker.Listener {

    private var dayTextColor: Int = 0
    private var centerBias: Float = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.view_calendar, this)
        val theme = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0)
        try {
            // White is used when the attribute is absent.
            dayTextColor = theme.getColor(R.styleable.CalendarView_dayTextColor, resources.getColor(
                R.color.white))
            // The bias is read as a string and parsed, defaulting to 1f; a non-numeric string
            // makes toFloat throw, and finally still recycles the typed array.
            centerBias = theme.getString(R.styleable.CalendarView_centerBias)?.toFloat() ?: 1f
        } finally {
            theme.recycle()
        }

        // Registration happens once per instance, in init, while onDetachedFromWindow unregisters;
        // reattaching does not register again.
        DayTracker.register(this)
        setupDays()
    }

    override fun onDayChanged() {
        setupDays()
    }

    private fun setupDays() {
        val days = listOf(
            findViewById<CalendarDayView>(R.id.dayOne)!!,
            findViewById<CalendarDayView>(R.id.dayTwo)!!,
            findViewById<CalendarDayView>(R.id.dayThree)!!,
            findViewById<CalendarDayView>(R.id.dayFour)!!,
            findViewById<CalendarDayView>(R.id.dayFive)!!
        )

        val currentStreak = DayTracker.currentDay()
        // Hide the first two day views while the current day is too low to fill them
        days[0].visibility = if (currentStreak > 2) View.VISIBLE else View.INVISIBLE
        // For example, current day 2 hides dayOne and shows dayTwo, while 1 or less hides both;
        // INVISIBLE keeps their space so the other days do not shift.
        days[1].visibility = if (currentStreak > 1) View.VISIBLE else View.INVISIBLE

        // Positions 0 to 4 are passed as the day argument.
        days.forEachIndexed { index, calendarDayView ->
            calendarDayView.setDayChecked(index)
            calendarDayView.setDayTextColor(dayTextColor)
        }

        val layoutParams = findViewById<CalendarDayView>(R.id.dayThree)!!.layoutParams as LayoutParams
        layoutParams.horizontalBias = centerBias
        // Assigning the params back makes the layout apply the new bias to the third view.
        findViewById<CalendarDayView>(R.id.dayThree)!!.layoutParams = layoutParams
    }

    fun getCenterCalendarDayView(): CalendarDayView = findViewById<CalendarDayView>(R.id.dayThree)!!

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DayTracker.unregister(this)
    }

    fun updateDayChecks() {
        // Refreshes only the check marks, leaving visibility, colours and bias as they were.
        listOf(
            findViewById<CalendarDayView>(R.id.dayOne)!!,
            findViewById<CalendarDayView>(R.id.dayTwo)!!,
            findViewById<CalendarDayView>(R.id.dayThree)!!,
            findViewById<CalendarDayView>(R.id.dayFour)!!,
            findViewById<CalendarDayView>(R.id.dayFive)!!
        ).forEachIndexed { index, calendarDayView ->
            calendarDayView.setDayChecked(index)
        }
    }
}
