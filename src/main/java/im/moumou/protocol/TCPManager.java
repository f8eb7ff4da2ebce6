/*
 * Keeps one TCP connection to a chat server and moves protocol events through it on three threads.
 * init starts a send thread on the outgoing queue and a receive thread on the incoming queue, then
 * picks a server and queues a ConnectEvent. The send thread answers a ConnectEvent by starting a
 * TcpListenThread, which connects with retries and then reads frames into the incoming queue; the
 * receive thread hands those frames to the dispatcher. A read or write failure closes the streams
 * and queues another ConnectEvent. The setting_network config key pauses or resumes this whole
 * cycle.
 */
package im.moumou.protocol;

import android.content.Intent;

import im.moumou.Config;
import im.moumou.MMApplication;
import im.moumou.service.TCPHeadData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPManager implements Config.onConfigChangedListener {

	private Thread tcpListener;
	private ProtocolSendEventHandler outProcotolEventHandler;
	private ProcotolReceiveEventHandler inputProcotolEventHandler;
	private String serverAddr = "0.0.0.0";
	private int serverPort = 8888;
	private MMApplication application;
	private LinkedBlockingQueue<ProtocolEvent> inputProtocolEventQueue = new LinkedBlockingQueue<ProtocolEvent>();
	private LinkedBlockingQueue<ProtocolEvent> outputProtocolEventQueue = new LinkedBlockingQueue<ProtocolEvent>();
	private IProtocolEventDispatcher inputProtocolEventDispatcher;
	private Socket socket;
	private DataInputStream din;
	private DataOutputStream dout;
	/**
	 * Ends the read loop when set. notifyOnline and resume clear it; pause and handleServerDown
	 * set it.
	 */
	private boolean stopListen;
	/**
	 * While set, reinitSocket stops retrying.
	 */
	private volatile boolean paused;
	private boolean initFinished;
	/**
	 * Guarded by setConnecting, so at most one TcpListenThread connects at a time.
	 */
	private volatile boolean isConnecting = false;

	public TCPManager(MMApplication application) {
		this.application = application;
	}

	public IProtocolEventDispatcher getInputProtocolEventDispatcher() {
		return inputProtocolEventDispatcher;
	}

	public void setInputProtocolEventDispatcher(
			IProtocolEventDispatcher inputProtocolEventDispatcher) {
		this.inputProtocolEventDispatcher = inputProtocolEventDispatcher;
	}

	public void init() {
		Config.getInstance().addListener(this);
		inputProcotolEventHandler = new ProcotolReceiveEventHandler();
		outProcotolEventHandler = new ProtocolSendEventHandler();
		inputProcotolEventHandler.start();
		outProcotolEventHandler.start();
		// Without a stored server list, connecting waits until the HTTP reply has stored one.
		// initFinished is set right away in both cases.
		if (Config.getInstance().getChatServer() == null) {
			HTTPManager httpManager = new HTTPManager();
			httpManager.sendChatServerRequest(new HTTPManagerImpl() {
				@Override
				public void successGetResponse(int tag, JSONArray server) {
					super.successGetResponse(tag, server);
					try {
						Config.getInstance().setChatServer(server.toString());
						TCPManager.this.initChatServer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			});
		} else {
			initChatServer();
		}
		initFinished = true;
	}

	protected void initChatServer() {
		try {
			chooseChatSerever();
			// The ConnectEvent is queued even if choosing failed; the connect then uses the
			// previous or default address and port.
			outputProtocolEventQueue.add(new ConnectEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void chooseChatSerever() throws JSONException {
		if (Config.getInstance().getChatServer() != null) {
			try {
				JSONArray server = new JSONArray(Config.getInstance()
						.getChatServer());
				Random random = new Random(System.currentTimeMillis());
				// Math.abs is applied after the remainder, so a negative draw still lands in
				// range: nextInt -7 with 3 servers gives -7 % 3 = -1, so index 1. An empty list
				// makes % throw, and the catch below absorbs it, keeping the old address.
				int pos = random.nextInt();
				// 随机取
				pos = Math.abs(pos % server.length());
				JSONObject s = server.getJSONObject(pos);
				serverAddr = s.getString("server");
				serverPort = s.getInt("port");
			} catch (Exception e) {
				// some exception, give up
			}
		}
	}

	public synchronized void reinitConnection() {
		// Skipped while a listener is still connecting. An older listener that is still alive is
		// interrupted before the new one starts.
		if (!isConnecting()) {
			if (tcpListener != null && tcpListener.isAlive()) {
				tcpListener.interrupt();
			}
			tcpListener = new TcpListenThread();
			tcpListener.start();
		}
	}

	/**
	 * Any failure to connect returns false and leaves the fields pointing at the previous socket
	 * and streams.
	 */
	private boolean initSocket() {
		boolean result = false;
		try {
			socket = new Socket(serverAddr, serverPort);
			dout = new DataOutputStream(new BufferedOutputStream(
					socket.getOutputStream()));
			din = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			result = true;
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		return result;
	}

	public void pause() {
		// paused stops reinitSocket's retries. The app is marked offline before the streams close,
		// so the read failure this close causes finds stopListen set and the app offline;
		// handleServerDown then queues no ConnectEvent.
		paused = true;
		stopListen = true;
		application.setOnline(false);
		notifyOffline();
		try {
			if (din != null) {
				din.close();
			}

			if (dout != null) {
				dout.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return false if is connecting
	 */
	private synchronized boolean setConnecting() {
		// Test-and-set under the object lock: only the first caller gets true, so any other
		// TcpListenThread exits without connecting.
		boolean result = true;
		if (isConnecting) {
			result = false;
		} else {
			isConnecting = true;
		}
		return result;
	}

	private synchronized void unsetConnecting() {
		isConnecting = false;
	}

	private synchronized boolean isConnecting() {
		return isConnecting;
	}

	private void reconnect() {
		Intent intent = new Intent("com.mmapp.connection.NEED_RECONNECT");
		application.sendBroadcast(intent);
	}

	private void notifyOffline() {
		Intent intent = new Intent("com.mmapp.state.ONLINE_STATE");
		intent.putExtra("state", false);
		application.sendBroadcast(intent);
		Config.getInstance().setOnline(false);
	}

	private void notifyOnline() {
		stopListen = false;
		Intent intent = new Intent("com.mmapp.state.ONLINE_STATE");
		intent.putExtra("state", true);
		application.sendBroadcast(intent);
		Config.getInstance().setOnline(true);
	}

	private void notifyCheckConnection() {
		Intent intent = new Intent();
		intent.setAction("com.mmapp.connection.CHANGED");
		application.sendBroadcast(intent);
	}

	/**
	 * Called by the send thread. It writes the event's whole frame and flushes so the bytes leave
	 * the buffer at once; events without bytes are skipped.
	 */
	public synchronized void send(ProtocolEvent event) throws NetworkException {
		if (event != null) {
			byte[] data = event.toData();
			if (data != null) {
				try {
					dout.write(data);
					dout.flush();
				} catch (IOException e) {
					throw new NetworkException(e);
				}
			}
		}

	}

	public void addSendEvent(ProtocolEvent event) {
		outputProtocolEventQueue.add(event);
	}

	private ProtocolEvent receiveEvent() throws NetworkException {

		TCPHeadData th = null;
		// Every frame starts with a 20-byte header. Its length field says how many body bytes
		// follow, and zero means no body.
		byte[] b = new byte[20];
		readFully(b);
		try {
			th = new TCPHeadData();
			th.fromData(b);
			if (th.length > 0) {
				b = readBody(th.length);
			} else {
				b = null;
			}
			ProtocolEvent event = ProtocolEvent
					.parseMMProtocolEvent(th, b);
			event.setResultCode(MMResultCode.SUCCESS);
			return event;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void readFully(byte[] b) throws NetworkException {

		try {
			din.readFully(b);
		} catch (IOException e) {
			handleServerDown();
			throw new NetworkException(e);
		}
	}

	private byte[] readBody(int length) throws NetworkException {
		// Reads chunks of at most 8192 bytes until length bytes have arrived, because read may
		// return fewer bytes than asked. A 20000-byte body takes at least three reads: 8192, 8192
		// and 3616. End of stream before that counts as a server failure.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		try {
			while (remaining > 0) {
				int n = din.read(chunk, 0, Math.min(remaining, chunk.length));
				if (n < 0) {
					throw new EOFException();
				}
				out.write(chunk, 0, n);
				remaining -= n;
			}
		} catch (IOException e) {
			handleServerDown();
			throw new NetworkException(e);
		}
		return out.toByteArray();
	}

	private void handleServerDown() {
		// Acts when listening has not already been stopped or the app still counts as online. One
		// drop therefore queues a single ConnectEvent, while a pause queues none. Setting
		// stopListen also ends listenForMessage.
		if (!stopListen || application.isOnline()) {
			stopListen = true;
			try {
				if (din != null) {
					din.close();
				}

				if (dout != null) {
					dout.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			outputProtocolEventQueue.add(new ConnectEvent());
		}
	}

	private class ProcotolReceiveEventHandler extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					// Blocks until a parsed event arrives. An interrupt triggers the same teardown
					// as a network failure.
					ProtocolEvent event = inputProtocolEventQueue.take();
					if (event.getData() != null) {
						event.getData().debug_print();
					}
					handleEvent(event);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handleServerDown();
				}
			}
		}

		public void handleEvent(ProtocolEvent event) {
			// Expects a dispatcher to be set before frames arrive. If this thread ends,
			// listenForMessage starts a replacement after the next frame.
			inputProtocolEventDispatcher.dispatch(event);
		}
	}

	private class ProtocolSendEventHandler extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					ProtocolEvent event = outputProtocolEventQueue.take();
					if (event.getData() != null) {
						event.getData().debug_print();
					}
					handleEvent(event);
				} catch (Exception e) {
					handleServerDown();
					e.printStackTrace();
				}
			}
		}

		public void handleEvent(ProtocolEvent event) throws Exception {
			if (event instanceof ConnectEvent) {
				reinitConnection();
			} else {
				try {
					send(event);
				} catch (NetworkException e) {
					e.printStackTrace();
					handleServerDown();
				}
			}
		}

	}

	private class TcpListenThread extends Thread {
		@Override
		public void run() {
			// A thread that loses the setConnecting race ends at once.
			if (setConnecting()) {
				application.setOnline(false);
				notifyOffline();
				if (reinitSocket()) {
					application.setOnline(true);
					notifyOnline();
					// Cleared once the socket is up, so a later ConnectEvent can start a new
					// listener after this one fails.
					unsetConnecting();
					try {
						listenForMessage();
					} catch (Exception e) {
						// When the read loop fails, a reconnect broadcast is sent as well as the
						// ConnectEvent that handleServerDown queued.
						reconnect();
					}
				} else {
					unsetConnecting();
				}
			}
		}
	}

	private boolean reinitSocket() {
		boolean result;
		// Retries every 3 seconds until connected, paused, or the application reports no
		// connection. Giving up sends a connection-check broadcast.
		while (!paused && !application.isNoConnection()) {
			result = initSocket();
			if (result) {
				return true;
			} else {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		notifyCheckConnection();
		return false;
	}

	private void listenForMessage() throws Exception {
		while (!stopListen) {
			ProtocolEvent event = receiveEvent();
			if (event != null) {
				inputProtocolEventQueue.add(event);
			}
			// Restarts the receive thread if it has ended, so queued events still get dispatched.
			if (!inputProcotolEventHandler.isAlive()) {
				inputProcotolEventHandler = new ProcotolReceiveEventHandler();
				inputProcotolEventHandler.start();
			}
		}
	}

	@Override
	public void onChanged(String key, String value) {
		// Only the setting_network key matters. Boolean.valueOf is true only for "true" in any
		// case, so any other value pauses.
		if ("setting_network".equalsIgnoreCase(key)) {
			if (Boolean.valueOf(value)) {
				resume();
			} else {
				pause();
			}

		}
	}

	public void resume() {
		paused = false;
		// Before init completes, only paused is cleared, and init's own server setup queues the
		// connect.
		if (initFinished) {
			stopListen = false;
			try {
				// Picks a server again, so the reconnect may use a different entry from the list.
				chooseChatSerever();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// already online, no need reconnect
			if (!application.isOnline()) {
				outputProtocolEventQueue.add(new ConnectEvent());
			}
		}
	}
}
