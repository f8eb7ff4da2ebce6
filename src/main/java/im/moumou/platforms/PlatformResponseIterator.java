/*
 * Base paging iterator that yields one round: hasMore is true until the first fetchMore, which
 * also records the filter flag. Subclasses extend fetchMore to request data; the page methods do
 * nothing here.
 */
package im.moumou.platforms;

import android.content.Context;

/**
 * 分页获取列表数据，不同的平台有不一样的获取方式
 */
public class PlatformResponseIterator {
    protected Context mContext;
    protected boolean mIgonreFilter;
    private boolean mResponsed = false;

    public PlatformResponseIterator(Context context) {
        mContext = context;
    }

    public boolean hasMore() {
        return mResponsed == false;
    }

    public void fetchMore(PlatformResponse callerResponse, boolean ignoreFilter) {
        mResponsed = true;
        mIgonreFilter = ignoreFilter;
    }

    public void updatePage(int page) {
        // do nothing;
    }

    public int getPage() {
        return 0;
    }
}
