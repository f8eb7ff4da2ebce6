// Small replacement of the project's modified copy of FancyCoverFlowAdapter: the cover flow shows the items getCoverFlowItem builds.
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The item is returned unwrapped, unlike the library, which wraps it in a
        // FancyCoverFlowItemWrapper that draws scaling and reflection.
        return getCoverFlowItem(position, convertView, parent);
    }

    /** reusableView is a view this method returned before, or null. */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
