// Stand-in for the Sina Weibo SDK's WeiboDialogError; not the real SDK.
package com.weibo.sdk.android;

/**
 * An error of the sign-in dialog (the stand-in shows none).
 */
public class WeiboDialogError extends Exception {
}
