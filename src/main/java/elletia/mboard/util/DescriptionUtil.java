/*
 * Looks up display text by ID from a properties file chosen by a description type and a one-letter
 * language code, and can re-decode that text between two charsets. Callers first run
 * setDescriptionUtil, which builds the file path from the JNDI root and loads the file into one of
 * four per-language caches. A cache is reloaded only when the file's modification time changes.
 * getDescriptionString then reads from whichever cache was selected last. All state is static, so
 * the language and charsets set by one caller apply to every later lookup in the same class
 * loader.
 */
package elletia.mboard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

public class DescriptionUtil{
	/**
	 * Together with strLangType these default to board and k, but they only take effect once
	 * setDescriptionUtil triggers a load.
	 */
	private static String strDescType = "board";
	private static String strLangType = "k";
	private static final String PROPERTY_ROOT = RetrievePropertyRoot();
	/**
	 * Empty until setDescriptionCharset is called; while either is empty, getDescriptionString
	 * returns text unconverted.
	 */
	private static String strSourceChar = "";
	private static String strDescChar = "";
	/**
	 * Modification time of the last file loaded into each cache; zero means never loaded, which
	 * forces the first load.
	 */
	private static long ChineseTime = 0;
	private static long CoreanTime = 0;
	private static long EngilshTime = 0;
	private static long JapaneseTime = 0;
	private static Properties ChineseProp = new Properties();
	private static Properties EngilshProp = new Properties();
	private static Properties CoreanProp = new Properties();
	private static Properties JapaneseProp = new Properties();
	/**
	 * The cache selected by the most recent load; it starts empty, so every lookup returns No
	 * Description until setDescriptionUtil succeeds.
	 */
	private static Properties prop = new Properties();

	public DescriptionUtil(){

	}

	public static void setDescriptionUtil(String argLangType, String argDescType){
		strDescType = argDescType;
		strLangType = argLangType;
		getProperty(PROPERTY_ROOT+"/lang/");
	}

	public static void setDescriptionCharset(String sourceCharset, String targetCharset){
		// Both names are lowercased; a null argument throws NullPointerException.
		strSourceChar = sourceCharset.toLowerCase();
		strDescChar   = targetCharset.toLowerCase();
	}

	/**
	 * Reads java:comp/env/PropertyRoot from JNDI, printing the stack trace and returning null when
	 * no naming context or entry is available.
	 */
	private static String RetrievePropertyRoot() { 
		try { 
			InitialContext initCtx = new InitialContext();  
			Context envCtx = (Context) initCtx.lookup("java:comp/env"); 
			return (String) envCtx.lookup("PropertyRoot"); 
		} catch(Exception e) { 
			e.printStackTrace(); 
			return null; 
		} 
	}


	private static Properties getProperty(String FILE_PATH){
		try{
			// For example, description type board and language e give
			// description_board_e.properties under the lang directory.
			File file = new File(FILE_PATH+"description_"+strDescType+"_"+strLangType+".properties");
			try (FileInputStream fis = new FileInputStream(file)) {
			if("c".equals(strLangType)){
				// Properties.load adds to the existing entries, so keys removed from the file stay
				// cached after a reload.
				if( ChineseTime==0 || ChineseTime != file.lastModified())
					ChineseProp.load(fis);
				prop = ChineseProp;
				ChineseTime = file.lastModified();
			}else if("k".equals(strLangType)){
				if( CoreanTime==0|| CoreanTime != file.lastModified())
					CoreanProp.load(fis);
				prop=CoreanProp;
				CoreanTime = file.lastModified();
			}else if("j".equals(strLangType)){
				if( JapaneseTime ==0 || JapaneseTime != file.lastModified())
					JapaneseProp.load(fis);
				prop = JapaneseProp;
				JapaneseTime = file.lastModified();
			}else if("e".equals(strLangType)){
				if( EngilshTime ==0 || EngilshTime != file.lastModified())
					EngilshProp.load(fis);
				prop = EngilshProp;
				EngilshTime = file.lastModified();
			}else if("s".equals(strLangType)){
				// Codes s and r load into EngilshProp and EngilshTime just as e does, so switching
				// among e, s and r reloads that cache whenever the new file's time differs from
				// the one last recorded.
				if( EngilshTime ==0 || EngilshTime != file.lastModified())
					EngilshProp.load(fis);
				prop = EngilshProp;
				EngilshTime = file.lastModified();
			}else if("r".equals(strLangType)){
				if( EngilshTime ==0 || EngilshTime != file.lastModified())
					EngilshProp.load(fis);
				prop = EngilshProp;
				EngilshTime = file.lastModified();
			}
			
			
			}
		}catch(IOException ioe){
				// A missing or unreadable file leaves prop as it was, so lookups keep using the
				// previously selected language.
				System.out.println("getProperty - 1");
				ioe.printStackTrace();	
			}catch(Exception e){
			System.out.println("getProperty - 2");
			e.printStackTrace();
		}
		return prop;
	}


	public static String getDescriptionString(String strDescriptionID){
		// Unknown IDs return the literal No Description; conversion runs only when both charsets
		// have been set.
		if( null == prop.getProperty(strDescriptionID) )
			return "No Description";
		else if(!"".equals(strSourceChar) && !"".equals(strDescChar))
			return encode(prop.getProperty(strDescriptionID).toString());
		else
			return prop.getProperty(strDescriptionID).toString();
		
	}

	public static String encode(String s) {
		String out = null;
		if (s == null) {
			return null;
		}
		try {
			// Encodes s to bytes in the source charset and decodes those bytes as the target
			// charset; an unknown charset name falls back to an unchanged copy.
			out = new String(s.getBytes(strSourceChar), strDescChar);
		} catch (UnsupportedEncodingException ue) {
			out =  new String(s);
		}
		return out;
	}

}	// class
