/*
 * Registers a new collection content from an upload request and moves its attached files into the
 * content's storage path. checkArgument fills defaults such as version, state, deploy times, users
 * and dates into the MP_INFO table, and convertArgument copies workflow users, workflow servers
 * and the presentation list from that table into the session. createContentInstance builds the
 * Content and records its entry template ID in session.entryList. action hands that entryList to
 * the file name rule policy, so it depends on createContentInstance having run first; it then
 * inserts the content and calls collectFile.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;

public class RegisterCollection extends UploadBehavior {
 
 public RegisterCollection() {
  super();
  // Every log call in this class uses this command string as its tag.
  command = "INSERT_COLLECTION";
 }

 /**
  * description: create Content instance
  */
 @Override
 public Content createContentInstance(Session session, String id, Hashtable arg) throws Exception {
  Content cont = new Content(new ElletiaContentImpl(session.getUserID(), arg, session.categoryMap, log), policy);

  // Only the template ID key carries meaning; action later passes session.entryList to
  // fileNameRulePolicy.init.
  session.entryList.put(cont.getEntryTemplateID(), "dummy");

  log.log(command, "Register.createContentInstance" + id, Log.MIDDLE_LEVEL);
  
  return cont;
 }

 /**
  * description: convert argument type
  */
 @Override
 public Hashtable convertArgument(Session session, Hashtable arg) throws Exception {

  // arg must hold an MP_INFO Hashtable. A missing WORKFLOW, or a value of "0", skips collecting
  // workflow users and servers.
  session.processID = (String) ((Hashtable) arg.get("MP_INFO")).get("WORKFLOW");
  if (session.processID != null && !session.processID.equals("0")) {
   for (Enumeration enumeration = ((Hashtable) arg.get("MP_INFO")).keys(); enumeration != null
     && enumeration.hasMoreElements();) {
    String key = (String) enumeration.nextElement();

    if (key.startsWith("process_user_")) {
     // Strips the 13-character prefix "process_user_", so key "process_user_approve" stores its
     // value under activity "approve".
     String activity = key.substring(13);
     session.processUser.put(activity, ((Hashtable) arg.get("MP_INFO")).get(key));
    }
   }
   
   String serverList = (String) ((Hashtable) arg.get("MP_INFO")).get("SERVER_LIST");
   if(serverList != null && !serverList.equals("")) {
    // A value of "s1-s2" adds "s1" and then "s2"; StringTokenizer skips empty tokens such as those
    // from "s1--s2".
    StringTokenizer st = new StringTokenizer(serverList, "-");
    for(;st.hasMoreElements();) 
     session.processServerList.add((String)st.nextElement());
   }
  }
  
  // remove takes the array out of MP_INFO, so it is not left in the returned arg. The value must
  // be a String[], or the cast throws ClassCastException.
  String [] presentationList = (String [])((Hashtable) arg.get("MP_INFO")).remove("PRESENTATION_LIST");
  if (presentationList != null && !presentationList.equals("")) {
   for(int i=0;i<presentationList.length;i++)
    session.presenationList.add(presentationList[i]);
  }

  policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);

  log.log(command, "Register.convertArgument" + arg, Log.MIDDLE_LEVEL);
  return arg;
 }

 @Override
 public void action(Session session, Content cont, Hashtable arg) throws Exception {
  // file level port
  policy.fileNameRulePolicy.init(true, session.entryList);

  cont.insert();
  collectFile(cont);
  
  log.log(command, "Register.action" + cont.getID(), Log.MIDDLE_LEVEL);
 }
 
 /**
  * description: transfer attached files to the content path and delete the source files that arrived whole
  */
 public void collectFile(Content cont) {
  String COLLECTION_ROOT_USE = "";
  String COLLECTION_ROOT = "";
  String fileFullPath = "";

  ArrayList attList = cont.getAttachFileList();
  if(attList !=null && attList.size() > 0) {
   // Read once per call, and only when the content has attachments.
   COLLECTION_ROOT_USE = (String) Request.request(Request.SYSTEM, "COLLECTION_ROOT_USE", null);
   
   for (int i = 0; i < attList.size(); i++) {
    String fileName = ((AttachFile) attList.get(i)).getFile().getName();
    // Attachments whose file name is blank are skipped without being copied.
    if(fileName == null || fileName.trim().equals("")) continue;
    fileFullPath = "";
    if(COLLECTION_ROOT_USE.equals("Y")) {
     COLLECTION_ROOT = (String) Request.request(Request.SYSTEM, "COLLECTION_ROOT", null);
     // The root and the name are joined with no separator, so the root must end with one: "/col/"
     // + "a.pdf" gives "/col/a.pdf".
     fileFullPath = COLLECTION_ROOT + fileName;
    }
    else fileFullPath = ((AttachFile) attList.get(i)).getFile().getAbsolutePath();
   
    System.out.println("SOURCE_PATH : " + fileFullPath);

    Hashtable data = new Hashtable();
    data.put("SOURCE_PATH", fileFullPath);
    // The destination is the content path, then "/", then the bare file name.
    data.put("DEST_PATH", cont.getPath() + "/" + fileName);
    data.put("FILE", "TRUE");
    Request.request(Request.COPY, null, data);
    
    File f = new File(fileFullPath), dest = new File(cont.getPath() + "/" + fileName);
    // Deletes the source only when the destination exists as a file whose length matches the
    // source; a partial or failed copy leaves the source in place.
    if(f.exists() && dest.isFile() && dest.length() == f.length()) f.delete();
   }
  }  
 }

 /**
  * description: check argument value
  */
 @Override
 public void checkArgument(Session session, Hashtable arg) throws Exception {
  Hashtable dataMP = (Hashtable) arg.get("MP_INFO");
  // Defaults are applied only where the caller left a key unset. CONTENT_STATE, however, is always
  // forced to "WIP".
  if (dataMP.get("VERSION") == null) dataMP.put("VERSION", "1.0");
  dataMP.put("CONTENT_STATE", "WIP");

  if (dataMP.get("CONTENT_TYPE") == null || dataMP.get("CONTENT_TYPE").equals("")) dataMP.put("CONTENT_TYPE", "XML");

  // A missing DEPLOY_TYPE is treated as IMMEDIATE. The IMMEDIATE branch then writes that type back
  // explicitly, drops any DEPLOY_DATE and zeroes the deploy hour and minutes.
  String deployType = dataMP.get("DEPLOY_TYPE") != null ? (String) dataMP.get("DEPLOY_TYPE") : "IMMEDIATE";
  if (dataMP.get("EXPIRE_DATE_HOUR") == null) dataMP.put("EXPIRE_DATE_HOUR", "00");
  if (dataMP.get("EXPIRE_DATE_MINUTES") == null) dataMP.put("EXPIRE_DATE_MINUTES", "00");

  if (deployType.equals("IMMEDIATE")) {
   dataMP.remove("DEPLOY_DATE");
   dataMP.put("DEPLOY_TYPE", deployType);
   dataMP.put("DEPLOY_DATE_HOUR", "00");
   dataMP.put("DEPLOY_DATE_MINUTES", "00");
  }
  
  // Creator and updater are always overwritten with the session user, while client-supplied dates
  // are kept.
  dataMP.put("CREATE_USER_ID", session.getUserID());
  dataMP.put("UPDATE_USER_ID", session.getUserID());

  // The system date is fetched once, so CREATE_DATE and UPDATE_DATE are equal whenever both are
  // defaulted.
  String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
  if (dataMP.get("CREATE_DATE") == null) dataMP.put("CREATE_DATE", sysdate);
  if (dataMP.get("UPDATE_DATE") == null) dataMP.put("UPDATE_DATE", sysdate);

  if (dataMP.get("STATUS") == null) dataMP.put("STATUS", "D");
  
  log.log(command, "Register.checkArgument", Log.MIDDLE_LEVEL);
 }
}
