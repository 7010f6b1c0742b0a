/*
 * Edits presentation template files by staging them in a working directory under the temp-file
 * repository path, then moving them into the presentation template repository on save. copyFile
 * copies a stored template into the working directory under a time-based name, and getText and
 * setText read and write the staged file. insertPresentation and updatePresentation write the
 * template row, rebuild its PRESENTATION_TEMPLATE_DATA rows from the file's text, and move the
 * file so it is named by the template ID. getText, setText and both save methods pass the staged
 * name through resolveTempFile, which keeps it inside the working directory.
 */
package elletia.web.controller.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.web.controller.content.ContentController;

/**
 * 프리젠테이션 템플릿 파일을 편집하는 클래스
 */
public class PresentationtemplateEditor implements RequestReference {

	/*! 에디터 임시 디렉토리 */
	public String m_tempRoot = null;

	/**
	 * 프리젠테이션 템플릿 객체 생성자
	 */
	public PresentationtemplateEditor() {
		// The working directory is created here if it does not yet exist.
		Hashtable param = new Hashtable();
		param.put("TARGET", "TEMPFILE");
		m_tempRoot = (String) Request.request(SYSTEM, "REPOSITORY_PATH", param);
		m_tempRoot += "/presentation";
		File file = new File(m_tempRoot);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 에디터 임시 디렉토리 안의 파일을 돌려준다. 디렉토리 밖을 가리키면 null.
	 */
	private File resolveTempFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison, so a name
			// such as "../x" lands outside base and yields null. The added separator stops a
			// sibling such as "presentation2" from matching, and rejects base itself. A null name
			// or an IOException also gives null.
			File base = new File(m_tempRoot).getCanonicalFile();
			File file = new File(base, fileName).getCanonicalFile();
			if (file.getPath().startsWith(base.getPath() + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 임시 이름으로 변경 
	 */
	public File renameTo(File sourceFile) {
		// The new name is the current millisecond count plus ".xsl", placed in the same directory.
		String tempName = (System.currentTimeMillis() + ".xsl");
		File destFile = new File(sourceFile.getParent(), tempName);
		sourceFile.renameTo(destFile);
		return destFile;

	}

	/**
	 * 파일의 내용을 문자열로 리턴한다.
	 */
	public String getText(String fileName) {
		File file = resolveTempFile(fileName);

		if (file == null || !file.exists()) {
			return null;
		}

		String text = null;

		try {
			FileInputStream fio = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			fio.read(buf);
			// Decoded with Request.getCharSet, the same charset setText uses to encode.
			text = new String(buf, Request.getCharSet());
			fio.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return text;
	}

	/**
	 * 문자열로 파일내용 작성.
	 * @param text
	 * @return 생성된 파일
	 */
	public File setText(String fileName, String text) {
		File file = resolveTempFile(fileName);

		if (file == null) {
			return null;
		}

		// Null or empty text writes nothing and returns null, just as a name outside the working
		// directory does.
		if (text == null || text.equals("")) {
			return null;
		}

		try {

			FileOutputStream fos = new FileOutputStream(file);

			fos.write(text.getBytes(Request.getCharSet()));
			
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return file;
	}

	/**
	 * Returns silently unless the staged file exists. The row is inserted first to obtain the ID,
	 * and the file is read before params is cleared. Exceptions are printed and swallowed, so the
	 * caller cannot tell whether the save failed.
	 */
	public void insertPresentation(Hashtable params) {
		String fileName = (String) params.get("FILE_NAME");
		File file = resolveTempFile(fileName);
		
		if (file == null || !file.exists()) {
			return;
		}
		
		try {

			PresentationTemplateController pctrl = new PresentationTemplateController();
			String id = pctrl.insert(params);

			byte[] buf = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(buf);
			fis.close();

			Hashtable data = new Hashtable();
			// params is the caller's map, so clearing it here empties it for the caller too.
			params.clear();

			String fk = null;
			String value = null;

			ContentController contentCtrl = new ContentController();
			// data is filled by this call, and the loop below reads it as attribute name and value
			// pairs.
			contentCtrl.checkLimitedLength(data, "1", new String(buf, Request.getCharSet()));
			
			params.put("PRESENTATION_TEMPLATE_ID", id);
			
			if (data != null) {
				Enumeration e = data.keys();
				while (e.hasMoreElements()) {
					fk = (String) e.nextElement();
					value = (String) data.get(fk);
					if (fk == null || value == null)
						continue;
						
					// Each pass overwrites ATTRIBUTE and VALUE but keeps the template ID, and
					// pairs with a null name or value are skipped.
					params.put("ATTRIBUTE", fk);
					params.put("VALUE", value);
					Request.request(INSERT, "PRESENTATION_TEMPLATE_DATA", params);
				}
			}
			
			// 파일 이동
			params.clear();
			params.put("TARGET", "PRESENTATION_TEMPLATE");
			String presentationTemplatePath = (String) Request.request(SYSTEM, "REPOSITORY_PATH", params);

			File dirFile = new File(presentationTemplatePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File pFile = new File(presentationTemplatePath, id);
			// If the rename fails, the bytes read earlier are written to the destination instead.
			// The delete afterwards removes the staged copy and does nothing after a successful
			// rename.
			if (!file.renameTo(pFile)) {
				FileOutputStream fos = new FileOutputStream(pFile);
				fos.write(buf);
				fos.close();
			}

			file.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Works like insertPresentation, except that it first deletes all data rows of the template so
	 * the attribute set is replaced, and removes the old stored file before moving. It then
	 * releases the presentation lock, but only when nothing threw and the staged file existed.
	 */
	public void updatePresentation(Hashtable params, String uesrID) {
		String fileName = (String) params.get("FILE_NAME");
		String templateID = (String) params.get("PRESENTATION_TEMPLATE_ID");

		File file = resolveTempFile(fileName);
		
		if (file == null || !file.exists()) {
			return;
		}
		
		try {

			PresentationTemplateController pctrl = new PresentationTemplateController();
			pctrl.update(params);

			byte[] buf = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(buf);
			fis.close();

			Hashtable data = new Hashtable();
			params.clear();

			String fk = null;
			String value = null;

			ContentController contentCtrl = new ContentController();
			contentCtrl.checkLimitedLength(data, "1", new String(buf, Request.getCharSet()));

			
			params.put("PRESENTATION_TEMPLATE_ID", templateID);
			Request.request(DELETE, "PRESENTATION_TEMPLATE_DATA", params);
			if (data != null) {
				Enumeration e = data.keys();
				while (e.hasMoreElements()) {
					fk = (String) e.nextElement();
					value = (String) data.get(fk);
					if (fk == null || value == null)
						continue;
						
					params.put("ATTRIBUTE", fk);
					params.put("VALUE", value);
					Request.request(INSERT, "PRESENTATION_TEMPLATE_DATA", params);
				}
			}			
			
			// 파일 이동
			params.clear();
			params.put("TARGET", "PRESENTATION_TEMPLATE");
			String presentationTemplatePath = (String) Request.request(SYSTEM, "REPOSITORY_PATH", params);

			File pFile = new File(presentationTemplatePath, templateID);
			if (pFile.exists()){
				pFile.delete();
			}
			if (!file.renameTo(pFile)) {
				FileOutputStream fos = new FileOutputStream(pFile);
				fos.write(buf);
				fos.close();
			}
			file.delete();
			
			//LOCK FREE
			data.clear();
			data.put("PRESENTATION_ID",templateID);
			data.put("USER_ID",uesrID);
			
			pctrl.releaseLock(data);
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the File whether or not it exists.
	 */
	public File getPresentationTemplateFile(String pid){
		Hashtable data = new Hashtable();
		data.put("TARGET", "PRESENTATION_TEMPLATE");
		String presentationTemplatePath = (String)Request.request(SYSTEM, "REPOSITORY_PATH", data);
		
		return new File(presentationTemplatePath,pid);
		
	}
	
	
	/**
	 * Copies the stored template byte by byte into the working directory, then renames it to a
	 * time-based .xsl name. Only that name is returned, which is the form getText, setText and
	 * FILE_NAME expect. Any exception gives null.
	 */
	public String copyFile(String templateID){
		String fileName = m_tempRoot + "/"+templateID;
		File tempFile = null;
		Hashtable data = new Hashtable();
		data.put("TARGET","PRESENTATION_TEMPLATE");
		String presentationTemplatePath = (String)Request.request(SYSTEM, "REPOSITORY_PATH", data)+"/"+templateID;
		try{
			FileInputStream fis = new FileInputStream(presentationTemplatePath);
			FileOutputStream fos = new FileOutputStream(fileName);
			
			int len = 0;
			
			while((len=fis.read())!= -1){
				fos.write(len);
			}
			
			fis.close();
			fos.close();
			
			tempFile = new File(fileName);
			tempFile = renameTo(tempFile);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return tempFile == null ? null : tempFile.getName();
		
	}
	
}
