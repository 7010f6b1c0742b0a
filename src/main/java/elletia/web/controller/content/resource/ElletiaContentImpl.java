/*
 * Builds one content item, either from submitted form data or by loading it by id, and persists it
 * through `Request` calls. Attachments are collected into `attachFileList` and `attachFileMap`.
 * HTML editor bodies get their image `src` paths rewritten. The XML body, HTML files and images
 * are written under `contentPath`, and master, extension, attachment and version rows are
 * recorded. A create method must run first, because the write methods use the `category` it sets
 * and add each written file's count and size to it. `writeAtachHtmlFile` stores converted HTML
 * into `dataBP`, which `writeXMLFile` merges last, so the HTML wins when it runs before the XML
 * write.
 */
package elletia.web.controller.content.resource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import elletia.beans.content.ContentReader;
import elletia.beans.repository.Copy;
import elletia.beans.repository.Request;
import elletia.beans.template.EntryToHTML;
import elletia.beans.util.Util;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.editor.DasanEditorController;

public class ElletiaContentImpl extends CommonContentImpl
{
    /**
     * Attachments in discovery order. `insertBP`, `writeAtachHtmlFile` and `convertHtmlAttachFile`
     * walk this list, so its order decides which file's name ends up on the master row.
     */
    ArrayList attachFileList = new ArrayList();
    /**
     * The same `AttachFile` objects keyed by alias. Two files with one alias leave both in the
     * list but only the later one here. `delAttachFile` does not touch this map.
     */
    HashMap attachFileMap = new HashMap();
    
    /**
     * Shared per category and entry template through the caller's `categoryMap`. It stays null
     * until a create method has run, and every write method dereferences it.
     */
    Category category = null;
    /**
     * Maps an extension key to the value stored under that key plus `_OUTER_DATA`. `writeXMLFile`
     * writes it as the `OUTER_DATA` entry.
     */
    Hashtable outerValueTable = new Hashtable();
    boolean insertSearchData = false;
    String oldVersion = null;
    /**
     * Version comment taken from the `VERSION_COMMENTS` extension value. It is sent with version
     * rows only when non-null.
     */
    String comments = null; 
    
    public ElletiaContentImpl()
    {
    }
    
    /**
     * Sets only the user and log, so no data, attachments or category are loaded.
     */
    public ElletiaContentImpl(String userID, Log log)
    {
        this.userID = userID;
        this.log = log;
    }
    
    public ElletiaContentImpl(String userID, String contentID, Log log)
    {
        this(userID, log);
        this.id = contentID;
    }
    
    /**
     * A null id means new content built from `data`. Otherwise the stored content and its
     * attachments are loaded by id, and only this branch computes `contentPath` here;
     * `resetContentPath` can recompute it later.
     */
    public ElletiaContentImpl(String userID, String id, HashMap categoryMap, Hashtable data, Log log) throws Exception
    {
        this.userID = userID;
        this.id = id;
        this.log = log;
        if (id == null)
        	create(data, categoryMap);
        else
        {
        	create(id, categoryMap);
        	this.contentPath = getContentPath();
        }
    }
    
    /**
     * Calls the single-argument `create`, which this class does not override. No attachments,
     * category or outer values are set up, so the write methods that touch `category` cannot be
     * used on such an instance.
     */
    public ElletiaContentImpl(String userID, Hashtable data, Log log) throws Exception
    {
        this.userID = userID;
        this.log = log;
        create(data);
    }
        
    public ElletiaContentImpl(String userID, Hashtable data, HashMap categoryMap, Log log) throws Exception
    {
        this.userID = userID;
        this.log = log;
        create(data, categoryMap);
    }
    
    public void create(Hashtable data, HashMap categoryMap) throws Exception
    {
        // The base setup runs first because the steps below read inherited state such as
        // `version`, `categoryID`, `entryTemplateID` and `extensionValue`.
        super.create(data);
        createAttachFile((Hashtable)data.get("BP_INFO"));
        // one Category per category and entry template in a request, looked up once both ids are known
        category = (Category)categoryMap.get(categoryID+":"+entryTemplateID);
        // Example: `categoryID` "10" and `entryTemplateID` "3" give key "10:3". A second content
        // in the same map with those ids reuses this object, so its file counts and sizes
        // accumulate across contents.
        if (category == null)
        {
        	category = new Category(categoryID, true, entryTemplateID);
            categoryMap.put(categoryID+":"+entryTemplateID, category);
        }
        // Here outer values are always collected. The load path below collects them only when
        // version comments exist.
        setOuterValue();
        
        if(extensionValue != null && extensionValue.get("VERSION_COMMENTS") != null)
        	comments = (String)extensionValue.get("VERSION_COMMENTS");
    }
    
