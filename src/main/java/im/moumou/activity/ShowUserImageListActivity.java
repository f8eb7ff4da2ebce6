/*
 * Shows a set of image URIs as swipeable pages with a dot indicator, starting on the image the
 * caller selected. onCreate reads the "content" array and the "selectImage" extra, works out the
 * start index, binds ImageListAdapter to the PagedView and scrolls there. After that, every page
 * change reported by the view's listener goes through setActivePage, which keeps mCurrentPage and
 * the active dot in step.
 */
package im.moumou.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.moumou.R;
import im.moumou.adapter.PagedAdapter;
import im.moumou.util.Utils;
import im.moumou.view.PageIndicator;
import im.moumou.view.PagedView;

public class ShowUserImageListActivity extends BaseActivity {

    private PagedView mPagedView;
    private DisplayImageOptions mImageOptions;

    private PageIndicator mPageIndicator;
    /**
     * Index of the page on screen; it is -1 only until onCreate sets it.
     */
    private int mCurrentPage = -1;

    private PagedView.OnPagedViewChangeListener mOnPagedViewChangedListener = new PagedView.OnPagedViewChangeListener() {

        @Override
        public void onStopTracking(PagedView pagedView) {
        }

        @Override
        public void onStartTracking(PagedView pagedView) {
        }

        @Override
        public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
            // Swipes reach the indicator only through this callback, so the dots follow the view
            // and never drive it.
            setActivePage(newPage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_image_list);
        // All pages share these options: a placeholder drawable while loading, for an empty URI
        // and on failure, memory and disc caching, and RGB_565 bitmaps, which use two bytes per
        // pixel instead of four.
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_video_thumb_imager)
                .showImageForEmptyUri(R.drawable.default_video_thumb_imager)
                .showImageOnFail(R.drawable.default_video_thumb_imager).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mPageIndicator = (PageIndicator) findViewById(R.id.pageIndicator);
        mPageIndicator.setDotSpacing(10);
        mPagedView = (PagedView) findViewById(R.id.pagedView);
        mPagedView.setOnPageChangeListener(mOnPagedViewChangedListener);
        String selectImage = getIntent().getStringExtra("selectImage");
        String[] images = getIntent().getStringArrayExtra("content");

        mCurrentPage = 0;

        // Start on the page of the selected image
        for (String image : images) {
            // Matching ignores case and stops at the first hit, so for ["a","b","c"] and "B" the
            // start page is 1. With no match, or a null selectImage, the loop runs to the end and
            // leaves images.length.
            if (image.equalsIgnoreCase(selectImage)) {
                break;
            } else {
                mCurrentPage++;
            }
        }
        ImageListAdapter adapter = new ImageListAdapter(images);
        mPageIndicator.setDotCount(adapter.getCount());

        mPagedView.setAdapter(adapter);

        // Handles the no-match case: with three images the loop leaves 3, which becomes page 2,
        // the last one.
        if (mCurrentPage >= adapter.getCount()) {
            mCurrentPage = adapter.getCount() - 1;
        }

        if (mCurrentPage != mPagedView.getCurrentPage()) {
            mPagedView.scrollToPage(mCurrentPage);
        }

        // Reads the page back from the view instead of using mCurrentPage, so the dot shows where
        // the view really is.
        setActivePage(mPagedView.getCurrentPage());
        setTitle(getIntent().getStringExtra("title"));

        // A single image needs no dots; INVISIBLE hides them but keeps their space in the layout.
        if (images.length == 1) {
            mPageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void setActivePage(int page) {
        mPageIndicator.setActiveDot(page);
        mCurrentPage = page;
    }

    class ImageListAdapter extends PagedAdapter {

        private String[] mImages;

        public ImageListAdapter(String[] images) {
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            return position >= mImages.length ? null : mImages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh photo layout and does not reuse convertView; the
            // countdown view in that shared layout is hidden here.
            View view = getLayoutInflater().inflate(R.layout.photo, null);
            ImageView iv = (ImageView) view
                    .findViewById(R.id.photo);
            view.findViewById(R.id.photo_count_down).setVisibility(View.GONE);
            Utils.displayImage(getApplicationContext(), (String) getItem(position), iv,
                    mImageOptions);
            return view;
        }

    }

}
