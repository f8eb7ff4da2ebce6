package im.moumou.protocol;

import android.content.Context;
import android.content.Intent;

import im.moumou.MMApplication;
import im.moumou.service.TCPHeadData;

public class ProtocolEventDispatcher implements IProtocolEventDispatcher {

	Context context;
	MMApplication application;

	public ProtocolEventDispatcher(Context context) {
		this.context = context;
		this.application = (MMApplication)context;
	}

	@Override
	public void dispatch(ProtocolEvent event) {
		TCPHeadData data = event.getData();
		if (data != null) {
			data.debug_print();
			switch (event.getEventType()) {
			case 2:
				handle_messageReply(event);
				break;
			case 3:
				handle_receiveMessage(event);
				break;
			case 5:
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
