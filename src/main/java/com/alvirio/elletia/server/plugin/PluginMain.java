package com.alvirio.elletia.server.plugin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import elletia.beans.repository.Request;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * <p>Title: PluginMain</p>
 * <p>Description: 인터넷망 서버와 직접 통신하는 클래스입니다 .</p>
 */
public class PluginMain extends Thread implements PluginAcceptorListener {
    final String LOG_MODULE = "PluginMain";
    /** 설정파일읽기관련 상수 */
    static final String T_DEBUG = "debug";
    static final String T_IPADDR = "ip-address";
    static final String T_PORT = "port";
    static final String T_LOGFILE_PATH = "log-file-path";
    static final String T_LOGFILE_SIZE = "log-file-size";
    static final String T_DRIVER_CLASS = "driver-class";
    static final String T_URL = "url";
    static final String T_USERNAME = "username";
    static final String T_PASSWORD = "password";
    static final String T_CONNECTION_POOL = "connection-pool";
    static final String T_TEMP_PATH = "temp-path";
    static final String T_CONTENT_PATH = "content-path";
    
    /** 기타 변수 */
    boolean     m_debug ;
    int         m_port ;
    InetAddress m_addr ;
    String      m_logfilePath ;
    long        m_logfileSize ;
    String      m_dbDriverClass ;
    String      m_dbUrl ;
    String      m_dbUsername ;
    String      m_dbPassword ;
    int         m_connectionPool ;
    String      m_tempPath;
    String      m_contentPath;
    
    /** 보안모듈과연결을위한 Selector. */
    public Selector readSelector = null;
    
    /**
     * This map object is handed to PluginSession, so handlers put here on accept are the ones
     * process() looks up there. The acceptor adds and handler threads remove at the same time.
     */
    Map handlerMap = new ConcurrentHashMap();


    /**
     * Constructor
     */
    public PluginMain() {
        /** 기타 변수들을 내부적으로 초기화합니다. */
        m_debug = false ;
        m_port = 0 ;
        m_addr = null ;
        m_logfilePath = null ;
        // Default of 100 MB (104,857,600 bytes), replaced when init reads log-file-size.
        m_logfileSize = Logger.MAX_FILE_SIZE ;
        m_dbDriverClass = null ;
        m_dbUrl = null ;
        m_dbUsername = null ;
        m_dbPassword = null ;
        m_connectionPool = DBConnectionContainer.DEFAULT_CONN_SIZE ;
        m_tempPath = null;
        m_contentPath = null ;

        /** 프로퍼티 파일이름을 설정합니다. */
        String configPath = Request.PROPERTY_ROOT + "/plugin.xml" ;
        
        /** 파일을 읽어들입니다. */
        if( init(configPath)==false )
            return ;            
    }

    /*
     * 
     * 초기화 함수입니다.
     * 
     * 각종 초기화 작업을 수행합니다.
     * 목차
     * 1. plugin.xml 파일로 부터 각 설정값을 읽어들입니다.
     * 2. 로거를 생성하여 초기화를 합니다.
     * 3. 설정값에 따라 DB Connection Pool 을 생성합니다.
     * 4. 플러그인서버에 접속하기 위한 Acceptor 를 생성합니다.
     * 5. 플러그인서버에 접근하기 위한 Session Thread 를 생성합니다.
     * 
     * @param String configPath 초기화에 필요한 설정값들이 적혀있는 설정파일( plugin.xml )의 파일명 
     * @return boolean 설정값을 읽지 못하거나 초기화 중 예외가 발생하면 false.
     * 
     */
    public boolean init(String configPath) {
        ServerSocketChannel ssc = null ;
        try {
            Document doc = null ;
            Node node = null ;
            NodeList nl = null ;
            Node nv = null ;
            String value = null ;
            
            /** 설정파일을 XML 형식으로 읽어들여 document 객체로 리턴합니다 */
            File file = new File( configPath ) ;
            // Also false for a directory, so init fails before any parsing.
            if( file.isFile() == false ) {
                System.out.println( "Plugin configuration file ("+configPath+") does not exists." ) ;
                return false ;
            }
            
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance() ;
            // 외부 엔티티 및 외부 DTD 로딩을 막습니다.
            f.setFeature( "http://xml.org/sax/features/external-general-entities", false ) ;
            f.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ) ;
            // setFeature throws ParserConfigurationException if the parser does not support a
            // feature, which makes init return false through the catch below.
            f.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false ) ;
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse( file ) ;
            
