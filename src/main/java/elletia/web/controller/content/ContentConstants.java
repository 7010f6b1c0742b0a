/*
 * Shared constants for content handling: delimiter and encoding strings, the list of content
 * metadata keys, and one version-update key. Interface fields are implicitly public, static and
 * final. Each delimiter and encoded string is built from a single byte with the platform default
 * charset. MP_LIST includes all five keys that CollectionUtil.isNull requires.
 */
package elletia.web.controller.content;

public interface ContentConstants {
	
	// 공통 Delimeter
	static final public String delimEntry
		= new String(new byte[] {(byte)0x1C});
	static final public String delimKeyValue
		= new String(new byte[] {(byte)0x1B});
	static final public String delimValue
		= new String(new byte[] {(byte)0x1D});
	/**
	 * The encoded values are separate one-byte strings from the three delimiters, so they can
	 * stand in for characters inside a value without being read as separators.
	 */
	static final public String encodedApostrophe
		= new String(new byte[] {(byte)0x17});
	static final public String encodedLineFeed
		= new String(new byte[] {(byte)0x18});
	static final public String encodedCarriageReturn
		= new String(new byte[] {(byte)0x19});
	static final public String encodedDoubleQuote
		= new String(new byte[] {(byte)0x1A});

	/**
	 * Holds 27 key names. The trailing comma after the last entry is legal in a Java array
	 * initializer.
	 */
	public final static String MP_LIST[] = {
		"CONTENT_ID",         		//문서ID                  
		"CATEGORY_ID",        		//카테고리 ID             
		"ENTRY_TEMPLATE_ID",  		//엔트리 템플릿 ID        
		"NAME",               		//콘텐츠 명               
		"DESCRIPTION",        		//설명                    
		"KEYWORD",            		//검색어                  
		"CONTENT_STATE",      		//콘텐츠의 상태           
		"VERSION",            		//버전                    
		"DEPLOY_TYPE",        		//배포타입  
		"DEPLOY_DATE",        		//배포일시                
		"EXPIRE_DATE",                           
		"CONTENT_TYPE",             
		"CREATE_USER_ID",           
		"CREATE_DATE",              
		"UPDATE_USER_ID",           
		"UPDATE_DATE",              
		"DEPLOY_DATE_HOUR", 
		"DEPLOY_DATE_MINUTES",
		"EXPIRE_DATE_HOUR",
		"EXPIRE_DATE_MINUTES",
		"STATUS",			        
		"DEFAULT_PARAMS",           
		"IS_PREVIEW",               
		"IS_VIRTUAL",               
		"IS_ENCRYPT",               
		"IS_PUBLIC",     
		"PROCESS_GROUP_ID",	
	};
	
	final static public String VERSION_UPDATE_TYPE = "ME_VERSION_UPDATE_TYPE";
	
}
