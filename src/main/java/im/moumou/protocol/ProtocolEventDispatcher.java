/*
 * Turns each parsed event into an in-app broadcast. TCPManager's receive thread calls dispatch,
 * which picks a handler by command type. Each handler sends an Intent limited to this app's
 * package, with the header and body bytes under the extra named data.
 */
package im.moumou.protocol;

import android.content.Context;
import android.content.Intent;

import im.moumou.MMApplication;
import im.moumou.service.EventTypes.TCPCmd;
import im.moumou.service.TCPHeadData;

public class ProtocolEventDispatcher implements IProtocolEventDispatcher {

	Context context;
	MMApplication application;

	public ProtocolEventDispatcher(Context context) {
		this.context = context;
		// The cast requires the Context passed in to be the MMApplication instance itself. Any
		// other Context throws ClassCastException here.
		this.application = (MMApplication)context;
	}

	@Override
	public void dispatch(ProtocolEvent event) {
		TCPHeadData data = event.getData();
		// Events with no header are dropped without a broadcast. parseMMProtocolEvent leaves the
		// header out for unknown commands.
		if (data != null) {
			data.debug_print();
			switch (event.getEventType()) {
			case TCPCmd.cmd_messageReply:
				handle_messageReply(event);
				break;
			case TCPCmd.cmd_messageForward:
				handle_receiveMessage(event);
				break;
			case TCPCmd.cmd_keepAlive:
				handle_keepAlive(event);
				break;
			default:
				break;
			}
		}

	}

	private void handle_receiveMessage(ProtocolEvent event) {
		TCPHeadData data = event.getData();
		if (data != null) {
			Intent intent = new Intent("NOTIFICATION_RECEIVE_MESSAGE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("data", data.toDataWithBody());
			context.sendBroadcast(intent);
		}
	}

	private void handle_messageReply(ProtocolEvent event) {
		TCPHeadData data = event.getData();
		if (data != null) {
			Intent intent = new Intent("NOTIFICATION_MESSAGE_REPLY");
			intent.setPackage(context.getPackageName());
			intent.putExtra("data", data.toDataWithBody());
			context.sendBroadcast(intent);
		}
	}

	private void handle_keepAlive(ProtocolEvent event) {
		TCPHeadData data = event.getData();
		if (data != null) {
			Intent intent = new Intent("NOTIFICATION_KEEP_ALIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("data", data.toDataWithBody());
			context.sendBroadcast(intent);
		}
	}

}
