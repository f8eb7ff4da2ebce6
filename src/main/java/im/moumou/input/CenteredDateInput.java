package im.moumou.input;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A centered row holding a date, picked in a DatePickerDialog. A picked date is shown as
 * year-month-day; subclasses may show something else and tell the listeners.
 */
public class CenteredDateInput extends BaseCenteredSelectInput implements DatePickerDialog.OnDateSetListener {

    private int mYear = 1990;
    /**
     * 0-based, as in DatePicker.
     */
    private int mMonth = 0;
    private int mDayOfMonth = 1;

    public CenteredDateInput(Context context, int label) {
        super(context, label);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDayOfMonth = dayOfMonth;
        updateText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    /**
     * Sets the year as if picked, keeping month and day.
     */
    public void setYear(int year) {
        onDateSet(null, year, mMonth, mDayOfMonth);
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    @Override
    public void showInput() {
        new DatePickerDialog(getContext(), this, mYear, mMonth, mDayOfMonth).show();
    }
}
