/*
 * Callbacks through which an acceptor reports accepted sockets and accept failures.
 */
package com.alvirio.elletia.server.plugin;

import java.net.Socket;

public interface PluginAcceptorListener {
	public void onAcceptConnection(Socket socket);
	public void onAccept(Socket socket);
	public void onAcceptorError();
}
