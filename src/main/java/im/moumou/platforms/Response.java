/*
 * Holds a platform's raw reply and the users a subclass adds from it, dropping those that fail the
 * configured gender filter.
 */
package im.moumou.platforms;

import im.moumou.Config;
import im.moumou.model.UserItem;

import java.util.ArrayList;

/**
 * 平台返回的用户列表，按性别筛选条件收集用户
 */
public abstract class Response {
    protected ArrayList<UserItem> mUsers;
    protected boolean mIgnoreFilter;
    protected String mResponse;

    public Response(String response, boolean ignoreFilter) {
        mIgnoreFilter = ignoreFilter;
        mResponse = response;
    }

    /**
     * Null until the first addUser call, so a reply with no records gives null rather than an
     * empty list.
     */
    public ArrayList<UserItem> getUsers() {
        return mUsers;
    }

    protected void addUser(UserItem item) {
        if (mUsers == null) {
            mUsers = new ArrayList<UserItem>();
        }
        if (!mIgnoreFilter) {
            // Filter source 0 gives tag 1, keeping only gender-1 users; source 2 gives tag 3,
            // keeping everyone.
            int tag = Config.getInstance().getGenderFilterSource() + 1;
            // 3 表示不限性别
            if (tag == 3
                    || (tag == item.getUserGender() && item.getUserGender() != 3)) {
                mUsers.add(item);
            }
        } else {
            mUsers.add(item);
        }
    }

    public String getResponse() {
        return mResponse;
    }
}
