/*
 * Manages layer templates: rows in LAYER_TEMPLATE plus one file per template, named by its ID,
 * under the layer directory of the template root. Changes are guarded by a per-record lock kept in
 * the LOCK data. Inserts create the row with status D, write or copy the file, then set status A,
 * and getRow only finds rows with status A. Updates require the lock and release it at the end,
 * while delete marks rows D instead of removing them. Further helpers write template or content
 * source into a temp folder for preview.
 */
package elletia.web.controller.template;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.FileHndr;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.access.AccessController;

/**
 * 레이어 템플릿 컨트롤러
 */
public class LayerTemplateController extends ElletiaController {

    /**
     * This controller is used here only to release locks.
     */
    public final AccessController m_accessCtrl;

    public static final String LAYER_DIR_NAME = "layer";
    
    /**
     * Computed once, at class load, from the SYSTEM TEMPLATE_ROOT value.
     */
    public static final String LAYER_ABSOLUTE_PATH = (String) Request.request(Request.SYSTEM, 
            "TEMPLATE_ROOT", null) + "/" + LAYER_DIR_NAME; 

    public LayerTemplateController() {
        tableName = "LAYER_TEMPLATE";
        m_accessCtrl = new AccessController();
    }
    
    /**
     * This is a soft delete that sets STATUS to D. IDs that are currently locked are skipped
     * without notice, and a null array does nothing. The map is reused, and each pass overwrites
     * both keys.
     */
    public void delete(String[] ids) throws Exception {
        if (ids == null) return;
        
        Hashtable params = new Hashtable();
        for (int i = 0; i < ids.length; i++) {
            if (isLock(ids[i])) continue;
            
            params.put("LAYER_TEMPLATE_ID", ids[i]);
            params.put("STATUS", "D");
            update(params);
        }
    }   
    
    public String getLayerFilePath(String id) {
        return LAYER_ABSOLUTE_PATH + File.separator + id;
    }
    
    /**
     * Creation runs in three steps. First it inserts the row with status D to get the generated
     * ID, then copies the upload to getLayerFilePath(id), then sets status A. If the copy throws,
     * the row stays D and getRow will not return it. The uploaded file is deleted once copied.
     */
    public String insert(String name, String desc, File file, String entryTemplateId) throws Exception {
        Hashtable params = new Hashtable();
        params.put("NAME", name);
        params.put("DESCRIPTION", desc);
        params.put("FILE_NAME", file.getName());
        params.put("STATUS", "D");
        if (entryTemplateId != null) {
            params.put("ENTRY_TEMPLATE_ID", entryTemplateId);
        }
        // The ID returned here also becomes the file name on disk.
        String id = insert(params);
        
        params.clear();
        params.put("SOURCE_PATH", file.getAbsolutePath());
        params.put("DEST_PATH", getLayerFilePath(id));
        params.put("FILE", "TRUE");
        Request.request(Request.COPY, "LAYER_TEMPLATE", params);  
        file.delete();

        params.clear();
        params.put("LAYER_TEMPLATE_ID", id);
        params.put("STATUS", "A");
        update(params);
        
        return id;
    }
    
    /**
     * Follows the same D-then-A steps as the file-based insert. Instead of copying a file, it
     * writes the source string through a WRITE request with _TYPE _STRING. source_name is only
     * stored as FILE_NAME.
     */
    public String insert(String name, String desc, String source_name, String source,String entryTemplateId) throws Exception {
        Hashtable params = new Hashtable();
        params.put("NAME", name);
        params.put("DESCRIPTION", desc);
        params.put("FILE_NAME", source_name);
        params.put("STATUS", "D");
        if (entryTemplateId != null) {
            params.put("ENTRY_TEMPLATE_ID", entryTemplateId);
        }        
        String id = insert(params);
        
        params.clear();
        params.put("_PATH", getLayerFilePath(id));
        params.put("_SOURCE", source);
        params.put("_TYPE", new Integer(Request._STRING));
        Request.request(Request.WRITE, "LAYER_TEMPLATE", params);
        
        params.clear();
        params.put("LAYER_TEMPLATE_ID", id);
        params.put("STATUS", "A");
        update(params);
        
        return id;
    }    
    
