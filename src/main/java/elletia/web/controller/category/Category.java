/*
 * Holds one category node for the batch import. The root node is built once per run and owns the
 * log file plus a map of the categories inserted under it, keyed by full path. Child nodes carry
 * name, full path, folder map and folder type until insert stores them through CategoryController
 * and keeps the returned id. Lookups by full path check that map first, then fall back to a select
 * of active rows for the root's site. The root must have its site id before exist or getCategory
 * is called.
 */
package elletia.web.controller.category;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;

class Category extends CategoryController {
    /**
     * Stays null until insert runs or setID is called; the batch controller reads it directly as
     * CATEGORY_ID and PARENT_ID.
     */
    String m_id                     = null;
    String m_name                   = null;
    String m_fullPath               = null;
    String m_folderMap              = null;
    String m_folderType             = null;   
    String m_siteID                 = null;
    String m_parentID               = null;

    /**
     * Keyed by full path and filled only by putChild, so on the root it holds just the categories
     * inserted during the current run.
     */
    HashMap childMap                 = new HashMap();
    File    m_logFile                = null;               

    /**
     * Only this constructor sets a log file, so writeErrorLog does nothing on nodes built by the
     * other two. The file name is the current long date-time with its colons replaced by dashes,
     * which gives each root its own log
     * under max_category_log in the temp repository path.
     */
    Category(String siteID) {
        childMap = new HashMap();
        m_siteID = siteID;
        
        Hashtable param = new Hashtable();
        param.put("TARGET", "TEMPFILE");
        
        // The temp repository path comes from the system request with TARGET set to TEMPFILE;
        // CategoryBatchController repeats the same lookup when it lists and reads these logs.
        String tempPath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);        
        
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        String fileName = df.format(new Date(System.currentTimeMillis())).replace(':', '-');        
        
        m_logFile = new File(tempPath + "/max_category_log/" + fileName + ".TXT");
        
        // Creates max_category_log on first use so the appending writes in writeErrorLog can open
        // the file.
        if(!m_logFile.getParentFile().exists())
            m_logFile.getParentFile().mkdirs();                
    }

    Category(String name, String parentPath, String folderMap, String folderType, String siteID) {
        m_name = name;
        // The parent path is given without the name, so parent a/b and name c give a/b/c, while an
        // empty parent gives just c; a null parent path throws here.
        m_fullPath = (parentPath.equals("")) ? name : parentPath + "/" + name;
        m_folderMap = folderMap;
        m_folderType = folderType;
        m_siteID = siteID;
    }
    
    /**
     * Built from a selected CATEGORY row, so it has no folder map and no log file.
     */
    Category (String ID, String siteID, String name, String fullPath, String folderType, String parentID) {
        m_id = ID;
        m_siteID = siteID;
        m_name = name;
        m_fullPath = fullPath;
        m_folderType = folderType;
        m_parentID = parentID;
    }
    
    public void setParent(String parentPath) {
        
    }
    
    @Override
    public String insert(Hashtable params) {
        params.put("NAME", m_name);
        params.put("FULL_PATH", m_fullPath);
        params.put("FOLDER_TYPE", m_folderType);   
        
        m_id = super.insert(params);
        return m_id;
    }    
    
    /**
     * Matches the given node's full path against active rows of this node's site, so it is called
     * on the root, whose site id is set.
     */
    boolean exist(Category category) {
        Hashtable params = new Hashtable();
        params.put("STATUS", "A");
        params.put("FULL_PATH", category.getFullPath());
        params.put("SITE_ID", m_siteID);
        
        RowSet rowSet = super.select(params);
        
        if(rowSet != null && rowSet.size() > 0) {
            return true;
        }
        
        return false;
    }
    
    boolean existChild() {
        if(childMap != null && childMap.size() > 0) 
            return true;
        
        return false;
    }
            
    void putChild(String fullPath, Category category) {
        childMap.put(fullPath, category);
    }
    
    /**
     * A row found in the database is wrapped in a new node but not added to childMap, so repeated
     * lookups of that path select again; null when neither source has the path.
     */
    Category getCategory(String fullPath) {
        Category category = (Category)childMap.get(fullPath);
        
        if(category == null) {
            Hashtable params = new Hashtable();
            params.put("SITE_ID", m_siteID);
            params.put("FULL_PATH", fullPath);   
            params.put("STATUS", "A");   
            
            RowSet rowSet = super.select(params);
            
            if(rowSet != null && rowSet.size() > 0) {   
                category = new Category(rowSet.getRow(0).getString("CATEGORY_ID"), rowSet.getRow(0).getString("SITE_ID"), rowSet.getRow(0).getString("NAME"), rowSet.getRow(0).getString("FULL_PATH"), rowSet.getRow(0).getString("FOLDER_TYPE"), rowSet.getRow(0).getString("PARENT_ID"));
            }
        }
                        
        return category;
    }
    
    /**
     * Opens the file in append mode for each message and closes it again, so entries from one run
     * accumulate; a failure is only printed, and nodes without a log file drop the message.
     */
    void writeErrorLog(String error) {
        try {
            if(m_logFile != null) {
                // Entries are separated by an HTML line break rather than a newline and are
                // encoded with the platform default charset.
                error += "<br>";    
                      
                FileOutputStream fos = new FileOutputStream(m_logFile, true);                
                
                fos.write(error.getBytes());                
                fos.flush();
                fos.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }    
    }
        
    void setID(String id) {
        m_id = id;
    }
    
    void setFullPath(String fullPath) {
        m_fullPath = fullPath;
    }
    
    void setSiteID(String siteID) {
        m_siteID = siteID;
    }    
    
    HashMap getChildMap() {
        return childMap;
    }    
    
    String getName() {
        return m_name;
    }
    
    String getFullPath() {
        return m_fullPath;
    }
    
    String getFolderMap() {
        return m_folderMap;
    }
    
    String getFolderType() {
        return m_folderType;
    }    
    
    @Override
    public String toString() {
        return "[" + m_name + " " + m_id + " " + m_folderType + " " + m_fullPath + "]";
    }
}
