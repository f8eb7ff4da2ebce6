/*
 * Numeric result codes; 200 is the success value.
 */
package im.moumou.constant;

public class ResultCode {
	/** 操作成功完成 */
	public static final int SUCCESS = 200;
	public static final int INTERRUPTED = 301;

}
