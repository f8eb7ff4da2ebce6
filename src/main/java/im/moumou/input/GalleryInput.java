/*
 * A head-and-content row whose content is a horizontal list 100 scaled units tall, with side
 * margins and no disclosure arrow. The adapter, item lookup and item clicks are all passed
 * straight to that list.
 */
package im.moumou.input;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.devsmart.android.ui.HorizontalListView;

import im.moumou.util.Utils;

public class GalleryInput extends BaseHeadContentInput{

	private HorizontalListView mGalleryView;
	
	public GalleryInput(Context context) {
		super(context);
		mGalleryView=new HorizontalListView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getScaledSize(100));
		mGalleryView.setLayoutParams(layoutParams);
		addContentView(mGalleryView);
		// mIntoView comes from the base class, and setting it to GONE removes its space from the
		// layout, not just its pixels.
		mIntoView.setVisibility(View.GONE);
		Utils.setViewMarginLeft(mGalleryView, 7);
		Utils.setViewMarginRight(mGalleryView, 7);
	}

	public void setAdapter(BaseAdapter adapter){
		mGalleryView.setAdapter(adapter);
	}
	
	/**
	 * Call setAdapter first, because pos goes to the adapter unchecked.
	 */
	public Object getItem(int pos){
		return mGalleryView.getAdapter().getItem(pos);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		mGalleryView.setOnItemClickListener(listener);
	}
}
