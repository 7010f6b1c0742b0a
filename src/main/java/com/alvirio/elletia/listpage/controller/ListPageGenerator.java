/*
 * Builds an HTML list page of content items: it reads a list page's category, filter condition,
 * page size, sort clause and XSL template pieces from the database, queries the content rows for
 * the requested page, and fills a PageXML document that toHtml transforms with the collected XSL.
 * Callers create the PageXML with createPageXML first, then call a createPage method, which runs
 * makeContentList and then makePageUnit on the same instance. makeContentList puts pinned ("on
 * top") items first, records their IDs in m_notinCondition so the counted and paged queries leave
 * them out, and adds each item's extension attributes and attachment names to its map.
 * makePageUnit counts the rows again and stores the current, previous, next and group page
 * numbers. SQL text is picked per database by looking for SQLSERVER or MYSQL in the connection
 * URL, with Oracle syntax otherwise.
 */
package com.alvirio.elletia.listpage.controller;

import com.alvirio.elletia.listpage.db.DBInitException;
import com.alvirio.elletia.listpage.pagexml.PageXML;
import com.alvirio.elletia.listpage.pagexml.Transformer;
import com.alvirio.elletia.listpage.util.StringManager;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds per-request state in instance fields (current page, page size, accumulated XSL, excluded
 * IDs), so one instance serves one page build; the fields are appended to or overwritten, never
 * reset, by the methods here.
 */
public class ListPageGenerator extends ListPageController {

  
    /**
     * Document being filled; makeContentList and makePageUnit read search parameters from it
     * through getXPath, so it must be set by createPageXML before either createPage runs.
     */
    PageXML pageXML;

    /**
     * XSL stylesheet text, built by concatenating the VALUE column of the template rows; each
     * createPage call appends to it and toHtml uses it as the stylesheet.
     */
    String pageXSL = "";
    
    /**
     * Requested page number as text; it is parsed with Integer.parseInt in several places, so a
     * null or non-numeric value throws NumberFormatException during the build.
     */
    String m_curpage = null;
    /**
     * Items per page as text, taken from LIST_COUNT or the listCnt argument; a value of 0 makes
     * the division in makePageUnit throw ArithmeticException.
     */
    String m_perpage = null;
    /**
     * Text of the last exception caught by a createPage method; stays null when the build
     * succeeded.
     */
    String errorMsg = null;
    /**
     * Comma-separated IDs of the pinned items, e.g. "12 ,15", used in NOT IN filters;
     * makeContentList appends to it, and makePageUnit reads it afterwards.
     */
    String m_notinCondition = "";
    
    /**
     * Runs init() from ListPageController and passes on its DBInitException.
     */
    public ListPageGenerator() throws DBInitException {
        init();
    }

    /**
     * Runs no initialization at all, unlike the no-argument constructor, and does not keep the
     * title.
     */
    public ListPageGenerator(String title) {
	}
    
    /**
     * Makes a new PageXML from the controller's page document and its content and page-unit child
     * node lists and keeps it in pageXML, replacing any earlier one; preview calls this too.
     */
    public PageXML createPageXML() {
        // PageXML을 생성함.
        pageXML = new PageXML(this, getPageDocument(), getpageContentChildNodeList(), getpageUnitChildNodeList());
        return pageXML;
    }


    /**
     * Builds the page for a stored list page: reads its settings and XSL, then fills content and
     * paging. Exceptions are not thrown; they are printed and kept in errorMsg, and pageXML is
     * returned either way, possibly only partly filled.
     */
    public PageXML createPage(String pageID, String curpage) throws DBInitException {
    	m_curpage = curpage;
        Statement ps = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        try {
            ps = conn.createStatement();
            // One row per template data entry, ordered by ATTRIBUTE so the XSL pieces join in a
            // fixed order; the list page columns repeat on every row because of the join.
            rs = ps.executeQuery("SELECT * FROM WCM_LIST_PAGE LP , WCM_PRESENTATION_TEMPLATE_DATA PD WHERE LP.LIST_PAGE_ID = "+pageID+ " AND PD.PRESENTATION_TEMPLATE_ID = LP.PRESENTATION_TEMPLATE_ID ORDER BY PD.ATTRIBUTE ASC ");
            String categoryID = null; // 카테고리아이디
            String condition = null;
            String listCount = null;
            String sort = null;
            // 리스트페이지존재여부
            while (rs.next()) {
                // Each setting keeps its first non-null value across the rows, so a null in the
                // first row is filled by a later row.
                if (categoryID == null)
                    categoryID = rs.getString("CATEGORY_ID");
                if (condition == null)
                    condition = rs.getString("CONDITION");
                if (listCount == null)
                    listCount = rs.getString("LIST_COUNT");
                if (sort == null)
                    sort = rs.getString("SORTING");
                // Rows with a null VALUE add nothing; the others are joined with no separator.
                if (rs.getString("VALUE") != null)
                    pageXSL += rs.getString("VALUE");
            }
            // Page size for this build comes from the list page's LIST_COUNT; with no matching
            // rows it stays null and the later parseInt fails.
            m_perpage = listCount;

            // 리스트페이지 아이템 출력
            makeContentList(conn, categoryID, condition, listCount, sort, pageID);
            // Must run after makeContentList, because it reads m_notinCondition filled there; it
            // opens its own connection, while makeContentList uses conn.
            makePageUnit(categoryID, condition, listCount, sort);
        } catch (SQLException sqle) {
    		System.out.println("**************************************************************");
        	System.out.println("* ListPageGenerater.createPage(pageID, curpage) SQLException *");
        	System.out.println("**************************************************************");
        	System.out.println("Connection remove Completed");
            sqle.printStackTrace();
            // The SQLException is printed and its text saved; control goes on to the finally block
            // and the method still returns pageXML.
            errorMsg = sqle.toString();
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = e.toString();
        }  finally {
        	
        	// Each close sits in its own try so a failure closing the statement does not stop the
        	// result set and connection from being closed.
        	try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
        
            } catch (Exception e) {
                e.printStackTrace();
            }
				
        }
        
