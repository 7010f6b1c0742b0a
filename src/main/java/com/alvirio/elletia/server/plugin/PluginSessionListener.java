package com.alvirio.elletia.server.plugin;

import com.alvirio.elletia.server.plugin.msg.Header;
import com.alvirio.elletia.server.plugin.msg.Message;

/**
 * <p>Title: PluginSessionListener</p>
 * <p>Description: 이인터페이스를 구현하는 클래스는 PluginSession의 메시지
 *                 수신시 메시지의 적절한 처리를 수행한다.</p>
 */
public interface PluginSessionListener {
    /**
     * 요청 메시지를 수신하였지만 정상적인 요청이 아닌경우에 호출된다.
     */
    public void onProxyRequestCorrupted( PluginSession session ) ;
    
    /**
     * Plugin 서버로부터 메시지를 수신하였을때 호출한다.
     */
    public void onProxyRequestReceived( Header hdr, Message msg, 
                                        PluginSession session ) throws Exception ;
    
    /**
     * Session 객체가 삭제되었을때 호출된다.
     */
    public void onSessionClosed( PluginSession session ) ;
    

    /**
     * SelectionKey를 캔슬하였을때 호출된다.
     */
    public void onKeyCanceled( PluginSession ctx );
}
