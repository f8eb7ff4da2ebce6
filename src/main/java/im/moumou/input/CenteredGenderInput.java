/*
 * A two-icon gender picker that serves as the centered view of a labelled row. createCenteredView
 * supplies a LinearLayout, which is horizontal by default, and onCenteredViewAdded fills it with a
 * male icon and a female icon. Tapping either icon calls setGender, which stores the code and
 * redraws both icons through onGenderChanged. The stored code starts at 1, so female is
 * highlighted until someone picks otherwise.
 */
package im.moumou.input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.moumou.R;
import im.moumou.util.Utils;

public class CenteredGenderInput extends BaseValueCenteredInput {

	private ImageView mMaleView;
	private ImageView mFemaleView;
	// 2 = male, 1 = female
	private int mGender = 1;
	
	public CenteredGenderInput(Context context, int label) {
		super(context, label);
	}

	@Override
	protected View createCenteredView(Context context) {
	    return new LinearLayout(context);
	}

	@Override
	protected void onCenteredViewAdded(View centeredView){
		super.onCenteredViewAdded(centeredView);
		ViewGroup ll = (ViewGroup)centeredView;
        mMaleView=new ImageView(getContext());
        ll.addView(mMaleView);
        // This image is replaced by onGenderChanged at the end of this method.
        mMaleView.setImageResource(R.drawable.male);
        Utils.setViewSize(mMaleView, 75);
        Utils.setViewPadding(mMaleView, 10);
        mMaleView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setGender(2);
			}});

        mFemaleView=new ImageView(getContext());
        ll.addView(mFemaleView);
        Utils.setViewPadding(mFemaleView, 10);
        mFemaleView.setImageResource(R.drawable.female);
        Utils.setViewSize(mFemaleView, 75);
        Utils.setViewMarginLeft(mFemaleView, 32);
        mFemaleView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setGender(1);
			}});

        // This must run after both views exist, because onGenderChanged dereferences both fields.
        // A setGender call made before this hook has run would fail with a NullPointerException.
        onGenderChanged();
 	}
	
	private void onGenderChanged(){
		// Any code other than 2 counts as female. For example, setGender(0) shows a red female
		// icon and a gray male icon, while getGender still returns 0.
		boolean isMale=(mGender==2);
		mMaleView.setImageResource(isMale?R.drawable.male_green:R.drawable.male_gray);
		mFemaleView.setImageResource(isMale?R.drawable.female_gray:R.drawable.female_red);
	}
	
	public void setGender(int gender){
		mGender=gender;
		onGenderChanged();
	}
	
	public int getGender(){
		return mGender;
	}
}
