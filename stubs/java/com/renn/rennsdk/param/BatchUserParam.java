// Stand-in for the RenRen SDK's BatchUserParam; not the real SDK.
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * Several users by id; the answer is a JSON array of the users found.
 */
public class BatchUserParam extends RennParam {

    private Long[] mUserIds;

    public Long[] getUserIds() {
        return mUserIds;
    }

    public void setUserIds(Long[] userIds) {
        mUserIds = userIds;
    }
}
