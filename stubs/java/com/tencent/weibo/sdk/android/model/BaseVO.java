// Stand-in for the Tencent Weibo SDK's BaseVO; not the real SDK.
package com.tencent.weibo.sdk.android.model;

/**
 * Base of typed answers (the stand-in answers JSON only).
 */
public abstract class BaseVO {
}
