/*
 * Turns a date picked through the inherited date input into an age-group label. It stores the
 * label, shows it and notifies listeners with a null old value.
 */
package im.moumou.input;

import android.content.Context;
import android.widget.DatePicker;

public class CenteredAgeInput extends CenteredDateInput {

    private String mAge;

    public CenteredAgeInput(Context context, int label) {
        super(context, label);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        // Years 1985–1989 and 1995–1999 get a half-decade label. Any other year uses its third
        // digit, so 1992 gives "90后" and 2003 gives "00后".
        if (year>=1985 && year<1990)mAge="85后";
        else if  (year>=1995 && year<2000)mAge="95后";
        else mAge=String.valueOf(String.valueOf(year).charAt(2))+"0后";
        onAgeChanged();
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        if (age != null) {
            mAge = age;
            onAgeChanged();
        }
    }

    private void onAgeChanged() {
        notifyValueChange(null, mAge);
        updateText(mAge);
    }

    @Override
    public boolean isInvalid(){
        return mAge==null;
    }
}
