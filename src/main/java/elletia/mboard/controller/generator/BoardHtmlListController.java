/*
 * Builds a board's main-list HTML page for a community from the BOARD_HTML_LIST row and its XSL
 * template. createXMLPage reads that row, loads the template, queries current notice posts and
 * ordinary posts on the board data source, and assembles a DOM of BOARD/LIST elements. toXML
 * serializes that DOM, and toHtml applies the template to it; each caches its output for
 * getXML/getHtml, so createXMLPage must run first on the same instance. deploy chains these steps,
 * writes the HTML to a file under LIST_PAGE_ROOT, marks the row as deployed and submits a deploy
 * request. The remaining methods count, page and list rows through named queries.
 */
package elletia.mboard.controller.generator;

import deploy.common.ContentEntity;
import deploy.common.param.ParamDeployBoardHtmlList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import elletia.beans.deploy.DeployManager;
import elletia.beans.repository.Query;
import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.template.BoardTemplateController;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class BoardHtmlListController extends ElletiaController {

	/** The community tables are on the board data source. */
	private static final String dsName = (String) Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

	/**
	 * DOM built by createXMLPage. It is nulled at the start of each build and stays null when the
	 * main or template lookup fails, so toXML and toHtml then return "".
	 */
	private Document m_document = null;
	/**
	 * Template text from BOARD_TEMPLATE_TEXT; toHtml renders only when both this and m_document
	 * are set.
	 */
	private String m_templateXSL = null;

	/**
	 * Last toXML output; toHtml calls toXML, so this is refreshed on every render.
	 */
	private String m_xmlData = null;
	/**
	 * Last toHtml output, "" when rendering was skipped or failed.
	 */
	private String m_htmlData = null;

	public BoardHtmlListController() {
		super();
		// The constructor sets tableName, and the select, update and delete calls that this class
		// inherits are keyed here by columns such as BOARD_HTML_LIST_ID and COMMUNITY_ID.
		tableName = "BOARD_HTML_LIST";
	}
	
	public String getXML() {
		return m_xmlData;
	}
	
	public String getHtml() {
		return m_htmlData;
	}

	/**
	 * True only for a non-empty value whose every character is a letter, a digit, '_', '$' or '#';
	 * for example "B0012" passes, while "B'1", "" and null fail. It gates communityID before that
	 * ID is concatenated into a table name.
	 */
	private static boolean isIdentifierPart(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
				return false;
			}
		}
		return true;
	}

	/** XML DATA를 생성한다. */
	public void createXMLPage(String id, String communityID) {
		// Clearing both fields first means an early return below leaves nothing from an earlier
		// build for toXML/toHtml to render.
		m_document = null;
		m_templateXSL = null;

		// --------------------------------------------------------------------------------------------------
		// 메인 테이블의 정보를 가져온다.
		// --------------------------------------------------------------------------------------------------
        Hashtable params = new Hashtable();
    	// The map carries the key together with a _COLUMNS entry naming the five columns this
    	// method reads.
    	params.put("BOARD_HTML_LIST_ID", id);
        params.put("_COLUMNS", "NAME, BOARD_TEMPLATE_ID, LIST_COUNT, SELECT_QUERY, NOTIFY_VALUE ");
		RowSet rowset = super.select(params);
		// Exactly one row is required; zero or several rows are logged and the build stops with
		// m_document still null.
		if(rowset == null || rowset.size() != 1) {
			System.out.println("BoardHtmlListController.createXMLPage : Main Select Query Error !!");
			return;
		}
		
		String title 		= rowset.getRow(0).getString("NAME");
		String templateID	= rowset.getRow(0).getString("BOARD_TEMPLATE_ID");
		String listCnt		= rowset.getRow(0).getString("LIST_COUNT");
		// A null NOTIFY_VALUE defaults to "Y", so notices are skipped only when the column holds
		// some other value.
		String notifyValue	= StringManager.nvl(rowset.getRow(0).getString("NOTIFY_VALUE"), "Y");
		
		// --------------------------------------------------------------------------------------------------
		// 공지목록
		// --------------------------------------------------------------------------------------------------
		StringBuffer notifyQuery = new StringBuffer();
		// date_check is 'NEW' when create_date_mod, parsed as a 14-digit timestamp, is later than
		// two days before now: a post from one day ago gives NEW, one from three days ago gives
		// OLD. It feeds NEW_SIGN below.
		String newQuery =  " CASE WHEN  SYSDATE-2 < TO_DATE(create_date_mod,'RRRRMMDDHH24MISS') THEN 'NEW' ELSE 'OLD' END  date_check, ";
		notifyQuery.append("SELECT ").append(newQuery).append(" B.* from ");		
		// The table prefix comes from the first letter found in the order P, B, Q, M, so an ID
		// containing both P and B reads the photo table.
		if(communityID.indexOf("P")>-1){
			notifyQuery.append(" WCM_PHOTO_"+communityID+" B ");
		}else if(communityID.indexOf("B")>-1){
			notifyQuery.append(" WCM_BOARD_"+communityID+" B ");
		}else if(communityID.indexOf("Q")>-1){
			notifyQuery.append(" WCM_QNA_"+communityID+" B ");
		}else if(communityID.indexOf("M")>-1){
			notifyQuery.append(" WCM_MOVIE_"+communityID+" B ");
		}
		
		// The rows are active notices whose start/end window contains the current time; both sides
		// are fixed-width 14-digit strings, so the string comparison matches time order.
		// NOTIFY_SEQ order decides which notices survive the cap below.
		notifyQuery.append(" where NOTIFY_YN='Y' AND DBSTS='A' ");
		notifyQuery.append(" and start_date <= to_char(sysdate, 'RRRRMMDDHH24MISS') and end_date >= to_char(sysdate, 'RRRRMMDDHH24MISS') ");
		notifyQuery.append(" order by NOTIFY_SEQ ASC ");
		

		// --------------------------------------------------------------------------------------------------
		// 템플릿 정보를 가져온다.
		// --------------------------------------------------------------------------------------------------
		BoardTemplateController ctrl = new BoardTemplateController();

        // Reusing the map requires the clear, which drops the main-table key and _COLUMNS so that
        // the template lookup is keyed only by BOARD_TEMPLATE_ID.
        params.clear();
    	params.put("BOARD_TEMPLATE_ID", templateID);
		RowSet templateRowSet = ctrl.select(params);
		// The template lookup has the same exactly-one rule; on failure m_document stays null, so
		// nothing renders.
		if(templateRowSet == null || templateRowSet.size() != 1) {
			System.out.println("BoardHtmlListController.createXMLPage : Invalid Board Template ID : " + templateID);
			return;
		} else {
			m_templateXSL = templateRowSet.getRow(0).getString("BOARD_TEMPLATE_TEXT");
		}

		// --------------------------------------------------------------------------------------------------
		// 검색URL을 생성한다.
		// --------------------------------------------------------------------------------------------------
		String searchURLQuery = "SELECT SEARCH_URL FROM WCM_COMMUNITY WHERE COMMUNITY_ID = '"+communityID.replace("'", "''")+"' AND ROWNUM =1";
		String searchURL = "";
		
		RowSet searchRowSet = Query.query(searchURLQuery, dsName);
		if(searchRowSet!=null && searchRowSet.size()>0){
		    searchURL = StringManager.nvl(searchRowSet.getRow(0).getString("SEARCH_URL"), "");
		}

		int nnotifyCnt = 0;
		// A null or non-numeric LIST_COUNT throws NumberFormatException here, outside the try
		// below, so the exception leaves createXMLPage.
		int nlistCnt = Integer.parseInt(listCnt);
		RowSet notifyListRowSet = null;
		// The notice query runs only when notices are enabled and communityID passes
		// isIdentifierPart; otherwise the list has zero notices.
		if("Y".equals(notifyValue) && isIdentifierPart(communityID)) {
			notifyListRowSet = Query.query(notifyQuery.toString(), dsName);
		}
		if(notifyListRowSet==null){
		    nnotifyCnt = 0;
		}
		else{
		    // Notices are capped at the list size. With LIST_COUNT 10, twelve notices give 10
		    // notices and no ordinary posts, while three notices leave 7 slots.
		    nnotifyCnt = (notifyListRowSet.size()>nlistCnt)? nlistCnt : notifyListRowSet.size();
		}
		
		// Only the slots left after notices are requested from the ordinary query.
		nlistCnt = nlistCnt - nnotifyCnt;
		// The configured SELECT_QUERY is wrapped so that only its first nlistCnt rows, in its own
		// order, come back; "rownum > 0" holds for every row, and nlistCnt 0 yields no rows.
		String selectQuery = "SELECT * from ( "+rowset.getRow(0).getString("SELECT_QUERY") +" ) " +
							" WHERE rownum > 0 AND rownum <= " +nlistCnt ;
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		sysdate = StringManager.replace(sysdate,"-","");
		RowSet boardListRowSet = Query.query(selectQuery, dsName);
		
		// The real row count replaces the requested count, so the loop never indexes past
		// boardListRowSet; a null result counts as zero.
		if(boardListRowSet == null){
		    nlistCnt = 0;
		}
		else{
		    nlistCnt =  boardListRowSet.size();
		}

		
		try {

			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

			m_document = docBuilder.newDocument();
			Element root = m_document.createElement("BOARD");
			m_document.appendChild(root);
			
			Comment comment = m_document.createComment("BOARD LIST XML DATA");
			root.appendChild(comment);
			
			Element child = m_document.createElement("BOARD_TITLE");
			root.appendChild(child);
			Text text = m_document.createTextNode(title);
			child.appendChild(text);			
			
			child = m_document.createElement("SEARCH_URL");
			root.appendChild(child);
			text = m_document.createTextNode(searchURL);
			child.appendChild(text);			

			child = m_document.createElement("COMMUNITY_ID");
			root.appendChild(child);
			text = m_document.createTextNode(communityID);
			child.appendChild(text);			
			
			
			// Indexes below nnotifyCnt read notices, and the rest read ordinary rows shifted by
			// nnotifyCnt. With 3 notices and 7 posts, i = 5 reads board row 2.
			for(int i=0; i<nnotifyCnt+nlistCnt; i++){

			    Row row = null;
			    Element fieldElement = null;
			    Text fieldText = null;
			    String field = null;
			    
			    if(i<nnotifyCnt){
			        row = notifyListRowSet.getRow(i);
			    }else{
			        row = boardListRowSet.getRow(i-nnotifyCnt);
			    }
            
				// LIST
				Element listElement = m_document.createElement("LIST");
		    	root.appendChild(listElement);
		    	
				// NOTIFY
				if(i<nnotifyCnt){
				    field = "YES";
				}else{
				    field = "NO";
				}					
				fieldElement = m_document.createElement("NOTIFY");
				fieldElement.setAttribute("name", "공지");
		    	listElement.appendChild(fieldElement);
		    	fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);
							
		    	// BOARD_ID
		    	if(communityID.indexOf("P")>-1){
		    	    field = row.getString("PHOTO_ID");
		    	    if(field==null) { field = "";}
		    	    fieldElement = m_document.createElement("BOARD_ID");
					fieldElement.setAttribute("name", "BOARD ID");
			    	listElement.appendChild(fieldElement);
			    	fieldText = m_document.createTextNode(field);
					fieldElement.appendChild(fieldText);	
		    	}else{
		    	    field = row.getString("BOARD_ID");
		    	    if( field == null ) {
		    	        field = "";
		    	    }
		    	    fieldElement = m_document.createElement("BOARD_ID");
					fieldElement.setAttribute("name", "BOARD ID");
			    	listElement.appendChild(fieldElement);
			    	fieldText = m_document.createTextNode(field);
					fieldElement.appendChild(fieldText);	
		    	}
		    	// THUMNAIL_IMG
		    	field = row.getString("thumnail");
		    	if( field == null ) {
		    	    field = "";
		    	}
		    	fieldElement = m_document.createElement("THUMNAIL_IMG");
				fieldElement.setAttribute("name", "썸네일");
		    	listElement.appendChild(fieldElement);
		    	fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);	
				
				// TITLE
				field = row.getString("TITLE");
				
				if( field == null ) {
				    field = "";
				}
				else{
				    // &lt;, &quot; and &gt; stored in the title are turned back into characters;
				    // the DOM serializer escapes what it must, so the template receives the raw
				    // text.
				    field = StringManager.replace(field,"&lt;","<");
				    field = StringManager.replace(field,"&quot;","\"");
				    field = StringManager.replace(field,"&gt;",">");						    
				}
				fieldElement = m_document.createElement("TITLE");
				fieldElement.setAttribute("name", "제목");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);
				
				// CONTENTS_HTML
				field = StringManager.nvlnull(row.getString("CONTENTS"));
				field = StringManager.replace(field,"&lt;","<");
				field = StringManager.replace(field,"&quot;","\"");
				field = StringManager.replace(field,"&gt;",">");	
				field = StringManager.replace(field,"&nbsp;"," ");
				fieldElement = m_document.createElement("CONTENTS_HTML");
				fieldElement.setAttribute("name", "내용HTML");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				
				// CONTENTS
				field = StringManager.RemoveTag(field);
				fieldElement = m_document.createElement("CONTENTS");
				fieldElement.setAttribute("name", "내용");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);								
				// NEW_SIGN
				field = row.getString("date_check");
				
				if( field == null ) {
				    field = "";
				}
				else{
				    field = StringManager.replace(field,"&lt;","<");
				    field = StringManager.replace(field,"&quot;","\"");
				    field = StringManager.replace(field,"&gt;",">");						    
				}
				fieldElement = m_document.createElement("NEW_SIGN");
				fieldElement.setAttribute("name", "NEW");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// CREATE_DATE
				field = row.getString("CREATE_DATE");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("CREATE_DATE");
				fieldElement.setAttribute("name", "생성일");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// CREATE_DATE_MOD
				field = row.getString("CREATE_DATE_MOD");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("CREATE_DATE_MOD");
				fieldElement.setAttribute("name", "게시시작일");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				
				
				// UPDATE_DATE
				field = row.getString("UPDATE_DATE");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("UPDATE_DATE");
				fieldElement.setAttribute("name", "수정일");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// KOR_NAME
				field = row.getString("KOR_NAME");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("KOR_NAME");
				fieldElement.setAttribute("name", "작성자");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// POSITION
				field = row.getString("POSITION");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("POSITION");
				fieldElement.setAttribute("name", "부서");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ORGAN
				field = row.getString("ORGAN");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ORGAN");
				fieldElement.setAttribute("name", "담당기관");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_1
				field = row.getString("ETC_1");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_1");
				fieldElement.setAttribute("name", "기타항목1");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_2
				field = row.getString("ETC_2");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_2");
				fieldElement.setAttribute("name", "기타항목2");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_3
				field = row.getString("ETC_3");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_3");
				fieldElement.setAttribute("name", "기타항목3");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_4
				field = row.getString("ETC_4");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_4");
				fieldElement.setAttribute("name", "기타항목4");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);		
				
				// ETC_5
				field = row.getString("ETC_5");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_5");
				fieldElement.setAttribute("name", "기타항목5");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_6
				field = row.getString("ETC_6");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_6");
				fieldElement.setAttribute("name", "기타항목6");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_7
				field = row.getString("ETC_7");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_7");
				fieldElement.setAttribute("name", "기타항목7");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_8
				field = row.getString("ETC_8");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_8");
				fieldElement.setAttribute("name", "기타항목8");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);

				// ETC_9
				field = row.getString("ETC_9");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_9");
				fieldElement.setAttribute("name", "기타항목9");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_10
				field = row.getString("ETC_10");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_10");
				fieldElement.setAttribute("name", "기타항목10");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_11
				field = row.getString("ETC_11");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_11");
				fieldElement.setAttribute("name", "기타항목11");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// ETC_12
				field = row.getString("ETC_12");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("ETC_12");
				fieldElement.setAttribute("name", "기타항목12");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				

				// LINK_URL
				field = row.getString("LINK_URL");
				if( field == null ) {
					field = "";
				}
				fieldElement = m_document.createElement("LINK_URL");
				fieldElement.setAttribute("name", "링크경로");
				listElement.appendChild(fieldElement);
				fieldText = m_document.createTextNode(field);
				fieldElement.appendChild(fieldText);				
		    }

        } 
        catch (Exception e) {
            // Any failure while building is printed and swallowed, which can leave a partly built
            // m_document that toXML and toHtml still render.
            System.out.println(e);
            e.printStackTrace();
        }
        
	}
	
	
	/**
	 * Serializes m_document with indentation and no XML declaration. It returns "" when there is
	 * no document or the transform fails, and it stores the result for getXML either way.
	 */
	public String toXML() {

        String xmlString = "";
        
        try {

        	if( m_document != null ) {

				TransformerFactory transfac = TransformerFactory.newInstance();
				Transformer trans = transfac.newTransformer();

				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				trans.setOutputProperty(OutputKeys.INDENT, "yes");

				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				DOMSource source = new DOMSource(m_document);
				trans.transform(source, result);

				xmlString = sw.toString();

			}

        } catch(Exception e) {
        	System.out.println("toXML() : " + e);
        	e.printStackTrace();
        }
        
        m_xmlData = xmlString;

        return xmlString;

	}
	
	
	/**
	 * Renders only when both the template and the document exist, calling toXML first so getXML
	 * matches the rendered DOM. The output bytes are decoded with the platform default charset,
	 * and any failure logs the template text and leaves html as "".
	 */
	public String toHtml() {

		String html = "";

		if( m_templateXSL != null && m_document != null ) {
			try {
				toXML();
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// The listpage Transformer applies the XSL text to the DOM and writes the result
				// into bao.
				new com.alvirio.elletia.listpage.pagexml.Transformer().transform(m_document, m_templateXSL, bao);
				html = new String(bao.toByteArray());
				if( bao != null ) bao.close();
			}
			catch ( Exception e ) {
				System.out.println("***************************************************************");
				System.out.println("m_templateXSL Error ::::::::::::::::::::::::::::::::::::::::::::::::::::\n");
				System.out.println(m_templateXSL);
				System.out.println("***************************************************************");
				e.printStackTrace();
			}
		}
		m_htmlData = html;
		return html;
	}


	///////////////////////////////////////////////////////////////////////////////////////////
	//// 리스트 삭제

	/** LIST를 삭제한다 */
	public void deleteBoardHtmlList(String communityID) {
		// Deletes every list row keyed by this COMMUNITY_ID.
		Hashtable params = new Hashtable();
		params.put("COMMUNITY_ID", communityID);
		delete(params);
	}

	/** Deploy */
	public long deploy(String userID, String communityID, String htmlListID) {

		// define local veriables
		String	name		= null;			// 이름
				
		// Key Query Set
		Hashtable params = new Hashtable();
		params.put("BOARD_HTML_LIST_ID", htmlListID);
		
		// result data
		RowSet  	rowSet   	= this.select(params);			


		if( rowSet == null || rowSet.size() <= 0 ) {
			System.out.println("리스트 목록의 정보가 잘못되었습니다.");
			return (-1);
		}					
				
		// make main page
		String data = "";

		FileOutputStream fos = null;

		
		OutputStreamWriter ow = null;
		
		// DEPLOY STATE		
		params.put("DEPLOY_STATE", "DEPLOY");
		// params keeps BOARD_HTML_LIST_ID as the update key and gains DEPLOY_STATE and
		// DEPLOY_DATE, the system DATE with hyphens removed, for example "YYYY-MM-DD" becoming
		// "YYYYMMDD".
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		sysdate = StringManager.replace(sysdate, "-","");
		
		params.put("DEPLOY_DATE", sysdate);

		try {
			// create XML Data
			createXMLPage(htmlListID, communityID);			
		
			// create Page Data
			data = toHtml();			

			// Empty HTML covers every failed build path in createXMLPage and toHtml, so no file is
			// written for those paths.
			if( data == null || data.length() == 0 ) {
				return -1;
			}

			String pagePath = (String)Request.request(Request.SYSTEM, "LIST_PAGE_ROOT", null);
			
			File file;
			// The target is LIST_PAGE_ROOT/<communityID>/<communityID>_MainList_<htmlListID>.html;
			// community B01 with list 7 gives B01/B01_MainList_7.html.
			file = new File(pagePath + "/"+ communityID, communityID+"_MainList_" + htmlListID + ".html");
				
			// Missing parent directories are created before the stream opens.
			if( !(file.getParentFile()).exists()){
				(file.getParentFile()).mkdirs();
			}
			fos = new FileOutputStream(file);

			// The file is written in EUC-KR unless the SERVER_CHARSET property is exactly "UTF-8".
			String encoding = "EUC-KR";
			if("UTF-8".equals(Request.getProperty("SERVER_CHARSET"))){
               encoding = "UTF-8";
			}
            ow = new OutputStreamWriter(fos, encoding);
            ow.write(data);
            ow.flush();

		} catch( Exception exception) {
			exception.printStackTrace();
			// return
			return -1;

		} finally {
			// Closing the writer also closes fos underneath it, so the second close adds nothing;
			// exceptions from either close are ignored.
			try {
				if( ow != null ) {
					ow.close();
				}
				ow = null;
			} catch(Exception ignore) {}
			
			try {
				if( fos != null ) {
					fos.close();
				}
				fos = null;
			} catch(Exception ignore) {}
		}

		// The row is marked deployed only after the file was written without an exception.
		this.update(params);

		// Builds the deploy request from the user ID, the scope "ALL" and one content entity
		// holding the trimmed list ID.
		ParamDeployBoardHtmlList	param	= new ParamDeployBoardHtmlList(userID, "ALL");
		ContentEntity   			ent 	= new ContentEntity(htmlListID.trim());
		
		param.addContentEntity(ent);
		
		//배포를 요청한다. 
		DeployManager dm = new DeployManager();
		return dm.action(9, param);
	}
	
	
	/** Deploy - 배포 요청을 한다. */
	public void deploy(String communityID) {
		
		// Deploys every list row of the community in turn with user ID "0". Each result is
		// ignored, so one failure does not stop the rest.
		Hashtable params = new Hashtable();
		params.put("COMMUNITY_ID", communityID);
		// 해당 게시판의 html 리스트 정보들을 가지고 온다.
		RowSet rowset = this.select(params);

		if( rowset == null || rowset.size() <= 0) {			
			return;
		}
		
		String	id		= null;			// ID		
		
		for(int i=0; i<rowset.size(); i++){
			
			id   	= rowset.getRow(i).getString("BOARD_HTML_LIST_ID");					
			// 배포를 한다.
			deploy("0", communityID, id);
		}			
	}
		
	
	/**
	 * Runs the named count query with communityID as its only positional parameter; no rows give
	 * 0, otherwise CNT is parsed as an int.
	 */
	public int getNumerOfHtmlList(String communityID) {
		
		RowSet	rowset			= null;
		Hashtable params = new Hashtable();
		ArrayList list			= new ArrayList();

		// Make Parameter List
		list.add(communityID);
		params.put("PARAM", list);
		// Command SELECT SELECT_NUMBER_OF_BORAD_HTML_LIST
		rowset 	= (RowSet)Request.request(Request.QUERY, "SELECT_NUMBER_OF_BORAD_HTML_LIST", params);
        
		if (rowset == null || rowset.size() == 0) return(0);
		else { 
			return Integer.parseInt(rowset.getRow(0).getString("CNT"));
		}
	}

	
	public RowSet selectCurpageHtmlList(Hashtable params) {	
		
		// CURPAGE, PERPAGE and TOTAL_COUNT must hold integer strings; otherwise parseInt throws
		// NumberFormatException.
		String curpage 		= (String)params.get("CURPAGE");	// 현페이지
		String perpage 		= (String)params.get("PERPAGE");	// 한 페이지당 출력 데이타 수
		String total		= (String)params.get("TOTAL_COUNT");	// 전체 값
		String communityID	= (String)params.get("COMMUNITY_ID");	// communityID		
		
    	int beginNum	= 0;
    	int endNum		= 0;
    	int totalNum	= 0;

    	// 시작, 끝 값 설정    	
    	beginNum = (Integer.parseInt(curpage)-1)*Integer.parseInt(perpage);
    	endNum   =  Integer.parseInt(curpage)*Integer.parseInt(perpage);
    	totalNum = Integer.parseInt(total);    	
    	
    	// A start past the total resets to the first page: with total 15 and page 3, 20 > 15 gives
    	// 0 and 10. A start equal to the total is kept.
    	if( beginNum>totalNum ){
    		beginNum   = 0;
    		endNum     = Integer.parseInt(perpage);
    	}
		
    	// Make Prepare Statement
		params.clear();
		ArrayList list = new ArrayList();
		// Make Parameter List
		list.add(communityID);
		// The positional parameters are the community, then the begin and end bounds as strings,
		// in that order.
		list.add(String.valueOf(beginNum));
		list.add(String.valueOf(endNum));
		params.put("PARAM", list);
		// Command SELECT SELECT_BOARD_HTML_LIST
		return (RowSet)Request.request(Request.QUERY, "SELECT_BOARD_HTML_LIST", params);
	}
	
	
	/**
	 * Passes the caller's map unchanged to the named query for all list rows.
	 */
	public RowSet selectList(Hashtable params){
		
		// Command SELECT SELECT_BOARD_HTML_LIST_ALL
		return (RowSet)Request.request(Request.QUERY, "SELECT_BOARD_HTML_LIST_ALL", params);

	}	
}