    /**
     * Loads an existing content: the base record by id, then its attachment rows for the current
     * version.
     */
    public void create(String id, HashMap categoryMap) throws Exception
    {
        super.create(id);
        createAttachFile(id);
        // one Category per category and entry template in a request, looked up once both ids are known
        category = (Category)categoryMap.get(categoryID+":"+entryTemplateID);
        if (category == null)
        {
            category = new Category(categoryID, true, entryTemplateID);
            categoryMap.put(categoryID+":"+entryTemplateID, category);
        }
        
        // On this path `setOuterValue` runs only when a `VERSION_COMMENTS` entry exists, so a
        // loaded content without comments keeps an empty `outerValueTable`.
        if(extensionValue != null && extensionValue.get("VERSION_COMMENTS") != null)
        {
        	comments = (String)extensionValue.get("VERSION_COMMENTS");
            setOuterValue();
        }
    }

    /**
     * Splits submitted `BP_INFO` fields. Keys starting with `BP_` and ending with `_FILE_` or
     * `_HTMLFILE_` become `AttachFile` objects; every other non-null value is copied into `dataBP`
     * unchanged. A null table does nothing.
     */
    public void createAttachFile(Hashtable data)
    {
        if (data == null)
            return;
        
        String logStr = "";
        Enumeration e = data.keys();
        while (e.hasMoreElements())
        {
            String paramName = (String)e.nextElement();
            String value     = (String)data.get(paramName);
            // `_IMG_FILE_` also ends with `_FILE_`, so image fields pass this test and take the
            // image branch below.
            if (paramName.startsWith("BP_") && ( paramName.endsWith("_FILE_") || paramName.endsWith("_HTMLFILE_") ))
            {
                AttachFile file = null;
                if (paramName.endsWith("_HTMLFILE_")) {
                    // The name and extension companions are removed from `data`, so that, if
                    // enumeration reaches them later, they don't also go through the plain-value
                    // branch; they are put into `dataBP` explicitly instead. Example: name "intro"
                    // and extension "jsp" give the attachment name "intro.jsp".
                    String fileName = (String)data.remove(paramName + EntryToHTML.HTMLFILE_NAME_POSTFIX);
                    String fileExt = (String)data.remove(paramName + EntryToHTML.HTMLFILE_EXT_POSTFIX);
                    String htmlContentFileName = fileName + "." + fileExt;
                    
                    if(fileName != null && fileExt != null)
                    {
                        dataBP.put(paramName + EntryToHTML.HTMLFILE_NAME_POSTFIX, fileName);
                        dataBP.put(paramName + EntryToHTML.HTMLFILE_EXT_POSTFIX, fileExt);
                        
                        file = new AttachFile(htmlContentFileName, this, paramName);
                        // For an HTML file field, the submitted value is kept as `body`.
                        // `writeAtachHtmlFile` treats it as the path of a temporary file and reads
                        // it.
                        file.body = value;
                    }
                } else if (paramName.endsWith("_IMG_FILE_")) {
                    // A `<param>_NEW_` companion holds the path of an image uploaded in this
                    // request. When present it replaces the param's own value as the file
                    // location.
                    String newFullPath = (String)data.get(paramName + "_NEW_");
                    if(newFullPath != null) {
                        file = new AttachFile(newFullPath, this, paramName);
                    }
                    else {
                        file = new AttachFile(value, this, paramName);
                    }
                } else {
                    file = new AttachFile(value, this, paramName);
                }
                
                file.version = version;
                // Assigns the inherited `fileName` field, not a local. The alias comes from
                // `Util.getFileName` on the file's name and also keys `attachFileMap`.
                fileName = Util.getFileName(file.getFile().getName());
                file.setAlias(fileName);
                // Only fields with a `_NEW_` companion in this submission stay marked new.
                // `writeAtachHtmlFile` uses that flag to decide image copying and temp deletion.
                if (!data.containsKey(paramName + "_NEW_"))
                	file.isNew = false;
                attachFileList.add(file);
                attachFileMap.put(fileName, file);
            }
            else
            {
            	if (value != null)
            		dataBP.put(paramName, value);
            }
            // Every key is logged, attachment or not, as one "name : value" line.
            logStr = logStr + paramName + " : " + value + "\n";
        }
        // Clears only the local reference. The caller's table keeps its remaining entries, minus
        // the HTML name and extension keys removed above.
        data = null;
        System.out.println("logStr::::::::::::::::::::::::::" + logStr);
        log.log("Content Resource", "ElletiaContentImpl.createAttachFile \n"+logStr, Log.HIGH_LEVEL);
    }
    
    /**
     * Rebuilds attachments from `ATTACH_FILE` rows matching this id, `CONTENT` type and the
     * current version. A null id or a null row set leaves the list unchanged.
     */
    public void createAttachFile(String id)
    {
        if (id == null)
            return;
        
        Hashtable param = new Hashtable();
        param.put("DATA_ID", id);
        param.put("DATA_TYPE", "CONTENT");
        param.put("VERSION", version);
        RowSet rowSet = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", param);
        
        if (rowSet != null)
        {
            for (int i = 0; i < rowSet.size(); i++)
            {
                String fileName  = rowSet.getRow(i).getString("FILE_NAME");
                String paramName = rowSet.getRow(i).getString("ENTRY_PARAM_NAME");
                String doOpen     = rowSet.getRow(i).getString("DO_OPEN");
                // This local shadows the `version` field, so the file gets the row's version while
                // the query used the field's version.
                String version = rowSet.getRow(i).getString("VERSION");

                AttachFile file = new AttachFile(fileName, this, paramName);
                file.doOpen = doOpen;
                file.version = version;
                //  파일 alias를 생성해 준다.
                fileName = Util.getFileName(file.getFile().getName());
                file.setAlias(fileName);
                attachFileList.add(file);
                attachFileMap.put(fileName, file);
            }
        } 
    }
    
