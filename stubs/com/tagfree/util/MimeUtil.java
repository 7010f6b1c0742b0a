// Stand-in for com.tagfree.util.MimeUtil of the Tagfree/Dasan web editor's server library (not
// served by any package repository). Decodes the MIME (multipart/related) value the editor posts
// with javax.mail: the text/html part becomes the HTML, every other part is saved as a file under
// the save path and the HTML's references to it (cid: or Content-Location) are pointed at the file.
package com.tagfree.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

public class MimeUtil {
	String mimeValue = null;
	String savePath = ".";
	String saveFilePattern = null;
	String saveUrl = null;
	boolean rename = false;
	int htmlRange = 0;

	String html = null;
	Vector fileList = new Vector();
	// reference found in the HTML ("cid:..." or Content-Location) -> saved file name
	Hashtable refTable = new Hashtable();

	public void setMimeValue(String mimeValue) {
		this.mimeValue = mimeValue;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * SimpleDateFormat pattern for the names of saved files when rename is on.
	 */
	public void setSaveFilePattern(String saveFilePattern) {
		this.saveFilePattern = saveFilePattern;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	/**
	 * @param htmlRange 1: only what is inside &lt;body&gt;; otherwise the whole HTML document
	 */
	public void setHtmlRange(int htmlRange) {
		this.htmlRange = htmlRange;
	}

	/**
	 * URL prefix (ending in "/") for saved files, used by getDecodedHtml(true).
	 */
	public void setSaveUrl(String saveUrl) {
		this.saveUrl = saveUrl;
	}

	/**
	 * Parses the MIME value, keeps the HTML part and saves the other parts under the save path.
	 * Errors are printed; what was decoded until then is kept.
	 */
	public void processDecoding() {
		html = null;
		fileList.clear();
		refTable.clear();
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()),
					new ByteArrayInputStream(mimeValue.getBytes("UTF-8")));
			decodePart(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void decodePart(Part part) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				decodePart(mp.getBodyPart(i));
			}
		} else if (html == null && part.isMimeType("text/html")) {
			html = (String) part.getContent();
		} else {
			saveFile((MimePart) part);
		}
	}

	void saveFile(MimePart part) throws Exception {
		String contentID = part.getContentID();
		String location = part.getHeader("Content-Location", null);
		String name = part.getFileName();
		if (name == null && location != null)
			name = location.substring(location.lastIndexOf('/') + 1);
		if (name == null || name.length() == 0)
			name = (contentID != null ? contentID.replaceAll("[<>]", "") : "file" + fileList.size());

		if (rename && saveFilePattern != null) {
			int idx = name.lastIndexOf('.');
			String ext = (idx != -1 ? name.substring(idx) : "." + part.getContentType().replaceAll("^[^/]*/([A-Za-z0-9]+).*$", "$1"));
			name = new SimpleDateFormat(saveFilePattern).format(new Date()) + "_" + fileList.size() + ext;
		}

		File file = new File(savePath, name);
		file.getParentFile().mkdirs();
		InputStream in = part.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			in.transferTo(out);
		} finally {
			out.close();
			in.close();
		}

		fileList.add(name);
		if (contentID != null)
			refTable.put("cid:" + contentID.replaceAll("[<>]", ""), name);
		if (location != null)
			refTable.put(location, name);
	}

	/**
	 * @param useSaveUrl true: references to saved files become saveUrl + file name; false: the bare file name
	 * @return the decoded HTML ("" when there was none)
	 */
	public String getDecodedHtml(boolean useSaveUrl) {
		String value = (html != null ? html : "");

		if (htmlRange == 1) {
			String upper = value.toUpperCase();
			int idx = upper.indexOf("<BODY");
			int endIdx = upper.lastIndexOf("</BODY>");
			if (idx != -1 && endIdx > idx)
				value = value.substring(upper.indexOf(">", idx) + 1, endIdx);
		}

		String prefix = (useSaveUrl && saveUrl != null ? saveUrl : "");
		for (Enumeration e = refTable.keys(); e.hasMoreElements();) {
			String ref = (String) e.nextElement();
			value = value.replace(ref, prefix + refTable.get(ref));
		}
		return value;
	}

	/**
	 * @return names (without path) of the files saved under the save path
	 */
	public Enumeration getDecodedFileList() {
		return fileList.elements();
	}
}
