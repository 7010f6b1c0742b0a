package com.alvirio.elletia.server.plugin;

import com.alvirio.elletia.server.plugin.msg.Header;
import com.alvirio.elletia.server.plugin.msg.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>Title: PluginSession</p>
 * <p>Description: PluginMain으로부터 생성되는 멀티스레드로 작동하며 보안 
 *                 모듈과 연결을 맺고, PluginMain으로 부터 오는 요청을 처리
 *                 한다.</p>
 */
public class PluginSession extends Thread {
    final String LOG_MODULE = "PluginSession" ;
    
    /** Plugin으로부터의 요청을 받아들이는 리스너 객체. */
    PluginSessionListener    m_listener ;
    
    /** 요청메시지의 헤더와 메시지 본문 */
    Header                   m_hdr ;
    Message                  m_msg ;

    /** 에러가 발생하였는지 여부를 표시한다.  */
    boolean                  m_hasError ;
    
    /** 보안모듈과 연결시 사용하는 Selector. */
    Selector                 m_selector;
    
    /** 접속 주소별 PluginHandler 맵 */
    Map map;
    
    /**
     * Constructor
     */
    public PluginSession( PluginSessionListener listener, Selector selector ) throws IOException {
        // Session이 Plugin에 요청을 보내거나 요청을 받을 때, 이함수를 호출할
        // Listener(콜백 객체)를 저장한다.
        m_listener = listener ;
        m_hdr = null ;
        m_msg = null ;
        m_hasError = false ;
        m_selector = selector ;
    }
    
    /**
     * Constructor used by PluginMain. The map is the same object as PluginMain.handlerMap.
     */
    public PluginSession( Map map, Selector selector ) throws IOException {
        m_hdr = null ;
        m_msg = null ;
        m_hasError = false ;
        m_selector = selector ;
        
        this.map = map;
    }

    /**
     * 이 Session 객체는 스레드로 작동하는 이 부분이 구현이되며 이 함수를 
     * 실행할 스레드가 계속 살아있는 한 Session을 실행중이다.( 즉, 종료 
     * 가 안된 상태이다.)
     */
    public void run() {
        // The loop ends on interrupt or once hasError(true) has been called.
        while( isInterrupted()==false && hasError()==false ) {
            try {
                // The timeout is 1 ms, so registrations from other threads wait at most briefly
                // for select to return.
                int selNum = m_selector.select(1); 
                // initSession's selectNow may have put keys in the selected set already; select
                // does not count those again, so the set is read whenever it is not empty.
                if( selNum > 0 || !m_selector.selectedKeys().isEmpty() ) {
                    synchronized( m_selector ) {
                    Iterator iter = m_selector.selectedKeys().iterator();
                    while( iter.hasNext() ) {
                        // 스트림 대기한 객체를 가져옴.
                        SelectionKey key = null;
                        SocketChannel sc  = null;
                        
                        key = (SelectionKey)iter.next();
                        // The selector never clears its selected set itself, so without this
                        // removal the same key would be handled again on every pass.
                        iter.remove();
                        
                        // 보낼 수 있는 상태인지 체크.
                        if( key.isValid() && ( key.isWritable() || key.isReadable() ) ) {
                            // - 소켓채널을 가져옴.
                            sc  = (SocketChannel)key.channel();
                            process(sc, key);
                        }
                    }
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace(Logger.getInstance().getWriter()) ;
            }
        }
    }
    
    /**
     * PluginHandler에 Socket, Key, this를 던져서 PluginHandler에서 Stream관련 
     * 작업을 하도록 한다.
     */ 
    public boolean process(SocketChannel sc, SelectionKey key) throws Exception {
        // The handler is found by channel. A channel with no handler is left untouched and stays
        // registered.
        PluginHandler listener = (PluginHandler)map.get(sc); 
        
        if( listener!= null ){
            // Cancelling stops the selector from reporting this channel again until initSession
            // registers it anew.
            key.cancel();
            listener.start(sc, key, this);
        }
        return true;
    }
    
    
    boolean initSession(SocketChannel sc, SelectionKey selectionKey){
        try {
            // selectNow deregisters keys cancelled in process(). Registering the channel while its
            // cancelled key is still pending would throw CancelledKeyException.
            synchronized( m_selector ) {
                m_selector.selectNow();
            }
            Iterator iter = new HashSet(m_selector.keys()).iterator();
            while( iter.hasNext() ) {
                SelectionKey key = null;
                key = (SelectionKey)iter.next();
                
                try {
                    iter.remove();
                }
                catch( Exception e ) {
                    e.printStackTrace() ;
                }
                
                key.isValid();
            }
            m_selector.wakeup();
            sc.register(m_selector, SelectionKey.OP_READ);
            
            return true;
        }
        catch( CancelledKeyException ce) {
            ce.printStackTrace(Logger.getInstance().getWriter()) ;
            
            // key가 valid하지 않은경우 다시 등록.
            try {
                m_selector.wakeup();
                sc.register(m_selector, SelectionKey.OP_READ);
            }
            catch( Exception e ) {
                e.printStackTrace(Logger.getInstance().getWriter()) ;
                return false ;
            }
        }
        catch( Exception e ) {
            e.printStackTrace(Logger.getInstance().getWriter()) ;
            return false ;
        }
        
        return true;   
    }
    
    void closeSession(SocketChannel sc) {
        Logger.getInstance().log( LOG_MODULE, 0,"closeSession called" ) ;
                
        InetAddress ia = null;
        
        try {
            Socket socket = sc.socket();
            ia = socket.getInetAddress();
            
            if( socket != null ) {
                System.out.println("444444444444444444444444444444444");
                socket.close() ;
                socket = null ;
                ((PluginSessionListener) map.get(sc)).onProxyRequestCorrupted(this) ;
            }
        } catch( Exception e ) {
            e.printStackTrace(Logger.getInstance().getWriter()) ;
            map.remove(sc);
        }
    }
    

    /**
     * 요청메시지의 헤더를 읽어오는 함수.
     */
    public Header getHeader() {
        return m_hdr ;
    }

    /**
     * 요청메시지의 본문을 읽어오는 함수.
     */
    public Message getMessage() {
        return m_msg ;
    }

    /**
     * 에러가 발생했는지 여부를 표시.
     */
    public boolean hasError() {
        return m_hasError ;
    }
    
    /**
     * 에러가 발생했는지 여부를 지정.
     */
    public void hasError( boolean error ) {
        m_hasError = error ;
    }
}
