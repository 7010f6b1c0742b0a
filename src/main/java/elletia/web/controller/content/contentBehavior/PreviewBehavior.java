/*
 * Builds preview URLs for content, its attached files and its presentation pages, and pulls
 * embedded HTML out of a content's stored XML. The server part of each URL comes from server rows,
 * using the preview IP when one is set and the plain IP otherwise. Folder paths come from
 * folder-map, category and target-path lookups. File names get a "<version>_" prefix when the
 * requested version is not the latest one. Lookups go through the static Request.request with the
 * SELECT and QUERY constants inherited from RequestReference, and content rows come from the
 * ContentController given to the constructor.
 */
package elletia.web.controller.content.contentBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.xml.DOMReader;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.ContentController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreviewBehavior implements RequestReference {

	/**
	 * Supplies the content row, including VERSION and DEFAULT_PARAMS, for the attach-file URL
	 * methods and getPreviewURLMap; getPreviewXMLData builds its own ContentController instead.
	 */
	private ContentController contentController;

	public PreviewBehavior(ContentController contentController) {
		super();
		this.contentController = contentController;
	}

	private String selectServerAddress(String serverID) throws Exception {
		String address = "http://";
		Hashtable params = new Hashtable();
		params.put("SERVER_ID", serverID);
		RowSet rowset = (RowSet)Request.request(SELECT,
				"SERVER", params);
		if ((rowset == null) || (rowset.size() == 0)) {
			throw new Exception("서버 정보가 없습니다. : serverID - " + serverID);
		}
		Row row = rowset.getRow(0);
		// A null or empty PREVIEW_IP falls back to IP, so PREVIEW_IP "" and IP "web1" give host
		// "web1".
		String ip = (row.getString("PREVIEW_IP") == null)
				|| (row.getString("PREVIEW_IP").equals("")) ? row
						.getString("IP") : row.getString("PREVIEW_IP");
		String port = row.getString("PORT");
		String PREVIEW_CONTEXT = row.getString("PREVIEW_CONTEXT");
		address = address + ip + ":" + port + "/";
		if ((PREVIEW_CONTEXT != null) && (!PREVIEW_CONTEXT.equals("")))
			address = address + PREVIEW_CONTEXT + "/";
		return address;
	}

	/**
	 * Same URL rules as selectServerAddress, but the server is found from the category through a
	 * named query, and the server id is returned too. The result table holds the keys ADDRESS and
	 * SERVER_ID.
	 */
	private Hashtable selectServerAddressByCategoryID(String categoryID)
			throws Exception {
		String previewURL = "";
		String serverID = null;
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		// The query takes positional parameters, so the order matters: first the category id, then
		// the fixed value "TEST".
		paramList.add(categoryID);
		paramList.add("TEST");
		data.put("PARAM", paramList);
		RowSet rowset = (RowSet)Request.request(QUERY,
				"SELECT_PREVIEW_SERVER_URL", data);
		if ((rowset == null) || (rowset.size() <= 0)) {
			throw new Exception("서버 정보를 찾을수 없습니다.");
		}

		Row row = rowset.getRow(0);
		previewURL = previewURL + "http://";
		String previewIP = row.getString("PREVIEW_IP");
		if ((previewIP != null) && (previewIP.length() > 0))
			previewURL = previewURL + previewIP;
		else
			previewURL = previewURL + row.getString("IP");
		String previewContext = row.getString("PREVIEW_CONTEXT");
		previewURL = previewURL + ":" + row.getString("PORT") + "/";
		if ((previewContext != null) && (!previewContext.equals("")))
			previewURL = previewURL + previewContext + "/";

		serverID = row.getString("SERVER_ID");
		// The parameter table is cleared and reused as the return value, so PARAM is no longer in
		// it.
		data.clear();
		data.put("ADDRESS", previewURL);
		data.put("SERVER_ID", serverID);
		return data;
	}

	/**
	 * Returns the folder path for a category, entry template and server, always ending in "/";
	 * throws if the query finds no row.
	 */
	private String selectTargetPath(String categoryID, String entryTemplateID,
			String serverID) throws Exception {
		String targetPath = "";
		ArrayList paramList = new ArrayList();
		paramList.add(categoryID);
		paramList.add(entryTemplateID);
		paramList.add(serverID);
		Hashtable data = new Hashtable();
		data.put("PARAM", paramList);
		RowSet rowset = (RowSet)Request.request(QUERY,
				"SELECT_PREVIEW_TARGET_PATH", data);
		if ((rowset == null) || (rowset.size() == 0)) {
			throw new Exception(
					"TargetPath 정보를 구할 수 없습니다. params : " + paramList);
		}
		Row row = rowset.getRow(0);
		// Folder type "L" takes TARGET_PATH; any other type takes FULL_PATH.
		if (row.getString("FOLDER_TYPE").equals("L"))
			targetPath = row.getString("TARGET_PATH");
		else {
			targetPath = row.getString("FULL_PATH");
		}
		if (!targetPath.endsWith("/"))
			targetPath = targetPath + "/";
		return targetPath;
	}

	/**
	 * Builds the full http URL of an attached file: server address, then the normalised folder
	 * path, then the file name (version-prefixed when older), then the content's default query
	 * string. Throws when the server or the attach-file row is missing.
	 */
	public String selectAttachFilePreviewURL(Hashtable data) throws Exception {
		FolderMapController folderMapController = new FolderMapController();
		String serverID = (String)data.get("SERVER_ID");
		String categoryID = (String)data.get("CATEGORY_ID");
		String entryTemplateID = (String)data.get("ENTRY_TEMPLATE_ID");
		String contentID = (String)data.get("CONTENT_ID");
		String contentVersion = (String)data.get("CONTENT_VERSION");
		String attachFileName = (String)data.get("ATTACH_FILE_NAME");
		String attachFileType = (String)data.get("ATTACH_FILE_TYPE");
		String lastVersion = (String)data.get("LAST_VERSION");

		String previewURL = selectServerAddress(serverID);

		String targetPath = null;
		String tempPath = "";

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		params.put("ENTRY_TEMPLATE_ID", entryTemplateID);
		params.put("SERVER_ID", serverID);
		RowSet rs = (RowSet)Request.request(SELECT,
				"FOLDER_MAP", params);
		// When no FOLDER_MAP row exists, targetPath stays null and later becomes "".
		if ((rs != null) && (rs.size() > 0)) {
			targetPath = rs.getRow(0).getString("TARGET_PATH");
		}

		params.clear();
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", "A");
		rs = (RowSet)Request.request(SELECT,
				"CATEGORY", params);
		String folderType = null;
		if ((rs != null) && (rs.size() > 0)) {
			folderType = rs.getRow(0).getString("FOLDER_TYPE");
		}

		// A folder-specific attach path is asked for only when the category has a folder type
		// other than "P" and the attach type is given and is not "HTML_EDITOR".
		if ((folderType != null)
				&& (!folderType.equals("P"))
				&& ((attachFileType != null) && (!attachFileType
						.equals("HTML_EDITOR")))) {
			tempPath = folderMapController.selectAttachFilePath(categoryID,
					targetPath, attachFileName, false, "", entryTemplateID,
					"TEST");
		}

		// A blank result, or a lone "/", keeps the FOLDER_MAP path instead.
		if ((tempPath != null) && (tempPath.trim().length() != 0)
				&& (!"/".equals(tempPath))) {
			targetPath = tempPath;
		}
		if (targetPath == null) {
			targetPath = "";
		}

		// Drops one leading slash and ensures a trailing one, so "/news/a" becomes "news/a/"; a
		// lone "/" or "" is left unchanged because of the length check.
		if ((targetPath.length() > 1) && (targetPath.startsWith("/"))) {
			targetPath = targetPath.substring(1);
		}
		if ((targetPath.length() > 1) && (!targetPath.endsWith("/")))
			targetPath = targetPath + "/";
		previewURL = previewURL + targetPath;

		params.clear();
		params.put("CONTENT_ID", contentID);
		// Only the first content row is read; it supplies the default version and DEFAULT_PARAMS.
		RowSet rowset = contentController.select(params);
		Row row = rowset.getRow(0);
		// When the caller omits either version, it defaults to the content's current VERSION. If
		// both are omitted they are equal, so no version prefix is added.
		if (lastVersion == null) {
			lastVersion = row.getString("VERSION");
		}

		if (contentVersion == null)
			contentVersion = row.getString("VERSION");
		String defaultParams = row.getString("DEFAULT_PARAMS") != null ? row
				.getString("DEFAULT_PARAMS") : "";
		// A non-blank value without "?" gets one, so "a=1" becomes "?a=1"; a blank value adds
		// nothing to the URL.
		if ((!defaultParams.startsWith("?"))
				&& (defaultParams.trim().length() != 0))
			defaultParams = "?" + defaultParams;
		params.clear();
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		params.put("VERSION", contentVersion);
		params.put("FILE_NAME", attachFileName);
		rowset = (RowSet)Request.request(SELECT,
				"ATTACH_FILE", params);
		String fileName = "";
		if ((rowset != null) && (rowset.size() > 0)) {
			// Only the last row's name survives the loop, and it is blanked when it contains
			// ".htm". A blank result then falls back to the first row's name.
			for (int i = 0; i < rowset.size(); i++) {
				row = rowset.getRow(i);
				fileName = row.getString("FILE_NAME");
				if (fileName.indexOf(".htm") > -1) {
					fileName = "";
				}
			}

			if ("".equals(fileName)) {
				fileName = rowset.getRow(0).getString("FILE_NAME");
			}

			row.getString("ENTRY_PARAM_NAME");
			if (previewURL != null) {
				if (!previewURL.endsWith("/")) {
					previewURL = previewURL + "/";
				}
				// With lastVersion "5" and contentVersion "3", file "doc.pdf" becomes "3_doc.pdf";
				// with equal versions it stays "doc.pdf".
				if (lastVersion.equals(contentVersion))
					previewURL = previewURL + fileName;
				else
					previewURL = previewURL + contentVersion + "_" + fileName;
			} else {
				return null;
			}
			previewURL = previewURL + defaultParams;
		} else {
			throw new Exception("첨부파일 정보를 구할 수 없습니다.params : " + params);
		}
		return previewURL;
	}

	/**
	 * Same folder and file-name rules as selectAttachFilePreviewURL, but it returns a
	 * root-relative path starting with "/" and no server address, and always uses the first
	 * attach-file row.
	 */
	public String selectAttachFileURL(Hashtable data) throws Exception {
		FolderMapController folderMapController = new FolderMapController();
		String serverID = (String)data.get("SERVER_ID");
		String categoryID = (String)data.get("CATEGORY_ID");
		String entryTemplateID = (String)data.get("ENTRY_TEMPLATE_ID");
		String contentID = (String)data.get("CONTENT_ID");
		String contentVersion = (String)data.get("CONTENT_VERSION");
		String attachFileName = (String)data.get("ATTACH_FILE_NAME");
		String attachFileType = (String)data.get("ATTACH_FILE_TYPE");
		String lastVersion = (String)data.get("LAST_VERSION");

		String previewURL = "/";

		String targetPath = null;

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		params.put("ENTRY_TEMPLATE_ID", entryTemplateID);
		params.put("SERVER_ID", serverID);
		RowSet rs = (RowSet)Request.request(SELECT,
				"FOLDER_MAP", params);
		if ((rs != null) && (rs.size() > 0)) {
			targetPath = rs.getRow(0).getString("TARGET_PATH");
		}

		params.clear();
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", "A");
		rs = (RowSet)Request.request(SELECT,
				"CATEGORY", params);
		String folderType = null;
		if ((rs != null) && (rs.size() > 0)) {
			folderType = rs.getRow(0).getString("FOLDER_TYPE");
		}

		if ((folderType != null)
				&& (!folderType.equals("P"))
				&& ((attachFileType != null) && (!attachFileType
						.equals("HTML_EDITOR")))) {
			// Unlike the preview variant, this result replaces the FOLDER_MAP path even when it is
			// blank or "/"; a null result becomes "".
			targetPath = folderMapController.selectAttachFilePath(categoryID,
					targetPath, attachFileName, false, "", entryTemplateID,
					"TEST");
		}

		if (targetPath == null) {
			targetPath = "";
		}

		if ((targetPath.length() > 1) && (targetPath.startsWith("/"))) {
			targetPath = targetPath.substring(1);
		}
		if ((targetPath.length() > 1) && (!targetPath.endsWith("/")))
			targetPath = targetPath + "/";
		previewURL = previewURL + targetPath;

		params.clear();
		params.put("CONTENT_ID", contentID);
		RowSet rowset = contentController.select(params);
		Row row = rowset.getRow(0);
		if (lastVersion == null) {
			lastVersion = row.getString("VERSION");
		}

		if (contentVersion == null)
			contentVersion = row.getString("VERSION");
		String defaultParams = row.getString("DEFAULT_PARAMS") != null ? row
				.getString("DEFAULT_PARAMS") : "";
		if ((!defaultParams.startsWith("?"))
				&& (defaultParams.trim().length() != 0))
			defaultParams = "?" + defaultParams;
		params.clear();
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		params.put("VERSION", contentVersion);
		params.put("FILE_NAME", attachFileName);
		rowset = (RowSet)Request.request(SELECT,
				"ATTACH_FILE", params);
		if ((rowset != null) && (rowset.size() != 0)) {
			// When versions differ, the first row's FILE_NAME gets the content version prefix, for
			// example "3_doc.pdf".
			row = rowset.getRow(0);
			row.getString("ENTRY_PARAM_NAME");
			if (previewURL != null) {
				if (!previewURL.endsWith("/")) {
					previewURL = previewURL + "/";
				}
				if (lastVersion.equals(contentVersion))
					previewURL = previewURL + row.getString("FILE_NAME");
				else
					previewURL = previewURL + contentVersion + "_"
							+ row.getString("FILE_NAME");
			} else {
				return null;
			}
			previewURL = previewURL + defaultParams;
		} else {
			throw new Exception("첨부파일 정보를 구할 수 없습니다.params : " + params);
		}
		return previewURL;
	}

	/**
	 * Builds the preview URL of a generated presentation page: server address, target path without
	 * its leading slash, then a file name chosen from the presentation set and the versions.
	 */
	public String selectPresentationPreviewURL(Hashtable data) throws Exception {
		String serverID = (String)data.get("SERVER_ID");
		String categoryID = (String)data.get("CATEGORY_ID");
		String entryTemplateID = (String)data.get("ENTRY_TEMPLATE_ID");
		String contentID = (String)data.get("CONTENT_ID");
		String contentVersion = (String)data.get("CONTENT_VERSION");
		String presentationType = (String)data.get("PRESENTATION_TYPE");
		String presentationsSet = "";
		if ((String)data.get("PRESENTATIONSET") == null)
			presentationsSet = "previewCommon";
		else {
			presentationsSet = (String)data.get("PRESENTATIONSET");
		}
		// When LAST_VERSION is absent, the content's current VERSION is read, so an older
		// CONTENT_VERSION still gets its version prefix.
		String lastVersion = data.get("LAST_VERSION") == null ? getCurrentVersion(contentID)
				: (String)data.get("LAST_VERSION");
		String previewURL = "";
		// With no SERVER_ID, the server is resolved from the category, and its id is then used for
		// the target-path lookup.
		if (serverID != null) {
			previewURL = selectServerAddress(serverID);
		} else {
			Hashtable result = selectServerAddressByCategoryID(categoryID);
			serverID = (String)result.get("SERVER_ID");
			previewURL = (String)result.get("ADDRESS");
		}

		String targetPath = selectTargetPath(categoryID, entryTemplateID,
				serverID);

		if (targetPath.startsWith("/"))
			previewURL = previewURL + targetPath.substring(1);
		else {
			previewURL = previewURL + targetPath;
		}

		String fileName = "";

		// For "previewCommon" (the default) and for "A", the name is "<contentID>_<type>.html",
		// prefixed with "<version>_" when the versions differ; for example content "C1", type
		// "main", version "2" gives "2_C1_main.html".
		if (!presentationsSet.equals("previewCommon")) {
			if (presentationsSet.equals("A")) {
				if (lastVersion.equals(contentVersion))
					fileName = contentID.trim() + "_" + presentationType.trim()
							+ ".html";
				else
					fileName = contentVersion + "_" + contentID.trim() + "_"
							+ presentationType.trim() + ".html";
			} else if (lastVersion.equals(contentVersion)) {
				// For any other set, both branches use the trimmed presentation type as the whole
				// file name, whatever the versions.
				fileName = presentationType.trim();
			} else {
				String presentation = presentationType.trim();
				fileName = presentation;
			}

		} else if (lastVersion.equals(contentVersion))
			fileName = contentID.trim() + "_" + presentationType.trim()
					+ ".html";
		else {
			fileName = contentVersion + "_" + contentID.trim() + "_"
					+ presentationType.trim() + ".html";
		}

		previewURL = previewURL + fileName;
		return previewURL;
	}

	/**
	 * Reads the CONTENT row and returns its VERSION; the first row is read without a size check.
	 */
	private String getCurrentVersion(String contentID) {
		Hashtable params = new Hashtable();

		params.put("CONTENT_ID", contentID);
		RowSet rs = (RowSet)Request.request(SELECT,
				"CONTENT", params);
		return rs.getRow(0).getString("VERSION");
	}

	/**
	 * Returns one map per row of the preview-list query for the content's category, each holding
	 * the raw row under ROW. It returns an empty array when the content or the list is missing.
	 */
	public Map[] getPreviewURLMap(String contentId) {
		Hashtable params = new Hashtable();
		params.put("CONTENT_ID", contentId);
		RowSet rs = contentController.select(params);

		if ((rs == null) || (rs.size() == 0)) {
			return new Map[0];
		}
		Row contentRow = rs.getRow(0);

		String categoryId = contentRow.getString("CATEGORY_ID");
		String entryId = contentRow.getString("ENTRY_TEMPLATE_ID");

		params.clear();

		ArrayList paramList = new ArrayList();
		paramList.add(categoryId);
		paramList.add(contentId);
		params.put("PARAM", paramList);

		rs = (RowSet)Request.request(QUERY,
				"SELECT_PREVIEW_LIST", params);

		if ((rs == null) || (rs.size() == 0)) {
			return new Map[0];
		}

		// Array indexes match the query's row order, so entry i always describes row i.
		Map[] resultMap = new HashMap[rs.size()];
		for (int i = 0; i < rs.size(); ++i) {
			resultMap[i] = new HashMap();
			Row row = rs.getRow(i);
			resultMap[i].put("ROW", row);
			// Rows of server type "DB", and rows whose server has no target path, get no
			// PREVIEW_URL entry, so callers must expect the key to be absent.
			if ("DB".equals(row.getString("SERVER_TYPE")))
				continue;
			String path = null;
			try {
				// The content's own category and entry template are combined with each row's
				// server to find that server's folder.
				path = selectTargetPath(categoryId, entryId, row.getString("SERVER_ID"));
			} catch (Exception localException) {
				continue;
			}
			String previewURL = "http://";
			String previewIP = row.getString("PREVIEW_IP");
			if ((previewIP == null) || (previewIP.equals("")))
				previewIP = row.getString("IP");

			previewURL = previewURL + previewIP + ":" + row.getString("PORT")
					+ "/";
			String previewContext = row.getString("PREVIEW_CONTEXT");
			if ((previewContext != null) && (!previewContext.equals(""))) {
				previewURL = previewURL + previewContext + "/";
			}
			previewURL = previewURL + path;
			resultMap[i].put("PREVIEW_URL", previewURL);
		}

		return resultMap;
	}

	/**
	 * Reads "<version>.xml" from the content's storage path and returns the first non-empty CDATA
	 * text found in a direct child of the first wcm_content element whose name starts with "ME_"
	 * and ends with "_HTML_". It returns "" when no such child exists.
	 */
	public String getPreviewXMLData(String contentId, String version,
			String categoryId) {
		String previewData = "";
		new Hashtable();

		ContentController contentController = new ContentController();

		String path = contentController.getContentPath(contentId, version,
				categoryId);
		File file = new File(path, version + ".xml");
		DOMReader reader = new DOMReader();
		reader.readXML(file);
		Document doc = reader.getDocument();
		NodeList list = doc.getElementsByTagName("wcm_content");
		if ((list != null) && (list.getLength() > 0)) {
			Element e = (Element)list.item(0);

			if (e.hasChildNodes()) {
				NodeList child = e.getChildNodes();
				for (int i = 0; i < child.getLength(); ++i) {
					Node childElement = child.item(i);
					// Node type 1 is a DOM element; text, comments and other nodes are skipped.
					if (childElement.getNodeType() != 1)
						continue;
					String key = childElement.getNodeName();
					if ((key == null) || (!key.startsWith("ME_"))
							|| (!key.endsWith("_HTML_")))
						continue;
					if (!childElement.hasChildNodes()) {
						continue;
					}
					// Node type 4 is a CDATA section; a child that begins with plain text is
					// skipped even if it holds HTML.
					if (childElement.getFirstChild().getNodeType() != 4) {
						continue;
					}

					String value = childElement.getFirstChild().getNodeValue();
					if ((value == null) || (value.equals("")))
						continue;
					// The first match wins, so any later ME_..._HTML_ children are ignored.
					previewData = value;
					return previewData;
				}
			}
		}

		return previewData;
	}
}
