// Replacement MouMou server for tests and the start: a second chat client for tests (logs in as a uid, sends a text message and receipts, collects the frames it receives).
package moumou.server;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient implements Closeable {
	public final int uid;
	/** Every frame received, in order. */
	public final List<Frame> received = new CopyOnWriteArrayList<Frame>();
	private final Socket socket;
	private final DataOutputStream out;

	/** Connects to the running server's chat port and logs in as uid (cmd 6). */
	public ChatClient(int uid) throws IOException {
		this.uid = uid;
		socket = new Socket("127.0.0.1", MouMouServer.chatPort());
		out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				while (true) received.add(Frame.read(in));
			} catch (IOException e) {
				// closed
			}
		}, "moumou-chat-client-" + uid);
		reader.setDaemon(true);
		reader.start();
		send(new Frame(uid, uid, 6, "", new byte[0]));
	}

	/** Sends a text message (cmd 1) as the app does; returns its seq. */
	public String sendText(int toUid, String text) throws IOException {
		String seq = UUID.randomUUID().toString().replace("-", "");
		JSONObject o = new JSONObject();
		o.put("seq", seq);
		o.put("messageType", 1);
		o.put("content", text);
		send(new Frame(uid, toUid, 1, o.toJSONString(), new byte[0]));
		return seq;
	}

	/** The read receipt (cmd 4) for a message from toUid. */
	public void sendRead(int toUid, String seq) throws IOException {
		send(new Frame(uid, toUid, 4, seqJson(seq), new byte[0]));
	}

	/** The delivery receipt (cmd 7) for a message from toUid. */
	public void sendReceived(int toUid, String seq) throws IOException {
		send(new Frame(uid, toUid, 7, seqJson(seq), new byte[0]));
	}

	/** Waits up to timeoutMillis until count frames of cmd arrived; returns the count-th, or null. */
	public Frame await(int cmd, int count, long timeoutMillis) throws InterruptedException {
		// counts its own sleeps: under Robolectric the system clock of instrumented code may stand still
		for (long waited = 0; ; waited += 10) {
			int n = 0;
			for (Frame f : received) {
				if (f.cmd == cmd && ++n == count) return f;
			}
			if (waited >= timeoutMillis) return null;
			Thread.sleep(10);
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	private synchronized void send(Frame f) throws IOException {
		out.write(f.toBytes());
		out.flush();
	}

	private static String seqJson(String seq) {
		JSONObject o = new JSONObject();
		o.put("seq", seq);
		return o.toJSONString();
	}
}