    /**
     * Writes `<version>.xml` under `contentPath`. Entries are merged in the order master info,
     * extension info, attachment info, `dataBP`, then `OUTER_DATA`; a later `putAll` overwrites an
     * earlier one with the same key, so a converted HTML body in `dataBP` replaces the alias from
     * `getAttachFileInfo`.
     */
    public void writeXMLFile() throws Exception
    {
        Hashtable xmlData = new Hashtable();
        String contentFileName = null;
        String xmlContentBody = null;
        
        contentFileName = version + ".xml";
        
        xmlData.putAll(getMPInfo(true));
        Hashtable xmlList = getContentList();		// Version ContentList
        
        Hashtable dataME = getMEInfo();
        if (dataME != null)
        {
            Enumeration e = dataME.keys();

            while (e.hasMoreElements()) 
            {
                String temp = (String) e.nextElement();

                // 번호를 붙여 나누어 저장된 _HTML_ 값을 하나로 합친다.
                if (temp.startsWith("ME") && temp.endsWith("_HTML_")) {
                    String value = (String) dataME.get(temp);

                    int ki = temp.indexOf("_HTML_");
                    String tempkey = "";

                    // Example: for key `ME_BODY_HTML_`, `ki` is 7, so the pieces looked up are
                    // `ME_1_BODY` through `ME_50_BODY`. Each piece found is appended in number
                    // order and removed, so at most 50 pieces are joined onto the key's own value.
                    for (int i = 1; i < 51; i++) {
                        tempkey = temp.substring(0, 3) + i + "_" + temp.substring(3, ki);

                        if (dataME.containsKey(tempkey)) {
                            value = value + (String) dataME.remove(tempkey);
                        }
                    }

                    dataME.put(temp, value);
                }
            }

            xmlData.putAll(dataME);
        }
        
        Hashtable attachfileInfo = getAttachFileInfo("ALL");
        if (attachfileInfo != null)
            xmlData.putAll(attachfileInfo);
        
        if (dataBP != null)
            xmlData.putAll(dataBP);
        
        if (outerValueTable != null)
            xmlData.put("OUTER_DATA", outerValueTable);
           
        XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
        // `getContentList` supplies the version list that the builder writes alongside the data.
        xmlContentBody = builder.makeXMLContentBody(xmlData, xmlList);
        
        Hashtable params = new Hashtable();
        params.put("_TYPE", new Integer(Request._STRING));
        params.put("_PATH", contentPath);
        params.put("_NAME", contentFileName);
        params.put("_SOURCE", xmlContentBody);
        
        // Writes a string source through `Request` WRITE on `CONTENT` using `_TYPE`, `_PATH`,
        // `_NAME` and `_SOURCE`. Other methods use the same pattern.
        Request.request(Request.WRITE,"CONTENT", params);
        
        // The size is read from disk after the write. `File.length` gives 0 if the file is absent,
        // so the count still rises while the size does not.
        File xmlFile = new File(contentPath, contentFileName);
        category.fileCount++;
        category.totalSize += xmlFile.length();
    }
    
