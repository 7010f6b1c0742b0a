/*
 * Generates the HTML for a plain textarea editor and saves submitted editor text as an .html file
 * in a dated temp folder. Callers must call setEditor before toHtml or toString, because both read
 * the editor field, which starts out null. saveAttachFile writes the text through the repository
 * Request layer and returns a two-entry array: a key-to-path entry and the BP_DATA value
 * unchanged. Each getSavePath overload resolves a directory path and creates it before returning
 * it.
 */
package elletia.web.controller.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.content.ContentConstants;
import elletia.web.controller.content.ContentController;

public class DhtmlEditorController extends EditorController{
	
	public Editor 	   editor = null;
	/**
	 * Stays -1 unless the int constructor is used.
	 */
	public int		   range = -1;

	public DhtmlEditorController()
	{

	}
	
	public DhtmlEditorController(int range)
	{
		this.range = range;
	}
	
	/**
	 * Returns a new instance on every call, so callers share no state.
	 */
	public static DhtmlEditorController getInstance(){
		return(new DhtmlEditorController());
	}
	


	 
	/**
	 * value must be non-null because it is trimmed, and dataMP must be non-null because it is
	 * read. Example: key BODY and a save path P give a first entry made of BODY, the key-value
	 * delimiter, P/BODY.html and the entry delimiter, and the trimmed text is written to
	 * P/BODY.html.
	 */
	public String[] saveAttachFile(Hashtable dataMP,String key, String value,String BP_DATA, String refFileMPField){
		String contentID	= (String) dataMP.get("CONTENT_ID");
		String mimeValue 	= key;
		String[]   relFileName	 = new String[2];
		ArrayList<String> delList= new ArrayList<String>();

		ContentController contr = new ContentController();

		String destPath 			= getSavePath();

		value = value.trim();
		relFileName[0] = key + ContentConstants.delimKeyValue  + destPath +"/"+key +".html"+ContentConstants.delimEntry;
		System.out.println("=============================dhtml .. > " + relFileName[0]);

		Hashtable param = new Hashtable();
		param.put("_TYPE"			, new Integer(Request._STRING));							/** write type : 2 txt파일규격화 */
		param.put("_PATH"		, destPath);													/**저장폴더 패스 */
		param.put("_NAME"		,mimeValue+".html");						/**저장할 파일명 */
		param.put("_SOURCE"	, value);												/**저장할 데이터 */
		Request.request(Request.WRITE, "CONTENT", param);
		
		
		relFileName[1] = BP_DATA;
		
		System.out.println("=============================dhtml .. > " + relFileName[1]);
		return relFileName;
	}

	/**
	 * dataMP must contain CATEGORY_ID and CONTENT_ID, because a Hashtable rejects null values; a
	 * missing VERSION becomes 1.0. The returned path must have a parent component, or building the
	 * parent File fails.
	 */
	public String getSavePath(Hashtable dataMP){
		Object contentID		= dataMP.get("CONTENT_ID");
		Object version		= dataMP.get("VERSION");
		Object categoryID 	= dataMP.get("CATEGORY_ID");
		String targetPath = "./";
		Hashtable data 	= new Hashtable();
		data.put("TARGET",					"CONTENT");
		data.put("CATEGORY_ID", 		categoryID);
		data.put("CONTENT_ID",			contentID);
		data.put("CONTENT_VERSION", (version==null)?"1.0":version);
		targetPath = (String) Request.request(Request.SYSTEM, 
								"REPOSITORY_PATH", data); // 컨텐츠를 저장할 경로를 요청한다
		File targetFile = new File(targetPath);
		File targetDir	= new File(targetFile.getParent());
		if(!targetDir.exists()) targetDir.mkdirs();		
		targetFile.mkdirs();
		return targetPath;
	}



	public String getSavePath(){
		String targetPath = "./";
			Hashtable data 	= new Hashtable();
			// The date value is appended with no separator, so a root of /tmp/ and a date value D
			// give /tmp/D. The root must end in a separator for D to become a subfolder.
			targetPath 	= (String) Request.request(Request.SYSTEM,	"TEMPFILE_ROOT", data);
			targetPath += (String) Request.request(Request.SYSTEM,	"DATE", data);
		File targetFile = new File(targetPath);
		File targetDir	= new File(targetFile.getParent());
		if(!targetDir.exists()) targetDir.mkdirs();		
		targetFile.mkdirs();
		return targetPath;
	}
  
	public String getSavePath(String _targetPath){
			String targetPath = _targetPath;
		File targetFile = new File(targetPath);
		File targetDir	= new File(targetFile.getParent());
		if(!targetDir.exists()) targetDir.mkdirs();		
		targetFile.mkdirs();
		return targetPath;
	}
	 public void setEditor(String name, int width, int height, String baseURL, String hostURL, String initName, String contextName, String value){
		editor = new Editor(name, width, height, baseURL, hostURL, initName, contextName, value);
	}

	public String toString(){
		return editor.toString();
	}

	
	public String toHtml(){
	 // Appends to the inherited m_code instead of replacing it, so a second call returns the
	 // script and textarea twice.
	 m_code += "<script language=\"javascript\">\n" + 
				"function window::onload(){\n" +
				"	javascript:initEditCtrl(); }"+
				"</script>\n"+
				"&nbsp;&nbsp;<textarea name=\"" + escapeHtml(editor.getName()) + "\" " +
				"style=\"WIDTH: "+ editor.getWidth()+"px; " + 
				"HEIGHT: "+ editor.getHeight()+"px\">" + escapeHtml(editor.getValue()) + "</textarea>\n";
		return m_code;
	} 

	/**
	 * Null passes through as null, which string concatenation then writes as "null". Example: a"<b
	 * becomes a&quot;&lt;b.
	 */
	private static String escapeHtml(String s){
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
