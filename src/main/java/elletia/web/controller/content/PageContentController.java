/*
 * Backs the page editor and stores page members in the PAGE_SET table. Thin wrappers run named
 * queries through Request. The remaining methods parse page HTML with htmlparser and act on div
 * layers whose type attribute is "mxplayer". getIFramePage fills each layer with an editor iframe.
 * setTempPageContentReplace puts content into one member, or clears it, and writes the temp file
 * back. updateTemplateMetaInfo stores one member row per filled layer. getIncludedString builds
 * the markup that goes into a layer, and getPageContentUpdate swaps that markup in.
 */
package elletia.web.controller.content;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.contentBehavior.PreviewBehavior;
import elletia.web.controller.generator.ListPageController;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.ParserUtils;
import org.htmlparser.util.SimpleNodeIterator;

public class PageContentController  extends ElletiaController 
{
	public PageContentController()
	{
		// tableName is inherited from ElletiaController, as are the delete and insert calls used
		// in updateTemplateMetaInfo.
		this.tableName = "PAGE_SET";
	}
	
	public RowSet SELECT_PAGE_MEMBER_LIST(String pageContentId)
	throws Exception
    {
        Hashtable params = new Hashtable();
        ArrayList paramList = new ArrayList();
        paramList.add(pageContentId);
        // Named queries read their positional bind values from a list stored under the "PARAM"
        // key.
        params.put("PARAM", paramList);
        return (RowSet)Request.request(Request.QUERY, "SELECT_PAGE_MEMBER_LIST", params);
    }
	
	public RowSet SELECT_PAGES_BY_CONTENT_LIST(String contentId)
	throws Exception
	{
		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add(contentId);
		params.put("PARAM", paramList);
		return (RowSet)Request.request(Request.QUERY, "SELECT_PAGES_BY_CONTENT_LIST", params);
	}
	
	public RowSet SELECT_PAGE_CONTENT_DATA(String pageContentId)
	throws Exception
    {
		// A null id is rejected before any query is built. The parameter list then carries the
		// same id four times, matched to the query's values by position.
		if (pageContentId == null)
		{
			throw new Exception("Page id is Null.");
		}		
		Hashtable params = new Hashtable();
        ArrayList paramList = new ArrayList();
        paramList.add(pageContentId);
        paramList.add(pageContentId);
        paramList.add(pageContentId);
        paramList.add(pageContentId);
        params.put("PARAM", paramList);
        return (RowSet)Request.request(Request.QUERY, "SELECT_PAGE_CONTENT_DATA", params);
    }
	
	/**
	 * The match ignores case, so "static_INCLUDE" gets the static label and "Dynamic_Link" gets
	 * the dynamic one. Any other input is returned unchanged, and null comes back as null because
	 * equalsIgnoreCase(null) is false.
	 */
	public static String getLinkTypeInKOR(String eng)
	{
		if("STATIC_link".equalsIgnoreCase(eng) || "STATIC_include".equalsIgnoreCase(eng))
		{
			return "정적";
		}		
		else if("DYNAMIC_link".equalsIgnoreCase(eng) || "DYNAMIC_include".equalsIgnoreCase(eng))
		{
			return "동적";
		}		
		return eng;
	}
	
	public RowSet SELECT_PAGE_LIST_CONTENT_LIST(String pageContentId)
	throws Exception
	{
		Hashtable params = new Hashtable();
        ArrayList paramList = new ArrayList();
        paramList.add(pageContentId);
        params.put("PARAM", paramList);
        return (RowSet)Request.request(Request.QUERY, "SELECT_PAGE_LIST_CONTENT_LIST", params);
	}
	
	public RowSet SELECT_PAGE_LIST_CONTENT_LIST_BY_GENERAL(String pageContentId)
	throws Exception
	{
		Hashtable params = new Hashtable();
        ArrayList paramList = new ArrayList();
        paramList.add(pageContentId);
        params.put("PARAM", paramList);
        return (RowSet)Request.request(Request.QUERY, "SELECT_PAGE_LIST_CONTENT_BY_GENERAL_LIST", params);
	}
	