    /**
     * The record must already be locked, for example through lock(); otherwise this throws before
     * changing anything. A null entryTemplateId or file leaves that column as it is, because its
     * key is left out. The lock is released only after the row update and copy succeed, so an
     * exception before that leaves it held.
     */
    public void update(String id, String name, String desc, File file, String entryTemplateId, String userId) throws Exception {
        if (!isLock(id)) throw new Exception("잠겨있는 상태가 아니므로 수정 불가");
        
        Hashtable params = new Hashtable();
        params.put("LAYER_TEMPLATE_ID", id);
        params.put("NAME", name);
        params.put("DESCRIPTION", desc);
        if (entryTemplateId != null) {
            params.put("ENTRY_TEMPLATE_ID", entryTemplateId);
        }
        if (file != null) {
            params.put("FILE_NAME", file.getName());
        }
        update(params);
        
        if (file != null) {
            params.clear();
            params.put("SOURCE_PATH", file.getAbsolutePath());
            params.put("DEST_PATH", getLayerFilePath(id));
            params.put("FILE", "TRUE");
            Request.request(Request.COPY, "LAYER_TEMPLATE", params);  
            file.delete();
        }
                
        // 잠금 해제
        releaseLock(new String[] {id}, userId);
    }
    
    /**
     * The stored source is rewritten only when both fileName and source are non-empty. An empty
     * fileName keeps the old FILE_NAME and file, even if source is given.
     */
    public void update(String id, String name, String fileName, String source, String desc, String entryTemplateId, String userId) throws Exception {
        if (!isLock(id)) throw new Exception("잠겨있는 상태가 아니므로 수정 불가");
        
        Hashtable params = new Hashtable();
        params.put("LAYER_TEMPLATE_ID", id);
        params.put("NAME", name);
        params.put("DESCRIPTION", desc);
        if (entryTemplateId != null) {
            params.put("ENTRY_TEMPLATE_ID", entryTemplateId);
        }
        if (fileName != null && !fileName.equals("")) {
            params.put("FILE_NAME", fileName);
        }
        update(params);
        
        if (fileName != null && !fileName.equals("")) {
            if (source != null && !source.equals("")) {
                params.clear();
                params.put("_PATH", getLayerFilePath(id));
                params.put("_SOURCE", source);
                params.put("_TYPE", new Integer(Request._STRING));
                Request.request(Request.WRITE, "LAYER_TEMPLATE", params);
            }  
        }
                
        // 잠금 해제
        releaseLock(new String[] {id}, userId);
    }
  
    /**
     * categoryID goes in as the single positional PARAM of the named query.
     */
    public RowSet selectLayerTemplateRowSet(String categoryID) {
        Hashtable params = new Hashtable();
        ArrayList paramList = new ArrayList();
        paramList.add(categoryID);
        params.put("PARAM", paramList);
        return (RowSet) Request.request(Request.QUERY, "SELECT_LAYER_TEMPLATE_LIST_BY_CATEGORY", params);
    }
    
    public RowSet selectLayerTemplateRowSet() {
        return (RowSet) Request.request(Request.QUERY, "SELECT_LAYER_TEMPLATE_LIST", new Hashtable());
    }    
    
    /**
     * Returns null instead of throwing when no file exists for the ID.
     */
    public File getTemplateFile(String id) throws Exception {
        File file = new File(LAYER_ABSOLUTE_PATH, id);
        if (file.exists()) return file;
        
        return null;
    }
    
    /**
     * Only rows with STATUS A are found, so a row still being inserted, or one that was
     * soft-deleted, gives null.
     */
    public Row getRow(String id) throws Exception {
        Hashtable params = new Hashtable();
        params.put("LAYER_TEMPLATE_ID", id);
        params.put("STATUS", "A");
        
        RowSet rs = select(params);
        if (rs == null || rs.size() == 0)  return null;
        return rs.getRow(0);
    }    
    
    /**
     * Any LOCK row for this ID counts, whichever user holds it.
     */
    public boolean isLock(String id) throws Exception {
        Hashtable params = new Hashtable();
        params.put("DATA_ID", id);
        params.put("DATA_TYPE", "LAYER_TEMPLATE");
        RowSet rs = (RowSet) Request.request(Request.SELECT, "LOCK", params);
        if (rs == null || rs.size() == 0) return false;
        
        return true;
    }    
    
