/*
 * A select row whose showInput launches the Intent given at construction from the given activity,
 * without asking for a result. The same Intent object is reused on every click.
 */
package im.moumou.input;

import android.app.Activity;
import android.content.Intent;

public class IntentInput extends BaseSelectInput{

	private Activity mActivity;
	private Intent mIntent;
	
	public IntentInput(Activity context, int icon, int width, int height, int label, Intent intent, boolean last) {
		super(context, icon, width, height, label, last);
		mActivity=context;
		mIntent = intent;
	}
	
	@Override
	protected void showInput(){
		mActivity.startActivity(mIntent);
	}
}