	/**
	 * Returns the folder-map target path for a content, preferring the row whose SERVER_GROUP
	 * equals type, normalised to start and end with a slash.
	 */
	public String getTargetPath(String contentID, String type)
	{
		String targetPath = "";
		String serverID = "";
		String serverGrp = "";
		
		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add(contentID);
		params.put("PARAM", paramList);
		RowSet rowset = (RowSet)Request.request(Request.QUERY, "SELECT_FOLDER_MAP_BY_CONTENT_ID", params);
		
		// Each row overwrites the three values, so if no SERVER_GROUP matches type, the last row's
		// path is used. With no rows at all, the path stays empty.
		for(int i=0; i<rowset.size(); i++)
		{
			Row row = rowset.getRow(i);
			targetPath = row.getString("TARGET_PATH");
			serverID = row.getString("SERVER_ID");
			serverGrp = row.getString("SERVER_GROUP");
			if (type.equals(serverGrp)) break;
		}
		
		// The path is normalised so that "web/site" becomes "/web/site/". An empty path becomes
		// "/" after the first step and is left alone by the second.
		targetPath = targetPath.startsWith("/")?targetPath:"/" + targetPath;
		targetPath = targetPath.endsWith("/")?targetPath:targetPath + "/";
		
		return targetPath;
	}
	
	public void insertMemberData(String source, String action)
	{
	}
	
	public RowSet SELECT_PAGE_CONTENT_LIST_BY_DYNAMIC_CONTENT(String pageContentID)
	{
	
		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add(pageContentID);
		params.put("PARAM", paramList);
		return (RowSet)Request.request(Request.QUERY, "SELECT_PAGE_CONTENT_LIST_BY_DYNAMIC_CONTENT", params);
	}

