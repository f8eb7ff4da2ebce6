/*
 * Binder base class whose subclasses give bound clients the running Service object.
 */
package im.moumou.service;

import android.app.Service;
import android.os.Binder;

public abstract class ServiceBinder extends Binder{
	public abstract Service getService();
}
