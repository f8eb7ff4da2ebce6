package im.moumou.adapter;

import android.widget.BaseAdapter;

/**
 * The pages of a PagedView: getView gives the view of each page, getCount their number.
 */
public abstract class PagedAdapter extends BaseAdapter {
}