            // 1. 설정값 읽기 
            // 1.1 DEBUG 여부( true or false로 입력 )
            nl = doc.getElementsByTagName( T_DEBUG ) ;
            // Each setting is read from the first element with that tag anywhere in plugin.xml,
            // and later duplicates are ignored. The element's first child must have a non-null
            // value, so an empty element like <debug/> fails init. The value is trimmed before
            // use, and the same rule applies to every required setting below.
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_DEBUG ) ;
                return false ;
            }
            // Only the exact text "true" enables debug. "TRUE", "yes" or "1" all leave it off.
            m_debug = value.trim().compareTo("true") == 0 ;
                        
            // 1.2 PLUGIN 서버 IP 주소 읽음
            nl = doc.getElementsByTagName( T_IPADDR ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_IPADDR ) ;
                return false ;
            }
            // Accepts a literal address or a host name. An unresolvable name throws
            // UnknownHostException and init returns false.
            m_addr = InetAddress.getByName( value.trim() ) ;
            
            // 1.3 PLUGIN 서버 포트번호 읽음
            nl = doc.getElementsByTagName( T_PORT ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_PORT ) ;
                return false ;
            }
            // Non-numeric text throws NumberFormatException and init returns false. Port 0 binds
            // to a system-chosen port.
            m_port = Integer.parseInt(value.trim()) ;
            
            // 1.4 로그파일이 쌓여지는 용량 읽어옴
            nl = doc.getElementsByTagName( T_LOGFILE_SIZE ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_LOGFILE_SIZE ) ;
                return false ;
            }
            // The setting is in megabytes, so 100 becomes 104,857,600 bytes. Values above
            // 8,796,093,022,207 overflow the long multiplication and wrap, which can yield a
            // negative size rejected below or a wrong positive size.
            m_logfileSize = Long.parseLong(value.trim())*1024*1024 ;
            if( m_logfileSize<=0 ) {
                System.out.println( "Init error: wrong value - "+T_LOGFILE_SIZE ) ;
                return false ;
            }
            
            // 1.5 로그파일 경로 설정
            nl = doc.getElementsByTagName( T_LOGFILE_PATH ) ;
            // The log path is the only optional setting. If it is missing, empty or blank, the
            // logger is created without a file instead of failing init.
            if(nl!=null && nl.getLength()!=0 &&
                    (node = nl.item( 0 ))!=null &&
                    (nv = node.getFirstChild())!=null &&
                    (value = nv.getNodeValue())!=null &&
                    value.trim().length()!=0 ) {
                m_logfilePath = value.trim() ;
                
                //  2. Logger 초기화( Logger.java 사용 )
                Logger.createInstance( new File(m_logfilePath), m_logfileSize, m_debug ) ;
            }
            else {
                // 1.6 logfile-path 에러 발생시 파일명을 지정하지 않고 로깅하도록 합니다.
                Logger.createInstance( m_logfileSize, m_debug ) ;
            }
            
            // 1.7 DB DRIVER 설정
            nl = doc.getElementsByTagName( T_DRIVER_CLASS ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_DRIVER_CLASS ) ;
                return false ;
            }
            m_dbDriverClass = value.trim() ;
            
            // 1.8 DB URL 설정
            nl = doc.getElementsByTagName( T_URL ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_URL ) ;
                return false ;
            }
            m_dbUrl = value.trim() ;
            
            // 1.9 USERNAME 설정
            nl = doc.getElementsByTagName( T_USERNAME ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_USERNAME ) ;
                return false ;
            }
            m_dbUsername = value.trim() ;
            
            // 1.10 PASSWORD 설정
            nl = doc.getElementsByTagName( T_PASSWORD ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_PASSWORD ) ;
                return false ;
            }
            m_dbPassword = value.trim() ;

            // 1.11 접속할수 있는 최대 CONNECTION 설정
            nl = doc.getElementsByTagName( T_CONNECTION_POOL ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_CONNECTION_POOL ) ;
                return false ;
            }
            // The pool size must be a positive integer. Zero or negative values are rejected
            // before any pool is created.
            m_connectionPool = Integer.parseInt( value.trim() ) ;
            if( m_connectionPool<=0 ) {
                System.out.println( "Init error: wrong value - "+T_CONNECTION_POOL ) ;
                return false ;
            }
            
            // 1.12 프록시파일 임시 저장 경로(설정값 읽어들이는데 실패시 에러)
            nl = doc.getElementsByTagName( T_TEMP_PATH ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_TEMP_PATH ) ;
                return false ;
            }
            m_tempPath = value.trim() ;
        
            // 1.13 프록시파일 원본 저장 경로(설정값 읽어들이는데 실패시 에러.)
            nl = doc.getElementsByTagName( T_CONTENT_PATH ) ;
            if(nl==null || nl.getLength()==0 ||
                    (node = nl.item( 0 ))==null ||
                    (nv = node.getFirstChild())==null ||
                    (value = nv.getNodeValue())==null ) {
                System.out.println( "Init error: couldn't get "+T_CONTENT_PATH ) ;
                return false ;
            }
            m_contentPath = value.trim() ;
            
            // 3. DB Connection Pool 을 생성한다.            
            DBConnectionContainer.createInstance( this, m_connectionPool ) ;
            
            // 4. Acceptor 생성 및 구동
            // - 플러그인서버접근을위한 SocketChannel을 만듬.
            ssc = ServerSocketChannel.open();
            
            // - SocketChannel을 논블럭킹 상태로 설정
            ssc.configureBlocking(false);

            // - SocketChannel에 socket을 가져옴.
            ServerSocket ss = ssc.socket();
            
            // - 가져온 소켓을 바운드(binding)시킴.
            ss.bind(new InetSocketAddress(m_addr, m_port));
            
            readSelector = Selector.open();

            // 읽은 설정값들로 어셉터를 생성한다.
            PluginAcceptor m_acceptor = new PluginAcceptor(ssc, this);

            // Accpetor 스레드 작동을 시작한다.
            m_acceptor.start();
            
            // 5. Session 생성            

            // PluginSession 생성
            PluginSession sess = new PluginSession(handlerMap, readSelector) ;
            
            // - PluginSession스레드 작동을 시작한다.            
            sess.start();
            
            // 성공 메시지 출력            
            System.out.println( "***************************************************" ) ;
            // Reached only after the socket is bound and both the acceptor and session threads
            // have been started.
            System.out.println( "*  Plugin Server Started 1.1...................OK *" ) ;
            System.out.println( "***************************************************" ) ;
        }
        catch( Exception e ) {
            // Parse, number-format, name-resolution and bind failures all end here and make init
            // return false.
            if (Logger.getInstance() == null) e.printStackTrace(); else e.printStackTrace(Logger.getInstance().getWriter()) ;
            if( ssc!=null ) {
                try { ssc.close() ; } catch( IOException ce ) {}
            }
            return false ;
        } 
        
        return true ;
    }

    
    /**
     * <DB Connection 생성시 사용되는 기타 정보들을 획득하는 함수 >
     * 
     * DB Connection 생성시 필요한 DB 드라이버명, URL, 접속 아이디, 비밀번호
     * 를 리턴한다.
     * 
     */
    public String getDBDriverClass() {
        return m_dbDriverClass ;
    }

    public String getDBUrl() {
        return m_dbUrl ;
    }

    public String getDBPassword() {
        return m_dbPassword ;
    }

    public String getDBUsername() {
        return m_dbUsername ;
    }

    /**
     * 데몬 스레드로 작동한다.
     */
    public void run() {
        // This loop only keeps the thread alive. An interrupt during sleep throws and clears the
        // interrupted flag, so the break is what ends the loop.
        while( isInterrupted()==false ) {
            try {
                sleep( 100 ) ;// 0.1초단위로 Exit여부 확인.
            }
            catch( Exception e ) {
                e.printStackTrace(Logger.getInstance().getWriter()) ;
                break ;
            }
        }
    }

    public void onAcceptorError() {
        Logger.getInstance().log(LOG_MODULE, Logger.T_ERROR,"acceptor error - 더이상 수신이 불가능한 상태 입니다.") ;    
    }

    public void onAcceptConnection( Socket socket ) {
        try {
            System.out.println("접속 됐다!!!");
            boolean isregisted = false;
            
            Logger.getInstance().log( LOG_MODULE, Logger.T_INFO,
                    "onAcceptConnection :: handlerMap = " + handlerMap);
            
            // This loop only logs each handler's shutdown state and changes nothing.
            if(handlerMap!=null && handlerMap.size()>0) {
                String keys = "";
                // values(), not get(key): a handler thread may remove its entry meanwhile.
                for(Iterator i = handlerMap.values().iterator(); i.hasNext();){
                    PluginHandler ph = (PluginHandler)i.next();
                    if(ph.m_socket!=null) {
                        if(ph.m_socket.socket().isConnected()) {
                            Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, 
                                    "" + ph.m_socket.socket().isInputShutdown() + " - " + ph.m_socket.socket().isOutputShutdown());
                        }
                    }
                    
                    
                    Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, keys);
                }
            }
            
            // Handlers are keyed by channel: each connection has its own handler.
            handlerMap.put(socket.getChannel(), new PluginHandler(this, socket.getChannel()));
            System.out.println("pluginMain.handlerMap:::::::::" + handlerMap);
            
            
            // register() blocks while another thread is inside select() on the same selector, so
            // the selector is woken first to let the session loop release it.
            readSelector.wakeup();
            
            // register() throws IllegalBlockingModeException unless the accepted channel is
            // already non-blocking. That IOException subclass is caught below.
            socket.getChannel().register(readSelector, SelectionKey.OP_READ, null);
            
            System.out.println("onAcceptor::ended:");
        }
        catch( IOException e ) {
            e.printStackTrace(Logger.getInstance().getWriter());
            PluginBase handler = (PluginBase)handlerMap.remove(socket.getChannel());
            if( handler!=null ) handler.close();
            try { socket.close(); } catch( IOException ce ) {}
        }
    }
    
    public void onAccept( Socket socket ) {
        Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,"readSelector wakeup" ) ;
    }
    
    /**
     * 이 함수는 싱글톤 패턴을 구현하여, PluginMain 객체의 인스턴스 1개를 
     * 리턴한다.
     */
    private static PluginMain m_Server = null ;
    /**
     * The first call runs the constructor, which itself runs init against the path under
     * Request.PROPERTY_ROOT. main builds its own instance and never sets m_Server.
     */
    public final static synchronized PluginMain getInstance() {
        if( m_Server==null )
            m_Server = new PluginMain() ;
        return m_Server ;
    }
    
    /*
     *  main 함수
     */
    public static void main( String[] args ) {
        
        // 플러그인 서버 작동 시작.
        PluginMain serv = new PluginMain() ;
        
        /** 설정파일 이름을 설정합니다. */
        String configPath = "plugin.xml" ;
          
        /** 설정값을 읽어들입니다. */
        // Only when the constructor's init did not get as far as the bound port and readSelector;
        // a second init would bind the port again and start another acceptor and session.
        if( serv.readSelector==null && serv.init(configPath)==false )
            return ;
        // setDaemon must precede start, or IllegalThreadStateException is thrown. As a daemon this
        // thread alone does not keep the JVM running.
        serv.setDaemon( true ) ;
        serv.start() ;
    }

}
