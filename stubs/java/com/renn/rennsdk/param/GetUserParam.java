// Stand-in for the RenRen SDK's GetUserParam; not the real SDK.
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * One user by id; the answer is the user as a JSON object.
 */
public class GetUserParam extends RennParam {

    private Long mUserId;

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }
}
