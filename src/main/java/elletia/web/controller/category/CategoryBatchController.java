/*
 * Imports a tab-separated category list under a root node, exports a site's active categories to
 * an Excel sheet, and exposes the per-run import logs. batchCategory must run first: it resolves
 * the root and site, then parseCategory feeds each line to createCategory, which inserts new
 * categories and records them in the root's child map. Only after that do insertCategoryEntry and
 * insertFolderMap link those children to the entry template and to every server of the site. The
 * root, site, user, storage and template fields are shared state for that sequence and are
 * overwritten by the next call on the same instance.
 */
package elletia.web.controller.category;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import elletia.beans.repository.Query;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class CategoryBatchController extends ElletiaController {
    /**
     * Full path of the root category, or empty when the import targets a site directly; every
     * parent path in the file is resolved relative to it.
     */
    String m_parentCategoryPath         = null;
    String m_siteID                     = null;
    String m_entryTemplateID            = null;
    String m_userID                     = null;
    String m_storageID                  = null;
 
    /**
     * Set by batchCategory; createCategory and the two insert methods dereference it, so calling
     * them before it is set throws.
     */
    Category  m_root = null;

    public CategoryBatchController() {
        tableName = "CATEGORY";
    }
    
    public void batchCategory(Hashtable param) {
        try {
            String nodeID = (String)param.get("NODE_ID");
            String nodeType = (String)param.get("NODE_TYPE");
            
            File file = (File)param.get("BATCH_FILE");
            
            m_entryTemplateID = (String)param.get("ENTRY_TEMPLATE_ID");
            m_storageID = (String)param.get("STORAGE_ID");
            m_userID = (String)param.get("USER_ID");
            
            // A CATEGORY node becomes the root, taking site, full path and folder type from its
            // row; any other node type treats NODE_ID as the site id and imports at the top level
            // with an empty root path. A non-null NODE_ID with a null NODE_TYPE throws here and is
            // caught below.
            if(nodeID != null && nodeType.equals("CATEGORY")) { 
                // The caller's table is cleared and reused as the select filter, so its other
                // entries are gone after this call.
                param.clear();
                param.put("CATEGORY_ID", nodeID);
                
                RowSet rowset = select(param);
                
                if(rowset != null && rowset.size() > 0) {
                    m_siteID = rowset.getRow(0).getString("SITE_ID");
                    m_parentCategoryPath = rowset.getRow(0).getString("FULL_PATH");
    
                    m_root = new Category(m_siteID);
                    m_root.setID(nodeID);
                    m_root.setFullPath(m_parentCategoryPath);
                    m_root.m_folderType = rowset.getRow(0).getString("FOLDER_TYPE");
                }
            } else {
                m_siteID = nodeID;
                m_parentCategoryPath = "";
    
                m_root = new Category(m_siteID);
                m_root.setFullPath(m_parentCategoryPath); 
            }
            
            // Stops when no site could be determined: a null NODE_ID, or on a fresh instance a
            // category id with no row.
            if(m_siteID == null) return;
            
            // These three steps run in this order because the entry and folder map inserts read
            // the ids that createCategory stores in the root's child map.
            parseCategory(file);
            
            insertCategoryEntry();

            insertFolderMap();
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adds one entry row per category inserted in this run, reusing one table and overwriting
     * CATEGORY_ID each time; categories that already existed or failed are not in the child map
     * and get no row.
     */
    public void insertCategoryEntry() {
        CategoryEntryController ctrl = new CategoryEntryController();
        
        if(m_root.getChildMap().size() > 0) {
            Hashtable value = new Hashtable();
            value.put("ENTRY_TEMPLATE_ID", m_entryTemplateID);
            
            Iterator i = m_root.childMap.values().iterator();
            
            while(i.hasNext()) {
                Category category = (Category)i.next();    
                value.put("CATEGORY_ID", category.m_id);   
                
                ctrl.insert(value);
            }
        }
    }
    
    public void insertFolderMap() {
        String[] serverList = null;
        
        Hashtable params = new Hashtable();
        params.put("SITE_ID", m_siteID);
        
        // Collects every server of the site, with no filter on server type; with no servers the
        // method inserts nothing.
        RowSet rowSet = (RowSet)Request.request(Request.SELECT, "SERVER", params);
        
        if (rowSet != null && rowSet.size() > 0) {
            serverList = new String[rowSet.size()];
            
            for (int i = 0 ; i < rowSet.size() ; i++) {
                serverList[i] = rowSet.getRow(i).getString("SERVER_ID");
            }
        }
        
        params.clear();
        
        if(serverList != null && serverList.length > 0) {
            FolderMapController ctrl = new FolderMapController();
    
            if(m_root.getChildMap().size() > 0) {                
                params.put("ENTRY_TEMPLATE_ID", m_entryTemplateID);
                
                Iterator i = m_root.childMap.values().iterator();
                
                // Inserts one folder map row per category and server pair, so three new categories
                // on a site with two servers give six rows, each using that category's folder map
                // field from its input line as TARGET_PATH.
                while(i.hasNext()) {
                    Category category = (Category)i.next();    
                    params.put("CATEGORY_ID", category.m_id);  
                    params.put("TARGET_PATH", category.m_folderMap); 
                    
                    for(int j = 0 ; j < serverList.length ; j++) {
                        params.put("SERVER_ID", serverList[j]); 
                        
                        ctrl.insert(params);
                    }
                }
            }
        }
    }
    
    public void parseCategory(java.io.File file) throws Exception {     
        // The whole file is read by a single read call into a buffer sized by its length and
        // decoded with the platform default charset.
        byte[] buf = new byte[(int)file.length()];
        
        FileInputStream fis = new FileInputStream(file);
        fis.read(buf);
        fis.close();
        
        String data = new String(buf);        
        
        // Splitting on newline alone leaves a carriage return at the end of CRLF lines, which
        // createCategory's trim removes from the last field. StringTokenizer skips blank lines.
        // Lines are handled in file order, so a parent must already exist or appear on an earlier
        // line.
        StringTokenizer st = new StringTokenizer(data, "\n");
        
        while(st.hasMoreElements()) {
            String str = (String)st.nextElement();
            
            createCategory(str);
        }
    }    
    
    /**
     * Returns the path of the written workbook, or an empty string when any step throws.
     */
    public String parseCategoryDownload(int site_id) {
        String downPath = "";
        
        StringBuffer sql = new StringBuffer();  
        RowSet rowSet = null;
        int categoryID = 0;
        int parentID = 0;

        Vector target_path_list = new Vector();
        Vector full_path_list = new Vector();

        try{
            
            sql.append("SELECT CATEGORY_ID, PARENT_ID, NAME, FOLDER_TYPE, TARGET_URL, MENU_NAME, ");
            sql.append(" ON_IMG_PATH, OUT_IMG_PATH, OVER_IMG_PATH, MENU_USE_YN, MENU_LINK, MENU_POPUP_YN, ");
            sql.append(" COMMUNITY_NAME, COMMUNITY_ID, COMMUNITY_TYPE, ADMIN_NAME, ADMIN_DEPARTMENT, ADMIN_PHONE, ");
            sql.append(" ADMIN_ID, ADMIN_EMAIL, MENU_ETC ");
            sql.append("FROM WCM_CATEGORY ");
            // The site id is an int, so the concatenation yields a numeric literal in the query.
            sql.append("WHERE STATUS = 'A' AND SITE_ID = " + site_id);//SQL문
            rowSet = Query.query(sql.toString());
            
            if(rowSet != null && rowSet.size() > 0){
                for (int i = 0; i < rowSet.size(); i++) {
                    categoryID = rowSet.getRow(i).getInt("category_id");
                    parentID = rowSet.getRow(i).getInt("parent_id");
                    
                    // For each category, two more queries fetch its first folder map target path
                    // and its parent's full path. Both lists get a value for every row, empty when
                    // nothing is found, so they stay index-aligned with rowSet for the writing
                    // loop.
                    String sql2 = "SELECT TARGET_PATH FROM WCM_FOLDER_MAP WHERE CATEGORY_ID = " + categoryID;//SQL문
                    RowSet target_result = Query.query(sql2);
                    String target_path = "";
                        
                    if(target_result != null && target_result.size() > 0){
                        target_path = target_result.getRow(0).getString("target_path");
                    
                    }
                    
                    target_path_list.add(target_path);
                    
                    String sql3 = "SELECT FULL_PATH FROM WCM_CATEGORY WHERE CATEGORY_ID = " + parentID;//SQL문
                    RowSet full_result = Query.query(sql3);
                    String full_path = "";
                        
                    if(full_result != null && full_result.size() > 0){
                        full_path = full_result.getRow(0).getString("full_path");
                    }
                    
                    full_path_list.add(full_path);
                }    
                
            }
//            저장 경로 셋팅
            String path = (String)Request.request(Request.SYSTEM, "EXCEL_ROOT", null);
            if(!path.endsWith("/") || !path.endsWith("\\")) path += "/";
//            날짜 셋팅
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd-HHmmss", Locale.KOREA);
            Date currentTime = new Date();
            String today = formatter.format(currentTime);
            
//            생성파일이름
            String fileName = String.valueOf(site_id)+"_"+today + "_category" + ".xls";
            
            File folder = new File(path);
            String tmp = null;
            StringBuffer sb = new StringBuffer();
            // Rebuilds the folder path with forward slashes, so C:\data\xls becomes C:/data/xls/.
            StringTokenizer st = new StringTokenizer(folder.toString(), "\\");
            while(st.hasMoreTokens()){
                tmp = st.nextToken() + "/";
                sb.append(tmp);
            }
            // 경로 생성
            if(!path.equals(sb) || !path.equals(sb+"/")){
                folder.mkdirs();
            }
            
            // downPath is set before writing and the catch resets it to empty, so a workbook that
            // failed is never reported to the caller.
            File excelFile = new File(folder, fileName);
            downPath = excelFile.getPath();
            WritableWorkbook workbook = Workbook.createWorkbook(excelFile);
            // The finally block closes the workbook even when adding cells throws.
            try {
            WritableSheet sheet = workbook.createSheet("CategoryList",0);
            WritableFont wf_title = new WritableFont(WritableFont.createFont("굴림"),9);
            WritableCellFormat format = new WritableCellFormat(wf_title);


            Label label = null;
            
            if(rowSet != null && rowSet.size() > 0){
                // Each category becomes one sheet row, starting at row 0 with no header. Columns 0
                // to 3 hold name, parent full path, target path and folder type, the order in
                // which createCategory reads its fields, followed by URL, menu, community and
                // admin columns.
                for (int i = 0; i < rowSet.size(); i++) {
                
                    String name  = rowSet.getRow(i).getString("name");
                    String folder_type = rowSet.getRow(i).getString("folder_type");
                    
                    String fullPath = full_path_list.get(i).toString();
                    // A top-level category, whose parent lookup found nothing, is written with /
                    // as its parent path, the value createCategory maps to the root.
                    if(fullPath.equals("") || fullPath == null) fullPath = "/";
                    String target_path = target_path_list.get(i).toString();
                    String target_url = rowSet.getRow(i).getString("TARGET_URL");
                    String menu_name = rowSet.getRow(i).getString("MENU_NAME");
                    String on_img_path = rowSet.getRow(i).getString("ON_IMG_PATH");
                    String out_img_path = rowSet.getRow(i).getString("OUT_IMG_PATH");
                    String over_img_path = rowSet.getRow(i).getString("OVER_IMG_PATH");
                    String menu_use_yn = rowSet.getRow(i).getString("MENU_USE_YN");
                    String menu_link = rowSet.getRow(i).getString("MENU_LINK");
                    String menu_popup_yn = rowSet.getRow(i).getString("MENU_POPUP_YN");
                    String community_name = rowSet.getRow(i).getString("COMMUNITY_NAME");
                    String community_id = rowSet.getRow(i).getString("COMMUNITY_ID");
                    String community_type = rowSet.getRow(i).getString("COMMUNITY_TYPE");
                    String admin_name = rowSet.getRow(i).getString("ADMIN_NAME");
                    String admin_department = rowSet.getRow(i).getString("ADMIN_DEPARTMENT");
                    String admin_phone = rowSet.getRow(i).getString("ADMIN_PHONE");
                    String admin_id = rowSet.getRow(i).getString("ADMIN_ID");
                    String admin_email = rowSet.getRow(i).getString("ADMIN_EMAIL");
                    String menu_etc = rowSet.getRow(i).getString("MENU_ETC");
                    
                    label = new Label (0, i, name, format);
                    sheet.addCell (label);
                    
                    label = new Label (1, i, fullPath, format);
                    sheet.addCell (label);
                    
                    label = new Label (2, i, target_path, format);
                    sheet.addCell (label);
                    
                    label = new Label (3, i, folder_type, format);
                    sheet.addCell (label);
                    
                    label = new Label (4, i, target_url, format);
                    sheet.addCell (label);
                    
                    label = new Label (5, i, menu_name, format);
                    sheet.addCell (label);
                    
                    label = new Label (6, i, on_img_path, format);
                    sheet.addCell (label);
                    
                    label = new Label (7, i, out_img_path, format);
                    sheet.addCell (label);
                    
                    label = new Label (8, i, over_img_path, format);
                    sheet.addCell (label);
                    
                    label = new Label (9, i, menu_use_yn, format);
                    sheet.addCell (label);
                    
                    label = new Label (10, i, menu_link, format);
                    sheet.addCell (label);
                    
                    label = new Label (11, i, menu_popup_yn, format);
                    sheet.addCell (label);
                    
                    label = new Label (12, i, community_name, format);
                    sheet.addCell (label);
                    
                    label = new Label (13, i, community_id, format);
                    sheet.addCell (label);
                    
                    label = new Label (14, i, community_type, format);
                    sheet.addCell (label);
                    
                    label = new Label (15, i, admin_name, format);
                    sheet.addCell (label);
                    
                    label = new Label (16, i, admin_department, format);
                    sheet.addCell (label);
                    
                    label = new Label (17, i, admin_phone, format);
                    sheet.addCell (label);
                    
                    label = new Label (18, i, admin_id, format);
                    sheet.addCell (label);
                    
                    label = new Label (19, i, admin_email, format);
                    sheet.addCell (label);
                    
                    label = new Label (20, i, menu_etc, format);
                    sheet.addCell (label);
                    
                    
                }
            }
            
            workbook.write(); 
            } finally {
            workbook.close();
            }
            
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("parseCategoryDownload exception = " + e);
            downPath = "";
        }
        return downPath;
    }
    
    /**
     * A line holds name, parent path, folder map and folder type, separated by tabs. Adjacent tabs
     * count as one separator, so every field must be non-empty. A line with fewer than four fields
     * is skipped and gives null.
     */
    public Category createCategory(String data) {   
        Category category = null;
       
        StringTokenizer st = new StringTokenizer(data, "\t");//엑셀로 제작하여 업로드시 탭으로 구분되기때문에 \t tab으로 해주어야 한다.
        
        if(st.hasMoreElements()) {
            String name = st.nextToken();
            String fullPath = st.hasMoreTokens() ? st.nextToken() : null;
            String folderMap = st.hasMoreTokens() ? st.nextToken() : null;
            String folderType = st.hasMoreTokens() ? st.nextToken() : null;
            
            if(name == null || fullPath == null || folderMap == null || folderType == null) {
                return null;
            }
            
            name = name.trim();
            fullPath = fullPath.trim();
            folderMap = folderMap.trim();
            folderType = folderType.trim();
            
            // A parent field of / means directly under the root; otherwise the field is relative
            // to the root, so root path news and field sports give parent news/sports, while an
            // empty root path leaves the field as is.
            if(fullPath != null && fullPath.equals("/")) {
                fullPath = m_root.m_fullPath;
            } else {
                if(!m_root.m_fullPath.equals("")) {
                    fullPath = m_root.m_fullPath + "/" + fullPath;
                }
            }
            
            // A folder type different from the category root's is only logged and the line is
            // still imported; a site root has no folder type and skips this check.
            if(m_root.m_folderType != null && !m_root.m_folderType.equals(folderType)) {
                m_root.writeErrorLog("FAIL FOLDER_TYPE IS NOT SAME - PLEASE CHECK FOLDER_TYPE [" + data + "]");
            }
               
            // The node's full path becomes the resolved parent path plus the name, as built by the
            // Category constructor.
            category = new Category(name, fullPath, folderMap, folderType, m_root.m_siteID);
            
            // Only paths not already active on the site are inserted; an existing path is logged,
            // and the returned node keeps a null id and stays out of the child map.
            if(!m_root.exist(category)) {              
                Hashtable params = new Hashtable();  
                params.put("SITE_ID", m_siteID);
                params.put("STATUS", "A");
                params.put("CREATE_USER_ID", m_userID);
                params.put("UPDATE_USER_ID", m_userID);
                params.put("STORAGE_ID", m_storageID);
                
                // parent를 찾아서 그 아이디를 넣어주도록 한다.....
                if(fullPath.equals("")) {
                    params.put("PARENT_ID", (m_root.m_id != null) ? m_root.m_id : "0");
                } else {
                    // The parent comes from this run's child map or from the site's active rows;
                    // when neither has it, the line is logged and nothing is inserted.
                    Category parent = m_root.getCategory(fullPath);
                    
                    if(parent == null) {
                        m_root.writeErrorLog("FAIL HAVE NOT PARENT - PLEASE CHECK FULLPATH [" + data + "]");               
                        return null;
                    } else {
                        params.put("PARENT_ID", parent.m_id);   
                    }
                }
                
                category.insert(params);
                
                // Recording the node by its full path lets later lines use it as their parent and
                // lets the entry and folder map steps find its id.
                m_root.putChild(category.getFullPath(), category);
            } else {
                m_root.writeErrorLog("FAIL ALEADY EXIST - PLEASE CHECK NAME [" + data + "]");
            }
        }
            
        return category;
    }    
    
    /**
     * Lists the directory the root constructor writes logs into; null when that directory does not
     * exist yet, and listFiles returns them in no particular order.
     */
    public File[] getLogs() {
        Hashtable param = new Hashtable();
        param.put("TARGET", "TEMPFILE");
        
        String tempPath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);        
        
        File dir = new File(tempPath + "/max_category_log");
        
        Vector files = new Vector();
        
        if(dir != null && dir.exists())  {
            return dir.listFiles();
        }
        return null;
    }
    
    public byte[] viewLog(String fileName) {
        Hashtable param = new Hashtable();
        param.put("TARGET", "TEMPFILE");
        
        String tempPath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);        
        
        // only the bare file name is used so the lookup stays inside the log directory
        File file = new File(tempPath + "/max_category_log", new File(fileName).getName());
        
        byte[] buf = null;
        
        if(file != null && file.exists()) {
            try {
                // The whole log is read by one read call into a buffer of the file's length; a
                // missing file gives null.
                buf = new byte[(int)file.length()];
                
                FileInputStream fis = new FileInputStream(file);
                fis.read(buf);
                
                fis.close();                
            } catch(Exception e) {
                e.printStackTrace(); 
            }
        }
        
        return buf;
    }
    
    /**
     * Returns the log directory path without creating it.
     */
    public String getSavePath() {
        Hashtable param = new Hashtable();
        param.put("TARGET", "TEMPFILE");
        
        String tempPath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);   
        tempPath = tempPath + "/max_category_log";
        
        return tempPath;
    }
}