        // Returned even after a failure; callers check getErrorMsg to tell the cases apart.
        return pageXML;
    }

    /**
     * Builds a page from settings given directly instead of a stored list page; only the XSL is
     * read from the template pid. Errors are handled as in the other createPage.
     */
    public PageXML createPage(String categoryID, String pid, String listCnt, String sort, String condition, String curpage) throws DBInitException {
    	m_curpage = curpage;
    	Statement ps = null;
        ResultSet rs = null;
        Connection conn = getConnection();
        try {
            ps = conn.createStatement();
            // Only VALUE is read here; the rows are ordered by ATTRIBUTE so the XSL pieces are
            // joined in that order.
            rs = ps.executeQuery("SELECT * FROM  WCM_PRESENTATION_TEMPLATE_DATA PD WHERE PD.PRESENTATION_TEMPLATE_ID = "+pid+ " ORDER BY PD.ATTRIBUTE ASC");

            while (rs.next()) {
                    if (rs.getString("VALUE") != null)
                        pageXSL += rs.getString("VALUE");

            }
            // listCnt becomes the page size used by both makeContentList and makePageUnit.
            m_perpage = listCnt;
            // Passes an empty page id, which makeContentList quotes into the pinned-items query's
            // LIST_PAGE_ID filter.
            makeContentList(conn, categoryID, condition, listCnt, sort, "");
            makePageUnit(categoryID, condition, listCnt, sort);
        } catch (SQLException sqle) {
    		System.out.println("**************************************************************");
        	System.out.println("* ListPageGenerater.createPage(args, args,args,args) SQLException *");
        	System.out.println("**************************************************************");
        	System.out.println("Connection remove Completed");
            sqle.printStackTrace();
            errorMsg = sqle.toString();
        } catch (Exception e) {
        	System.out.println("conn::::::::::::::::::::::::::::::::::::::::::::"+conn);
            e.printStackTrace();
            errorMsg = e.toString();
        }  finally {
        	
        	try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
        
            } catch (Exception e) {
                e.printStackTrace();
            }
				
        }
        
        return pageXML;
    }

    /**
     * Runs three queries on the caller's conn: pinned items for pid, a total count, and one page
     * of the other items; for every item it also reads extension attributes and attachments. It
     * returns the ordered content IDs, pinned first, and writes each item map into pageXML. Needs
     * pageXML, m_curpage and m_perpage set beforehand; any exception is printed with the last list
     * SQL and thrown again, and the caller does not close conn here.
     */
    public ArrayList makeContentList(Connection conn, String categoryID, String condition, String listCount, String sort, String pid) throws Exception {
        Statement topPs = null;
        ResultSet topRs = null;
        Statement extensionPs = null;
        ResultSet extensionRs = null;
        Statement filePs = null;
        ResultSet fileRs = null;
        Statement ps = null;
        ResultSet rs = null;
        ArrayList contentList = null;
        String exceptionSql = "";
        try {
        	String dbVendor = "";
        	// Vendor is chosen by substring in the upper-cased URL: "SQLSERVER" gives MSSQL,
        	// "MYSQL" gives MYSQL, anything else ORACLE; a null or empty URL leaves dbVendor
        	// empty, so no pinned query is built below.
        	if(ListPageController.getDBUrl() != null && !ListPageController.getDBUrl().equals("")){
        		if(ListPageController.getDBUrl().toUpperCase().indexOf("SQLSERVER") > -1){
        			dbVendor = "MSSQL";
        		}else if(ListPageController.getDBUrl().toUpperCase().indexOf("MYSQL") > -1){
        			dbVendor = "MYSQL";
        		}else{
        			dbVendor = "ORACLE";
        		}
        	}
        	String topSql = "";
        	if(dbVendor != null && dbVendor.equals("ORACLE")){
	        	// Oracle pinned query: active items in the category that have extension rows and
	        	// an option row for this list page, whose current time, formatted as a 14-digit
	        	// yyyyMMddHHmmss string, lies between ON_TOP_START_DATE and ON_TOP_END_DATE,
	        	// ordered by ON_TOP_ORDER. The dates are compared as strings, so the columns need
	        	// the same 14-digit layout.
	        	StringBuffer buf = new StringBuffer()
					.append("\tSELECT AA.* FROM ( \n")
					.append("\t    SELECT ROWNUM NUM, A.* FROM ( \n")
					.append("\t\t    SELECT C.* , U.NAME UNAME FROM  WCM_USER U, WCM_LIST_PAGE_OPTION O, WCM_LIST_PAGE L, WCM_CONTENT C RIGHT OUTER JOIN \n")
					.append("\t\t    ( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION ) B \n")
					.append("\t\t    ON C.CONTENT_ID = B.CONTENT_ID \n")
					.append("\t\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID \n")
					.append("\t\t\tAND C.CONTENT_ID = O.CONTENT_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = O.LIST_PAGE_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = '"+pid+"' \n")
					.append("\t\t\tAND TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') >= O.ON_TOP_START_DATE \n")
					.append("\t\t\tAND TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') <= O.ON_TOP_END_DATE \n")
					.append("\t\t    AND C.CONTENT_STATE = 'ACTIVE' ORDER BY O.ON_TOP_ORDER \n")
					.append("\t\t)A \n")
					.append("\t)AA ");				
				topSql = buf.toString();
        	}else if(dbVendor != null && dbVendor.equals("MSSQL")){
        		// Same pinned query for SQL Server: style 112 gives the date digits and style 108
        		// the time with colons removed, joined into the same 14-digit string.
        		StringBuffer buf = new StringBuffer()
					.append("\tSELECT AA.* FROM ( \n")
					.append("\t    SELECT A.* FROM ( \n")
					.append("\t\t    SELECT C.* , U.NAME UNAME FROM  WCM_USER U, WCM_LIST_PAGE_OPTION O, WCM_LIST_PAGE L, WCM_CONTENT C RIGHT OUTER JOIN \n")
					.append("\t\t    ( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION ) B \n")
					.append("\t\t    ON C.CONTENT_ID = B.CONTENT_ID \n")
					.append("\t\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID \n")
					.append("\t\t\tAND C.CONTENT_ID = O.CONTENT_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = O.LIST_PAGE_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = '"+pid+"' \n")
					.append("\t\t\tAND CONVERT(VARCHAR, getDate(), 112) + REPLACE(CONVERT(VARCHAR, getDate(), 108), ':', '') >= O.ON_TOP_START_DATE \n")
					.append("\t\t\tAND CONVERT(VARCHAR, getDate(), 112) + REPLACE(CONVERT(VARCHAR, getDate(), 108), ':', '') <= O.ON_TOP_END_DATE \n")
					.append("\t\t    AND C.CONTENT_STATE = 'ACTIVE' ORDER BY O.ON_TOP_ORDER \n")
					.append("\t\t)A \n")
					.append("\t)AA ");		
				topSql = buf.toString();
        	}else if(dbVendor != null && dbVendor.equals("MYSQL")){
        		// Same pinned query for MySQL, building the 14-digit timestamp with date_format.
        		StringBuffer buf = new StringBuffer()
					.append("\tSELECT AA.* FROM ( \n")
					.append("\t    SELECT A.* FROM ( \n")
					.append("\t\t    SELECT C.* , U.NAME UNAME FROM  WCM_USER U, WCM_LIST_PAGE_OPTION O, WCM_LIST_PAGE L, WCM_CONTENT C RIGHT OUTER JOIN \n")
					.append("\t\t    ( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION ) B \n")
					.append("\t\t    ON C.CONTENT_ID = B.CONTENT_ID \n")
					.append("\t\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID \n")
					.append("\t\t\tAND C.CONTENT_ID = O.CONTENT_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = O.LIST_PAGE_ID \n")
					.append("\t\t\tAND L.LIST_PAGE_ID = '"+pid+"' \n")
					.append("\t\t\tAND date_format(now(),'%Y%m%d%H%i%s') >= O.ON_TOP_START_DATE \n")
					.append("\t\t\tAND date_format(now(),'%Y%m%d%H%i%s') <= O.ON_TOP_END_DATE \n")
					.append("\t\t    AND C.CONTENT_STATE = 'ACTIVE' ORDER BY O.ON_TOP_ORDER \n")
					.append("\t\t)A \n")
					.append("\t)AA ");		
				topSql = buf.toString();
        	}
 	        // The list keeps the pinned order from ON_TOP_ORDER; the map holds each pinned item's
 	        // attributes by content ID.
 	        ArrayList topContentList = new ArrayList(); // 상단고정컨텐츠리스트
	        HashMap topContentMap = new HashMap();
	        
            // 컨텐츠 리스트 쿼리
            if (topPs != null) {
                topPs.close();
            }

            if (topRs != null) {
                topRs.close();
            }
            // Runs topSql as built above; with an empty dbVendor that is the empty string.
            topPs = conn.createStatement();            
            topRs = topPs.executeQuery(topSql);
            while (topRs.next()) {
                String contentID = topRs.getString("CONTENT_ID"); // 컨텐츠아이디
                String version = topRs.getString("VERSION"); // 버전
                HashMap map = new HashMap();
                // Base columns are stored with null turned into "", so later code and the XML
                // always see a string for these keys.
                map.put("CONTENT_ID", (topRs.getString("CONTENT_ID") != null) ? topRs.getString("CONTENT_ID") : "");
                map.put("CATEGORY_ID", (topRs.getString("CATEGORY_ID") != null) ? topRs.getString("CATEGORY_ID") : "");
                map.put("VERSION", (topRs.getString("VERSION") != null) ? topRs.getString("VERSION") : "");
                map.put("CREATE_DATE", (topRs.getString("CREATE_DATE") != null) ? topRs.getString("CREATE_DATE") : "");
                map.put("UPDATE_DATE", (topRs.getString("UPDATE_DATE") != null) ? topRs.getString("UPDATE_DATE") : "");
                map.put("UPDATE_USER", (topRs.getString("UNAME") != null) ? topRs.getString("UNAME") : "");
                map.put("DESCRIPTION", (topRs.getString("DESCRIPTION") != null) ? topRs.getString("DESCRIPTION") : "");
                map.put("NAME", (topRs.getString("NAME") != null) ? topRs.getString("NAME") : "");
                map.put("COUNT", (topRs.getString("COUNT") != null) ? topRs.getString("COUNT") : "");
                // Marks pinned items; regular items get "N" below.
                map.put("ONTOP", "Y");
                topContentMap.put(contentID, map);
                topContentList.add(contentID);
                
                // 컨텐츠 확장 쿼리
                if (extensionPs != null)
                    extensionPs.close();
                if (extensionRs != null)
                    extensionRs.close();
                extensionPs = conn.createStatement();
                // One extension query per pinned item, made on a fresh statement after closing the
                // previous one.
                extensionRs = extensionPs.executeQuery(" SELECT * FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID = " + contentID);
                // 컨텐츠 속성 입력
                while (extensionRs.next()) {
                    String attr = extensionRs.getString("ATTRIBUTE");
                    String value = extensionRs.getString("VALUE");
                    // For attributes whose name contains "BR_", line breaks become <br/>; "\r\n"
                    // is replaced before "\n" so a Windows line break gives one <br/> rather than
                    // two.
                    if (attr.indexOf("BR_") > -1) {
                        value = StringManager.replace(value, "\r\n", "<br/>");
                        value = StringManager.replace(value, "\n", "<br/>");
                    }
                    // 한 컨텐츠에 속성이 동일할 경우 제일 처음 나온 것을 취한다.
                    if (attr != null && map.get(attr) == null && value != null) {
                        // Stored only when the key is still absent, so the first value of a
                        // repeated attribute wins and no attribute can overwrite a base column
                        // such as NAME.
                        map.put(attr, value);
                    } 
                }

                if (filePs != null)
                    filePs.close();
                if (fileRs != null)
                    fileRs.close();
                filePs = conn.createStatement();
                // Attachments are matched on both content ID and VERSION, so only files of the
                // current version are added.
                fileRs = filePs.executeQuery(" SELECT * FROM WCM_ATTACH_FILE WHERE DATA_ID = " + contentID + " AND VERSION=" + version);
                // 컨텐츠 속성 입력
                while (fileRs.next()) {
                    String bpParamName = fileRs.getString("ENTRY_PARAM_NAME");			
                    String bpFileName = fileRs.getString("FILE_NAME");
              	  if (bpParamName != null && map.get(bpParamName) == null && bpFileName != null) {
                        map.put(bpParamName, bpFileName);
                        // Besides the plain file name, a second key with suffix "_EUC_KR_" holds
                        // the name URL-encoded in EUC-KR; e.g. "a b.txt" becomes "a+b.txt".
                        map.put(bpParamName + "_EUC_KR_", URLEncoder.encode(bpFileName, "euc-kr"));
                    }
                }
                
            }
            
            // Joins the pinned IDs into the NOT IN list, e.g. IDs 12 and 15 give "12 ,15"; with no
            // pinned items the string stays empty and no NOT IN filter is added.
            for(int i=0; i < topContentList.size(); i++) {
    			if(i != 0){
    				m_notinCondition += " ,";
    			}
    			m_notinCondition += (String)topContentList.get(i);
    		}
            
            // 페이징 컨텐츠 적용
            
            String beginNumber =""+ (((Integer.parseInt(m_curpage)-1)*Integer.parseInt(m_perpage))+1);
            // Row window for the page: with page 3 and 10 per page, beginNumber is 21 and
            // endNumber is 30 (1-based, inclusive), and the MySQL offset is 20 (0-based).
            String endNumber = ""+((Integer.parseInt(m_curpage)*Integer.parseInt(m_perpage)));
        	String mysqlBeginNumber  = ""+ ((Integer.parseInt(m_curpage)-1)*Integer.parseInt(m_perpage));
        	
        	
            // For ordinary sorts these become SQL fragments; for USER_QUERY they hold whole query
            // templates.
            String mpCondition = ""; // 리스트쿼리
            String meCondition = ""; // 확장쿼리
            if(sort == null) {
            	sort = "";
            }
            // 유저 검색쿼리수정
            String userCondition =""; // 유저검색쿼리
            // Keyword search is added only when CONDITION is made of letters, digits, underscore
            // and dot, so it can sit in the SQL as a column name; single quotes in KEYWORD are
            // doubled to stay inside the LIKE literal. A value of a single space counts as absent.
            if(pageXML.getXPath("CONDITION") != null && !pageXML.getXPath("CONDITION").equals(" ") && pageXML.getXPath("CONDITION").matches("[A-Za-z0-9_.]+") && pageXML.getXPath("KEYWORD") != null && !pageXML.getXPath("KEYWORD").equals(" ")){
            	userCondition =" AND " + pageXML.getXPath("CONDITION") + " LIKE '%" + StringManager.replace(pageXML.getXPath("KEYWORD"), "'", "''") + "%' ";
            }
//          유저 고궈기간 쿼리
            String betweenDate = "";
            // Keeps items whose DSTART..DEND range contains EVENTDATE; quotes are doubled the same
            // way.
            if(pageXML.getXPath("EVENTDATE") != null && !pageXML.getXPath("EVENTDATE").equals(" ")){
            	String eventDate = StringManager.replace(pageXML.getXPath("EVENTDATE"), "'", "''");
            	betweenDate =" AND DSTART <= '" + eventDate + "'" + " AND '" + eventDate + "' <= DEND " ;
            }            
            String hakbu = "";
            // Filter on HAKBU.VALUE; it only has an effect in USER_QUERY templates, since the
            // built queries below add only mpCondition and userCondition.
            if(pageXML.getXPath("SELECT_HAKBU") != null && !pageXML.getXPath("SELECT_HAKBU").equals(" ")){
            	hakbu = " AND HAKBU.VALUE = '" + StringManager.replace(pageXML.getXPath("SELECT_HAKBU"), "'", "''") + "' ";
            }
            String selectCondi = "";
            // Used only as the @SELECT replacement in USER_QUERY templates, where its quotes are
            // doubled at substitution.
            if(pageXML.getXPath("SELECT_CONDI") != null && !pageXML.getXPath("SELECT_CONDI").equals(" ")){
            	selectCondi = pageXML.getXPath("SELECT_CONDI");
            }
                         
            String sql = "";
            // USER_QUERY: condition holds two full SQL templates split by a one-character
            // separator built from byte 27, the first for the list and the second for the count.
            if(sort != null && sort.equals("USER_QUERY")) {
                	if(condition != null && !condition.equals("")){
                		// split takes a regex, but a single control character matches itself
                		// literally here.
                		String[] conditionParts = condition.split(new String(new byte[]{(byte) 27}));                    
	                    if(conditionParts != null){
		    		        mpCondition = conditionParts[0];
		    		        meCondition = conditionParts[1];
	                    }
		            }
                	sql = meCondition;
                	
                	//유저 쿼리 삽입
                	if("".equals(userCondition)) userCondition = " ";
                	// Empty pieces become one space, so every placeholder is replaced by at least
                	// a space.
                	if("".equals(betweenDate)) betweenDate = " ";
                	if("".equals(hakbu)) hakbu = " ";
                	if("".equals(selectCondi)) selectCondi  = " ";
                	// Placeholders @search, @betweenDate, @hakbu and @SELECT in the count template
                	// are replaced by the pieces built above.
                	sql = StringManager.replace(sql, "@search", userCondition);                	
                	sql = StringManager.replace(sql, "@betweenDate", betweenDate);
                	sql = StringManager.replace(sql, "@hakbu", hakbu);
                	sql = StringManager.replace(sql, "@SELECT", StringManager.replace(selectCondi, "'", "''"));
                	
            }else{
        		// 원본 컨디션 : 1째 리스트 2째 확장               
    		    if(condition != null && !condition.equals("")) {
                    String[] conditionParts = condition.split(new String(new byte[]{(byte) 27}));                    
                    // Ordinary sort: the first part of condition is ANDed onto the content filter,
                    // but only when there are one or two parts and the first is not blank; e.g.
                    // "C.NAME LIKE '%a%'" becomes " AND C.NAME LIKE '%a%'".
                    if(conditionParts != null && (conditionParts.length == 1 || conditionParts.length == 2) && !conditionParts[0].trim().equals("")){
	                    mpCondition = " AND " + conditionParts[0];
	    		    }
	                if(conditionParts != null && conditionParts.length == 2){
	                    // A second part filters the extension subquery, e.g. "ATTRIBUTE='X'"
	                    // becomes "WHERE ( ATTRIBUTE='X' )", so only items with a matching
	                    // extension row are joined.
	                    meCondition = "WHERE ( " +conditionParts[1]+ " )";
	                }
    		    }	
	            // 전체 카운트 쿼리 작성
        	   String notInCondition = "";
                   // Pinned items are left out of the count, so totalCount covers only the regular
                   // items.
                   if(!(m_notinCondition.equals(""))) {
                       notInCondition = "AND C.CONTENT_ID NOT IN ("+ m_notinCondition +")";
                   }
                   // The count query has no ORDER BY; it joins users on CREATE_USER_ID and applies
                   // the same category, state and condition filters as the list query.
                   sql = "\tSELECT COUNT(C.CONTENT_ID) CNT  FROM WCM_USER U, WCM_CONTENT C RIGHT OUTER JOIN \n \t\t( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION \n \t   \t\t  "
                       +meCondition+"\t\t\t ) B \n"
                       +"\t    ON C.CONTENT_ID = B.CONTENT_ID \n"
                       +"\t\tWHERE U.USER_ID = C.CREATE_USER_ID AND \n"
                       +"       C.STATUS = 'A' "
                       +notInCondition+" AND C.CATEGORY_ID= "+categoryID
                       +"\n\t\tAND C.CONTENT_STATE = 'ACTIVE' "+mpCondition+userCondition;
            }
            
            int totalCount = 0; // 전체카운트
            // 전체 카운트를 구한다. ** Order By절이 없는 쿼리를 사용 
            if (ps != null)
                ps.close();
            if (rs != null)
                rs.close();
            ps = conn.createStatement();
            // For USER_QUERY this runs the filled second template, which must return a CNT column.
            rs = ps.executeQuery(sql);
            // A missing row or null CNT leaves totalCount at 0.
            if (rs.next()) {
                if (rs.getString("CNT") != null)
                    totalCount = Integer.parseInt(rs.getString("CNT"));
            }
            if(sort != null && sort.equals("USER_QUERY")) {
            	// List template placeholders: "@@" becomes the page size and "~~" the 0-based
            	// offset, e.g. page 3 with 10 per page gives 10 and 20.
            	sql = StringManager.replace(mpCondition, "@@", m_perpage);
            	sql = StringManager.replace(sql, "~~", "" + (Integer.parseInt(m_curpage) - 1)*Integer.parseInt(m_perpage) + "");
            	
            	//유저 쿼리 삽입
            	if("".equals(userCondition)) userCondition = " ";
            	if("".equals(betweenDate)) betweenDate = " ";
            	if("".equals(hakbu)) hakbu = " ";
            	if("".equals(selectCondi)) selectCondi  = " ";
            	sql = StringManager.replace(sql, "@search", userCondition);                	
            	sql = StringManager.replace(sql, "@betweenDate", betweenDate);
            	sql = StringManager.replace(sql, "@hakbu", hakbu);
            	sql = StringManager.replace(sql, "@SELECT", StringManager.replace(selectCondi, "'", "''"));
            	// @beginNUM and @endNUM take the 1-based row window, e.g. 21 and 30 for page 3.
            	sql = StringManager.replace(sql, "@beginNUM", beginNumber);
            	sql = StringManager.replace(sql, "@endNUM", endNumber);
            }else{
	            // 리스트 컨텐츠용 쿼리 작성
        	   String notInCondition = "";
                   if(!(m_notinCondition.equals(""))) {
                       notInCondition = "AND C.CONTENT_ID NOT IN ("+ m_notinCondition +")";
                   }
                    // SQL Server paging takes TOP page-size rows after excluding the IDs returned
                    // by an inner TOP (page-1)*page-size query over the same filters and sort;
                    // e.g. page 3 with 10 per page skips the first 20 IDs. The sort text is
                    // appended to both queries so that both use the same order.
                    if (dbVendor != null && dbVendor.equals("MSSQL")) {
	                    sql =  "\tSELECT DISTINCT TOP "+m_perpage+"  F.TARGET_PATH TARGET_PATH, "
	                        +" C.* , U.NAME UNAME FROM  WCM_USER U, WCM_FOLDER_MAP F, WCM_CONTENT C RIGHT OUTER JOIN \n"  
	                        +"\t\t( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION \n"
	                        +"\t   \t\t  "+meCondition+"\t\t\t )B\n "
	                        +"\t    ON C.CONTENT_ID = B.CONTENT_ID \n"
	                        +"\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID \n"
	                        +"\tAND F.CATEGORY_ID = C.CATEGORY_ID AND F.ENTRY_TEMPLATE_ID = C.ENTRY_TEMPLATE_ID "
	                        +"\t\tAND C.CONTENT_STATE = 'ACTIVE' \n"
	                        +mpCondition+userCondition
	                        +"       "+ notInCondition + " \t\tAND C.CONTENT_ID NOT IN (\n"
	                        +"\t\t\tSELECT TOP "+((Integer.parseInt(m_curpage)-1)*Integer.parseInt(m_perpage))
	                        +" \t\t\t\nC.CONTENT_ID FROM  WCM_USER U, WCM_CONTENT C RIGHT OUTER JOIN "
	                        +"\t\t\t\n( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION "
	                        +"\t   \t\t  "+meCondition+"\t\t\t\n\t )B"
	                        +"\t\t    \nON C.CONTENT_ID = B.CONTENT_ID "
	                        +"\t\t\t\nWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID "
	                        +"\t\t\t\nAND C.CONTENT_STATE = 'ACTIVE' "
	                        +mpCondition+userCondition
	                        +sort+" )"
	                        +sort;
                   
                    }else if(dbVendor != null && dbVendor.equals("MYSQL")){
                    	// MySQL paging uses LIMIT offset, count inside the derived table, e.g.
                    	// LIMIT 20 , 10 for page 3.
                    	sql =  "  SELECT A.* FROM ("
	                        +"\tSELECT C.* , U.NAME UNAME FROM  WCM_USER U, WCM_CONTENT C RIGHT OUTER JOIN "
	                        +"\t\t( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION "
	                        +"\t   \t\t  "+meCondition+"\t\t\t ) B "
	                        +"\t    ON C.CONTENT_ID = B.CONTENT_ID "
	                        +"\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID "
	                        +"       "+ notInCondition 
	                        +"\t\tAND C.CONTENT_STATE = 'ACTIVE' "
	                        +mpCondition+userCondition+" "+sort
	                        // MariaDB keeps a derived table's ORDER BY only together with its LIMIT
	                        +" LIMIT "+ mysqlBeginNumber + " , " + m_perpage + ")A";
                    }else{
	                    // Oracle paging numbers the sorted rows with ROWNUM in an outer query and
	                    // then keeps NUM between beginNumber and endNumber; the numbering is done
	                    // outside the sorted subquery so it follows the sort order.
	                    sql =  "SELECT AA.* FROM (   SELECT ROWNUM NUM, A.* FROM ("
	                        + "\tSELECT DISTINCT(F.TARGET_PATH) TARGET_PATH, "
	                        + "\t\t\tC.* , U.NAME UNAME FROM  WCM_USER U, WCM_FOLDER_MAP F, WCM_CONTENT C RIGHT OUTER JOIN "
	                        + "\t\t( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION "
	                        +"\t   \t\t  "+meCondition+"\t\t\t ) B "
	                        +"\t    ON C.CONTENT_ID = B.CONTENT_ID "
	                        +"\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+" AND U.USER_ID = C.UPDATE_USER_ID "
	                        +"       "+notInCondition
	                        +"\tAND F.CATEGORY_ID = C.CATEGORY_ID AND F.ENTRY_TEMPLATE_ID = C.ENTRY_TEMPLATE_ID "
	                        +"\t\tAND C.CONTENT_STATE = 'ACTIVE' "
	                        +mpCondition+userCondition+" "+sort
	                        +")A )AA" 
	                        +" WHERE NUM >= "+beginNumber+" AND NUM <= "+endNumber;
                    }
            }
            // 컨텐츠 리스트 쿼리
            contentList = new ArrayList(); // 컨텐츠리스트
            // Pinned items are copied in first, so they head the list on every page, ahead of the
            // page's regular items.
            HashMap contentMap = new HashMap();

                // contentList 순서가 없기 때문에 순서를 지정한다.
                if(topContentList.size() > 0) {
	                for (int i = 0; i < topContentList.size(); i++) {
	                	contentList.add(topContentList.get(i));
	                	contentMap.put(topContentList.get(i), topContentMap.get(topContentList.get(i)));
	                }
                }
            if (ps != null)
                ps.close();
            if (rs != null)
                rs.close();
            exceptionSql = sql;
            ps = conn.createStatement();            
            // exceptionSql is set just before this so the catch block can print the query that
            // failed.
            rs = ps.executeQuery(sql);
            int index = 0; 
            while (rs.next()) {
                String contentID = rs.getString("CONTENT_ID"); // 컨텐츠아이디
                String version = rs.getString("VERSION"); // 버전
                String targetPath = "";
                // TARGET_PATH is read only when the query text mentions it; the SQL Server and
                // Oracle queries select it, the MySQL query does not, and USER_QUERY depends on
                // its template.
                if(exceptionSql.toUpperCase().indexOf("TARGET_PATH") > -1){
                	targetPath = (rs.getString("TARGET_PATH") != null) ? rs.getString("TARGET_PATH") : "";
                }
                if(!"".equals(targetPath)){
                	// Normalizes a non-empty path to start and end with a slash, e.g. "docs/list"
                	// becomes "/docs/list/".
                	if(!targetPath.startsWith("/")){
                		targetPath = "/" + targetPath;
                	}                	
                	if(!targetPath.endsWith("/")){
                		targetPath = targetPath + "/";
                	}
                }
                HashMap map = new HashMap();
                map.put("CONTENT_ID", (rs.getString("CONTENT_ID") != null) ? rs.getString("CONTENT_ID") : "");
                map.put("CATEGORY_ID", (rs.getString("CATEGORY_ID") != null) ? rs.getString("CATEGORY_ID") : "");
                map.put("VERSION", (rs.getString("VERSION") != null) ? rs.getString("VERSION") : "");
                map.put("CREATE_DATE", (rs.getString("CREATE_DATE") != null) ? rs.getString("CREATE_DATE") : "");
                map.put("UPDATE_DATE", (rs.getString("UPDATE_DATE") != null) ? rs.getString("UPDATE_DATE") : "");
                map.put("UPDATE_USER", (rs.getString("UNAME") != null) ? rs.getString("UNAME") : "");
                map.put("DESCRIPTION", (rs.getString("DESCRIPTION") != null) ? rs.getString("DESCRIPTION") : "");
                map.put("NAME", (rs.getString("NAME") != null) ? rs.getString("NAME") : "");
                map.put("COUNT", (rs.getString("COUNT") != null) ? rs.getString("COUNT") : "");
                // Regular items are marked "N"; TARGET_PATH is stored only when non-empty.
                map.put("ONTOP", "N");
                if(!"".equals(targetPath)){
                	map.put("TARGET_PATH", targetPath);
                }
                // A regular item whose ID is already in the map replaces that entry, while the ID
                // is added to the list again.
                contentMap.put(contentID, map);
                contentList.add(contentID);
                
                // 컨텐츠 확장 쿼리
                if (extensionPs != null)
                    extensionPs.close();
                if (extensionRs != null)
                    extensionRs.close();
                extensionPs = conn.createStatement();
                extensionRs = extensionPs.executeQuery(" SELECT * FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID = " + contentID);
                // 컨텐츠 속성 입력
                while (extensionRs.next()) {
                    String attr = extensionRs.getString("ATTRIBUTE");
                    String value = extensionRs.getString("VALUE");
                    if (attr.indexOf("BR_") > -1) {
                        value = StringManager.replace(value, "\r\n", "<br/>");
                        value = StringManager.replace(value, "\n", "<br/>");
                    }
                    // 한 컨텐츠에 속성이 동일할 경우 제일 처음 나온 것을 취한다.
                    if (attr != null && map.get(attr) == null && value != null) {
                        map.put(attr, value);
                    } 
                }

                if (filePs != null) filePs.close();
                if (fileRs  != null)  fileRs.close();
                filePs = conn.createStatement();
                fileRs = filePs.executeQuery(" SELECT * FROM WCM_ATTACH_FILE WHERE DATA_ID = " + contentID + " AND VERSION=" + version);
                // 컨텐츠 속성 입력
                while (fileRs.next()) {
                    String bpParamName = fileRs.getString("ENTRY_PARAM_NAME");			
                    String bpFileName = fileRs.getString("FILE_NAME");
              	  	if (bpParamName != null && map.get(bpParamName) == null && bpFileName != null) {
                        map.put(bpParamName, bpFileName);
                        map.put(bpParamName + "_EUC_KR_", URLEncoder.encode(bpFileName, "euc-kr"));
                    }
                }

            }
            // 컨텐츠의 각 키값을 비교하여 DOM으로 변환함.
            // ROWNUM : 역순 생성  
            int num = 0;
            // Walks the items in list order, pinned first, to number them, set the new flag and
            // write them into pageXML.
            for (int i = 0; i < contentList.size(); i++) {
                String contentID = (String) contentList.get(i);
                HashMap map = (HashMap) contentMap.get(contentID);
                // 생성 순번
                if(Integer.parseInt(m_curpage) > 1){
                	// Descending display number: totalCount minus the items on earlier pages minus
                	// the position i; e.g. 25 regular items, 10 per page, page 2 and i=0 give 15.
                	num = totalCount - ((Integer.parseInt(m_curpage) - 1) * Integer.parseInt(m_perpage)) - i; 
                }else{
                	num = totalCount - i;
                }
                // The pinned count is added on top, so with 2 pinned items the example above shows
                // 17.
                map.put("ROWNUM", num+topContentList.size()+""); // 번호 역순으로
				
				// NEW 표시
				Date date = new Date();
				// Today's date is taken as yyyy-MM-dd and split on "-" into year, month and day
				// numbers.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String today = df.format(date);
				
				StringTokenizer sToken = new StringTokenizer(today, "-");
				
				int todayYear = Integer.parseInt(sToken.nextToken());
				int todayMonth = Integer.parseInt(sToken.nextToken());
				int todayDay = Integer.parseInt(sToken.nextToken());

				// CREATE_DATE must split on "-" into at least three integer tokens; otherwise
				// parseInt throws and the whole list fails.
				String createDate = (String)map.get("CREATE_DATE");
				StringTokenizer cToken = new StringTokenizer(createDate, "-");

				int createYear = Integer.parseInt(cToken.nextToken());
				int createMonth = Integer.parseInt(cToken.nextToken());
				int createDay = Integer.parseInt(cToken.nextToken());

				// Approximate age in days, counting every month as 30 days: a month difference of
				// 1 and a day difference of -26 gives 1*30-26 = 4.
				int day = ((todayYear - createYear) * 12  + (todayMonth - createMonth )) * 30 +  (todayDay -  createDay);
				
	        	// Ages of 3 or less, including negative ones, mark the item as new.
	        	if (day <= 3)  { // 3일내로 등록된 게시물이라면...
	           		map.put("NEWSIGN", "Y");
	        	} else {
	           		map.put("NEWSIGN", "N");		 
	       		}

                // The last item goes to pageXML through setContent and all earlier ones through
                // addContent.
                if (i == contentList.size() - 1)
                    pageXML.setContent(map);
                else
                    pageXML.addContent(map);
            }
        } catch(Exception e) {
        	// Prints the last list query that was about to run (empty if the failure came
        	// earlier), then throws the exception again so createPage records it.
        	System.out.println("**********     makeContentList Exception Query  Start                 *********");
        	System.out.println(exceptionSql);
        	System.out.println("********** \t   makeContentList Exception Query  END                   *********");
        	
        	throw e;
        }finally {
        	
        	// Closes every statement and result set opened here, each in its own try, but not
        	// conn, which belongs to the caller.
        	try {
                if (topPs != null) {
                	topPs.close();
                    topPs = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (topRs != null) {
                	topRs.close();
                    topRs = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (extensionRs != null) {
                    extensionRs.close();
                    extensionRs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (extensionPs != null) {
                    extensionPs.close();
                    extensionPs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (fileRs != null) {
                	fileRs.close();
                    fileRs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                if (filePs != null) {
                	filePs.close();
                    filePs = null;
                }
            } catch (Exception e) {
            }
            
				
        }

        // Ordered content IDs, pinned first; the item maps themselves are only in pageXML.
        return contentList;
    }   
    
    
    /**
     * makePageUnit : 페이징 데이터를 만들어 PageXML에 setting 한다.
     * @param categoryID
     * @param condition
     * @param listCount
     * @param sort
     * @throws Exception
     */
    public void makePageUnit(String categoryID, String condition, String listCount, String sort) throws Exception {
        // Opens its own connection, separate from the caller's, and closes it in the finally
        // block.
        Connection conn =null;
        conn = getConnection();
        // 페이징 데이터 리스트
        HashMap map = new HashMap();
        // The same filters as in makeContentList are built again here, so changes to one count
        // query must be made in both.
        Statement ps = null;
        ResultSet rs = null;
        String exceptionSql = "";
        try {
            String mpCondition = ""; // 리스트쿼리
            String meCondition = ""; // 확장쿼리
            if(sort == null) {
            	sort = "";
            }
            // 원본 컨디션 : 1째 리스트 2째 확장
            if(condition != null && !condition.equals("")) {
                // The condition is split on the same byte-27 separator as in makeContentList.
                String[] conditionParts = condition.split(new String(new byte[]{(byte) 27}));
                // For USER_QUERY the two parts are taken as they are; for other sorts they become
                // " AND ..." and "WHERE ( ... )" fragments under the same part-count rules as in
                // makeContentList.
                if(sort != null && sort.equals("USER_QUERY")) {
                	if(conditionParts != null){
	                    mpCondition = conditionParts[0];
	                    meCondition = conditionParts[1];
                	}
                }else{
                	if(conditionParts != null && (conditionParts.length == 1 || conditionParts.length == 2) && !conditionParts[0].trim().equals("")){
                		mpCondition = " AND " + conditionParts[0];
                	}
	                if(conditionParts != null && conditionParts.length == 2){
	                    meCondition = "WHERE ( "+ conditionParts[1] +" )";
                	}
                }
            }
            // 유저 검색쿼리수정
            String userCondition =""; // 유저검색쿼리
            // Same keyword, event date, HAKBU and SELECT_CONDI handling as in makeContentList.
            if(pageXML.getXPath("CONDITION") != null && !pageXML.getXPath("CONDITION").equals(" ") && pageXML.getXPath("CONDITION").matches("[A-Za-z0-9_.]+") && pageXML.getXPath("KEYWORD") != null && !pageXML.getXPath("KEYWORD").equals(" ")){
            	userCondition =" AND " + pageXML.getXPath("CONDITION") + " LIKE '%" + StringManager.replace(pageXML.getXPath("KEYWORD"), "'", "''") + "%' ";
            }
//          유저 고궈기간 쿼리
            String betweenDate = "";
            if(pageXML.getXPath("EVENTDATE") != null && !pageXML.getXPath("EVENTDATE").equals(" ")){
            	String eventDate = StringManager.replace(pageXML.getXPath("EVENTDATE"), "'", "''");
            	betweenDate =" AND DSTART <= '" + eventDate + "'" + " AND '" + eventDate + "' <= DEND " ;
            }            
            String hakbu = "";
            if(pageXML.getXPath("SELECT_HAKBU") != null && !pageXML.getXPath("SELECT_HAKBU").equals(" ")){
            	hakbu = " AND HAKBU.VALUE = '" + StringManager.replace(pageXML.getXPath("SELECT_HAKBU"), "'", "''") + "' ";
            }
            String selectCondi = "";
            if(pageXML.getXPath("SELECT_CONDI") != null && !pageXML.getXPath("SELECT_CONDI").equals(" ")){
            	selectCondi = pageXML.getXPath("SELECT_CONDI");
            }
            // 페이징 컨텐츠 적용

            // 페이징 쿼리 작성
            StringBuffer countSql = new StringBuffer();
           // 전체 카운트를 구한다.
          String sql = "";
          
          String notInCondition = "";
          
          // Uses the pinned IDs collected by makeContentList, so this method has to run after it.
          if(!(m_notinCondition.equals(""))) {
              notInCondition = " AND C.CONTENT_ID NOT IN ("+ m_notinCondition +")";
          }
          // USER_QUERY: the second template, with its four placeholders filled, serves as the
          // count query.
          if(sort != null && sort.equals("USER_QUERY")) {
        	  	sql = meCondition;
        	  	//유저 쿼리 삽입
        	  	if("".equals(userCondition)) userCondition = " ";
        	  	if("".equals(betweenDate)) betweenDate = " ";
        	  	if("".equals(hakbu)) hakbu = " ";
        	  	if("".equals(selectCondi)) selectCondi  = " ";
        	  	sql = StringManager.replace(sql, "@search", userCondition);                	
        	  	sql = StringManager.replace(sql, "@betweenDate", betweenDate);
        	  	sql = StringManager.replace(sql, "@hakbu", hakbu);
        	  	sql = StringManager.replace(sql, "@SELECT", StringManager.replace(selectCondi, "'", "''"));
          }else{
              // Same count query as in makeContentList, built with a StringBuffer.
              countSql.append("\tSELECT COUNT(C.CONTENT_ID) CNT ");
              countSql.append(" FROM  WCM_USER U, WCM_CONTENT C RIGHT OUTER JOIN  ");
              countSql.append("\t\t( SELECT DISTINCT CONTENT_ID FROM WCM_CONTENT_EXTENSION ");
              countSql.append(meCondition);
              countSql.append("\t\t\t ) B ");
              countSql.append("\t    ON C.CONTENT_ID = B.CONTENT_ID ");
              countSql.append("\t\tWHERE U.USER_ID = C.CREATE_USER_ID AND C.STATUS = 'A' AND C.CATEGORY_ID= "+categoryID+"");
              countSql.append(notInCondition);
              countSql.append("\t\tAND C.CONTENT_STATE = 'ACTIVE' ").append(mpCondition).append(userCondition);
              sql = countSql.toString();
          }
              int totalCount = 0;
            // 컨텐츠 리스트 쿼리
            ArrayList contentList = new ArrayList(); // 컨텐츠리스트
            HashMap contentMap = new HashMap();
            exceptionSql = sql;
            ps = conn.createStatement();          
            // Runs the count query; totalCount stays 0 when no row or a null CNT comes back.
            rs = ps.executeQuery(sql);
            int index = 0; 
            if (rs.next()) {
                if (rs.getString("CNT") != null)
                	totalCount = Integer.parseInt(rs.getString("CNT"));
            }
            int count = 0;
            int nWantCnt = 10;  // 한번에 표시하는 페이지 번호 개수 설정
            // Total pages rounded up: 125 items at 10 per page give 12 full pages plus a remainder
            // of 5, so 13.
            int nTotalNum = totalCount / Integer.parseInt(m_perpage);
            int ext = totalCount % Integer.parseInt(m_perpage);
            if(ext > 0) nTotalNum = nTotalNum + 1;
            // First page number of the current group of ten, e.g. page 12 gives (11/10)*10+1 = 11.
            count = ((Integer.parseInt(m_curpage) - 1) / nWantCnt) * nWantCnt + 1;  // 한번에 표시하는 페이지 번호중 가장작은수를 구한다. ex)10
            int pageCnt;  // 한번에 표시할 페이지 번호 갯수       
               // Number of page links in this group: all pages when fewer than 10, otherwise 10,
               // or the remainder for the last group; with 13 pages and page 12 the group would
               // end at 20 > 13, so 13 % 10 = 3.
               if ( nTotalNum < 10 ) { //예) if 총페이지= 8일때.
            	   pageCnt = nTotalNum;
               }else {
            	   if ( (((Integer.parseInt(m_curpage) - 1) / nWantCnt) + 1) * nWantCnt  > nTotalNum ) {  // 예) if 총페이지= 12일때
            		   pageCnt = nTotalNum % 10 ;
            	   }else {
            		   pageCnt = nWantCnt;
            	   }
               }
            int curpage = Integer.parseInt(m_curpage);
            
            int preGroup = 0;
            
            // Previous-group target is the page ten back, floored at 1; e.g. page 12 gives 2 and
            // page 7 gives 1.
            if(curpage <= 10){
            	preGroup = 1;
            } else {
            	preGroup = curpage - nWantCnt;  // 더작아지는 현상을 막기위해서
            }
            
            if(preGroup <= 1){ // 더작아지는 현상을 막기위해서
            	preGroup = 1;
            }
            
            // Next-group target is ten pages ahead, capped at the last page; page 12 of 13 gives
            // 13.
            int nextGroup = curpage + nWantCnt;
            if (nextGroup >= nTotalNum) nextGroup = nTotalNum; // 그룹정보가 총페이지보다 커질경우 현상을 막기위해서
            
            // 이전페이지 info
            int prePage = Integer.parseInt(m_curpage);
            // Previous page is one back, but stays at 1 on the first page.
            if(--prePage < 1) {
            	prePage = prePage + 1;
            }
            
            // 다음페이지 info
            int nextPage = Integer.parseInt(m_curpage);
            // Next page is one ahead, but stays on the last page; with 0 total pages page 1 gives
            // 2-1 = 1.
            if (++nextPage > nTotalNum) {
            	nextPage = nextPage -1 ;
            }

            int pagesearch = 10;
            // start is the group's first page and end the last page of the whole list, e.g. 11 and
            // 13.
            int start = ((Integer.parseInt(m_curpage) -1 ) / pagesearch) * pagesearch + 1;
            int end = nTotalNum;
            
            // TOTALPAGE holds the item count, not the page count; all values are stored as
            // strings.
            map.put("TOTALPAGE", totalCount+"");
            map.put("PREPAGE", preGroup+"");	// 이전그룹포인트
            map.put("NEXTPAGE", nextGroup+"");	// 다음그룹포인트
            map.put("STARTPAGE", start+"");		// 시작페이지
            map.put("ENDPAGE", end+"");			// 라스트페이지
            map.put("MOVEPREPAGE", prePage+"");	// 이전페이지포인트
            map.put("MOVENEXTPAGE", nextPage+"");	// 다음페이지포인트
            map.put("CURPAGE_DATA",m_curpage);
            map.put("PAGE_CNT", pageCnt+"");
        } catch(Exception e ) {
        	System.out.println("**********     makePageUtil Exception Query  Start                 *********");
        	System.out.println(exceptionSql);
        	System.out.println("********** \t   makePageUtil Exception Query  END                   *********");
        	
        	// Thrown again after printing; setPageUnit below is then skipped.
        	throw e;
        }finally {
        	
        	try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
				
        	try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }
            // Connection is closed whether the count worked or not.
            try { if (conn != null) conn.close(); } catch (Exception e) { }
        }
        // Reached only when no exception was thrown, so the paging map is set only for a
        // successful count.
        pageXML.setPageUnit(map);
    }
    
    /**
     * getPageList : 카테고리 컨텐츠에 포함된 리스트페이지 리스트를 가져옴
     * @param contentList
     * @return
     */
    public HashMap getPageList(ArrayList contentList) {
        // Finds the active list pages (FILE_TYPE 'Y', STATUS 'A') whose category holds any of the
        // given content IDs and maps each LIST_PAGE_ID to a PageObject. Returns an empty map when
        // no connection is available or an exception occurs, and a partial one if the failure
        // comes while reading rows.
        HashMap pageMap = new HashMap();      
        Connection conn = null;    

        conn = getConnection();
        if(conn == null) {
            return pageMap;
        }
        Statement ps = null;
        ResultSet rs = null;

        try {
            StringBuffer sql = new StringBuffer();
            // Joins content to list pages by category, so every content ID in the list yields all
            // list pages of its category.
            sql.append(" SELECT P.* FROM WCM_CONTENT C, WCM_LIST_PAGE P WHERE C.CATEGORY_ID = P.CATEGORY_ID ");
            sql.append(" AND P.FILE_TYPE='Y' AND P.STATUS = 'A' ");
            sql.append("AND ( ");
            // IDs are joined with OR, e.g. [5, 9] gives "C.CONTENT_ID = 5 OR C.CONTENT_ID = 9"
            // inside the parentheses.
            if(contentList != null && contentList.size() > 0) {
                for(int i=0; i<contentList.size(); i++) {
                    sql.append("C.CONTENT_ID = " + contentList.get(i) );
                    if(i != (contentList.size()-1)) {
                        sql.append(" OR ");
                    }
                }
            }
            sql.append(")");
            ps = conn.createStatement();
            rs = ps.executeQuery(sql.toString());

            while(rs.next()) {
                String pageID = rs.getString("LIST_PAGE_ID");
                // One page can come back once per matching content row; only the first is kept.
                if(!pageMap.containsKey(pageID)){
                    String categoryID = rs.getString("CATEGORY_ID");
                    String name = rs.getString("NAME");
                    pageMap.put(pageID, new PageObject(pageID, categoryID, name));
                }
            }

        } catch(Exception e) {
            // Errors are printed and not thrown, so callers only see whatever was added to pageMap
            // before the failure.
            e.printStackTrace();
        }finally {
        	
        	try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception e) {
            }
			
        	try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (Exception e) {
            }
            
            try {
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
        
            } catch (Exception e) {
                e.printStackTrace();
            }
				
        }
        return pageMap;
    }

    /**
     * Transforms the PageXML document with the accumulated pageXSL; returns "" when createPageXML
     * was never called or the transform fails, printing the stylesheet in the latter case.
     */
    public String toHtml() {
        String html = "";
        if (pageXML != null) {
            try {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                new Transformer().transform(pageXML.getDocument(), pageXSL, bao);
                // Bytes are decoded with the platform's default charset, so the output encoding of
                // the XSL should match it.
                html = new String(bao.toByteArray());
                if(bao != null) {
                    bao.close();
                }
            } catch (Exception e) {
        		System.out.println("***************************************************************");
            	System.out.println("pageXSL::::::::::::::::::::::::::::::::::::::::::::::::::::\n");
            	System.out.println(pageXSL);
        		System.out.println("***************************************************************");
                e.printStackTrace();
            }
        }
        return html;
    }

    /**
     * Renders a fresh PageXML with the given stylesheet instead of pageXSL; createPageXML replaces
     * any page built so far, and exceptions are thrown to the caller rather than saved in
     * errorMsg.
     */
    public String preview(String xsl) throws Exception {
    	// previewXML runs on the new document before the transform.
    	createPageXML();
        pageXML.previewXML();
        String html = "";
        if (pageXML != null) {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Uses the xsl argument; pageXSL is not read or changed.
                new Transformer().transform(pageXML.getDocument(),xsl, bao);
                html = new String(bao.toByteArray());
                if(bao != null) {
                    bao.close();
                }
        }
        return html;
    }

    /**
     * Returns the text of the last exception caught by a createPage method, or null if none was
     * caught.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

}
