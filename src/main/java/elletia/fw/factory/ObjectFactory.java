/*
 * Creates objects by class name through reflection, resolving short aliases to framework class
 * names. getInstance with the flag set upper-cases the name, looks it up in the alias map and
 * falls back to the name itself; creation then goes through createInternal, which loads the class
 * via a shared cache and calls either the no-argument or an int constructor. Failures are written
 * to the debug log and give null instead of an exception.
 */
package elletia.fw.factory;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import elletia.fw.logger.Log;

/**
 * Factory 클래스와 비슷함. Reflection을 활용하여 object 를 생성함.
 */
public final class ObjectFactory{
    
    private static ObjectFactory m_factory;
    private static boolean m_custom;
    /**
     * Class objects keyed by full class name and shared by all threads; aliases are resolved
     * before lookup, so "RowSet" with the flag and "elletia.fw.sql.RowSetImpl" share one entry.
     */
    private static Map m_cache;
    /**
     * Alias table with upper-case keys, filled once in the static block and only read afterwards.
     */
    private static Map m_map = new HashMap(14);
    static{
        m_cache = Collections.synchronizedMap( new HashMap( 14 ) );
        m_map.put("COLUMN","elletia.fw.sql.ColumnImpl");
        m_map.put("ROW","elletia.fw.sql.RowImpl");
        m_map.put("ROWSET","elletia.fw.sql.RowSetImpl");
        m_map.put("DBCONFIG","elletia.fw.sql.dbconfig.DBConfigImpl");
        m_map.put("DBPOOLCONFIG","elletia.fw.sql.dbconfig.DBPoolConfigImpl");
        m_map.put("DML","elletia.fw.sql.persistent.PersistableDML");
        m_map.put("BATCHDML","elletia.fw.sql.persistent.PersistableBatchDML");
        m_map.put("DDL","elletia.fw.sql.persistent.PersistableDDL");
        m_map.put("QUERY","elletia.fw.sql.persistent.PersistableQuery");
        m_map.put("CALL","elletia.fw.sql.persistent.PersistableCallImpl");
        m_map.put("SEARCH","elletia.fw.sql.query.SearchImpl");
        m_map.put("QUERYOBJECT","elletia.fw.sql.query.QueryEngine");        
        m_map.put("PERSISTENT","elletia.fw.sql.persistent.PersistentHandlerImpl");
        m_map.put("TRXPERSISTENT","elletia.fw.sql.persistent.TrxPersistentHandlerImpl");
    }

    /**
     * Loads with Class.forName directly, bypassing the cache; a missing class is logged and any
     * other Throwable is swallowed, both giving null.
     */
    public static Class getClass( String classname ){
        Class clazz = null;
        try{
            try{
                clazz = Class.forName( classname );
            }
            catch( ClassNotFoundException cne ){
                Log.debug( "[ClassNotFoundException] ObjectFactory.getClass(String "+classname+")" );
                Log.debug( "--> "+cne.getMessage() );                
            }
        }
        catch( Throwable e ){}
        return clazz;
    }

    public static final Object getInstance( String name , boolean flag ){
        if( name == null ) return null;
        // flag 가 true면 ClassName을 찾고 false면 name과 동일한 이름의 클래스를 사용함.
        String className = name;
        // For example ("rowset", true) looks up "ROWSET" and creates elletia.fw.sql.RowSetImpl; an
        // unknown alias or a false flag uses the name as given.
        if( flag ){
            className = (String)m_map.get( name.toUpperCase() );
            if( className == null ){
                className = name;
            }
        }
        return getInstance( className );
    }
    
    public static final Object getInstance( String name ){
        return createInternal( name );
    }

    private static Object createInternal( String name ){
        Object obj = null;
        try{
            Class clazz = getNamedClass( name );                
            // Needs an accessible no-argument constructor; a missing class or a failing
            // constructor lands in the catch and yields null.
            obj = clazz.newInstance();
        }
        catch( Exception e ){
            Log.debug( "[Exception] ObjectFactory.createInternal(String "+name+")" );
            Log.debug( "--> "+e.getMessage() );
        }
        return obj;
    }

    public static Object getInstance( String name , int i ){
        return createInternal( name , i );
    }
    private static Object createInternal( String name , int i ){
        Object obj = null;
        try{
            Class clazz = getNamedClass( name );
            // Matches only a public constructor taking a primitive int, not Integer; the value is
            // boxed for the reflective call.
            Constructor constructor = clazz.getConstructor( new Class[]{Integer.TYPE} );
            obj = constructor.newInstance( new Object[]{new Integer( i )} );
        }
        catch( NoSuchMethodException nsme ){
            Log.debug( "[NoSuchMethodException] ObjectFactory.createInternal(String "+name+", int "+i+")" );
            Log.debug( "--> "+nsme.getMessage() );
        }
        catch( Exception e ){
            Log.debug( "[Exception] ObjectFactory.createInternal(String "+name+", int "+i+")" );
            Log.debug( "--> "+e.getMessage() );
        }
        return obj;
    }

    /**
     * The first unlocked get serves cache hits without locking; the second get under the map's own
     * lock keeps two threads from loading and storing the same name twice.
     */
    private static Class getNamedClass( String name ) throws ClassNotFoundException {
        Class clazz = (Class)m_cache.get( name );
        if( clazz == null ){
            synchronized( m_cache ){
                clazz = (Class)m_cache.get( name );
                if( clazz == null ){
                    clazz = Class.forName( name );
                    m_cache.put( name , clazz );
                }
            }
        }
        return clazz;
    }
}
