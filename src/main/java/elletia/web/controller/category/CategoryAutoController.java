/*
 * Creates one category from a name and parent id, stores its related info with folder type L, then
 * adds a folder map row for each of the entry's servers whose type is not DB. The result is
 * reported only through the returned message string. That string is the success text, the
 * duplicate text, or a general failure text when any exception is thrown, including a missing
 * PARENT_ID.
 */
package elletia.web.controller.category;

import java.util.Hashtable;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class CategoryAutoController extends ElletiaController {
    public String autoInsert(Hashtable param) {
        String msg = "테마가 정상적으로 등록되었습니다.";
        
        try {
            Hashtable params = new Hashtable();
            // The storage id is fixed at 1 for every category created here.
            String storageID = "1";
            
            String categoryID = "";
            String parentID  = (String)param.get("PARENT_ID");
            String name = (String)param.get("CATEGORY_NAME");
            String userID    = (String)param.get("USER_ID");
            String entryID  = (String)param.get("ENTRY_ID");
            String targetPath = (String)param.get("TARGET_PATH");
            
            String siteID = "";
            String fullPath = "";
            
            CategoryController categoryController = new CategoryController();
            Row row;
            RowSet rowSet;
            
            Hashtable data = new Hashtable();
            
            data.put("NAME", name);
            data.put("STATUS", "A");   
            
            // Any active category with the same name, on any site, stops the method before
            // anything is written.
            RowSet categoryRS = categoryController.select(data);
            
            if(categoryRS != null && categoryRS.size() > 0) {
                msg = "중복된 카테고리가 있습니다."; 
                return msg;
            } 

            // Only a parent other than 0 is looked up; for parent 0, or a parent id with no row,
            // FULL_PATH and SITE_ID are stored as empty strings. With parent full path a/b and
            // name c the new path is a/b/c.
            if(!parentID.equals("0")) {
                params.clear();
                params.put("CATEGORY_ID", parentID);
                
                rowSet = categoryController.select(params);
                
                if(rowSet != null && rowSet.size() > 0) {
                    row = rowSet.getRow(0);
                    fullPath = row.getString("FULL_PATH") + "/" + name; 
                    siteID = row.getString("SITE_ID");
                }                
            }       
            
            // The table is cleared and refilled so that only the keys set below reach the insert.
            data.clear();
            data.put("FULL_PATH", fullPath);
            data.put("PARENT_ID", parentID);  
            data.put("SITE_ID", siteID);  
            data.put("NAME", name);   
            data.put("STATUS", "A");   
            data.put("DESCRIPTION", name + "테마 카테고리"); 
            data.put("FOLDER_TYPE", "L"); 
            data.put("TARGET_URL", "");  
            data.put("CREATE_USER_ID", userID);   
            data.put("UPDATE_USER_ID", userID);     
            data.put("STORAGE_ID", storageID);
            
            
            categoryID = categoryController.insert(data);
            
            if(categoryID == null || "".equals(categoryID)) return msg;
            
            // Runs only after an id came back, since the related rows reference the new category
            // id.
            categoryController.insertCategoryRelatedInfo(userID, categoryID, "L", entryID);
            
            FolderMapController folderMapController = new FolderMapController();
            
            // Selects the servers for the new category and entry; the loop reads SERVER_TYPE and
            // SERVER_ID from each row.
            rowSet = folderMapController.selectList(categoryID, entryID);
            
            if(rowSet != null && rowSet.size() > 0) {
                data.clear();
                
                for(int i = 0 ; i < rowSet.size() ; i++) { 
                    // DB servers get no folder map; each other server gets one insert with the
                    // same entry, category and target path, only SERVER_ID changing between
                    // iterations.
                    if(!"DB".equals(rowSet.getRow(i).getString("SERVER_TYPE"))) {
                        data.put("ENTRY_TEMPLATE_ID", entryID);  
                        data.put("CATEGORY_ID", categoryID);  
                        data.put("SERVER_ID", rowSet.getRow(i).getString("SERVER_ID"));  
                        data.put("TARGET_PATH", targetPath);  
                        
                        folderMapController.insert(data);
                    }
                }  
            }   
        } catch (Exception e) { 
            e.printStackTrace();
            System.out.println("테마 등록시에 문제가 생겼습니다.");   
            // The stack trace stays in the server output; callers see only this message.
            msg = "테마 등록시에 문제가 생겼습니다.";
        }
        
        return msg;
    }  
}