    /**
     * Produces the new version's XML from the old version's file. When `htmlEditorFileTable` (file
     * name to param name, from `updateBP`) is non-null, the editor bodies are refreshed from files
     * in the target path and the XML is rebuilt. Otherwise the old file is copied when the version
     * changed. With neither case, nothing is written, but the category is still counted.
     */
    public void updateXMLFile(String oldVersion, Hashtable htmlEditorFileTable) throws Exception
    {
        ContentController contentController = new ContentController();
        
        String sourcePath = contentController.getContentPath(id, oldVersion, categoryID);
        String targetPath = contentPath;
        String xmlFileName = sourcePath + "/" + oldVersion + ".xml";
        File file = new File(xmlFileName);
        
        // When the old version's file is not under its computed path, the path for version "1.0"
        // is taken, and every "1.0" in it is replaced by `oldVersion`. Example: a path "/c/1.0"
        // and old version "1.2" would give "/c/1.2/1.2.xml".
        if(!file.exists()) {
	        sourcePath = contentController.getContentPath(id, "1.0", categoryID);
	        xmlFileName = sourcePath.replace("1.0", oldVersion ) + "/" + oldVersion + ".xml";
        }
               
        Hashtable data = new Hashtable();
        
        //update 시 attach file의 Content를 읽어 복사해준다.
        if(htmlEditorFileTable != null)
        {
            ContentReader cReader = new ContentReader(new FileInputStream(xmlFileName));
            Hashtable xmlData = cReader.getContentFromDOMReader();
            
            //  html editor file내용을 읽어서 복사해 준다.   
            Object htmlEditorFileName = null;
            Object htmlEditorParam = null;
            Object htmlBody = null;
            Enumeration e = htmlEditorFileTable.keys();
            while(e.hasMoreElements())
            {
                htmlEditorFileName = e.nextElement();
                htmlEditorParam = htmlEditorFileTable.get(htmlEditorFileName);
                // The old value for the editor's param is dropped and replaced with the body read
                // from the new location.
                xmlData.remove(htmlEditorParam);
                
                // `data` is reused, so it is cleared on each pass; only the keys for this read go
                // into the request.
                data.clear();
                data.put("_TYPE", new Integer(Request._STRING));
                data.put("_PATH", targetPath);
                data.put("_NAME", htmlEditorFileName);
                
                htmlBody = Request.request(Request.READ, "CONTENT", data);
                xmlData.put(htmlEditorParam, htmlBody);
            }   
                     
            //xmlContentBody 생성
            XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
            String xmlContentBody = builder.makeXMLContentBody(xmlData);
            
            //xml화일생성
            data.clear();
            data.put("_TYPE", new Integer(Request._STRING));
            data.put("_PATH", targetPath);
            data.put("_NAME", version+".xml");
            data.put("_SOURCE", xmlContentBody);
            Request.request(Request.WRITE, "CONTENT", data);
        }
        //xml 파일을 새 버전 파일로 복사
        else if(!version.equals(oldVersion)) {
            data.clear();
            data.put("SOURCE_PATH", sourcePath + "/" + oldVersion + ".xml");
            data.put("DEST_PATH", targetPath + "/"+ version+ ".xml");
            data.put("FILE", "TRUE");
            Request.request(Request.COPY, "CONTENT", data);
        }
        
        // Counts the target file whichever branch ran, using its current length on disk.
        File xmlFile = new File(targetPath, version+".xml");
        category.fileCount++;
        category.totalSize += xmlFile.length();
    }
    
    /**
     * Builds a new table, and its local `dataBP` shadows the inherited field, so the field is
     * untouched. `HTML_EDITOR` files contribute their body; every other file contributes its
     * alias. A later attachment with the same param name overwrites an earlier one. The `type`
     * argument is not consulted.
     */
    public Hashtable getAttachFileInfo(String type) {

        Hashtable dataBP = new Hashtable();
        if (attachFileList != null) {
            for (int i = 0; i < attachFileList.size(); i++) {
                AttachFile attachFile = (AttachFile) attachFileList.get(i);

                if (attachFile.type.equals("HTML_EDITOR")) {
                    dataBP.put(attachFile.paramName, attachFile.body);
                } else {
                    dataBP.put(attachFile.paramName, attachFile
						.getAlias());
                }
            }
            return dataBP;
        } else {
            return dataBP;
        }
    }
    
