/*
 * Static helpers that build and show dialogs through MyBuilder: single- and multi-choice lists,
 * plain item lists, alert and yes/no prompts, and a one-line text input. Callers pass listeners
 * that the buttons or list items invoke. The cursor-backed multi-choice variant keeps its own list
 * of name/flag pairs; item toggles update that list and the OK button hands it to the caller. It
 * also reports whether this app's package owns the top activity of the foremost task.
 */
package im.moumou;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.database.Cursor;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import im.moumou.R;
import im.moumou.alert.MyAlertDialog;
import im.moumou.alert.MyAlertDialog.MyBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
	
	public static boolean currentIsMe(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE);
		 // Only the most recent task is requested. Its top activity's package is compared
		 // case-insensitively with this app's package, and false is returned when no task comes
		 // back.
		 List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		 if (runningTasks!=null && runningTasks.size()>0) {
			 RunningTaskInfo runningTaskInfo = runningTasks.get(0);
			 String pkgName = runningTaskInfo.topActivity.getPackageName();
			 if (pkgName.equalsIgnoreCase(context.getPackageName())) {
				 return true;
			 }
		 }
		 
		 return false;
	}
	
	public interface onSingleChoiceSelectedListener {
		public void onSelected(int which, long id, String text);
	}
	
	public static void showSingleChoicDialog(Context context, int titleId, int optionsId, int selectIndex,
			DialogInterface.OnClickListener listener) {
		// Resolves the title resource to a string and delegates to the String overload.
		showSingleChoicDialog(context, context.getString(titleId), optionsId, selectIndex, listener);
	}
	
	public static void showSingleChoicDialog(Context context, String title, int optionsId, int selectIndex,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new MyBuilder(context)
		.setTitle(title).setSingleChoiceItems(optionsId, selectIndex, listener);
		builder.create();
		builder.show();
	}
	

	public static void showAlertDialog(Activity activity, String info, OnClickListener okListener) {
		new MyBuilder(activity)
		.setTitle(R.string.alert)
		.setMessage(info)
		.setPositiveButton(R.string.ok, okListener)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// The cancel handler is empty; the dialog still closes because AlertDialog buttons
			// dismiss it after their listener runs.
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).create().show();
	}
	
	public static void showYesNoDialog(Activity activity, int title, int message, OnClickListener okListener, 
			OnClickListener cancelListener) {
		// The OK label goes on the negative button and Cancel on the positive one, so okListener
		// fires from the negative slot and cancelListener from the positive slot.
		new MyBuilder(activity)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(R.string.ok, okListener)
		.setPositiveButton(R.string.cancel, cancelListener).create().show();
	}
	
	public static void showYesNoDialog(Activity activity, int title, int message, OnClickListener okListener) {
		// Same slot placement as the overload above, with a Cancel handler that does nothing.
		new MyBuilder(activity)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(R.string.ok, okListener)
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).create().show();
	}
	
	/**
	 * idArray is an array resource id. AlertDialog writes each toggle back into checkTemp, so when
	 * OK is pressed that array holds the current selection.
	 */
	public static void showMultiChoiceDialog(Activity activity, int title,int idArray, 
			boolean[] checkTemp, OnClickListener okListener, OnMultiChoiceClickListener listener) {
		AlertDialog.Builder alertDialog=new MyBuilder(activity)
		.setTitle(title).setPositiveButton(R.string.ok,okListener)
		.setMultiChoiceItems(idArray, checkTemp, listener);
		alertDialog.create();
		alertDialog.show();
	}
	
	public static void showMultiChoiceDialog(Context context, String title,  String[] valueArray, 
			boolean[] checkTemp, OnClickListener okListener, OnMultiChoiceClickListener listener) {
		AlertDialog.Builder alertDialog=new MyBuilder(context)
		.setTitle(title).setPositiveButton(R.string.ok,okListener)
		.setMultiChoiceItems(valueArray, checkTemp, listener);
		alertDialog.create();
		alertDialog.show();
	}

	public static void showMultiChoiceDialog(Context context, int title,  String[] valueArray,
			boolean[] checkTemp, OnClickListener okListener, OnMultiChoiceClickListener listener) {
		AlertDialog.Builder alertDialog=new MyBuilder(context)
				.setTitle(title).setPositiveButton(R.string.ok,okListener)
				.setMultiChoiceItems(valueArray, checkTemp, listener);
		alertDialog.create();
		alertDialog.show();
	}
	
	
	public static void showItemsDialog(Context context, int titleId, int optionsId,
			DialogInterface.OnClickListener listener) {
		showItemsDialog(context, context.getString(titleId), optionsId, listener);
	}
	
	public static void showItemsDialog(Context context, String title, int optionsId,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new MyBuilder(context)
		.setTitle(title).setItems(optionsId, listener);
		builder.create();
		builder.show();
	}
	
	public interface OnSingleTextInputListener {
		public void onFinishInput(String text);
	}
	
	public static void showSingleTextInputDialog(Activity activity, int titleRes, String defaultText,
		final OnSingleTextInputListener listener) {
	    LayoutInflater layoutInflater = activity.getLayoutInflater();
	    View view = layoutInflater.inflate(R.layout.single_text_input, null);
	    final EditText input = (EditText) view.findViewById(R.id.textInput);
	    input.setText(defaultText);
	    
	    final MyAlertDialog dlg = new MyBuilder(activity)
	    .setTitle(titleRes)
        .setView(view)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	String t = null;
        	Editable editable = input.getText();
        	
        	// If the field yields no Editable, the listener gets null rather than an empty string.
        	if (editable != null) {
        		t = editable.toString();
        	}
            listener.onFinishInput(t);
        }
        })
        .setNegativeButton(R.string.cancel,
                 new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {}})
        .create(); 
	    
	    // Asks for the soft keyboard to be shown when the dialog's window gets focus, and for the
	    // window to resize around it.
	    dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | 
	    		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    dlg.show();
	}
	
	/**
	 * Pairs a displayed name with its checked flag; the cursor-backed multi-choice dialog fills
	 * and updates these.
	 */
	public static class StringBooleanPair {
		public String first;
		public boolean second;
	}
	
	public interface onMultiChoiceSelectedListener {
		public void onSelected(List<StringBooleanPair> selecteds);
	}
	
	/**
	 * Rows are read from the cursor's current position onward. Column hasIdx holding 1 marks a row
	 * checked and any other value unchecked; column nameIdx gives the label.
	 */
	public static void showMultiChoiceDialog(Activity activity, String title,
			Cursor curosr, int hasIdx, int nameIdx, final onMultiChoiceSelectedListener listener) {
		final List<StringBooleanPair> choiceList = new ArrayList<StringBooleanPair>();
		// Both arrays are sized to getCount, which assumes the cursor starts before its first row
		// so each row fills one slot.
		String[] items = new String[curosr.getCount()];
		boolean[] checkedItems = new boolean[curosr.getCount()];
		int idx = 0;
		while (curosr != null && curosr.moveToNext()) {
			boolean has = (curosr.getInt(hasIdx) == 1);
			String value = curosr.getString(nameIdx);

			StringBooleanPair sb = new StringBooleanPair();
			sb.first = value;
			sb.second = has;
			choiceList.add(sb);
			
			items[idx] = value;
			checkedItems[idx] = has;
			
			idx++;
		}
		
		Builder builder = new MyBuilder(activity)
		.setTitle(title)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener receives every row, checked or not, each with its current flag.
				listener.onSelected(choiceList);
			}
		})
		.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// which is the list position and matches the index used to build choiceList, so
				// toggling item 2 updates choiceList.get(2).
				choiceList.get(which).second = isChecked;
			}
		});
		builder.create();
		builder.show();
		
	}

	/**
	 * okRes labels the negative-slot button that triggers okListener; Cancel sits in the positive
	 * slot with an empty handler.
	 */
	public static void showYesNoDialog(Activity activity, int title, String message, int okRes, OnClickListener okListener) {
		new MyBuilder(activity)
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton(okRes, okListener)
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}
}
