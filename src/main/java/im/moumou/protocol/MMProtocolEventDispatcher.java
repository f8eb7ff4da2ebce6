/*
 * Routes a decoded MMProtocolEvent. Events whose HeadData reserved field is above 10000 go to
 * SyncSocket.feed; others are switched on their command type. Events without data are ignored.
 */
package im.moumou.protocol;

import android.content.Context;

import im.moumou.service.HeadData;

public class MMProtocolEventDispatcher {
	Context context;

	public MMProtocolEventDispatcher(Context context) {
		this.context = context;
	}

	public void dispatch(MMProtocolEvent protocolEvent) {
		HeadData data = protocolEvent.getData();
		if (data != null) {
			data.debug_print();
			short eventType = protocolEvent.getEventType();
			// A reserved value above 10000 sends the event to SyncSocket; 10000 itself and below
			// take the command switch.
			if (data.usReserved > 10000) {
				SyncSocket.feed(protocolEvent);
			} else {
				short cmd = protocolEvent.getEventType();
				switch (cmd) {
				
				}	
			}
		}	
	}
	
}
