// Stand-in for the RenRen SDK's RennException; not the real SDK.
package com.renn.rennsdk.exception;

/**
 * A refused request: not logged in, or an error answer of the service.
 */
public class RennException extends Exception {

    private final String mErrorCode;

    public RennException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
