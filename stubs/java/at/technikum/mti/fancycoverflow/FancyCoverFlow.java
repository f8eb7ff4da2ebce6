// Small replacement of the project's modified copy of FancyCoverFlow: a Gallery that tells a listener which user card is selected.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import im.moumou.model.UserItem;
import im.moumou.view.UserView;

/**
 * Cards are laid out flat; the scale, reflection and rotation settings are kept but not drawn.
 */
public class FancyCoverFlow extends Gallery {

    /** Called each time an item becomes the selected one, with the adapter's item and its card. */
    public interface OnUserSelectedListener {
        void onUserSelected(UserItem item, UserView view);
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private float mScaleDownGravity = 1.0f;
    private boolean mReflectionEnabled;
    private int mMaxRotation = 75;
    private OnUserSelectedListener mUserSelectedListener;
    private Object mReported;

    public FancyCoverFlow(Context context) {
        // Unlike the library, whose constructors enable static transformations so each card can be
        // scaled and turned, these only hook the selection listener.
        super(context);
        listenForSelection();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForSelection();
    }

    /**
     * A call without a view is skipped: the selected card exists only after layout, which reports the
     * selection again with its view (Robolectric's setSelection also calls the listener early with none).
     */
    private void listenForSelection() {
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                report(position, view);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A change of the data can put another item at the selected position without a change of position;
     * the layout that follows reports it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        report(getSelectedItemPosition(), getSelectedView());
    }

    /** Tells the listener the item at position unless it is the one told last. */
    private void report(int position, View view) {
        Object item = view == null ? null : getAdapter().getItem(position);
        if (mUserSelectedListener != null && item != null && item != mReported) {
            mReported = item;
            mUserSelectedListener.onUserSelected((UserItem) item, (UserView) view);
        }
    }

    public void setUserSelectedListener(OnUserSelectedListener listener) {
        mUserSelectedListener = listener;
    }

    /** 0 scales unselected cards towards the top, 1 towards the bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        mScaleDownGravity = scaleDownGravity;
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        mReflectionEnabled = reflectionEnabled;
    }

    /** Degrees the outermost cards are turned. */
    public void setMaxRotation(int maxRotation) {
        mMaxRotation = maxRotation;
    }
}
