/*
 * Matches requests to replies by a reservation number. invoke registers a fresh queue under a
 * number, stamps that number on the event, and removes the queue before returning. feed drops an
 * arriving reply into the queue registered for the reply's number. send only hands an event to the
 * static tcpManager's outgoing queue. The map and the counter are shared statics guarded by the
 * class lock.
 */
package im.moumou.protocol;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SyncSocket {

	private static Map<String, BlockingQueue<MMProtocolEvent>> queueMap = new HashMap<String, BlockingQueue<MMProtocolEvent>>();
	private static final short RESERVED_MIN = 10000;
	private static final short THREAD_MAX = 10000;
	private static short reserveNum = 0;
	public static TCPManager tcpManager;

	public static MMProtocolEvent invoke(MMProtocolEvent event) {
		MMProtocolEvent result = null;
		BlockingQueue<MMProtocolEvent> queue = new LinkedBlockingQueue<MMProtocolEvent>();
		// The queue is registered before the number is stamped on the event, so a reply fed for
		// that number finds it. removeQueue below then frees the number whichever branch is taken.
		short reserved = setQueue(queue);
		boolean _send = event.setReserved(reserved);
		if (_send) {
			boolean send = false;
			if (send) {
				try {
					result = queue.poll(30000L,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					result = event;
					result.setResultCode(MMResultCode.INTERRUPTED);
				}
				if (result == null) {
					// timeout
					result = event;
					result.setResultCode(MMResultCode.INTERRUPTED);
				}
			}
		}
		removeQueue(reserved);
		return result;
	}

	public synchronized static void removeQueue(short reserved) {
		queueMap.remove(String.valueOf(reserved));
	}

	public synchronized static short setQueue(BlockingQueue queue) {
		boolean exist = true;
		while (exist) {
			// Numbers cycle from 10000 to 19999. Starting from 0, the first is 10000 + 1 % 10000 =
			// 10001. After 19999 comes 10000 + 20000 % 10000 = 10000. The loop skips numbers still
			// held in the map.
			reserveNum = (short) (RESERVED_MIN + (reserveNum + 1)
					% THREAD_MAX);
			if (!queueMap.containsKey(String.valueOf(reserveNum))) {
				exist = false;
			}
		}
		queueMap.put(String.valueOf(reserveNum), queue);
		return reserveNum;
	}

	public synchronized static boolean send(ProtocolEvent event) {
		boolean result = false;
		// Returns false without queuing anything when no TCPManager has been set.
		if (tcpManager == null) {
			return result;
		}
		tcpManager.addSendEvent(event);
		result = true;
		return result;
	}

	public synchronized static void feed(MMProtocolEvent event) {
		short reserded = event.getReserced();
		Log.i("SyncSocket", "feed");
		event.getData().debug_print();
		BlockingQueue queue = queueMap.get(String.valueOf(reserded));
		// A reply whose queue has already been removed, for example after invoke returned, is
		// discarded.
		if (queue != null) {
			queue.add(event);
		}
	}
}
