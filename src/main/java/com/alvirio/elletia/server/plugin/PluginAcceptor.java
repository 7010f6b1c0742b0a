/*
 * Runs a thread that accepts incoming socket connections on a server channel and passes each
 * accepted socket to a listener. The constructor registers the channel with its own selector for
 * accept events. run polls that selector until the thread is interrupted, then closes the channel
 * and the selector. An exception in one pass is reported to the listener, and the loop keeps
 * going.
 */
package com.alvirio.elletia.server.plugin;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class PluginAcceptor extends Thread {
	ServerSocketChannel m_servSocketChannel;
	PluginAcceptorListener m_listener;
	Selector m_selector;
	
	public PluginAcceptor(ServerSocketChannel servSocketChannel, PluginAcceptorListener listener) throws IOException{
		m_servSocketChannel = servSocketChannel;
		m_listener = listener;
        
        m_selector = Selector.open();
        // register throws unless the channel is already non-blocking, so callers must configure
        // the channel before constructing the acceptor.
        servSocketChannel.register(m_selector, SelectionKey.OP_ACCEPT, null);
	}
	
	public void run(){
		ServerSocketChannel readyChannel;
		SocketChannel sc = null;
		int selNum;
		
		while(!isInterrupted()){
            try{
                // The 10 ms timeout lets the loop notice an interrupt without an explicit wakeup.
                selNum = m_selector.select(10);
                
                if (selNum > 0){
                    Iterator iter = m_selector.selectedKeys().iterator();
                    while(iter.hasNext()){
                		SelectionKey key = (SelectionKey)iter.next();
                		// The selector never clears its selected-key set by itself. Without this
                		// removal, the same key would be handled again on the next pass.
                		iter.remove();
                		
                		if (key.isAcceptable()){
                			readyChannel = (ServerSocketChannel)key.channel();
                			sc = readyChannel.accept();
                			if (sc != null){
                			    // With linger on, closing the socket waits up to 30 seconds for
                			    // unsent data. The socket is switched to non-blocking mode before
                			    // the listener receives it.
                			    sc.socket().setSoLinger(true, 30);                                
                				sc.configureBlocking(false);
                                
                				m_listener.onAcceptConnection(sc.socket());
                				
                				Logger.getInstance().log("PluginAcceptor", Logger.T_INFO, "onAcceptConnection");
                			}                            
                		}
                    }	
                }
            }
            catch (Exception e){
                e.printStackTrace(Logger.getInstance().getWriter());
                m_listener.onAcceptorError();
            }
		}
		
		Logger.getInstance().log("PluginAcceptor", Logger.T_INFO, "PluginAcceptor interrupted ==================> ");
		try{
		    if (m_servSocketChannel != null)
			    m_servSocketChannel.close();
		    m_selector.close();
		}
		catch (IOException e){
			e.printStackTrace(Logger.getInstance().getWriter());
		}
	}
}
