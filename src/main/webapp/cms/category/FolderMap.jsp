<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.FolderMapController, elletia.web.controller.category.FolderMapExtensionController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Folder mapping: category x entry template x server target paths, secondary and attachment
	// paths, servers with and without maps, copying maps between servers, and per-file-type
	// overrides of a folder map (parallel lists FILE_TYPE_ID, FOLDER_TYPE, FILE_PATH, STATUS).
	FolderMapController map = new FolderMapController();
	FolderMapExtensionController ext = new FolderMapExtensionController();
	String categoryID = (String) params.get("CATEGORY_ID");
	String entryID = (String) params.get("ENTRY_TEMPLATE_ID");
	String folderMapID = (String) params.get("FOLDER_MAP_ID");
	String result = "";
	if ("insert".equals(act)) {
		result = "FOLDER_MAP_ID=" + map.insert(params);
	} else if ("update".equals(act)) {
		map.update(params);
		result = "UPDATED";
	} else if ("delete".equals(act)) {
		map.delete(new ArrayList(Arrays.asList(request.getParameterValues("FOLDER_MAP_ID"))));
		result = "DELETED";
	} else if ("deleteExtensions".equals(act)) {
		map.deleteExtensionInfo(categoryID);
		result = "DELETED";
	} else if ("servers".equals(act)) {
		result = table(map.selectList(categoryID, entryID));
	} else if ("testServerCount".equals(act)) {
		result = "COUNT=" + map.selectTestServerFolderMapList((String) params.get("SERVER_GROUP"), categoryID, entryID);
	} else if ("secondaryPath".equals(act)) {
		result = "PATH=" + map.selectSecondaryPath(folderMapID);
	} else if ("attachPath".equals(act)) {
		result = "PATH=" + map.selectAttachFilePath(categoryID, (String) params.get("SERVER_ID"), entryID, (String) params.get("FILE_NAME"));
	} else if ("siteAttachPath".equals(act)) {
		result = "PATH=" + map.selectAttachFilePath(categoryID, (String) params.get("TARGET_PATH"), (String) params.get("FILE_NAME"),
				"Y".equals(params.get("AVAILABLE_CHECK")), (String) params.get("SERVER_TYPE"), entryID, (String) params.get("SERVER_GROUP"));
	} else if ("sourceServers".equals(act)) {
		result = table(map.getSrcServerListWithFolderMap(params));
	} else if ("targetServers".equals(act)) {
		result = table(map.getTargetServerListWithNoFolderMap(params));
	} else if ("copy".equals(act)) {
		params.put("SOURCE_SERVER", request.getParameterValues("SOURCE_SERVER"));
		params.put("TARGET_SERVER", request.getParameterValues("TARGET_SERVER"));
		result = "COPIED=" + map.copyFolderMap(params);
	} else if ("filePath".equals(act)) {
		result = table(map.selectFilePath(categoryID, entryID));
	} else if ("extList".equals(act)) {
		result = table(ext.getFolderMapExtList(folderMapID, entryID));
	} else if ("assignedExtList".equals(act)) {
		result = table(ext.selectAssignedExtList(folderMapID, entryID));
	} else if ("extensionList".equals(act)) {
		result = table(ext.selectFolderMapExtensionList(folderMapID));
	} else if ("extSave".equals(act)) {
		String[] types = request.getParameterValues("FILE_TYPE_ID");
		String[] extIDs = request.getParameterValues("FOLDER_MAP_EXTENSION_ID");
		String[] names = { "FOLDER_TYPE", "FILE_PATH", "STATUS" };
		ArrayList infoList = new ArrayList();
		for (int i = 0; i < types.length; i++) {
			Hashtable info = new Hashtable();
			info.put("FOLDER_MAP_ID", folderMapID);
			info.put("CATEGORY_ID", categoryID);
			info.put("ENTRY_TEMPLATE_ID", entryID);
			info.put("FILE_TYPE_ID", types[i]);
			for (int j = 0; j < names.length; j++) {
				if (request.getParameterValues(names[j]) != null) info.put(names[j], request.getParameterValues(names[j])[i]);
			}
			if (extIDs != null && extIDs[i].length() > 0) info.put("FOLDER_MAP_EXTENSION_ID", extIDs[i]);
			infoList.add(info);
		}
		ext.insertFolderMapExtension(infoList);
		result = "SAVED";
	} else if ("extDelete".equals(act)) {
		ext.deleteList(request.getParameterValues("FOLDER_MAP_EXTENSION_ID"));
		result = "DELETED";
	} else {
		result = table(map.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Folder maps</title></head>
<body><div id="result"><%= result %></div></body></html>
