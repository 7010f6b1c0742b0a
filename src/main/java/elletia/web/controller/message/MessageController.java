package elletia.web.controller.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class MessageController extends ElletiaController {
	/**
	 * MessageController() constructor<br>
	 */
	public MessageController() {
		super.tableName = "MESSAGE";
	}
	/**
	 * sendMessage 메세지 전송<br>
	 * @param messageData 보낼 메세지 데이터
	 * @return messageIDs 리턴할 메세지 ID
	 */
	public Hashtable sendMessage(Hashtable messageData) {
		String receiverID = null, receiver = null;
		RowSet rs = null;
		Hashtable data = new Hashtable();
		String messageID = null; 
		Hashtable messageIDs = new Hashtable();
		int count = 0;

		try {
			String sysdate = (String)Request.request(
				Request.SYSTEM,
				"DATE",
				null
			);
			messageData.put("CREATE_DATE", sysdate);
			// RECEIVER is removed from the caller's map, which this method also fills with
			// CREATE_DATE and RECEIVER_ID; a missing RECEIVER makes the tokenizer throw, surfacing
			// as a RuntimeException.
			receiver = (String)messageData.remove("RECEIVER");
			StringTokenizer st = new StringTokenizer(receiver, ";");
			while(st.hasMoreTokens()) {
				receiver = st.nextToken();
				data.clear();
				data.put("LOGIN_ID", receiver.trim());
				rs = (RowSet)Request.request(
					Request.SELECT,
					"USER",
					data
				);
				// Logins with no USER row are skipped silently; for "alice; ghost; bob" with ghost
				// unknown, the result maps "0" to alice's message ID and "1" to bob's.
				if(rs != null && rs.size() > 0) {
					receiverID = rs.getRow(0).getString("USER_ID");
					// Overwritten for each receiver, so each inserted copy carries only its own
					// receiver.
					messageData.put("RECEIVER_ID", receiverID);
					messageID = insert(messageData);
					messageIDs.put(count+"", messageID);
					count++;

					data.clear();
					data.put("CONTENT_ID", messageID);
					// Hashtable rejects null values, so a message without SUBJECT throws here
					// after its MESSAGE row was already inserted.
					data.put("NAME", messageData.get("SUBJECT"));
					data.put("TODO_TYPE", "MESSAGE");
					data.put("CREATE_DATE", sysdate);
					data.put("OPERATOR_ID", receiverID);
					data.put("ACTIVITY_ID", "0");
					data.put("PROCESS_INSTANCE_ID", "0");
					Request.request(Request.INSERT, "TODO_LIST", data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure stops processing of the remaining receivers and is rethrown unchecked.
			throw new RuntimeException(e);
		}
		return messageIDs;
	}
	/**
	 * checkServerManager  클라이언트 요청 메세지 체크<br>
	 * @param messageData 처리할 메세지 데이터
	 */
	public void checkServerManager(Hashtable messageData) {
		String command = null;
		int type = 0;

		try {
			command = (String)messageData.get("COMMAND");
			if("SEND_MESSAGE".equalsIgnoreCase(command)) {
				type = CheckCommandConstants.SEND_MESSAGE;
			} else if("DOWNLOAD".equalsIgnoreCase(command)) {
				type = CheckCommandConstants.DOWNLOAD;
			}
			// A command other than these two, matched ignoring case, does nothing; handler errors
			// are printed here, not rethrown.
			if(type == CheckCommandConstants.SEND_MESSAGE) {
				writeMessageBody(messageData);
			} else if(type == CheckCommandConstants.DOWNLOAD) {
				checkOutIncludeFile(messageData);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * writeMessageBody 클라이언트 메세지 전송 할때 첨부 화일 저장<br>
	 * @param messageData 보낼 메세지 데이터
	 */
	private void writeMessageBody(Hashtable messageData){
		Hashtable retData = null;
		String command = null, classifier = null, userID = null;
		String count = null;
		String messagePath;
		String sourcePath, destPath;
		String[] messageIDs = null;
		int dataCount = 0;
		int includeCount = 0;
		Hashtable data = null;

		try {
			command = (String)messageData.get("COMMAND");
			classifier = (String)messageData.get("CLASSIFIER");
			InputStream is = (InputStream)messageData.get("INPUT_STREAM");
			OutputStream os = (OutputStream)messageData.get("OUTPUT_STREAM");
			retData = CheckUtil.readData(is);
			count = (String)retData.get("INCLUDE_COUNT");
			if(count != null && count.length() > 0) {
				includeCount = Integer.parseInt(count);
			}
			// With no attachment the method returns before reading DATA_COUNT, so nothing is
			// stored.
			if(includeCount == 0) {
				return;
			}
			count = (String)retData.get("DATA_COUNT");
			if(count != null && count.length() > 0) {
				dataCount = Integer.parseInt(count);
			} else {
				dataCount = 0;
			}
			messageIDs = new String[dataCount];
			userID = (String)retData.get("USER_ID");
			data = new Hashtable();
			data.clear();
			data.put("TARGET", "MESSAGE");
			messagePath = (String)Request.request(
				Request.SYSTEM,
				"REPOSITORY_PATH",
				data
			);
			for(int i=0; i<dataCount; i++) {
				messageIDs[i] = checkMessageID((String)retData.get("DATA"+i));
				// Only the first message reads the attachment from the stream; later ones copy
				// that stored file, so index 0 must be written before any copy. E.g. DATA_COUNT 3
				// with IDs A, B, C writes path+A, then copies path+A to path+B and to path+C.
				if(i == 0) {
					data.clear();
					data.put("TYPE", "MESSAGE");
					data.put("INPUT_STREAM", is);
					data.put("OUTPUT_STREAM", os);
					data.put("PATH", messagePath + messageIDs[i]);
					CheckUtil.setFile(data);
				} else {
					sourcePath = messagePath+messageIDs[0];
					destPath = messagePath+messageIDs[i];
					data.clear();
					data.put("SOURCE_PATH", sourcePath);
					data.put("DEST_PATH", destPath);
					data.put("FILE", "FALSE");
					Request.request(
						Request.COPY,
						"MESSAGE",
						data
					);
				}
			}
		} catch(Exception e) {
			// Errors, including a non-numeric count or a rejected ID, are printed and end the loop
			// early.
			e.printStackTrace();
		}
	}
	/**
	 * checkOutIncludeFile   클라이언트 메세지 받을 때 첨부화일 요청<br>
	 * @param messageData 처리할 메세지 데이터
	 */
	private void checkOutIncludeFile(Hashtable messageData) {
		Hashtable retData = null;
		String command = null;
		String count = null;
		String[] messageIDs = null;
		String messagePath = null;
		String userID = null;
		Hashtable data = null;
		String fileName = null;
		int dataCount = 0;

		try {
			data = new Hashtable();
			command = (String)messageData.get("COMMAND");
			InputStream is = (InputStream)messageData.get("INPUT_STREAM");
			OutputStream os = (OutputStream)messageData.get("OUTPUT_STREAM");
			retData = CheckUtil.readData(is);
			count = (String)retData.get("DATA_COUNT");
			// Unlike writeMessageBody, an empty DATA_COUNT reaches parseInt and throws, so nothing
			// is sent.
			if(count != null) {
				dataCount = Integer.parseInt(count);
			} else {
				dataCount = 0;
			}
			userID = (String)retData.get("USER_ID");
			messageIDs = new String[dataCount];
			for(int i=0; i<dataCount; i++) {
				messageIDs[i] = checkMessageID((String)retData.get("DATA"+i));
				data.clear();
				// For each ID the client receives LOCK, then CHECK_OUT_COUNT 1, then the file
				// transfer, in that order.
				data.put("LOCK", "TRUE");
				CheckUtil.writeInfo(os, data);

				data.clear();
				data.put("MESSAGE_ID", messageIDs[i]);
				RowSet rs = (RowSet)Request.request(
					Request.SELECT,
					"MESSAGE",
					data
				);
				fileName = rs.getRow(0).getString("FILE_NAME");
				data.clear();
				data.put("TARGET", "MESSAGE");
				messagePath = (String)Request.request(
					Request.SYSTEM,
					"REPOSITORY_PATH",
					data
				);
				messagePath = messagePath + messageIDs[i];
				data.clear();
				data.put("CHECK_OUT_COUNT", "1");
				CheckUtil.writeInfo(os, data);

				data.clear();
				data.put("_TYPE", new Integer(Request._STREAM));
				data.put("_PATH", messagePath);
				data.put("_NAME", fileName);
				Hashtable messageFile = (Hashtable)Request.request(
					Request.READ,
					"MESSAGE",
					data
				);
				// Relative path for the client; ID 12 with file a.txt gives message/12/a.txt.
				messageFile.put("PATH", "message/"+messageIDs[i]+"/"+fileName);
				CheckUtil.getFile(is, os, messageFile);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * checkMessageID 메세지 ID가 메세지 폴더 안의 이름인지 확인<br>
	 * @param id 메세지 ID
	 * @return id 확인된 메세지 ID
	 */
	private static String checkMessageID(String id) throws IOException {
		// The ID is appended straight to the repository path, so "." and "..", and names
		// containing a slash, backslash or NUL, are refused; "a..b" passes, while "../x" fails for
		// its slash.
		if(id == null || id.length() == 0 || ".".equals(id) || "..".equals(id)
				|| id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.indexOf('\0') >= 0) {
			throw new IOException("Invalid message id: " + id);
		}
		return id;
	}
}