    /**
     * Writes HTML file attachments and copies image attachments into `contentPath`, adding each
     * one handled to the category counts, then deletes temporary images. For HTML files, `body` is
     * a temporary file path whose content is read, image paths in it are rewritten, the result is
     * saved under the alias, and it is kept in `dataBP` for the XML body.
     */
    public void writeAtachHtmlFile(String versionUpdateType)
    {
        String fileName = null;
        String fileExt  = null;
        String htmlContentFileName = null;
        String htmlContentBody = null;
        for (int i=0; i < attachFileList.size(); i++)
        {
            AttachFile attachFile = (AttachFile)attachFileList.get(i);
            String paramName = attachFile.paramName;
            htmlContentBody = attachFile.body;
            htmlContentFileName = null;
            if (paramName.endsWith("_HTMLFILE_"))
            {
                htmlContentFileName = attachFile.getAlias();
                File file = new File(htmlContentBody);
                Hashtable data = new Hashtable();
                data.put("_TYPE", new Integer(Request._STRING));
                data.put("_PATH", file.getParent());    //htmlContentBody
                data.put("_NAME", Util.getFileName(file.getName()));
                
                htmlContentBody = (String)Request.request(Request.READ, "CONTENT", data);
                htmlContentBody = convertHtmlAttachFile(paramName, htmlContentBody);
                
                // The extension is taken after the first dot of the alias. Example: "page.jsp"
                // gives "jsp", but "a.b.jsp" gives "b.jsp" and gets no directive.
                String tmp = htmlContentFileName.substring(htmlContentFileName.indexOf(".")+1);
                if(tmp != null && tmp.equals("jsp") && !htmlContentBody.startsWith("<%@ page contentType="))
                {
                	//htmlContentBody에 "%=" 와 같은 jsp구문이 들어 있을 경우도 있으므로
                	//jsp파일로 만들기 위해서 page directive를 넣어 준다.
                    String encod = Request.getCharSet();
                    // Produces `<%@ page contentType="text/html; charset=X" %>` ahead of the body,
                    // with X from `Request.getCharSet`. The `startsWith` check above stops a
                    // second directive being added.
                    htmlContentBody = "<%@ page contentType=\"text/html; charset="+encod+"\" %" + ">" + htmlContentBody;
                }
                
                Hashtable params = new Hashtable();
                params.put("_TYPE", new Integer(Request._STRING));
                params.put("_PATH", contentPath);
                params.put("_NAME", htmlContentFileName);
                params.put("_SOURCE", htmlContentBody);
                Request.request(Request.WRITE,"CONTENT", params);
                
                dataBP.put(paramName, htmlContentBody);
                
                //  temp폴더에 임시로 저장한 editor Contents와 해당 폴더 삭제
                file.delete();
                file.getParentFile().delete();
            }
            else if(paramName.endsWith("IMG_FILE_")
                    && (attachFile.isNew || versionUpdateType == null 
                            ||	(attachFile.isNew == false && !(versionUpdateType).equals("L3") ) ))
            {
            	htmlContentFileName = attachFile.getAlias();
            	File newFile = new File(contentPath + "/" + htmlContentFileName);
            	// An image already in `contentPath` is neither copied nor counted, because
            	// `continue` skips the counting step too.
            	if(newFile.exists())
            		continue;
            	Hashtable params = new Hashtable();
                params.put("SOURCE_PATH", attachFile.getFile().getPath());
                params.put("DEST_PATH", contentPath +"/"+htmlContentFileName);
                params.put("FILE", "TRUE");
                Request.request(Request.COPY, "CONTENT", params);
            }
            
            // The name is null for attachments that matched neither branch, so only written or
            // copied files are counted.
            if(htmlContentFileName != null)
            {
                File xmlFile = new File(contentPath, htmlContentFileName);
                category.fileCount++;
                category.totalSize += xmlFile.length();
            }
        }
        
        //복사한 임시 이미지 파일과 폴더 삭제
        for (int i=0; i < attachFileList.size(); i++)
        {
            AttachFile attachFile = (AttachFile)attachFileList.get(i);
            String paramName = attachFile.paramName;
            if(paramName.endsWith("IMG_FILE_") && (attachFile.isNew || versionUpdateType == null))
            {
            	attachFile.getFile().delete();
            	if(attachFile.getFile().getParentFile() != null)
            		attachFile.getFile().getParentFile().delete();
            }
        }
    }
    
    /**
     * Keeps the returned id in the field. `insertME`, `insertBP` and the version methods send
     * `id`, so this must run before them for new content.
     */
    public String insertMP() throws Exception
    {
        Hashtable param = getMPInfo(false);
        return (id = (String)Request.request(Request.INSERT,"CONTENT", param));        
    }
    
    
    public void updateMP() throws Exception
    {
        Hashtable param = getMPInfo(false);
        Request.request(Request.UPDATE, "CONTENT", param);
    }
    
    /**
     * Mirrors a supplied `CONTENT_STATE` into the field, so a later `insertVersion` or
     * `updateVersion` records the same state.
     */
    public void updateMP(Hashtable param) throws Exception
    {
        if(param.get("CONTENT_STATE") != null)
            contentState = (String)param.get("CONTENT_STATE");
        
        Request.request(Request.UPDATE, "CONTENT", param);
    }
    
