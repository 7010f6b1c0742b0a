/*
 * Wraps an attachment's File together with its form field name, type, alias and new flag. Only the
 * first constructor records the field name and derives type and fileType from its suffix; the
 * other two constructors just build the File from a parent and a child path.
 */
package elletia.web.controller.content.resource;

import java.io.File;

public class AttachFile
{
		
	File	file				= null;
	CommonContentImpl	Impl	= null;
	String	id					= null;
	String	type				= null;
	String	version				= null;
	String  fileType			= null;
	String  doOpen				= null;
	String	paramName			= null;  
	String	body				= null;
	String	url					= null;	
	String 	alias				= null;
	/**
	 * FileNameRulePolicy.apply reads this flag to decide which attachments to rename when content
	 * is edited.
	 */
	boolean isNew				= true;
	
	/*
	 * Create
	 */
	public AttachFile(String pathname, CommonContentImpl Impl, String paramName)
	{
		this.Impl 		= Impl;
		this.paramName 	= paramName;
		
		// A name ending in "_HTMLFILE_" becomes HTML_EDITOR, and one ending in "_FILE_" (such as
		// "_IMG_FILE_") becomes FILE; any other suffix leaves both fields null.
		if(paramName.endsWith("_HTMLFILE_")){
			this.type		= "HTML_EDITOR";
			this.fileType	= "HTML_EDITOR";
		}else if(paramName.endsWith("_FILE_")){
			this.type		= "FILE";
			this.fileType	= "FILE";
		}	
		file = new File(pathname);
	}
	
	public AttachFile(File parent, String child, CommonContentImpl Impl)
	{
		this.Impl 		= Impl;
		file = new File(parent, child);
	}
	
	public AttachFile(String parent, String child, CommonContentImpl Impl)
	{
		this.Impl 		= Impl;
		file = new File(parent, child);
	}
	
	public String insert()
	{
		return null;
	}
	
	public void update()
	{
		String attachFileID = null;
	}
	
	public void delete()
	{
		;
	}
	
	public void renameTo()
	{
		;
	
	}
	
	public String fileExt()
	{
		String fileName = file.getName();
		String fileExt = null;
		// With no dot, extIndex is -1, so the whole file name is returned in uppercase; "doc.pdf"
		// gives "PDF".
		int extIndex = fileName.lastIndexOf(".");
		fileExt = fileName.substring(extIndex+1, fileName.length()).toUpperCase();
		return fileExt;
	}
	
	public String getID()
	{
		return id;
		
	}
	
	public File getFile()
	{
		return file;
		
	}

	public String getVersion()
	{
		return version;
		
	}

	public String getParamName()
	{
		return paramName;
		
	}
	
	public String getDoopen()
	{
		return doOpen;
		
	}
	
	public String getFileType()
	{
		return fileType;
	
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public boolean isNew()
	{
		return isNew;
	}
	
}
