// Stand-in for the RenRen SDK's ListUserFriendParam; not the real SDK.
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * A page of a user's friends; the answer is a JSON array of users (empty past the end).
 */
public class ListUserFriendParam extends RennParam {

    private Long mUserId;

    private Integer mPageSize;

    private Integer mPageNumber;

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public Integer getPageSize() {
        return mPageSize;
    }

    public void setPageSize(Integer pageSize) {
        mPageSize = pageSize;
    }

    /** From 1. */
    public Integer getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        mPageNumber = pageNumber;
    }
}
