/*
 * Runs storage commands taken from a parameter table, and each insert, update or delete replies by
 * rereading the storage list onto the caller's output stream. The table carries request fields
 * together with the INPUT_STREAM and OUTPUT_STREAM pair. Handlers remove the streams before the
 * database call, so only field values reach insert, update or delete, then put them back for
 * readStorageList. A reply is key:value header lines, a blank line, then the tree text from
 * StorageTreeController. Separate helpers raise or lower a storage's USED_SIZE by a byte count.
 */
package elletia.web.controller.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class StorageController extends ElletiaController{
    public StorageController(){
        tableName = "STORAGE";
    }

    /**
     * COMMAND is matched case-insensitively to a code and removed so it never travels on as a
     * field; a missing or unknown command leaves code 0 and nothing runs.
     */
    public void checkServerManager(Hashtable p){

      String strCommand = null;
      int command = 0;

      strCommand = (String)p.remove("COMMAND");

      if ("INSERT_STORAGE".equalsIgnoreCase(strCommand)){
        command = 1;
      }else if ("UPDATE_STORAGE".equalsIgnoreCase(strCommand)){
        command = 2;
      }else if ("DELETE_STORAGE".equalsIgnoreCase(strCommand)){
        command = 4;
      }else if ("READ_STORAGE".equalsIgnoreCase(strCommand)){
        command = 5;
      }

      switch( command ){
        case 1:
          insertStorage(p);
          break;
        case 2:
          updateStorage(p);
          break;
        case 4:
          deleteStorage(p);
          break;
        case 5:
          readStorageList(p);
          break;
        default:
          break;
      }
    }

    /**
     * Without a STORAGE_ID the reply reports "0".
     */
    public void readStorageList(Hashtable p){
      InputStream istream 	= (InputStream) p.remove("INPUT_STREAM");
      OutputStream ostream 	= (OutputStream) p.remove("OUTPUT_STREAM");

      String storageID		= (String)p.get("STORAGE_ID");

      p.put("COMMAND","RELOAD");
      p.put("STORAGE_ID",(storageID == null)?"0":storageID);

      // The header goes out first, because write ends it with blank lines that separate it from
      // the tree text.
      this.write(ostream, p);
      this.writeData(ostream);
    }

    public void writeData(OutputStream ostream){
        try{
          StorageTreeController treeController = new StorageTreeController();
          String str = treeController.treeDataValueOf();
          String newLine = "\n\n";

          ostream.write((str+newLine).getBytes());
          ostream.flush();
        }catch(IOException ioe){
          System.out.println(" Usage : StorageController readStorageList "+ioe);
        }
    }

    public void deleteStorage(Hashtable p){
      InputStream istream 	= (InputStream) p.remove("INPUT_STREAM");
      OutputStream ostream 	= (OutputStream) p.remove("OUTPUT_STREAM");

      // The table is cleared after the delete so the reply header carries only COMMAND and
      // STORAGE_ID.
      delete(p);
      p.clear();

      p.put("COMMAND","RELOAD");
      p.put("STORAGE_ID","0");
      p.put("INPUT_STREAM",istream);
      p.put("OUTPUT_STREAM",ostream);

      readStorageList(p);

    }
    public void insertStorage(Hashtable p){
      InputStream istream 	= (InputStream) p.remove("INPUT_STREAM");
      OutputStream ostream 	= (OutputStream) p.remove("OUTPUT_STREAM");

      String storageID		= null;

      // insert returns the new storage's ID, which the reply then reports.
      storageID = insert(p);
      p.clear();

      p.put("COMMAND","RELOAD");
      p.put("STORAGE_ID",storageID);
      p.put("INPUT_STREAM",istream);
      p.put("OUTPUT_STREAM",ostream);

      readStorageList(p);
    }

    public void updateStorage(Hashtable p){
      InputStream istream 	= (InputStream) p.remove("INPUT_STREAM");
      OutputStream ostream 	= (OutputStream) p.remove("OUTPUT_STREAM");

      String storageID		= (String)p.get("STORAGE_ID");
      // NEW_DOCBASE is removed so it is not passed to update as a field.
      String newDocbase = (String)p.remove("NEW_DOCBASE");

      if(newDocbase!=null){
    	  String oldDocbase		= (String)p.get("DOCBASE");
    	  File docbaseFile = new File(oldDocbase);
    	  // If the old directory is absent, the new path is stored at once. If the rename fails,
    	  // DOCBASE keeps its old value so the record still matches the disk.
    	  if(!docbaseFile.exists() || docbaseFile.renameTo(new File(newDocbase))){
    		  p.put("DOCBASE", newDocbase);
    	  }
      }

      update(p);
      p.clear();

      p.put("COMMAND","RELOAD");
      p.put("STORAGE_ID",storageID);
      p.put("INPUT_STREAM",istream);
      p.put("OUTPUT_STREAM",ostream);

      readStorageList(p);
    }

    /**
     * Every value is cast to String, so the streams must already be out of the table. Lines follow
     * Hashtable order, not insertion order.
     */
    public void write( OutputStream ostream ,Hashtable p){
      try{
            String result = "";
            String key;
            String value;
            String newLine = "\n";

            Enumeration e = p.keys();

            while( e.hasMoreElements()){
              key = (String)e.nextElement();
              value = (String)p.get(key);

              result += key+":"+value+newLine;
            }

            result +="\n\n";

            ostream.write(result.getBytes());
            ostream.flush();
      }catch(Exception e){
          e.printStackTrace();
      }
    }

    /**
     * A missing row or empty USED_SIZE counts as 0. "PLUS" adds the file's length and any other
     * action subtracts it: 1000 stored and a 250-byte file gives 1250, or 750. The result is
     * written back by STORAGE_ID.
     */
    public void updateUsedSize(String storageID,String action,File contentFile){
    	Hashtable param = new Hashtable();
    	param.put("STORAGE_ID",storageID);
    	RowSet rowSet = super.select(param);
    	String usedSizeStr = "0";
    	if(rowSet!=null&&rowSet.size()>0){
    		usedSizeStr = rowSet.getRow(0).getString("USED_SIZE");
    	}
    	long fileSize = contentFile.length();
    	long usedSize = 0;
    	if(usedSizeStr!=null&&!usedSizeStr.equals("")){
    		usedSize = Long.parseLong(usedSizeStr);
    	}
    	if(action.equals("PLUS")){
    		usedSize+=fileSize;
    	}else{
    		usedSize-=fileSize;
    	}
    	param.put("USED_SIZE",usedSize+"");
    	super.update(param);
    }
    
    /**
     * Works like the File overload but takes the byte count directly.
     */
    public void updateUsedSize(String storageID,String action,long fileSize){
    	Hashtable param = new Hashtable();
    	param.put("STORAGE_ID",storageID);
    	RowSet rowSet = super.select(param);
    	String usedSizeStr = "0";
    	if(rowSet!=null&&rowSet.size()>0){
    		usedSizeStr = rowSet.getRow(0).getString("USED_SIZE");
    	}
    	long usedSize = 0;
    	if(usedSizeStr!=null&&!usedSizeStr.equals("")){
    		usedSize = Long.parseLong(usedSizeStr);
    	}
    	if(action.equals("PLUS")){
    		usedSize+=fileSize;
    	}else{
    		usedSize-=fileSize;
    	}
    	param.put("USED_SIZE",usedSize+"");
    	super.update(param);
    }
    
    /**
     * Asks the SYSTEM request source for CONTENT_ROOT, with an empty parameter table.
     */
    public String getDefaultStorageDocbase(){
      return (String) Request.request( Request.SYSTEM , "CONTENT_ROOT", new Hashtable() );
    }
}
