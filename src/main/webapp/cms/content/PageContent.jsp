<%@ page import="elletia.web.controller.content.PageContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Portlet pages (PageContentController): act=edit (FILE: the page's temp file, CATEGORY_ID, PAGE_CONTENT_ID or none
	// for a new page) gives the page with an EditPageContent.jsp iframe in each portlet; act=save (FILE, PAGE_ID) keeps
	// its portlets as PAGE_SET rows; act=members|data|lists|general|dynamic (PAGE_ID) and pages (CONTENT_ID) list them;
	// act=targetpath (CONTENT_ID, SERVER_GROUP); act=update (CONTENT_ID, CONTENT_TYPE, INCLUDE, PAGE: the page's HTML)
	// puts INCLUDE into that content's portlet; act=linktype (LINK_TYPE).
	PageContentController controller = new PageContentController();
	String pageID = (String) params.get("PAGE_ID");
	String html = "";
	if ("edit".equals(act)) html = controller.getIFramePage((String) params.get("FILE"), (String) params.get("CATEGORY_ID"), (String) params.get("PAGE_CONTENT_ID"));
	else if ("save".equals(act)) {
		controller.updateTemplateMetaInfo((String) params.get("FILE"), pageID);
		html = table(controller.SELECT_PAGE_MEMBER_LIST(pageID));
	} else if ("members".equals(act)) html = table(controller.SELECT_PAGE_MEMBER_LIST(pageID));
	else if ("data".equals(act)) html = table(controller.SELECT_PAGE_CONTENT_DATA(pageID));
	else if ("lists".equals(act)) html = table(controller.SELECT_PAGE_LIST_CONTENT_LIST(pageID));
	else if ("general".equals(act)) html = table(controller.SELECT_PAGE_LIST_CONTENT_LIST_BY_GENERAL(pageID));
	else if ("dynamic".equals(act)) html = table(controller.SELECT_PAGE_CONTENT_LIST_BY_DYNAMIC_CONTENT(pageID));
	else if ("pages".equals(act)) html = table(controller.SELECT_PAGES_BY_CONTENT_LIST((String) params.get("CONTENT_ID")));
	else if ("targetpath".equals(act)) html = "<p id=\"path\">" + esc(controller.getTargetPath((String) params.get("CONTENT_ID"), (String) params.get("SERVER_GROUP"))) + "</p>";
	else if ("update".equals(act)) html = "<pre id=\"page\">" + esc(controller.getPageContentUpdate((String) params.get("CONTENT_ID"), (String) params.get("INCLUDE"), (String) params.get("PAGE"), (String) params.get("CONTENT_TYPE"))) + "</pre>";
	else if ("linktype".equals(act)) html = "<p id=\"linktype\">" + esc(PageContentController.getLinkTypeInKOR((String) params.get("LINK_TYPE"))) + "</p>";
%><!DOCTYPE html>
<html><head><title>Page content</title></head>
<body><%= html %></body></html>
