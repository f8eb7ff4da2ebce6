// Replacement MouMou server for tests and the start: the TCP chat server (login, keepalive, messages kept until their delivery receipt, read receipts).
package moumou.server;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ChatServer {
	private final ServerSocket server;
	/** uid → the connection that logged in last as it. */
	final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
	/** uid → frames for it: messages (3) until its delivery receipt (7), replies (2) until sent. */
	final Map<Integer, List<Frame>> waiting = new HashMap<Integer, List<Frame>>();
	/** Every frame received, in order. */
	final List<Frame> seen = new ArrayList<Frame>();
	private final List<Conn> conns = new ArrayList<Conn>();

	ChatServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon("moumou-chat-accept", () -> {
			try {
				while (true) {
					Socket s = server.accept();
					synchronized (Store.class) {
						conns.add(new Conn(s));
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	int port() {
		return server.getLocalPort();
	}

	/** Closes every connection and forgets the chat state. Callers hold the Store lock. */
	void reset() {
		for (Conn c : new ArrayList<Conn>(conns)) c.close();
		conns.clear();
		online.clear();
		waiting.clear();
		seen.clear();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (Store.class) {
			reset();
		}
	}

	private void handle(Conn c, Frame f) {
		synchronized (Store.class) {
			seen.add(f);
			// login binds the uid; any other frame binds it only while no connection has it
			if (f.cmd == 6 || !online.containsKey(f.userID)) {
				online.put(f.userID, c);
				c.uid = f.userID;
			}
			switch (f.cmd) {
			case 6:
				List<Frame> list = waiting(f.userID);
				for (Frame w : list) c.send(w);
				list.removeIf(w -> w.cmd == 2);
				break;
			case 5:
				c.send(new Frame(f.userID, f.toUserID, 5, "", new byte[0]));
				break;
			case 1:
				JSONObject message = f.body();
				c.send(reply(f.toUserID, f.userID, message.getString("seq"), 1));
				message.put("createTime", Store.time(new Date()));
				deliver(new Frame(f.userID, f.toUserID, 3, message.toJSONString(), f.binary));
				Store.Match m = Store.match(f.userID, f.toUserID);
				if (m != null) m.lastMessageTime = new Date();
				break;
			case 7:
				String seq = f.body().getString("seq");
				waiting(f.userID).removeIf(w -> w.cmd == 3 && w.userID == f.toUserID && seq.equals(w.body().getString("seq")));
				break;
			case 4:
				deliver(reply(f.userID, f.toUserID, f.body().getString("seq"), 2));
				break;
			}
		}
	}

	private static Frame reply(int userID, int toUserID, String seq, int status) {
		JSONObject o = new JSONObject();
		o.put("seq", seq);
		o.put("status", status);
		return new Frame(userID, toUserID, 2, o.toJSONString(), new byte[0]);
	}

	/** Sends the frame to its recipient when online; a message is kept until its receipt, a reply until sent. */
	private void deliver(Frame f) {
		Conn to = online.get(f.toUserID);
		if (to != null) to.send(f);
		if (to == null || f.cmd == 3) waiting(f.toUserID).add(f);
	}

	private List<Frame> waiting(int uid) {
		List<Frame> list = waiting.get(uid);
		if (list == null) waiting.put(uid, list = new ArrayList<Frame>());
		return list;
	}

	private void drop(Conn c) {
		synchronized (Store.class) {
			conns.remove(c);
			online.remove(c.uid, c);
		}
		c.close();
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** One client connection: a reader thread, and a writer thread so that sending never blocks the state. */
	class Conn {
		private final Socket socket;
		private final DataOutputStream out;
		private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "moumou-chat-writer");
			t.setDaemon(true);
			return t;
		});
		int uid;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			daemon("moumou-chat-reader", () -> {
				try {
					while (true) handle(this, Frame.read(in));
				} catch (Exception e) {
					drop(this);
				}
			});
		}

		void send(Frame f) {
			writer.execute(() -> {
				try {
					out.write(f.toBytes());
					out.flush();
				} catch (IOException e) {
					drop(this);
				}
			});
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			writer.shutdown();
		}
	}
}
