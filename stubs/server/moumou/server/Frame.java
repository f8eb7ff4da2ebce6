// Replacement MouMou server for tests and the start: one chat frame, a 20-byte big-endian header (userID, toUserID, length, jsonLength, cmd, version) then the JSON and binary parts.
package moumou.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * cmd: 1 message, 2 message reply, 3 forwarded message, 4 read receipt, 5 keepalive, 6 login,
 * 7 delivery receipt.
 */
public class Frame {
	public final int userID, toUserID, cmd, version;
	/** The JSON part, "" when none. */
	public final String json;
	/** The bytes after the JSON (photo, voice), empty when none. */
	public final byte[] binary;

	public Frame(int userID, int toUserID, int cmd, String json, byte[] binary) {
		this(userID, toUserID, cmd, 1, json, binary);
	}

	private Frame(int userID, int toUserID, int cmd, int version, String json, byte[] binary) {
		this.userID = userID;
		this.toUserID = toUserID;
		this.cmd = cmd;
		this.version = version;
		this.json = json;
		this.binary = binary;
	}

	public JSONObject body() {
		return json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
	}

	static Frame read(DataInputStream in) throws IOException {
		int userID = in.readInt(), toUserID = in.readInt(), length = in.readInt(), jsonLength = in.readInt();
		int cmd = in.readShort(), version = in.readShort();
		byte[] body = new byte[length];
		in.readFully(body);
		return new Frame(userID, toUserID, cmd, version, new String(body, 0, jsonLength, StandardCharsets.UTF_8),
				Arrays.copyOfRange(body, jsonLength, length));
	}

	byte[] toBytes() {
		byte[] j = json.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(20 + j.length + binary.length)
				.putInt(userID).putInt(toUserID).putInt(j.length + binary.length).putInt(j.length)
				.putShort((short) cmd).putShort((short) version).put(j).put(binary).array();
	}
}
