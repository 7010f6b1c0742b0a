package com.alvirio.elletia.server.plugin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The IDE plug-in's side of the plug-in server's protocol: a 7-byte header ('E', short code, int
 * size, big-endian) and its body; every reply ends with a bare header of code 14.
 */
class PluginClient implements Closeable {
	static final String FS = "\u001c", RS = "\u001b", KV = "\u001d";

	final Socket socket;
	final DataInputStream in;
	final DataOutputStream out;

	PluginClient() throws IOException {
		socket = new Socket("localhost", 9400);
		socket.setSoTimeout(20000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	void send(int code, byte[] body) throws IOException {
		out.writeByte('E');
		out.writeShort(code);
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	/** A request whose body is one id (codes 11, 12, 15, 16, 21, 26, 27, 28). */
	void send(int code, int id) throws IOException {
		out.writeByte('E');
		out.writeShort(code);
		out.writeInt(4);
		out.writeInt(id);
		out.flush();
	}

	/** A request of KEY:VALUE fields (codes 18, 19, 22-25). */
	void send(int code, String... keyValues) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) body.append(keyValues[i]).append(':').append(keyValues[i + 1]).append(FS);
		send(code, body.toString().getBytes("UTF-8"));
	}

	/** The next header's code, checked against the code expected. */
	int header(int code) throws IOException {
		if (in.readByte() != 'E') throw new IOException("not a header");
		int got = in.readShort();
		if (got != code) throw new IOException("code " + got + " where " + code + " was expected");
		return in.readInt();
	}

	/** A reply: its header of the given code and its body as text. */
	String reply(int code) throws IOException {
		byte[] body = new byte[header(code)];
		in.readFully(body);
		return new String(body, "UTF-8");
	}

	/** The end of a reply: header 14. */
	void ready() throws IOException {
		header(14);
	}

	/** A file as the server sends it: the length of its decimal size, the size, the bytes. */
	byte[] file() throws IOException {
		byte[] size = new byte[in.readInt()];
		in.readFully(size);
		byte[] body = new byte[Integer.parseInt(new String(size, "US-ASCII"))];
		in.readFully(body);
		return body;
	}

	/** A file as the plug-in sends it: a header whose size is that of the decimal size, the size, the bytes. */
	void sendFile(byte[] body) throws IOException {
		byte[] size = ("" + body.length).getBytes("US-ASCII");
		out.writeByte('E');
		out.writeShort(13);
		out.writeInt(size.length);
		out.write(size);
		out.write(body);
		out.flush();
	}

	/** Fields KEY:VALUE split by 0x1C. */
	static Map<String, String> fields(String body) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String field : body.split(FS)) {
			String[] kv = field.split(":", 2);
			if (kv.length == 2) map.put(kv[0], kv[1]);
		}
		return map;
	}

	/** Ends the session as the plug-in does: a header of code 14. */
	public void close() throws IOException {
		try {
			out.writeByte('E');
			out.writeShort(14);
			out.writeInt(0);
			out.flush();
			socket.setSoTimeout(5000);
			in.read();
		} catch (IOException e) {
		} finally {
			socket.close();
		}
	}
}
