// Stand-in for the RenRen SDK's request parameter base; not the real SDK.
package com.renn.rennsdk;

/**
 * The parameters of one API request.
 */
public abstract class RennParam {
}