	/**
	 * Reads the template at filePath as a string and replaces the children of each mxplayer layer
	 * with an iframe pointing to EditPageContent.jsp. It returns the rewritten HTML. Exceptions
	 * are only printed, and the method throws only when nothing was parsed, so a failure partway
	 * through returns the layers converted so far.
	 */
	public String getIFramePage(String filePath, String categoryID, String pageContentID)
	{
		// The counter numbers the editor iframes from 1 and is sent as page_member_id. It advances
		// only for layers that pass the filter below.
		int cnt = 1;
		String source = "";
		NodeList srcNodeList = null;
		NodeList trgNodeList = null;
		try
		{
			Hashtable params = new Hashtable();
			params.put("_TYPE", new Integer(Request._STRING));
			params.put("_PATH", filePath);
			source = (String)Request.request(Request.READ, "", params);
			
			Lexer layerLexer = new Lexer(source);
			Parser layerParser = new Parser(layerLexer);
			Parser repParser = new Parser();
			
			layerParser.setEncoding(Request.getCharSet());
	
			srcNodeList = layerParser.parse(null);
			SimpleNodeIterator it = srcNodeList.elements();
													
			String type = "";
			String porteletID = "";
			String layerName = "";
			String contentVersion = "";
			String contentType = "";
			String fName = "";
			String subContentID = "";
			String isNew = "N";
			String listCategoryID = "N";
			String style = "";
			String includeType = "";
			
			// For an existing page, category, version, type and file name come from its CONTENT
			// row, which overrides the categoryID argument. Version, type and file name are
			// overwritten again by each layer's attributes, so only categoryID carries through
			// from here.
			if(pageContentID != null && !pageContentID.equals("") && !pageContentID.equals("0"))
			{
				
				params.clear();
				params.put("CONTENT_ID", pageContentID);
				RowSet rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
				Row row = rs.getRow(0);
				categoryID = row.getString("CATEGORY_ID");
				contentVersion = row.getString("VERSION");
				contentType = row.getString("CONTENT_TYPE");
				fName = row.getString("FILE_NAME");	
			}
			else
			{
				// When the page id is null, empty or "0", the CNT column of SELECT_MAX_CONTENT_ID
				// becomes the id and the page is flagged as new.
				RowSet rowset = (RowSet)Request.request(Request.QUERY, "SELECT_MAX_CONTENT_ID", null);
				pageContentID = rowset.getRow(0).getString("CNT");
				isNew = "Y";
			}	

			while(it.hasMoreNodes())
			{
				Node node = it.nextNode();				
				// Collects the div tags found inside each top-level node of the template.
				Node[] nodes = ParserUtils.findTypeInNode(node, Class.forName("org.htmlparser.tags.Div"));
				for(int i=0; i<nodes.length; i++)
				{
					Tag tag = (Tag)nodes[i];
					type = tag.getAttribute("type");
					porteletID = tag.getAttribute("layerid");
					layerName = tag.getAttribute("layertitle");
					subContentID = tag.getAttribute("contentid");
					contentType = tag.getAttribute("contentType");
					contentVersion = tag.getAttribute("version");	
					fName = tag.getAttribute("filename");
					includeType = tag.getAttribute("includetype");
					style = tag.getAttribute("style");
										
					// Divs without a type or a layerid attribute, and divs whose type is not
					// "mxplayer", are skipped.
					if(type == null || porteletID == null || !type.equals("mxplayer"))
					{
						continue;
					}
					
					StringBuffer src = new StringBuffer();
					// Reset for each layer so that a list category found for an earlier layer is
					// not reused.
					listCategoryID = "N";
					
					// For a list page, the list page row named by the layer's contentid supplies
					// the category. The value stays "N" if no row is found.
					if("LIST_PAGE".equals(contentType))
					{
						 params.clear();
						 params.put("LIST_PAGE_ID", subContentID);
						 RowSet rowset = (RowSet)Request.request(Request.SELECT, "LIST_PAGE", params);
						 if(rowset.size() > 0)
						 {
							 Row row = rowset.getRow(0);
							 listCategoryID = row.getString("CATEGORY_ID");
						 }
					}
					
					// Each value is URL-encoded with the server charset. The ACT=ADD flag and the
					// content fields are added only when the layer already holds a content id.
					src.append("EditPageContent.jsp");
					src.append("?is_new=").append(encodeParam(isNew));	
					src.append("&CONTENT_TYPE=").append(encodeParam(contentType));
					src.append("&portlet_id=").append(encodeParam(porteletID));
					src.append("&category_id=").append(encodeParam(categoryID));
					src.append("&page_member_id=").append(cnt);
					src.append("&page_content_id=").append(encodeParam(pageContentID));
					src.append("&temp_path=").append(encodeParam(filePath));
					src.append("&file_name=").append(encodeParam(fName));
					src.append("&content_version=").append(encodeParam(contentVersion));
					src.append("&include_type=").append(encodeParam(includeType));
					if(subContentID != null && !subContentID.equals(""))
					{
						src.append("&ACT=ADD");
						src.append("&content_id=").append(encodeParam(subContentID));
						src.append("&list_category_id=").append(encodeParam(listCategoryID));
					}
					src.append("&layer_name=").append(encodeParam(layerName));
					
					StringBuffer replace = new StringBuffer();

					// The finished URL is HTML-escaped because it sits inside a single-quoted
					// attribute. For example, each "&" separator becomes "&amp;".
					replace.append("<iframe id='portlet" + cnt + "' src='" + escapeAttribute(src.toString()) + "'");
					replace.append(" oncontextmenu='return false' frameborder='1' marginwidth='0' ");
					replace.append(" style='width:100%;height:100%;'");
					replace.append(" marginheight='0'  topmargin='0' scrolling='auto' ");
					replace.append(" border='1'></iframe>");
					
					// The one replacement parser is reused: it gets a new lexer and encoding, then
					// reset() is called before parse so it starts from the new input.
					repParser.setLexer(new Lexer(replace.toString()));
					repParser.setEncoding(Request.getCharSet());
					repParser.reset();
					trgNodeList = repParser.parse(null);
					// Only the div's children are replaced. The div keeps its layer attributes,
					// which the other methods read later.
					nodes[i].setChildren(trgNodeList);
					cnt++;
				}
			}
			
		}
		catch (ParserException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// This is reached only when an exception struck before the template was parsed.
		if(srcNodeList == null)
		{
			throw new IllegalStateException("Page template could not be parsed.");
		}
		return srcNodeList.toHtml();
	}
	
	public void updatePageContent(String contentID)
	{
	}

	/**
	 * Parses the template at filepath and rebuilds the member rows of a page. For an existing page
	 * id, the rows under that PAGE_SET_ID are deleted first. Otherwise the CNT of
	 * SELECT_MAX_CONTENT_ID becomes the id. One row is then inserted for each mxplayer layer that
	 * has a non-empty contentid. Parser and class-lookup errors are only printed, while any other
	 * failure is rethrown as IllegalStateException with the page id.
	 */
	public void updateTemplateMetaInfo(String filepath, String pageID)
	{
		Parser layerParser = null;
		NodeList srcNodeList = null;
		try
		{ 
			layerParser = new Parser(filepath);
			layerParser.setEncoding(Request.getCharSet());
	
			srcNodeList = layerParser.parse(null);
			SimpleNodeIterator it = srcNodeList.elements();
			
			String type = "";
			String insPortletID = "";
			String layerName = "";
			String insContentID = "";
			String memberID = "";
			String version = "";
			String fileName = "";
			String includeType = "";
			String contentType = "";
			
			if(pageID != null && !pageID.equals(""))
			{
				Hashtable params = new Hashtable();
				params.put("PAGE_SET_ID", pageID);
				delete(params);
			}
			else
			{
				RowSet rowset = (RowSet)Request.request(Request.QUERY, "SELECT_MAX_CONTENT_ID", null);
				pageID = rowset.getRow(0).getString("CNT");			
			}	

			while(it.hasMoreNodes())
			{
				Node node = it.nextNode();
				Node[] nodes = ParserUtils.findTypeInNode(node, Class.forName("org.htmlparser.tags.Div"));
				for(int i=0; i<nodes.length; i++)
				{
					Tag tag = (Tag)nodes[i];
					type = tag.getAttribute("type");
					insPortletID = tag.getAttribute("layerid");
					layerName = tag.getAttribute("layertitle");					
					insContentID = tag.getAttribute("contentid");
					memberID = tag.getAttribute("memberid");
					version = tag.getAttribute("version");				
					fileName = tag.getAttribute("filename");
					includeType = tag.getAttribute("includetype");
					contentType = tag.getAttribute("contenttype");
					
					if(type == null || !type.equals("mxplayer") || insContentID == null || insContentID.equals(""))
					{
						continue;
					}
					
					Hashtable params = new Hashtable();
					params.put("PAGE_SET_ID", pageID);
					params.put("PAGE_MEMBER_ID", memberID);
					params.put("PAGE_CONTENT_ID", insContentID);
					params.put("PAGE_CONTENT_TYPE", contentType);
					params.put("MEMBER_VERSION", version);
					// An absent or empty includetype is stored as "DYNAMIC_link". An absent or
					// empty filename is stored as "NONE".
					params.put("LINK_TYPE", (includeType != null && !includeType.equals(""))?includeType:"DYNAMIC_link");
					params.put("MEMBER_FILE_NAME", (fileName != null && !fileName.equals(""))?fileName:"NONE");
					
					insert(params);				
				}
			}
		}
		catch (ParserException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException("Page members could not be saved: " + pageID, e);
		}
	}

	/**
	 * Parses pageContentVal and finds mxplayer divs whose contentid equals contentID. For each
	 * one, it sets the contentid and contenttype attributes and replaces the div's children with
	 * the parsed includeVal.
	 */
	public String getPageContentUpdate(String contentID, String includeVal, String pageContentVal, String contentType)
	{
		Lexer layerLexer = null;
		Parser layerParser = null;
		NodeList srcNodeList = null;
		NodeList trgNodeList = null;
		String retVal = null;
			
		try
		{
			layerLexer = new Lexer(pageContentVal);
			layerParser = new Parser(layerLexer);
			Parser repParser = new Parser();
			
			layerParser.setEncoding(Request.getCharSet());
	
			srcNodeList = layerParser.parse(null);
			SimpleNodeIterator it = srcNodeList.elements();
			
			String type = "";
			String insPortletID = "";
			String layerName = "";
			String insContentID = "";
			
			while(it.hasMoreNodes())
			{
				Node node = it.nextNode();
				Node[] nodes = ParserUtils.findTypeInNode(node, Class.forName("org.htmlparser.tags.Div"));
				for(int i=0; i<nodes.length; i++)
				{
					Tag tag = (Tag)nodes[i];
					type = tag.getAttribute("type");
					insPortletID = tag.getAttribute("layerid");
					layerName = tag.getAttribute("layertitle");
					insContentID = tag.getAttribute("contentid");
					
					if(type == null || !type.equals("mxplayer") || insContentID == null || !insContentID.equals(contentID))
					{
						continue;
					}
					
					// Existing children are cleared before the attributes are set and the new
					// markup is attached.
					nodes[i].getChildren().removeAll();
					tag.setAttribute("contentid", contentID,'"');
					tag.setAttribute("contenttype", contentType,'"');
															
					StringBuffer replace = new StringBuffer();
					replace.append(includeVal);
					
					
					repParser.setLexer(new Lexer(replace.toString()));
					repParser.setEncoding(Request.getCharSet());
					repParser.reset();
					trgNodeList = repParser.parse(null);
					nodes[i].setChildren(trgNodeList);
					// The break leaves only the div list of the current top-level node. Later
					// top-level nodes are still scanned, so a matching div there is replaced as
					// well.
					break;
				}	
			}	
		}
		catch (ParserException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if(srcNodeList == null)
		{
			throw new IllegalStateException("Page content could not be parsed.");
		}
		return srcNodeList.toHtml();
	}
	
	/**
	 * Loads the text of a stored content in three steps. It reads the CONTENT row, asks for the
	 * repository path of that category, id and version, then reads the file with the row's file
	 * name under that path. Any failure is printed and null is returned, which getIncludedString
	 * turns into "".
	 */
	public String getContentString(String contentID)
	{
		
		String category_id = null;
		String content_version = null;
		String content_type = null;
		String contentString = null;
		String path = null;
		String name = null;
		RowSet rs = null;
		Row row = null;
		Hashtable data = new Hashtable();
		
		try
		{
			data.put("CONTENT_ID", contentID);
			rs = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
			row = rs.getRow(0);
			category_id = row.getString("CATEGORY_ID");
			content_version = row.getString("VERSION");
			content_type = row.getString("CONTENT_TYPE");		
			name = row.getString("FILE_NAME");
			
			data.clear();
			data.put("CATEGORY_ID", category_id);
			data.put("CONTENT_ID", contentID);
			data.put("CONTENT_VERSION", content_version);
			data.put("TARGET", "CONTENT");
			path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);			
			
			data.clear();
			data.put("_TYPE", new Integer(Request._STRING));
			data.put("_PATH", path);
			data.put("_NAME", name);
			contentString = (String)Request.request(Request.READ, "CONTENT", data);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return contentString;
	}
	
	/**
	 * Parses the temp page, gives unnumbered mxplayer layers a memberid, and updates the layer
	 * whose memberid equals pageMemberID. Any act other than null, "DEL" or "NONE" fills that
	 * layer. The other values clear it. The document is then written back to tempPath, and the
	 * included markup, or "", is returned.
	 */
	public String setTempPageContentReplace(String act, String UserID,  String contentID, String tempPath, String pageMemberID, String fileName, String contentType, String includeType, String version)
	{
		NodeList srcNodeList = null;
		NodeList trgNodeList = null;
					
		String contentVal = "";
		// Numbering example: suppose the first mxplayer div already has memberid "5" and the next
		// two have none. Then the second gets "2", and the third gets "3", because every
		// non-matching layer advances the counter.
		int cnt = 1;
		try
		{
			Parser layerParser = new Parser(tempPath);
			Parser repParser = new Parser();
			
			// The temp file is decoded as UTF-8 only when SERVER_CHARSET is exactly "UTF-8", and
			// as EUC-KR otherwise. The inserted markup is parsed with Request.getCharSet()
			// instead.
			String encoding = "EUC-KR";
			if ("UTF-8".equals(Request.getProperty("SERVER_CHARSET")))
			{
				encoding = "UTF-8";
			}			
			layerParser.setEncoding(encoding);
	
			srcNodeList = layerParser.parse(null);
			SimpleNodeIterator it = srcNodeList.elements();
			
			String type = "";
			String layerName = "";
			String insContentID = "";
			String memberID = "";
			String style = "";			
			
			while(it.hasMoreNodes())
			{
				Node node = it.nextNode();
				Node[] nodes = ParserUtils.findTypeInNode(node, Class.forName("org.htmlparser.tags.Div"));
				
				for(int i=0; i<nodes.length; i++)
				{
					Tag tag = (Tag)nodes[i];
					type = tag.getAttribute("type");
					layerName = tag.getAttribute("layertitle");					
					insContentID = tag.getAttribute("contentid");
					memberID = tag.getAttribute("memberid");
					style = tag.getAttribute("style");
					
					if(type == null || !type.equals("mxplayer"))
					{
						continue;
					}	
					if(memberID == null || memberID.equals(""))
					{
						tag.setAttribute("memberid", cnt+"",'"');
						memberID = cnt+"";
					}
					
					if(memberID.equals(pageMemberID))
					{
						// A null act takes the removal branch, just like "DEL" and "NONE".
						if(act != null && !act.equals("DEL") && !act.equals("NONE"))
						{
													
							System.out.println("adding..........................." + contentID);
							tag.setAttribute("contentid", contentID,'"');
							tag.setAttribute("contenttype", contentType,'"');
							tag.setAttribute("version", version,'"');
							tag.setAttribute("includetype", includeType,'"');
							tag.setAttribute("filename", fileName,'"');
							
							StringBuffer replace = new StringBuffer();	
							// The markup is built from the new content's values, including the
							// style read from this div.
							contentVal = getIncludedString(contentID, fileName, contentType, includeType,style);
							
							replace.append(contentVal);
							
							repParser.setLexer(new Lexer(replace.toString()));
							repParser.setEncoding(Request.getCharSet());
							repParser.reset();
							trgNodeList = repParser.parse(null);
							nodes[i].setChildren(trgNodeList);
							break;
						}
						else
						{
							// Children are always cleared in this branch. The content attributes
							// are blanked only if the layer had a content id.
							nodes[i].getChildren().removeAll();
							if(insContentID != null && !insContentID.equals(""))
							{
								tag.setAttribute("contentid", "");
								tag.setAttribute("contenttype", "");
								tag.setAttribute("version", "");
								tag.setAttribute("includetype", "");
								tag.setAttribute("filename", "");
							}	
							System.out.println("removing..........................." + contentID);
							contentVal = "";
							break;
						}
					}			
					cnt++;
				}		
			}
			
		}
		catch (ParserException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	
		if(srcNodeList == null)
		{
			throw new IllegalStateException("Temp page could not be parsed: " + tempPath);
		}
		// The write-back happens even when no member matched, so memberid numbers assigned above
		// are saved to the file.
		Hashtable	params = new Hashtable();
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", tempPath);
		params.put("_SOURCE", srcNodeList.toHtml());
		Request.request(Request.WRITE, "", params);
	
	
		return contentVal;
	}
	
	public void parsePageContent(String source)
	throws Exception
	{
		Lexer layerLexer = new Lexer(source);
		Parser layerParser = new Parser(layerLexer);
		String encoding = "EUC-KR";
		if ("UTF-8".equals(Request.getProperty("SERVER_CHARSET")))
		{
			encoding = "UTF-8";
		}			
		layerParser.setEncoding(encoding);
		NodeList srcNodeList = layerParser.parse(null);
		SimpleNodeIterator it = srcNodeList.elements();
														
		String type = "";
		String layerName = "";
		String insContentID = "";
		String memberID = "";
		
		while(it.hasMoreNodes())
		{
			Node node = it.nextNode();				
			Node[] nodes = ParserUtils.findTypeInNode(node, Class.forName("org.htmlparser.tags.Div"));
			for(int i=0; i<nodes.length; i++)
			{
				Tag tag = (Tag)nodes[i];
				type = tag.getAttribute("type");
				insContentID = tag.getAttribute("contentid");
				memberID = tag.getAttribute("memberid");
				
				if(type != null && !type.equals("mxplayer")) {}
			}
		}
	}
	
	/**
	 * Builds the markup that goes into a layer. A list page becomes an iframe. Other contents use
	 * the first preview URL, or "" if there is none. html, htm and jsp files either become an
	 * iframe, for include types starting with "DYNAMIC", or are inlined as text. Image files
	 * become an img tag, and any other extension gives "".
	 */
	public String getIncludedString(String contentID, String fileName, String contentType, String includeType, String style)
	{
		String includedVal = "";
		if("LIST_PAGE".equals(contentType))
		{
			ListPageController listController = new ListPageController();
			Hashtable params = new Hashtable();
			params.put("LIST_PAGE_ID", contentID);
			RowSet rowset = listController.select(params);
			String name = null;
			String fileType = null;
			String categoryID = null;
			String deployState = null;
			// A list page id with no row yields empty markup.
			if(rowset == null || rowset.size() < 1)
			{
				return "";
			}
			
			Row row = rowset.getRow(0);
			name = row.getString("NAME");
			fileType = row.getString("FILE_TYPE");
			categoryID = row.getString("CATEGORY_ID");
			deployState = row.getString("DEPLOY_STATE");	
			
			StringBuffer replace = new StringBuffer();
			// frame src url path 설정
			String listPageURI = "";
			// When FILE_TYPE is "Y", the list is served as the generated name + ".html" on the
			// test server of its category. Otherwise it is served through the list generator JSP
			// with its id.
			if(fileType.equals("Y"))
			{
				listPageURI = (listController.getTestServerURL(categoryID)) + name + ".html";
			}
			else
			{
				listPageURI = "/cms/generate/GenerateContentList.jsp?listID=" + contentID;
			}
												
			replace.append("<iframe src='" + escapeAttribute(listPageURI) + "' id='list_" + escapeAttribute(contentID) + "'");
			replace.append(" oncontextmenu='return false' frameborder='0' marginwidth='0'");
			replace.append(" style='width:100%;height:100%'");
			// The onLoad handler resizes the frame to its document's scroll size plus 10 pixels,
			// reaching that document through the frame's id.
			replace.append(" onLoad=\"this.style.width=eval(this.id + '.document.body.scrollWidth+10');this.style.height=eval(this.id + '.document.body.scrollHeight+10');\"");
			replace.append(" marginheight='0'  topmargin='0' scrolling='no' ");
			replace.append(" border='0'></iframe>");	
			
			includedVal = replace.toString();
		}
		else
		{
			String previewURL = "";
			ContentController content = new ContentController();;
			PreviewBehavior preview = new PreviewBehavior(content);
			Map[] map = preview.getPreviewURLMap(contentID);
			if(map.length > 0)
			{
				previewURL = (String)map[0].get("PREVIEW_URL");
			}
	
			// The extension check is case-insensitive and has no dot, so "Page.HTML" matches, and
			// so does "index.shtml".
			if(fileName.toLowerCase().endsWith("html") || fileName.toLowerCase().endsWith("htm") || fileName.toLowerCase().endsWith("jsp"))
			{
				if(includeType.startsWith("DYNAMIC"))
				{
					StringBuffer buf = new StringBuffer();
					String contentURI = previewURL + fileName;
					buf.append("<iframe src='" + escapeAttribute(contentURI) + "' id='content_" + escapeAttribute(contentID) + "'");
					buf.append(" oncontextmenu='return false' frameborder='0' marginwidth='0'");
					buf.append(" style='width:100%;height:100%'");
					buf.append(" marginheight='0' topmargin='0' scrolling='no' border='0' ");
					buf.append(" onLoad=\"this.style.width=eval(this.id + '.document.body.scrollWidth');this.style.height=eval(this.id + '.document.body.scrollHeight');\"");
					buf.append("></iframe>");
					includedVal = buf.toString();
				}
				else
				{
					// Static includes are inlined as the stored file text rather than framed.
					includedVal = getContentString(contentID);
					if(includedVal == null)
					{
						includedVal = "";
					}
				}						
			}
			else if(fileName.toLowerCase().endsWith("jpg")
				|| fileName.toLowerCase().endsWith("gif") 
				|| fileName.toLowerCase().endsWith("jpeg") 
				|| fileName.toLowerCase().endsWith("bmp"))	
			{
				includedVal = "<img src='" + escapeAttribute(previewURL + fileName) + "'>";
			}
		}
		
		return includedVal;		
	}
	
	/**
	 * String.valueOf turns null into the text "null". So a layer without an includetype attribute
	 * produces "include_type=null" in the editor URL.
	 */
	private static String encodeParam(String value) throws java.io.UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), Request.getCharSet());
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "a&b='x'" becomes
	 * "a&amp;b=&#39;x&#39;". A null value becomes "null".
	 */
	private static String escapeAttribute(String value)
	{
		String text = String.valueOf(value);
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
