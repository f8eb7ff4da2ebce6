/*
 * Wraps a list adapter so it keeps loading more rows. It shows the pending_item layout while
 * loading and hands both the download and the append step to a ContentEndlessHandler.
 */
package im.moumou.adapter;

import android.content.Context;
import android.widget.ListAdapter;

import im.moumou.R;

public class ContentEndlessAdapter extends EndlessAdapter {
	private ContentEndlessHandler mContentEndLessHandler;

	public ContentEndlessAdapter(Context ctx, ListAdapter wrapped,
			ContentEndlessHandler contentEndLessHandler, boolean keepOnAppending) {
		super(ctx, wrapped, R.layout.pending_item, keepOnAppending);
		mContentEndLessHandler = contentEndLessHandler;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		// The handler's boolean result is passed back unchanged as the background step's result.
		return mContentEndLessHandler.downloadContent(this);
	}

	@Override
	protected void appendCachedData() {mContentEndLessHandler.updateContent();}
}
