package im.moumou.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog, built by MyBuilder.
 */
public class MyAlertDialog extends AlertDialog {

	protected MyAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Collects what the setters give and builds a MyAlertDialog from it in create(). Item lists
	 * are shown in a ListView set as the dialog's view; a plain item list closes the dialog on a
	 * tap, as the platform's does.
	 */
	public static class MyBuilder extends AlertDialog.Builder {
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private CharSequence[] mItems;
		private int mChoiceMode = ListView.CHOICE_MODE_NONE;
		private int mCheckedItem = -1;
		private boolean[] mCheckedItems;
		private DialogInterface.OnClickListener mItemListener;
		private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;

		public MyBuilder(Context context) {
			super(context);
		}

		@Override
		public MyBuilder setTitle(int titleId) {
			mTitle = getContext().getText(titleId);
			return this;
		}

		@Override
		public MyBuilder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public MyBuilder setMessage(int messageId) {
			mMessage = getContext().getText(messageId);
			return this;
		}

		@Override
		public MyBuilder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		@Override
		public MyBuilder setView(View view) {
			mView = view;
			return this;
		}

		@Override
		public MyBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = getContext().getText(textId);
			mPositiveListener = listener;
			return this;
		}

		@Override
		public MyBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeText = getContext().getText(textId);
			mNegativeListener = listener;
			return this;
		}

		@Override
		public MyBuilder setItems(int itemsId, DialogInterface.OnClickListener listener) {
			mItems = getContext().getResources().getTextArray(itemsId);
			mItemListener = listener;
			return this;
		}

		@Override
		public MyBuilder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			mItems = getContext().getResources().getTextArray(itemsId);
			mChoiceMode = ListView.CHOICE_MODE_SINGLE;
			mCheckedItem = checkedItem;
			mItemListener = listener;
			return this;
		}

		@Override
		public MyBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			return setMultiChoiceItems(getContext().getResources().getTextArray(itemsId),
					checkedItems, listener);
		}

		@Override
		public MyBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			mItems = items;
			mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
			mCheckedItems = checkedItems;
			mMultiChoiceListener = listener;
			return this;
		}

		@Override
		public MyAlertDialog create() {
			final MyAlertDialog dialog = new MyAlertDialog(getContext());
			if (mTitle != null)
				dialog.setTitle(mTitle);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			if (mPositiveText != null)
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			if (mNegativeText != null)
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			if (mItems != null)
				dialog.setView(createListView(dialog));
			else if (mView != null)
				dialog.setView(mView);
			return dialog;
		}

		private ListView createListView(final MyAlertDialog dialog) {
			final ListView list = new ListView(getContext());
			// the items' text is dark, as on the platform's bright list panel: the list brings that panel
			list.setBackgroundColor(Color.WHITE);
			int layout = android.R.layout.simple_list_item_1;
			if (mChoiceMode == ListView.CHOICE_MODE_SINGLE)
				layout = android.R.layout.simple_list_item_single_choice;
			else if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE)
				layout = android.R.layout.simple_list_item_multiple_choice;
			list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), layout, mItems));
			list.setChoiceMode(mChoiceMode);
			if (mChoiceMode == ListView.CHOICE_MODE_SINGLE && mCheckedItem >= 0)
				list.setItemChecked(mCheckedItem, true);
			if (mCheckedItems != null) {
				for (int i = 0; i < mCheckedItems.length; i++)
					list.setItemChecked(i, mCheckedItems[i]);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
						boolean checked = list.isItemChecked(position);
						if (mCheckedItems != null)
							mCheckedItems[position] = checked;
						if (mMultiChoiceListener != null)
							mMultiChoiceListener.onClick(dialog, position, checked);
						return;
					}
					if (mItemListener != null)
						mItemListener.onClick(dialog, position);
					if (mChoiceMode == ListView.CHOICE_MODE_NONE)
						dialog.dismiss();
				}
			});
			return list;
		}
	}
}