    /**
     * Inserts one `CONTENT_EXTENSION` row per extension key, skipping keys starting with
     * `_NOTICE_LIST`. `saveHtmlFile` runs first so that `_HTML_` entries hold HTML content rather
     * than temporary file paths when the rows are written.
     */
    public void insertME() throws Exception
    {
        if (extensionValue == null)
            return;
        
        /*
         *HTML Editor로 입력시 extensionValue의 *HTML_에 path가 입력되었을때!!!
         */
        saveHtmlFile();
        
        // One map is reused for every row; `ATTRIBUTE` and `VALUE` are overwritten on each pass,
        // and `CONTENT_ID` stays.
        Hashtable param = new Hashtable();
        
        param.put("CONTENT_ID", id);
        Enumeration e = extensionValue.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            
            if(key.startsWith("_NOTICE_LIST"))
                continue;
            
            if (key != null && extensionValue.get(key) != null) {
                String value = (String)extensionValue.get(key);
                param.put("ATTRIBUTE", key);
                param.put("VALUE", value);
            }
            Request.request(Request.INSERT, "CONTENT_EXTENSION", param);
        }
    }
    
    /**
     * Each non-null `_HTML_` extension value is a temporary file path. Its file is read, image
     * `src` paths are rewritten, and the file and its folder are deleted. The content is then
     * passed to `ContentController.checkLimitedLength` for both `extensionValue` and
     * `splitedDataTable`.
     */
    public void saveHtmlFile()
    {        
         /*
         *HTML Editor로 입력시 extensionValue의 *HTML_에 path가 입력 되었을때!!!
         */
        
        ContentController contentController = new ContentController();
        // Guards against handling the same key twice during enumeration.
        Set checkedKeySet = new HashSet();
        
        
        Hashtable splitedDataTable = new Hashtable();
        Enumeration e = extensionValue.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            
            if(checkedKeySet.contains(key))
                continue;
            else
                checkedKeySet.add(key);
                
            if (key != null && extensionValue.get(key) != null &&
                !key.startsWith("_NOTICE_LIST") && key.endsWith("_HTML_"))
            {                                   
                String value = (String)extensionValue.get(key);
                
                File file = new File(value);
                Hashtable data = new Hashtable();
                data.put("_TYPE", new Integer(Request._STRING));
                data.put("_PATH", file.getParent());    //htmlContentBody
                data.put("_NAME", Util.getFileName(file.getName()));
                
                value = (String)Request.request(Request.READ, "CONTENT", data);
                                
                value = convertHtmlAttachFile(key, value);
                
                file.delete();
                file.getParentFile().delete();
                
                contentController.checkLimitedLength(extensionValue, key, value);
                contentController.checkLimitedLength(splitedDataTable, key, value);
            }
        }
        
        // Entries collected in `splitedDataTable` are merged only after the enumeration finishes,
        // so the loop never walks keys added to `extensionValue` by this merge.
        extensionValue.putAll(splitedDataTable);
    }
    
    /**
     * Rewrites image `src` paths in HTML for attachments whose param name ends with `key` plus
     * `_IMG_FILE_`. The target folder defaults to the editor save URL for the category and
     * template; a non-blank path from the folder map overrides it, and the result is normalised to
     * start and end with "/".
     */
    public String convertHtmlAttachFile(String key, String value) {
    	
		String path = DasanEditorController.getInstance().getSaveURL(categoryID, entryTemplateID);

        //이미지 경로 수정
		FolderMapController folderMapController = new FolderMapController();
        
		getTestServer();
		String secondaryTargetPath = null;
		String targetPath = null;
		
        for (int i = 0; i < attachFileList.size(); i++) {
            AttachFile attachFile = (AttachFile) attachFileList.get(i);
//          업로드 이미지에 따른 이미지경로를 folderMap에서 검색
            targetPath = path;
            secondaryTargetPath = folderMapController.selectAttachFilePath(
                    categoryID,
                    path,
                    attachFile.getAlias(),
                    false,
                    "",
                    entryTemplateID,
                    "TEST");
            if (secondaryTargetPath != null
                    && !"".equals(secondaryTargetPath.trim())) {
                targetPath = secondaryTargetPath;
            }

            if (!targetPath.startsWith("/")) {
                targetPath = "/" + targetPath;
            }
            if (!targetPath.endsWith("/")) {
                targetPath += "/";
            }

            // Example: value `<img src="/tmp/u1/a.png">`, file name "a.png", target "/img/" and
            // alias "a.png". Text between `src=` and the name is `"/tmp/u1/`; quotes are stripped,
            // and `src="/tmp/u1/a.png` is replaced by `src="/img/a.png`.
            if (attachFile.getParamName().endsWith(key + "_IMG_FILE_")
                    && value != null) {
                String fileName =  Util.getFileName(attachFile.getFile().getName());
                int index = value.indexOf(fileName);

                while (index != -1) {
                    try {
                        // Finds the nearest `<img` before this occurrence, in any letter case. If
                        // there is none, scanning for this file stops.
                        int imgIndex = value.substring(0, index).toLowerCase()
                                .lastIndexOf("<img");
                        if (imgIndex == -1)
                            break;

                        int equalIndex = value.indexOf("src=", imgIndex);

                        String tmp = value.substring(equalIndex + 4, index);
                        tmp = StringManager.replace(tmp, "\"", "");
                        tmp = StringManager.replace(tmp, "'", "");
                        tmp = "src=\"" + tmp;

                         
                        value = StringManager.replace(value, tmp + fileName,
                                "src=\"" + targetPath + attachFile.getAlias());
                    } catch (Exception e) {
                        System.out.println("**** ElletiaContentImpl.java ::     html file converting error  ******");
                    } finally {
                        index = value.indexOf(Util
                                .getFileName(attachFile.getFile().getName()),
                                index + fileName.length());
                    }
                }
            }
        }

        return value;
    }
    
    /**
     * Queries with the parameter list `[categoryID, categoryID, entryTemplateID]` and returns the
     * first row's `SERVER_ID`, or null when no row comes back.
     */
    public String getTestServer() {
        String serverID = null;

        ArrayList list = new ArrayList();
        list.add(categoryID);
        list.add(categoryID);
        list.add(entryTemplateID);
        Hashtable data = new Hashtable();
        data.put("PARAM", list);
        RowSet rs = (RowSet) Request
                .request(
                        Request.QUERY,
                        "SELECT_{FOLDER_MAP,SERVER,CATEGORY}_IN_TARGET_PATH",
                        data);
        if (rs != null && rs.size() > 0) {
            serverID = rs.getRow(0).getString("SERVER_ID");   
        }
        return serverID;
    }
    
    /**
     * Sends one `CONTENT_EXTENSION` UPDATE per extension key, reusing one map. Unlike `insertME`,
     * no keys are skipped and no HTML file conversion runs.
     */
    public void updateME() throws Exception
    {
        if (extensionValue == null)
            return;
        
        Hashtable param = new Hashtable();
        param.put("CONTENT_ID", id);
        Enumeration e = extensionValue.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            param.put("ATTRIBUTE", key);
            param.put("VALUE", extensionValue.get(key));
            Request.request(Request.UPDATE, "CONTENT_EXTENSION", param);
        }        
    }
    
    /**
     * Deletes every extension row of this content id, not filtered by version.
     */
    public void deleteME() throws Exception
    {
        Hashtable param = new Hashtable();
        param.put("CONTENT_ID", id);
        Request.request(Request.DELETE, "CONTENT_EXTENSION", param);
    }
    
    /**
     * Copies non-HTML attachments from their temporary location into the content path and deletes
     * each temporary file. It then inserts one `ATTACH_FILE` row per distinct, non-blank alias for
     * the current version, and finally stores the last attachment's alias as the master row's
     * `FILE_NAME`.
     */
    public void insertBP() throws Exception
    {
        if (attachFileList == null || attachFileList.size() == 0)
            return;
        
        String fileName = null;
        Hashtable params = new Hashtable();
        String parentPath = "";
        
        ArrayList doOpenFileList = new ArrayList();
       
        // 이전 버전의 attach file중 doopen이 'Y'인 attach file의 이름을 가져온다.
        if(oldVersion != null) {
	        params.put("DATA_ID", id);
	        params.put("DATA_TYPE", "CONTENT");
	        params.put("VERSION", oldVersion);
	        RowSet rowset = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", params);
	        Row row = null;
	        if(rowset != null && rowset.size() != 0 ) {
	            for(int i=0;i<rowset.size();i++) {
	                row = rowset.getRow(i);
	                String doOpen = row.getString("DO_OPEN");
	                if(doOpen != null && doOpen.equals("Y"))
	                    doOpenFileList.add(row.getString("FILE_NAME"));
	            }
	        }
        }
        ArrayList succedList = new ArrayList();
        params.clear();
        params.put("DATA_ID", id); 
        params.put("DATA_TYPE", "CONTENT");
        params.put("VERSION", version);
        
        for (int i=0; i < attachFileList.size(); i++)
        {
            AttachFile attachFile = (AttachFile)attachFileList.get(i);
            fileName = attachFile.getAlias();
 
            // Param names containing "html" in any case are not copied here, since
            // `writeAtachHtmlFile` writes those files itself.
            if(attachFile.getParamName().toLowerCase().indexOf("html") == -1)
            {
                File tempFile = attachFile.getFile();
                if(tempFile.exists()) {
	               // Holds only the last copied file's folder, so only that one folder is deleted
	               // afterwards, and `File.delete` removes it only if it is empty.
	               parentPath = tempFile.getParent();
	               Copy.nioCopy(tempFile.getAbsolutePath(), getContentPath() + "/" + fileName);
	               tempFile.delete();
                }
            }
	               
            // 새로운 버전의 attach file 정보를 저장한다. (alias가 중복된 것은 제외)
            if (!succedList.contains(fileName))
            {
                //FILE TYPE이 없으면 공백을 넣어 준다.
                params.put("FILE_TYPE", attachFile.type != null ? attachFile.type : "");
                // New attachment rows are always recorded as open ("Y").
                params.put("DO_OPEN", "Y");
                params.put("ENTRY_PARAM_NAME", attachFile.paramName);
            	if(attachFile.getAlias() != null && !attachFile.getAlias().equals("")) 
                {
                    params.put("FILE_NAME", attachFile.getAlias());
                    Request.request(Request.INSERT, "ATTACH_FILE", params);
                }
                succedList.add(attachFile.getAlias());
            }
        }
        // 위에서 복사한 후 tmp 폴더를 삭제한다.
        if(parentPath != null && !"".equals(parentPath)) {
            File file = new File(parentPath);
            file.delete();
        }
        
        params.clear();
        params.put("CONTENT_ID", id);
        // `fileName` is left at the alias of the last attachment in the list after the loop.
        params.put("FILE_NAME", fileName);
        updateMP(params);
    }       
    
    public void deleteBP() throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("DATA_ID", id);
        params.put("DATA_TYPE", "CONTENT");
        // Removes attachment rows for the current version only.
        params.put("VERSION", version);
        Request.request(Request.DELETE, "ATTACH_FILE", params);
    }
    
    /**
     * Records the checked-in files under `newVersion`. Because `&&` binds tighter than `||`, it
     * returns an empty table at once when the type is "L3" or the list is null. For `HTML_EDITOR`
     * files it maps the file name to the param name; `updateXMLFile` uses that table to refresh
     * editor bodies.
     */
    public Object updateBP(String newVersion, String versionUpdateType, ArrayList checkInFileList) throws Exception
    {
        Hashtable htmlEditorFileTable = new Hashtable();
        
        if(versionUpdateType != null && versionUpdateType.equals("L3")
        		|| checkInFileList == null)
        	return htmlEditorFileTable;
         // 새로운 버전의 attach file을 저장한다.
        for (int i=0; i < checkInFileList.size(); i++)
        {
            AttachFile attachfile = (AttachFile)checkInFileList.get(i); 
            //  file 정보를 저장한다.
            Hashtable params = new Hashtable();
            params.put("DATA_ID", id);
            params.put("DATA_TYPE", "CONTENT");
            params.put("VERSION", newVersion);
            params.put("FILE_NAME", attachfile.getAlias());
            params.put("ENTRY_PARAM_NAME", attachfile.getParamName());
            if(attachfile.getDoopen() != null)
            	params.put("DO_OPEN", attachfile.getDoopen());
            if(attachfile.getFileType() != null) {
            	params.put("FILE_TYPE", attachfile.getFileType());
            	if(attachfile.getFileType().equals("HTML_EDITOR"))
                    htmlEditorFileTable.put(Util.getFileName(attachfile.getFile().getName()), attachfile.getParamName());
            }            
            Request.request(Request.INSERT, "ATTACH_FILE", params);
        }
        
        return htmlEditorFileTable;
        
    }
    
    public void insertVersion() throws Exception         
    {
        // The date comes from `Request`'s `SYSTEM` `DATE` call and is stored as `CREATE_DATE`.
        String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
        
        Hashtable params = new Hashtable();
        params.put("DATA_TYPE", "CONTENT");
        params.put("DATA_ID", id);
        params.put("VERSION", version);
        params.put("CONTENT_STATE", contentState);
        params.put("UPDATE_USER_ID", userID);
        params.put("CREATE_DATE", sysdate);
        if(comments != null)
        	params.put("COMMENTS", comments);
        
        Request.request(Request.INSERT, "VERSION", params);
    }
    
    public void updateVersion() throws Exception         
    {
        // Sends the same fields as `insertVersion`, including a fresh `CREATE_DATE`, but as an
        // UPDATE.
        String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
        
        Hashtable params = new Hashtable();
        params.put("DATA_TYPE", "CONTENT");
        params.put("DATA_ID", id);
        params.put("VERSION", version);
        params.put("CONTENT_STATE", contentState);
        params.put("UPDATE_USER_ID", userID);
        params.put("CREATE_DATE", sysdate);
        if(comments != null)
        	params.put("COMMENTS", comments);
        
        Request.request(Request.UPDATE, "VERSION", params);
    }
    
    /**
     * Returns a `File` for the first attachment whose alias equals `fileName`, located in that
     * attachment's own folder and named by the alias; it may not exist on disk. Returns null when
     * nothing matches.
     */
    public File containAttachFile(String fileName)
    {
        if (attachFileList != null)
        {
            for (int i=0; i < attachFileList.size(); i++)
            {
                AttachFile file = (AttachFile)attachFileList.get(i);
                if (file.getAlias().equals(fileName))
                    return new File(file.getFile().getParent(), file.getAlias());
            }
            return null;
        }
        else
            return null;
    }
    
    public Hashtable getBPInfo()
    {
        // `data` is the `dataBP` field itself, so each attachment's param is overwritten with its
        // alias in the field. An HTML body stored there by `writeAtachHtmlFile` is replaced by the
        // alias.
        Hashtable data = dataBP;
        if (attachFileList != null)
        {
            for (int i=0; i < attachFileList.size(); i++)
            {
                AttachFile attachFile = (AttachFile)attachFileList.get(i);
                data.put(attachFile.getParamName(), attachFile.getAlias());
            }
            return data;
        }
        else
            return data;
    }
    
    /**
     * Recomputes `contentPath`, for use when the version or category changed after construction.
     */
    public void resetContentPath()
    {
        contentPath = getContentPath();
    }
    
    /**
     * Example: extension values `{TITLE: "x", TITLE_OUTER_DATA: "y"}` add `TITLE` → "y". The
     * `_OUTER_DATA` key itself finds no companion. Existing entries are not cleared, so repeated
     * calls merge.
     */
    public void setOuterValue()
    {
        if(extensionValue != null)
        {
            
            Enumeration e = extensionValue.keys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
            
                String outterValue = (String)extensionValue.get(key+"_OUTER_DATA");
                if(outterValue != null)
                    outerValueTable.put(key, outterValue);
            }
        }
    }
    
    /**
     * Removes only the first attachment whose param name matches, and only from `attachFileList`.
     */
    public void delAttachFile(String paramName)
    {     	
    	String name = null;
    	if(attachFileList != null && attachFileList.size() > 0) 	
    	{
    		AttachFile attachFile = null;
    		for(int i=0; i < attachFileList.size(); i++)
    		{
    			attachFile = (AttachFile)attachFileList.get(i);
    			name = attachFile.getParamName();
    			if(paramName.equals(name))
    			{
    				attachFileList.remove(i);
    				return;
    			}
    		}
    	}
    }
    
    /**
     * Returns the field itself, not a copy, so callers' changes affect what `writeXMLFile` later
     * merges.
     */
    public Hashtable getDataBP()
    {
    	return dataBP;
    }
}
