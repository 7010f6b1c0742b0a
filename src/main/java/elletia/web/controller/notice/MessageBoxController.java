/*
 * Stores notices in the MESSAGE_BOX table and keeps their attachments in step with it. insert
 * writes the row, records the attachment in MESSAGE_FILE and copies the file from the notice
 * repository folder into the message folder. delete removes rows, file records and files on disk,
 * and getAttachFileName joins the recorded names. checkServerManager serves a DOWNLOAD command by
 * streaming each message's attachment through CheckUtil. Every copy or read path is first checked
 * with isInsideFolder against its repository root.
 */
package elletia.web.controller.notice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class MessageBoxController extends ElletiaController
{
	public MessageBoxController()
	{
		tableName = "MESSAGE_BOX";
	}
	
	@Override
	public String insert(Hashtable columns)
	{
		String filePath;
		String filePathTemp;
		
		
		// FILE and NOTICE_ID are removed so they are not written as message box columns; they are
		// used afterwards to build the copy paths.
		String file = (String)columns.remove("FILE");
		String gongiID = (String)columns.remove("NOTICE_ID");
		columns.put("CREATE_DATE", Request.request(Request.SYSTEM, "DATE", new Hashtable()));
		columns.put("DATA_TYPE", "NOTICE");
		
		// A null ID means the row was not stored, so no file record or copy is made and null is
		// returned.
		String messageBoxID = super.insert(columns);
		
		if(messageBoxID != null)
		{			
			if(file != null)
			{
				// The caller's map is reused for the MESSAGE_FILE record, so it is cleared first
				// and the caller sees it changed.
				columns.clear();
				
				columns.put("DATA_TYPE", "MESSAGE_BOX");
				columns.put("DATA_ID", messageBoxID);
				columns.put("FILE_NAME", file);
				
				String messageFileID = (String)Request.request(Request.INSERT, "MESSAGE_FILE", columns);  // add message_file
				
				Hashtable envSetup = new Hashtable();
				
				envSetup.put("TARGET", "NOTICE");
																					
				filePath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", envSetup);						
				String noticeRoot = filePath;
				// The root is joined with no separator, for example root "/repo/notice/", notice
				// "7", file "a.txt" gives "/repo/notice/7/a.txt".
				filePath = filePath + gongiID + "/" + file;
				
				envSetup.put("TARGET", "MESSAGE");
				
				filePathTemp = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", envSetup);
				String messageRoot = filePathTemp;
				filePathTemp = filePathTemp + messageBoxID + "/" + file;				
								
				columns.clear();					
				columns.put("SOURCE_PATH", filePath);
				
				columns.put("DEST_PATH", filePathTemp);
				columns.put("FILE", "TRUE");
				try
				{
					// The copy runs only when both paths resolve under their roots, so a name
					// holding ".." cannot leave them; otherwise it is skipped, though the
					// MESSAGE_FILE row is already inserted.
					if (isInsideFolder(new File(noticeRoot), new File(filePath)) && isInsideFolder(new File(messageRoot), new File(filePathTemp)))
					{
						Request.request(Request.COPY, "MESSAGE", columns);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		return messageBoxID;    	
	}

	public void delete (String[] message_box_id)
	{
		Hashtable keys = new Hashtable ();
		// For each ID the row goes first, then its file records, then the files directly inside
		// its folder; the folder and any subfolders stay.
		for (int i=0; i<message_box_id.length; i++)
		{
			keys.clear();
			keys.put ("MESSAGE_BOX_ID",message_box_id[i]);
			super.delete (keys);			
			
			keys.clear();
			keys.put ("DATA_ID", message_box_id[i]);
			keys.put ("DATA_TYPE", "MESSAGE_BOX");
			Request.request (Request.DELETE,"MESSAGE_FILE",keys);
			
			Hashtable data = new Hashtable();
			// This root comes from the SYSTEM "MESSAGE" request and is joined with "/", unlike the
			// REPOSITORY_PATH roots used elsewhere.
			String messageRoot = (String)Request.request(Request.SYSTEM,"MESSAGE", data);
			String savePath = messageRoot + "/" +message_box_id[i];
			
			File file = new File (savePath);
			if(file.isDirectory())
			{
				File[] childFile = file.listFiles();
				for(int j=0;j<childFile.length;j++)
				{
					childFile[j].delete();
				}
			}
		}
	}

	public String getAttachFileName (String messageBoxID)
	{
		String fileNameStr = "";
		
		Hashtable columns = new Hashtable ();
		columns.put ("DATA_ID", messageBoxID);
		columns.put ("DATA_TYPE", "MESSAGE_BOX");
		
		RowSet rowSet = (RowSet)Request.request (Request.SELECT,"MESSAGE_FILE",columns);
		
		if (rowSet != null)
		{
			// Names are joined with ";" and the last one is trimmed, so rows "a.txt" and "b.txt"
			// give "a.txt;b.txt"; no rows give "".
			for (int i=0; i<rowSet.size(); i++)
			{
				Row row = rowSet.getRow(i);
				
				fileNameStr += row.getString ("FILE_NAME") + ";";				
			}
		}
		
		if (fileNameStr != null && fileNameStr.endsWith (";"))
		{
			fileNameStr = fileNameStr.substring (0,fileNameStr.length()-1);
		}
		
		return fileNameStr;
	}
	
	public void checkServerManager(Hashtable envSetup)
	{		
		String command;
		int commandType = 0;
		
		try
		{
			command = (String)envSetup.get("COMMAND");
						
			// Only DOWNLOAD is handled; any other command leaves commandType at 0 and nothing is
			// done.
			if("DOWNLOAD".equalsIgnoreCase(command))
			{
				// Check Out & Include
				commandType = CheckCommandConstants.DOWNLOAD;
			}	
			
			if (commandType == CheckCommandConstants.DOWNLOAD)
			{
				checkOutIncludeFile (envSetup);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void checkOutIncludeFile (Hashtable envSetup)
	{
		Hashtable data;
		String command;
		String[] messageIDs;
		String messagePath;
		String userID;
		InputStream inStream;
		OutputStream outStream;						
		Hashtable envOption;
		int dataCount = 0;
		String dataCountStr;
		
		try
		{
			data = new Hashtable ();
			
			command = (String)envSetup.get("COMMAND");
			inStream = (InputStream)envSetup.get("INPUT_STREAM");
			outStream = (OutputStream)envSetup.get("OUTPUT_STREAM");			
			
			// The request carries DATA_COUNT and the IDs as DATA0 up to DATA(count-1); a missing
			// count means no IDs are served.
			envOption = CheckUtil.readData(inStream);
			
			dataCountStr = (String) envOption.get("DATA_COUNT");
					
			if (dataCountStr != null) {
				dataCount = Integer.parseInt (dataCountStr);
			}
			else {
				dataCount = 0;
			}
			
			userID = (String)envOption.get("USER_ID");
			
			messageIDs = new String [dataCount];
			
			for (int i=0;i<dataCount;i++)
			{
				messageIDs[i] = (String)envOption.get("DATA"+i);

				data.clear();
				data.put ("DATA_ID",messageIDs[i]);
				data.put ("DATA_TYPE","MESSAGE_BOX");
				RowSet rs = (RowSet)Request.request (Request.SELECT,"MESSAGE_FILE",data);
				
				// A count of 0 is still sent and acknowledged, so each requested ID gets exactly
				// one answer and the exchange stays in step.
				if (rs == null || rs.size() == 0)
				{
					data.clear();
					data.put ("CHECK_OUT_COUNT", "0");
					CheckUtil.writeInfo (outStream,data);
					CheckUtil.checkACK(inStream);
					continue;
				}
				
				String fileName = "";
				
				// Only the first attachment of a message is sent.
				Row attachFile = rs.getRow (0);
				fileName = attachFile.getString ("FILE_NAME");
				
				data.clear();
				data.put ("TARGET", "MESSAGE");
				String messageRoot = (String)Request.request (Request.SYSTEM, "REPOSITORY_PATH",data);
				messagePath = messageRoot + messageIDs[i];
				
				File targetFile = (fileName == null) ? new File (messagePath) : new File (messagePath, fileName);
				// The exception ends the whole loop at the catch below, so the IDs after it get no
				// answer.
				if (!isInsideFolder (new File (messageRoot), targetFile))
				{
					throw new IllegalArgumentException ("invalid message path : " + messageIDs[i]);
				}
				
				data.clear();				
				data.put ("CHECK_OUT_COUNT", "1");		// Number OF Files
				
				CheckUtil.writeInfo (outStream,data);
				CheckUtil.checkACK(inStream);
				
				data.clear();
				data.put("_TYPE",new Integer(Request._STREAM));
				data.put("_PATH",messagePath);
				data.put("_NAME",fileName);
				
				Hashtable result = (Hashtable)Request.request (Request.READ,"MESSAGE",data);
				
				// The client receives the relative path "message/<id>/<name>" rather than the
				// server path.
				result.put("PATH","message/"+messageIDs[i]+"/"+fileName);
				CheckUtil.getFile(inStream,outStream,result);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Canonical paths resolve ".." and links, and the trailing separator keeps "/repo/msg2" from
	 * counting as inside "/repo/msg".
	 */
	private static boolean isInsideFolder (File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
}
