/*
 * Sends a trackback ping by writing an HTTP/1.1 POST by hand over a raw socket, then reads the
 * reply line by line. send URL-encodes four form fields from the bean, opens the socket, and
 * writes the headers and body through one writer. It then scans the reply for an error flag. It
 * returns null unless a line starting with the error-1 flag is seen; in that case it returns an
 * "Error Message: ..." string. The socket is closed in the finally block even when writing or
 * reading throws.
 */
package com.obvevel.trackback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

public class SendPing {

	public String send(TrackbackBean tBean) throws Exception, MalformedURLException {
		URL urlInfo = null;
		Socket socket = null;
		
		String error_msg = null;
		boolean succes = false;
		
		String line = null;

			urlInfo = new URL(tBean.getT_url());

			// Each value is encoded with the bean's charset, so the body is pure ASCII; a null
			// field or an unknown charset name throws before any socket is opened.
			String data = "title=" + URLEncoder.encode(tBean.getTitle(), tBean.getCharset());
			data += "&url=" + URLEncoder.encode(tBean.getUrl(), tBean.getCharset());
			data += "&excerpt=" + URLEncoder.encode(tBean.getExcerpt(), tBean.getCharset());
			data += "&blog_name=" + URLEncoder.encode(tBean.getBlog_name(), tBean.getCharset());

			InetAddress addr = InetAddress.getByName(urlInfo.getHost());
			try {
			// getPort gives -1 when the URL names no port, so the HTTP default of 80 is used.
			if (urlInfo.getPort() == -1) {
				socket = new Socket(addr, 80);
			} else {
				socket = new Socket(addr, urlInfo.getPort());
			}

			String path = urlInfo.getPath();
			if (urlInfo.getQuery() != null) {
				path += "?" + urlInfo.getQuery();
			}

			StringBuffer sb = new StringBuffer();

			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), tBean.getCharset()));

			sb.append("POST " + path + " HTTP/1.1").append("\n");
			// The Host header carries the port only when it differs from 80.
			if (urlInfo.getPort() == 80 || urlInfo.getPort() == -1) {
				sb.append("Host: " + urlInfo.getHost()).append("\n");
			} else {
				sb.append("Host: " + urlInfo.getHost() + ":" + urlInfo.getPort()).append("\n");
			}
			// Because the encoded body is ASCII, its char count equals its byte count.
			sb.append("Content-Length: " + data.length()).append("\n");
			sb.append("Content-Type: application/x-www-form-urlencoded; charset=" + tBean.getCharset()).append("\n");
			sb.append("Connection: close").append("\n");
			sb.append("\n");
			wr.write(sb.toString());
			wr.write(data);
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			while ((line = rd.readLine()) != null) {
				if (line.indexOf("<error>0</error>") == 0) {
					succes = true;
				} else if (line.indexOf("<error>1</error>") == 0) {
					// the error text is on the line following the error flag
					line = rd.readLine();
					String msg = (line == null) ? "" : line.trim();
					int end = msg.indexOf("</message>");
					// 9 is the length of "<message>"; e.g. "<message>Bad ID</message>" becomes
					// "Bad ID", while a line lacking both tags is kept as trimmed.
					if (msg.startsWith("<message>") && end >= 9) {
						msg = msg.substring(9, end);
					}
					// A later error line overwrites an earlier one, so the last message is
					// returned.
					error_msg = "Error Message: " + msg;
				}
			}
		
			wr.close();
			rd.close();
			} finally {
				if (socket != null) {
					socket.close();
				}
			}

		return error_msg;
	}

}
