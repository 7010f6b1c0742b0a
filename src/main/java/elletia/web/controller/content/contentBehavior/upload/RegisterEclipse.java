/*
 * Registers one uploaded file as content in the category named by its PATH, creating any missing
 * category segments along the way. convertArgument calls existCategory, which puts CATEGORY_ID
 * (when found), ENTRY_TEMPLATE_ID and FOLDER_TYPE into arg. If no category matched, createCategory
 * builds each missing path segment, together with its folder maps and a group write grant;
 * otherwise insertFolderMap only adds the missing links. checkArgument rejects a name already used
 * in the category and builds fresh MP_INFO and BP_INFO tables before calling
 * Register.checkArgument. action inserts the content and asks the client for the file, and
 * actionFinished activates the content and reports the result. The instance field
 * createdCategoryList carries the created categories from convertArgument to actionFinished, and
 * the session property ERROR_SENT keeps a duplicate error from being reported twice.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.category.CategoryEntryController;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.template.EntryTemplateController;

public class RegisterEclipse extends Register {
 
 // instance
 FolderMapController folderMapController = new FolderMapController();
 CategoryEntryController categoryEntryController = new CategoryEntryController();
 CategoryController categoryController = new CategoryController();

 /**
  * Holds the name and ID pairs of the categories created by the last convertArgument call;
  * actionFinished sends it as CATEGORY_LIST.
  */
 String createdCategoryList = "";
 /**
  * Single-byte separators: delim_1 goes between a name and its ID, and delim_2 ends each pair,
  * e.g. "docs"+delim_1+"42"+delim_2.
  */
 String delim_1 = new String(new byte[] { 0x1c });
 String delim_2 = new String(new byte[] { 0x1b });
 
 /**
  * description: check method
  */
 @Override
 public Hashtable convertArgument(Session session, Hashtable arg) throws Exception {
  // category level port
  policy.init(PolicyConstant.VERSION_POLICY, true);
  // file level port
  policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);
  // Cleared so that pairs from an earlier request on this same instance are not reported again.
  createdCategoryList = "";

  // Besides its result, existCategory writes ENTRY_TEMPLATE_ID and FOLDER_TYPE into arg, and both
  // branches below read those values.
  boolean isExistCategory = existCategory(arg);
     
  if (!isExistCategory) createCategory(session, arg);
  else insertFolderMap(arg);

  return arg;
 }
 
 /**
     * description: category check method
     */
    public boolean existCategory(Hashtable param) {
     String fileName = (String)param.get("FILE_NAME");
     String fullPath = (String)param.get("PATH");
     String site_id = (String)param.get("SITE_ID");
  
     boolean result = true;
     ArrayList argList = new ArrayList();
     RowSet rowSet = null;
     Hashtable data = new Hashtable(); 
     String folder_type = "P";
  
     // A PATH of "/" means the site's root category, found by a query and typed "L". Any other
     // path must match an active category's FULL_PATH exactly and is typed "P".
     if(fullPath != null && fullPath.equals("/")) {
      // root category check
      argList.add(site_id);
      data.put("PARAM",argList);
      rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_ROOT_CATEGORY", data);
      folder_type = "L";
  
     } else {
      data.put("SITE_ID", site_id);
      data.put("FULL_PATH", fullPath);
      data.put("STATUS", "A");
      rowSet = categoryController.select(data);      
     }  
      
     if(rowSet != null && rowSet.size() > 0) {
      param.put("CATEGORY_ID", rowSet.getRow(0).getString("CATEGORY_ID"));
      // data is refilled with only CATEGORY_ID to serve as the entry lookup key. When nothing
      // matched it is left empty, so getEntryID uses its fallback.
      data.clear();
      data.put("CATEGORY_ID", rowSet.getRow(0).getString("CATEGORY_ID"));  
     } else {
      data.clear();
      result = false;
     }
     
     param.put("ENTRY_TEMPLATE_ID", getEntryID(data));
     param.put("FOLDER_TYPE", folder_type);
     return result;    
    }
    
    /**
     * description: get entryID
     */
    public String getEntryID(Hashtable param) {
     String entryID = null;
     String categoryID = (String)param.get("CATEGORY_ID");
     RowSet rowSet = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", param);
  
     // With no CATEGORY_ID in param, the fallback is always taken, whatever the first lookup
     // returned. The fallback uses the first row of an unfiltered entry template select. A null ID
     // becomes "".
     if(categoryID != null && rowSet != null && rowSet.size() > 0) {
      entryID = rowSet.getRow(0).getString("ENTRY_TEMPLATE_ID");
     } else {
      EntryTemplateController controller = new EntryTemplateController();
      rowSet = controller.select(new Hashtable());
      entryID = rowSet.getRow(0).getString("ENTRY_TEMPLATE_ID"); 
     }   

     return (entryID != null) ? entryID : "";
    }
    
    /**
     * description: folder_map info insert
     */
    public void insertFolderMap(Hashtable param) {
     String fullPath = (String)param.get("PATH");
     String categoryID = (String)param.get("CATEGORY_ID");
     String entryID = (String)param.get("ENTRY_TEMPLATE_ID");
  
     Hashtable data = new Hashtable();
     data.put("CATEGORY_ID", categoryID);
     data.put("ENTRY_TEMPLATE_ID", entryID);
  
     // category_entry check
     RowSet rs = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", data);
     // Creates the category-to-template link only if it does not already exist.
     if(rs == null || rs.size() ==0) categoryEntryController.insert(data);

     RowSet rowset = folderMapController.selectList(categoryID, entryID);
     
     if(rowset != null && rowset.size() > 0) {
      data.clear();
      for(int i=0; i<rowset.size();i++) {
       data.put("ENTRY_TEMPLATE_ID", entryID);
       data.put("CATEGORY_ID", categoryID);
       data.put("SERVER_ID", rowset.getRow(i).getString("SERVER_ID"));
       // For each server in the template's folder map list, this checks whether a folder map
       // already exists for this category and template. A new row is inserted only when none is
       // found.
       rs = (RowSet)Request.request(Request.SELECT, "FOLDER_MAP", data);
       
       if(rs == null || rs.size() == 0) {
        // Drops the last character, which is the trailing slash: "a/b/" becomes "a/b", and "/"
        // becomes "".
        data.put("TARGET_PATH", !fullPath.equals("") ? (fullPath.substring(0,(fullPath.length() - 1))) : fullPath) ;
        folderMapController.insert(data);
       }
      }
     }
    }

 /**
  * description: create category method
  */
 public void createCategory(Session session, Hashtable arg) {

  String storageID = "1";
  String fullPath = "";
  // Category lookup starts under parent ID "0", and every category created here uses storage ID
  // "1".
  String parentID="0";
  RowSet rowSet = null;
  boolean isCheck = true;
  
  String entryID = (String)arg.get("ENTRY_TEMPLATE_ID");
  String path = (String)arg.get("PATH");
  String siteID = (String)arg.get("SITE_ID");
  String folderType = (String)arg.get("FOLDER_TYPE");
  String tempName = "";

  Hashtable param= new Hashtable();
  // For path "/a/b/" the tokens are "a" and "b", and fullPath grows to "a/" and then "a/b/".
  StringTokenizer st = new StringTokenizer(path, "/");
  
  while(st.hasMoreElements()) {
   tempName = (String)st.nextElement();
   fullPath += tempName + "/";
   param.clear();
   param.put("PARENT_ID", parentID);
   param.put("SITE_ID", siteID);
   param.put("NAME", tempName);
   param.put("STATUS", "A");
   
   if(isCheck) rowSet = categoryController.select(param);
   
   // While existing categories keep matching, the walk descends into them. The first miss switches
   // to creating that segment and every segment after it.
   if(isCheck && rowSet != null && rowSet.size() > 0) {
    parentID = rowSet.getRow(0).getString("CATEGORY_ID");
   } else {

    param.put("FOLDER_TYPE", folderType);
    param.put("CREATE_USER_ID", session.getUserID());
    param.put("UPDATE_USER_ID", session.getUserID());
    param.put("STORAGE_ID", storageID);
    param.put("ENTRY_TEMPLATE_ID", entryID);
    // FULL_PATH is stored without the trailing slash, e.g. "a/b".
    param.put("FULL_PATH", !fullPath.equals("") ? (fullPath.substring(0,(fullPath.length() - 1))) : fullPath) ;

    // insert returns the new category's ID, which becomes the parent of the next segment.
    parentID = categoryController.insert(param);
    
    // folder_map info insert
    param.clear();
    param.put("CATEGORY_ID", parentID);
    param.put("ENTRY_TEMPLATE_ID", entryID);
    // PATH keeps its trailing slash because insertFolderMap strips the last character when it
    // builds TARGET_PATH.
    param.put("PATH", fullPath);
    insertFolderMap(param);
    
    // authorized info insert
    createAuthorized(session, parentID);
    createdCategoryList += tempName + delim_1 + parentID + delim_2;
    // once a category has been created, the remaining ones cannot exist yet
    isCheck = false;
   }
  }
  
  // The deepest segment's ID becomes the content's category. A path with no segments leaves it at
  // "0".
  arg.put("CATEGORY_ID", parentID);
 }
 
 /**
     * description: category authorized method
     */
    public void createAuthorized(Session session, String categoryId) {
     String userId = session.getUserID();
     Hashtable param = new Hashtable();
     String groupID = "";
  
     param.put("USER_ID", userId);
     // Only the user's first GROUP_USER row is used; a user with no group, or with a blank group
     // ID, gets no grant.
     RowSet rs = (RowSet)Request.request(Request.SELECT, "GROUP_USER", param);
  
     if(rs != null && rs.size() > 0) {
      groupID = rs.getRow(0).getString("GROUP_ID");
  
      if(groupID != null && !groupID.equals("")) {
       param.clear();
       param.put("DATA_TYPE","CATEGORY");
       param.put("DATA_ID", categoryId);
       param.put("GROUP_ID", groupID);
       param.put("USER_ID", "0");
       param.put("ACCESS_TYPE","WRITE");
       // Gives that group WRITE access to the new category, with USER_ID set to "0".
       Request.request(Request.INSERT, "ACCESS_CONTROL", param);
      }
     }
    }

 /**
  * description: check argument value
  */
 @Override
 public void checkArgument(Session session, Hashtable arg) throws Exception {
  // isDuplicatedContent has already sent the error and set ERROR_SENT before this throw.
  if(isDuplicatedContent(session, arg)) throw new Exception("duplicate_content");
  String CONTENT_MANAGER = null;
  // New MP_INFO and BP_INFO tables replace any that arg carried, and Register.checkArgument then
  // works on them.
  Hashtable dataMP = new Hashtable();
  Hashtable dataBP = new Hashtable();

  //MP set
  dataMP.put("NAME", arg.get("FILE_NAME"));
  dataMP.put("CATEGORY_ID", arg.get("CATEGORY_ID"));
  dataMP.put("STATUS", "A");
  dataMP.put("ENTRY_TEMPLATE_ID", arg.get("ENTRY_TEMPLATE_ID"));
  
  //BP set
  String paramName = "BP_TEMP_FILE_";
  Hashtable temp = new Hashtable();
  temp.put("ENTRY_TEMPLATE_ID", arg.get("ENTRY_TEMPLATE_ID"));
  temp.put("PROPERTY_TYPE", "BP");
  
  RowSet rowSet = (RowSet) Request.request(Request.SELECT, "ENTRY_PROPERTIES", temp);
  
  if(rowSet != null) {
   for(int i=0;i<rowSet.size();i++) {
    String parameter = rowSet.getRow(i).getString("PARAMETER");
    if(parameter.endsWith("_FILE_")) {
     paramName = "BP_" + parameter;
     break;
    }
   }
  }
  
  dataBP.put(paramName, arg.get("FILE_NAME"));
  arg.put("MP_INFO", dataMP);
  arg.put("BP_INFO", dataBP);
  
  super.checkArgument(session, arg);
 }
 
 /**
     * description: insert method, file save
     */
    @Override
    public void action(Session session, Content cont, Hashtable arg) throws Exception {

     Hashtable param = new Hashtable();
     
     // The content row is inserted first; then SEND_FILE asks the client for the file, and
     // receiveFile reads it into cont.
     cont.insert();
     param.put("COMMAND", "SEND_FILE");
     session.sendInfo(param);
     session.receiveFile(param, cont);     
    }
 
 /**
  * description: send a message about insert or update
  */
 @Override
 public void actionFinished(Session session, Content cont, boolean result) {
  try {
   Hashtable data = new Hashtable();
   if(result) {
    // On success the lock is released, the content's status is set to "A", and the new ID, version
    // "1.0" and created categories are sent.
    releaseLock(session, cont);

    data.put("CONTENT_ID", cont.getID());
    data.put("STATUS", "A");
    contentController.update(data);
    
    data.clear();
    data.put("INSERT_CONTENT_RESULT", "TRUE");
    data.put("VERSION", "1.0");
    data.put("CONTENT_ID", cont.getID());
    data.put("CATEGORY_LIST", createdCategoryList);
    session.sendInfo(data);
   } else if (session.properties.remove("ERROR_SENT") == null) {
    // (a duplicate error was already sent by isDuplicatedContent)
    data.put("COMMAND", "ERROR");
    data.put("MESSAGE", "fail_insert_content");
    session.sendInfo(data);
   }
  } catch (Exception e) {
   // Any failure while reporting falls back to a generic error message; if sending that message
   // fails too, the error is only printed.
   e.printStackTrace();
   try {
    Hashtable error = new Hashtable();
    error.put("COMMAND", "ERROR");
    error.put("MESSAGE", "fail_insert_content");
    session.sendInfo(error);
   } catch (Exception ex) {
    ex.printStackTrace();
   }
  }
 }
 
 /**
  * description: check for a content with the same name in the category, notify the client if found
  */
 public boolean isDuplicatedContent(Session session, Hashtable arg) throws Exception {
  ArrayList param = new ArrayList();

  param.add(arg.get("FILE_NAME"));
  param.add(arg.get("CATEGORY_ID"));
  Hashtable data = new Hashtable();
  data.put("PARAM", param);
  // Positional parameters in order: the file name, then the category ID.
  RowSet rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_DUPLICATED_CONTENT", data);

  if(rowSet != null && rowSet.size() > 0) {
   data.clear();
   data.put("COMMAND", "ERROR");
   data.put("MESSAGE", "duplicate_content");
   session.sendInfo(data);
   session.properties.put("ERROR_SENT", "duplicate_content");
   return true;
  }
  
  return false;
 }
}