    /**
     * Returns true only when the system answers exactly "TRUE"; null or any other answer gives
     * false.
     */
    public boolean lock(String id, String userId) throws Exception {
        Hashtable params = new Hashtable();
        params.put("DATA_ID", id);
        params.put("USER_ID", userId); 
        params.put("TARGET", "LOCK");
        params.put("DATA_TYPE", "LAYER_TEMPLATE");
        String lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", params);    
        return "TRUE".equals(lock);
    }
    
    /**
     * A null array returns true without any call. Otherwise the result is always true, because the
     * access controller's outcome is not checked.
     */
    public boolean releaseLock(String[] ids, String userId) throws Exception {
        if (ids == null) return true;
        
        Hashtable params = new Hashtable();
        params.put("DATA_TYPE", "LAYER_TEMPLATE");
        params.put("DATA_LIST", ids);
        params.put("USER_ID", userId);
        m_accessCtrl.releaseLock(params);
        return true;
    }    
    
    /**
     * The output file name is fixed. Two calls that resolve to the same folder from getSavePath
     * therefore overwrite each other's output.
     */
    public String saveTempPage(String layerID) {
		String tempPath = getSavePath() + "/" + "BP_LAYER_HTMLFILE_.html";
		
		FileHndr fileHndr = new FileHndr();
		String source = fileHndr.readFile(LAYER_ABSOLUTE_PATH + "/", layerID);
		
		Hashtable params = new Hashtable();
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", tempPath);
		params.put("_SOURCE", source);
		Request.request(Request.WRITE, "", params);
		
		return tempPath;
	}
	
	/**
	 * Returns null when no CONTENT row exists. Otherwise it builds the repository path from
	 * category, content ID and version, reads FILE_NAME there as a string, and writes it to the
	 * same fixed temp file that saveTempPage uses.
	 */
	public String saveContentTempPage(String contentID) {
		Hashtable data = new Hashtable();
		String source = "";
		RowSet rs = null;
		Row row = null;
		String categoryID = null, contentVersion = null, contentType = null, fName = null, tempPath = null, path = null;
		
		data.put("CONTENT_ID", contentID);
		rs = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
		if (rs == null || rs.size() == 0) return null;
		row = rs.getRow(0);
		categoryID = row.getString("CATEGORY_ID");
		contentVersion = row.getString("VERSION");
		contentType = row.getString("CONTENT_TYPE");
		fName = row.getString("FILE_NAME");
		
		data.clear();
		data.put("CATEGORY_ID", categoryID);
		data.put("CONTENT_ID", contentID);
		data.put("CONTENT_VERSION", contentVersion);
		data.put("TARGET", "CONTENT");
		path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
		
		data.clear();
		data.put("_TYPE", new Integer(Request._STRING));
		data.put("_PATH", path);
		data.put("_NAME", fName);
		source = (String)Request.request(Request.READ, "CONTENT", data);
		
		Hashtable params = new Hashtable();
		tempPath = getSavePath();
		tempPath = tempPath + "/" + "BP_LAYER_HTMLFILE_.html";
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", tempPath);
		params.put("_SOURCE", source);
		Request.request(Request.WRITE, "", params);
		
		return tempPath;
	}
	
	public String getTempTemplateFileSource(String filepath) {
		Hashtable params = new Hashtable();
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", filepath);
		return (String)Request.request(Request.READ, "", params);
	}
	
	/**
	 * The two SYSTEM values are joined with no separator between them. With a root of "/tmp/" and
	 * a DATE value of "X", the result is "/tmp/X". The folder is created if missing, and its path
	 * is returned.
	 */
	public String getSavePath() {
		Hashtable data = new Hashtable();
		String savePath = (String)Request.request(Request.SYSTEM, "TEMPFILE_ROOT", data);
		savePath = savePath + (String)Request.request(Request.SYSTEM, "DATE", data);
		File saveFile = new File(savePath);
		File parentFile = new File(saveFile.getParent());
		
		if (!parentFile.exists())
			parentFile.mkdirs();
			
		saveFile.mkdirs();
			
		return savePath;
	}
}
