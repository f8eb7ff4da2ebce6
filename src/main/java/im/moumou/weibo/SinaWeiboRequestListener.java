/*
 * Implements the Weibo SDK request callbacks with empty bodies, so responses, I/O failures and API
 * errors are all ignored.
 */
package im.moumou.weibo;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class SinaWeiboRequestListener implements RequestListener {

	@Override
	public void onComplete(String response) {
		
	}

	@Override
	public void onIOException(IOException e) {
	}

	@Override
	public void onError(WeiboException e) {
	}

}
