/*
 * Shared constants for the repository classes, which implement this interface to use them
 * unqualified: command codes, target codes, Hashtable key names and small option flags.
 */
package elletia.beans.repository;

public interface RequestReference {
	/**
	 * Command codes are multiples of 0x10000, so none of them equals a target code below, which
	 * run from 0x00 to 0x1C.
	 */
	static final int INSERT        = 0x10000;
	static final int UPDATE        = 0x20000;
	static final int DELETE        = 0x30000;
	static final int SELECT        = 0x40000;
	static final int WRITE         = 0x50000;
	static final int READ          = 0x60000;
	static final int REMOVE        = 0x70000;
	static final int REGIST        = 0x80000; 
	static final int UNREGIST      = 0x90000;
	static final int COPY          = 0xA0000;
	static final int MOVE          = 0xB0000;
	static final int READINFO      = 0xC0000;
	static final int LOADPROP      = 0xD0000;
	static final int SAVEENTRYID   = 0xE0000;
	static final int LOADENTRYID   = 0xF0000;
	static final int EXECUTE       = 0x100000;
	static final int SYSTEM        = 0x200000;
	static final int SEARCH        = 0x300000;
	static final int ENCRYPT       = 0x400000;
	static final int DECRYPT       = 0x500000;
	static final int SEARCH_DESCRIPTOR =  0x600000;
	/**
	 * QUERY_PROPERTIES lies in the target range, not the command range.
	 */
	static final int QUERY_PROPERTIES  =  0x1D;

	static final int WORKFLOW	= 0x00;
	static final int ACCESS_CONTROL = 0x01;
	static final int BOOKMARK	= 0x02;
	static final int CATEGORY  	= 0x03;
	static final int CATEGORY_ENTRY = 0x04;
	static final int ENTRY_PRESENTATION = 0x05;
	static final int CONTENT	= 0x06;
	static final int ENTRY_TEMPLATE = 0x07;
	static final int ENTRY_PROCESS  = 0x08;
	static final int FOLDER_MAP	= 0x09;
	static final int GROUP		= 0x0A;
	static final int GROUP_USER	= 0x0B;
	static final int LOCKING	= 0x0C;
	static final int PRESENTATION_TEMPLATE = 0x0D;
	static final int PROCESS	= 0x0E;
	static final int PROCESS_INSTANCE = 0x0F;
	static final int SERVER 	= 0x10;
	static final int SITE 		= 0x11;
	static final int TODO_LIST 	= 0x12;
	static final int USER 		= 0x13;
	static final int VERSION	= 0x14;
	static final int CATEGORY_EXTENSION = 0x15;
	static final int CONTENT_EXTENSION	= 0x16;
	static final int USER_EXTENSION 	= 0x17;
	static final int MESSAGE			= 0x18;
	static final int DEPLOY 			= 0x19;
	/**
	 * RequestConnection.request takes QUERY as its command code and then treats target as the
	 * query key.
	 */
	static final int QUERY 				= 0x1A;
	static final int DEFFAULT 			= 0x1B;
        static final int QUERY_REPLACE                 = 0x1C;

	
	/**
	 * Key names looked up in the request Hashtables; _CREATE_D's value CREATE_DATE is the column
	 * RepositoryFormat reads dates from.
	 */
	static final String _TYPE		= "_TYPE";
	static final String _DBSTS		= "DBSTS";
 	
	static final String _CREATE_U 	= "CREATE_USER_ID";
	static final String _UPDATE_U 	= "UPDATE_USER_ID";
	static final String _CREATE_D 	= "CREATE_DATE"; 
	static final String _UPDATE_D 	= "UPDATE_DATE";
	
	/**
	 * Remove reads the directory and the file name from the _PATH and _NAME entries.
	 */
	static final String _PATH       = "_PATH";
	static final String _NAME       = "_NAME";
	static final String _SOURCE     = "_SOURCE";
 static final String _LENGTH     = "_LENGTH";
	/**
	 * Type flags 1 to 3, numbered separately from the command and target codes.
	 */
	static final int    _STREAM     = 1;
	static final int    _STRING     = 2;
	static final int    _OBJECT     = 3;
	
	static final String _USER       = "_USER";

	/**
	 * Select uses _COLUMNS as its select list; Update reads _CLOB_COLUMNS as a list of column
	 * names to write as CLOBs.
	 */
	static final String _COLUMNS       = "_COLUMNS";
	static final String _CLOB_COLUMNS  = "_CLOB_COLUMNS";

	/**
	 * Numbered 1 to 10, so they share values with the type flags above.
	 */
	static final int _LIST                = 1;
	static final int _NORMAL              = 2;
	static final int _UPDATE              = 3;
	static final int _PROCESS_MAX         = 4;
	static final int _MAXID               = 5;
	static final int _FOLDER_MAP_CATEGORY = 6;
	static final int _FOLDER_MAP_SITE     = 7;
	static final int _TARGET_PATH         = 8;
	static final int _TARGET              = 9;
	static final int _CATEGORY_ENTRY	  = 10;
        
	static final String _CURPAGE 		= "_CURPAGE";
	static final String _PERPAGE 		= "_PERPAGE";

	static final String _ACTIVE 	        = "A";
	static final String _INACTIVE           = "D";
	static final String _CATEGORY_ID        = "CATEGORY_ID";

    static final String _ATTRIBUTE          = "ATTRIBUTE";
    static final String _VALUE              = "VALUE";
    static final String _EMPTY              = "";
    
    /**
     * _PK also names the Update entry holding key values and the key stored in its clobValues.
     */
    static final String _QUERY              = "_QUERY";
    static final String _PK              = "_PK";
}
