/*
 * Builds query parameters for content searches, counts and listings, hands them to Request.request
 * under named query commands, and returns RowSets or the integer CNT column of the first row.
 * Several methods come in pairs: a count method and a list method that build the same filters,
 * with the list method adding begin and end row numbers computed from CURPAGE and PERPAGE. Filters
 * reach the queries either as a positional ArrayList stored under "PARAM" or as named keys in a
 * Hashtable; the search and report queries take the caller's Hashtable with SEARCH_TYPE set to
 * COUNT or LIST. Methods wrapped in try print exceptions and return 0 or null, while those without
 * one let exceptions reach the caller.
 */
package elletia.web.controller.content;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ContentSearchController extends ElletiaController {
	public ContentSearchController() {
		// tableName is an inherited field; this controller fixes it to CONTENT.
		tableName = "CONTENT";
	}

	/**
	 * 해당 카테고리의 파일갯수를 리턴한다.
	 * 
	 * @param Hashtable params
	 * @return int - 파일갯수 
	 */
	public int getNumberOfContents(Hashtable params) {
		int count = 0;
		String categoryID = (String) params.get("CATEGORY_ID");
		String keyword = (String) params.get("KEYWORD");
		String condition = (String) params.get("CONDITION");
		String contentType = (String) params.get("CONTENT_TYPE");
		
		// CONTENT_TYPE is required: split runs before the try block, so a null value throws out of
		// the method instead of returning 0.
		String[] contentTypes = contentType.split(",");

		RowSet rs = null;
		String queryCommand = null;
		           
		try {
			ArrayList paramList = new ArrayList();
			// Category ID is always the first positional parameter; the keyword pattern, when
			// there is one, follows it, and the content types come last.
			paramList.add(categoryID);
			
			if (keyword != null && condition != null) {
			    // The NAME search takes its own path: it passes CATEGORY_ID and KEYWORD as named
			    // keys rather than a PARAM list, ignores CONTENT_TYPE, and returns before the
			    // shared query below.
			    if (condition.equals("NAME")) {
			        Hashtable data = new Hashtable();
			        data.put("CATEGORY_ID", categoryID);
			        data.put("KEYWORD", keyword);
			        rs = (RowSet) Request.request(Request.QUERY, "NUMBER_OF_CONTENT_BY_NAMES", data);
				    if (rs == null || rs.size() == 0) {
				        return 0;
				    }
	            	String tmp = rs.getRow(0).getString("CNT");
	            	count = Integer.parseInt(tmp);
	            	return count;
			    }
			    else if (condition.equals("DESCRIPTION")) {
					queryCommand = "NUMBER_OF_CONTENT_BY_DESCRIPTION";
					
					// The keyword is wrapped for substring matching, so "map" becomes "%map%".
					paramList.add("%"+keyword+"%");
				}  
				else if (condition.equals("UPDATE_USER")) {
					queryCommand = "NUMBER_OF_CONTENT_BY_USER";
					
					paramList.add("%"+keyword+"%");
				}
			}
			else if (keyword != null) {
				// A keyword without a condition uses the general keyword count query.
				queryCommand = "NUMBER_OF_CONTENT_BY_KEYWORD";
				paramList.add("%"+keyword+"%");
			}
			else {
				queryCommand = "NUMBER_OF_CONTENT";
			}
			// Content types fill the trailing parameters: a comma list such as "IMG,DOC" adds IMG
			// then DOC, while a single value such as "IMG" is added twice, so that query expects
			// two type placeholders.
			if(contentTypes.length != 1) {
	           	for(int i=0; i < contentTypes.length; i++){
	               	paramList.add(contentTypes[i]);
	           	}
			} else {
				paramList.add(contentType);
				paramList.add(contentType);
				
			}
			
			Hashtable data = new Hashtable();
			data.put("PARAM", paramList);
			rs = (RowSet) Request.request(Request.QUERY, queryCommand, data);
            // An empty or missing result counts as zero; otherwise CNT from the first row is
            // parsed, and a non-numeric CNT is caught below, leaving count at 0.
            if (rs == null || rs.size() == 0) {
                return 0;
            }
            String tmp = rs.getRow(0).getString("CNT");
            count = Integer.parseInt(tmp);
	            
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * 해당 전체카테고리의 파일리스트를 리턴한다.
	 * 
	 * @param Hashtable params
	 * @return RowSet - 해당전체카테고리의 파일리스트  
	 */
	public RowSet selectContentList(Hashtable params) {
		RowSet rs = null;

		try {
			// params is passed to the CONTENT_LIST query unchanged; null is returned when the
			// request throws.
			rs = (RowSet) Request.request(Request.QUERY, "CONTENT_LIST", params);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}
	
	/**
     * 해당 카테고리의 등록된 아이템을 제외한  컨텐츠리스트를 조회한다.
     * 
     * @param Hashtable params
     * @return RowSet
     */
    public RowSet selectContentListNotIncludeSet(Hashtable params) {
        String curpage = (String) params.get("CURPAGE");
        String perpage = (String) params.get("PERPAGE");
        String keyword = (String) params.get("KEYWORD");
        String condition = (String) params.get("CONDITION");
        String categoryID = (String) params.get("CATEGORY_ID");
        String categoryType = (String) params.get("CATEGORY_TYPE");
        
        String beginNumber = "";
        String endNumber = "";
        
        // Paging defaults to page 1 of 10 rows; non-numeric values throw NumberFormatException
        // because this method has no try block.
        if (curpage == null)
            curpage = "1";
        if (perpage == null)
            perpage = "10";
        
        // Rows are numbered from 1: page 3 with 10 per page gives begin 21 and end 30.
        beginNumber = ((Integer.parseInt(curpage) - 1) * Integer.parseInt(perpage) + 1) + "";
        endNumber = (Integer.parseInt(curpage) * Integer.parseInt(perpage)) + "";
        
        RowSet result = null;
        // The three filter patterns default to "%%"; only the one selected by CONDITION carries
        // the keyword, and all three are always sent in name, description, user order.
        String name = "%%";
        String desc = "%%";
        String cp = "%%";

        Hashtable temp = new Hashtable();
        ArrayList param = new ArrayList();
        
        if (condition != null && condition.equals("NAME")) {
            name = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("DESCRIPTION")) {
            desc = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("UPDATE_USER")) {
            cp = "%" + keyword + "%";
        }
        
        param.add(name);
        param.add(desc);
        param.add(cp);
        
        // CATEGORY and SITE scopes insert CATEGORY_ID between the filters and the row bounds; any
        // other CATEGORY_TYPE, including null, queries with no scope ID.
        if (categoryType != null && categoryType.equals("CATEGORY")) {
            param.add(categoryID);
            param.add(beginNumber);
            param.add(endNumber);
            temp.put("PARAM", param);
            
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_LIST_NOT_INCLUDE_MEMBER_SET_BY_CATEGORY", temp);
        }
        else if (categoryType != null && categoryType.equals("SITE")) {
            param.add(categoryID);
            param.add(beginNumber);
            param.add(endNumber);
            temp.put("PARAM", param);
            
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_LIST_NOT_INCLUDE_MEMBER_SET_BY_SITE", temp);
        }
        else {
            param.add(beginNumber);
            param.add(endNumber);
            temp.put("PARAM", param);
            
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_LIST_NOT_INCLUDE_MEMBER_SET", temp);
        }
        
        return result;
    }
    
    /**
     * Builds the same filters and scope choice as selectContentListNotIncludeSet but without row
     * bounds, so the count is that list's total.
     */
    public int selectContentCountNotIncludeSet(Hashtable params) {
        String keyword = (String) params.get("KEYWORD");
        String condition = (String) params.get("CONDITION");
        String categoryID = (String) params.get("CATEGORY_ID");
        String categoryType = (String) params.get("CATEGORY_TYPE");
        
        RowSet result = null;
        
        Hashtable temp = new Hashtable();
        String name = "%%";
        String desc = "%%";
        String cp = "%%";
        ArrayList param = new ArrayList();
        
        if (condition != null && condition.equals("NAME")) {
            name = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("DESCRIPTION")) {
            desc = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("UPDATE_USER")) {
            cp = "%" + keyword + "%";
        }
        
        param.add(name);
        param.add(desc);
        param.add(cp);
        
        if (categoryType != null && categoryType.equals("CATEGORY")) {
            param.add(categoryID);
            
            temp.put("PARAM", param);
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_COUNT_NOT_INCLUDE_MEMBER_SET_BY_CATEGORY", temp);
        }
        else if (categoryType != null && categoryType.equals("SITE")) {
            param.add(categoryID);
            temp.put("PARAM", param);
            
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_COUNT_NOT_INCLUDE_MEMBER_SET_BY_SITE", temp);
        }
        else {
            temp.put("PARAM", param);
            result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_COUNT_NOT_INCLUDE_MEMBER_SET", temp);
        }
        
        // Without a row the count stays "0"; a non-numeric CNT throws, since nothing here catches
        // it.
        String count = "0";
        if (result != null && result.size() > 0)
            count = result.getRow(0).getString("CNT");
        
        return  Integer.parseInt(count);
    }
	
	 /**
     * 해당 카테고리에서 활성 버전을 사용하는 컨텐츠리스트를 조회한다.
     * 
     * @param Hashtable params
     * @return RowSet
     */
    public RowSet selectContentListVersionActive(Hashtable params) {
        String curpage = (String) params.get("CURPAGE");
        String perpage = (String) params.get("PERPAGE");
        String keyword = (String) params.get("KEYWORD");
        String condition = (String) params.get("CONDITION");
        String categoryID = (String) params.get("CATEGORY_ID");
        
        String beginNumber = "";
        String endNumber = "";
        
        if (curpage == null)
            curpage = "1";
        if (perpage == null)
            perpage = "10";
        
        // Same 1-based row range as selectContentListNotIncludeSet.
        beginNumber = ((Integer.parseInt(curpage) - 1) * Integer.parseInt(perpage) + 1) + "";
        endNumber = (Integer.parseInt(curpage) * Integer.parseInt(perpage)) + "";
        
        RowSet result = null;
        String name = "%%";
        String desc = "%%";
        String cp = "%%";

        Hashtable temp = new Hashtable();
        ArrayList param = new ArrayList();
        
        if (condition != null && condition.equals("NAME")) {
            name = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("DESCRIPTION")) {
            desc = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("UPDATE_USER")) {
            cp = "%" + keyword + "%";
        }
        
        param.add(name);
        param.add(desc);
        param.add(cp);
            
        // Unlike the not-include-set list, the scope is always a category: CATEGORY_ID is added in
        // every case, even when null.
        param.add(categoryID);
        param.add(beginNumber);
        param.add(endNumber);
        temp.put("PARAM", param);
        
        result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_LIST_USE_VERSION_ACTIVE_BY_CATEGORY", temp);

        return result;
    }
    
    /**
     * Count counterpart of selectContentListVersionActive, with the same filter order and category
     * ID but no row bounds.
     */
    public int selectContentCountVersionActive(Hashtable params) {
        String keyword = (String) params.get("KEYWORD");
        String condition = (String) params.get("CONDITION");
        String categoryID = (String) params.get("CATEGORY_ID");
        
        RowSet result = null;
        
        Hashtable temp = new Hashtable();
        String name = "%%";
        String desc = "%%";
        String cp = "%%";
        ArrayList param = new ArrayList();
        
        if (condition != null && condition.equals("NAME")) {
            name = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("DESCRIPTION")) {
            desc = "%" + keyword + "%";
        }
        else if (condition != null && condition.equals("UPDATE_USER")) {
            cp = "%" + keyword + "%";
        }
        
        param.add(name);
        param.add(desc);
        param.add(cp);
        
        param.add(categoryID);
        temp.put("PARAM", param);
        result = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_COUNT_USE_VERSION_ACTIVE_BY_CATEGORY", temp);
        
        
        String count = "0";
        if (result != null && result.size() > 0)
            count = result.getRow(0).getString("CNT");
        
        return  Integer.parseInt(count);
    }
    
	public int getNumberOfSearchContents(Hashtable params) {
		RowSet rs = null;
		int count = 0;
		try {
			// Writes SEARCH_TYPE into the caller's Hashtable, where it remains after the call;
			// SEARCH_CONTENT_LIST serves both count and list, chosen by this key.
			params.put("SEARCH_TYPE", "COUNT");
			rs = (RowSet) Request.request(Request.QUERY, "SEARCH_CONTENT_LIST", params);
			// A null result throws here inside the try and is caught, so the method returns 0 just
			// as for an empty result.
			if (rs.size() <= 0)
				return count;
			String tmp = rs.getRow(0).getString("CNT");
			count = Integer.parseInt(tmp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public RowSet searchContentList(Hashtable params) {
		RowSet rs = null;

		try {
			// Overwrites SEARCH_TYPE with LIST, so one Hashtable can be passed first to
			// getNumberOfSearchContents and then here.
			params.put("SEARCH_TYPE", "LIST");
			rs = (RowSet) Request.request(Request.QUERY, "SEARCH_CONTENT_LIST", params);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}
	public RowSet deleteContentList(Hashtable params ) {
	    RowSet rs = null;
	    String keyword = (String) params.get("KEYWORD");
	    String condition = (String) params.get("CONDITION");
	    // CURPAGE, PERPAGE and TOTAL_COUNT must be numeric strings; they are parsed before the
	    // try, so a missing or bad value throws out of the method.
	    int cpage = Integer.parseInt((String)params.get("CURPAGE"));
	    int ppage = Integer.parseInt((String)params.get("PERPAGE"));
	    int totalCount = Integer.parseInt((String)params.get("TOTAL_COUNT"));
	                 
	    String beginNumber = "";
	    String endNumber = "";
	                                           
	    String queryCommand = null;
	                 
	    try {
	        ArrayList paramList = new ArrayList();
	                 
	        if (keyword != null && condition != null) {
	            // The keyword is upper-cased only in the keyword-with-condition case.
	            keyword = keyword.toUpperCase();
	                                   
	            // The three pattern slots follow one layout: the first is the keyword-only slot,
	            // the second the name slot, and the third is shared by description and user
	            // searches, which differ only by query command; unused slots get "%".
	            paramList.add("%");
	                                               
	            if (condition.equals("NAME")) {
	                queryCommand = "DELETE_CONTENT_LIST_BY_NAME";
	                paramList.add("%"+keyword+"%");
	                paramList.add("%");
	            }
	            else if (condition.equals("DESCRIPTION")) {
	                queryCommand = "DELETE_CONTENT_LIST_BY_DESCRIPTION";
	                paramList.add("%");
	                paramList.add("%"+keyword+"%");
	            }
	            else if (condition.equals("UPDATE_USER")) {
	                queryCommand = "DELETE_CONTENT_LIST_BY_USER";
	                paramList.add("%");
	                paramList.add("%"+keyword+"%");
	            }
	        }
	        else if (keyword != null) {
	            queryCommand = "DELETE_CONTENT_LIST_BY_KEYWORD";
	            paramList.add("%"+keyword+"%");
	            paramList.add("%");
	            paramList.add("%");
	        }
	        else {
	            queryCommand = "DELETE_CONTENT_LIST";
	            paramList.add("%");
	            paramList.add("%");
	            paramList.add("%");
	        }
	        // a is the number of full pages and b the rows left over; a PERPAGE of 0 throws
	        // ArithmeticException here, which is caught below, so null is returned.
	        int a = totalCount / ppage;
	        int b = totalCount % ppage;
                                               
	        // Worked clamps: 5 rows, 10 per page, page 3 becomes page 1; 20 rows, 10 per page,
	        // page 4 (a=2, b=0) becomes page 2; 25 rows, 10 per page, page 5 (a=2, b=5) becomes
	        // page 3, giving rows 21 to 30.
	        if (totalCount < ppage && cpage != 1) { // 전체행수가 페이지범위 안에 들어오고 첫페이지가 아닌경우
	            cpage = 1;
	        }
	        else if( a >= 1 && b == 0 && a < cpage) {  // 전체 페이지수가 현재 페이지보다 작을 경우
	            cpage = a;
	        }
	        else if(a >= 1 && b != 0 && a+1 < cpage) {
	            cpage = a+1;
	        }
	 
	        // Row bounds from the clamped page follow the three patterns as the last two
	        // parameters.
	        beginNumber = ((cpage - 1) * ppage + 1) + "";
	        endNumber = (cpage * ppage) + "";
	        paramList.add(beginNumber);
	        paramList.add(endNumber);                 
	        
	        Hashtable data = new Hashtable();
	        
	        data.put("PARAM", paramList);
	        rs = (RowSet) Request.request(Request.QUERY, queryCommand, data);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return rs;
	}
	
	/**
	 * Count counterpart of deleteContentList, with the same three-slot pattern layout but no
	 * paging; the keyword is passed as given, without upper-casing.
	 */
	public int getNumberOfDeleteContents(Hashtable params) {
	    int count = 0;
	    String keyword = (String) params.get("KEYWORD");
	    String condition = (String) params.get("CONDITION");
	    RowSet rs = null;
	    String queryCommand = null;                
	    try {
	        ArrayList paramList = new ArrayList();
	        
	        if (keyword != null && condition != null) {
	            paramList.add("%");
	            if (condition.equals("NAME")) {
                    queryCommand = "NUMBER_OF_DELETE_CONTENT_BY_NAME";
                    
                    paramList.add("%"+keyword+"%");
                    paramList.add("%");
                }
	            else if (condition.equals("DESCRIPTION")) {
	                queryCommand = "NUMBER_OF_DELETE_CONTENT_BY_DESCRIPTION";
	                paramList.add("%");
	                paramList.add("%"+keyword+"%");
	            }
	            else if (condition.equals("UPDATE_USER")) {
	                queryCommand = "NUMBER_OF_DELETE_CONTENT_BY_USER";
	                paramList.add("%");
	                paramList.add("%"+keyword+"%");
	            }
	        }
	        else if (keyword != null) {
	            queryCommand = "NUMBER_OF_DELETE_CONTENT_BY_KEYWORD";
	            
	            paramList.add("%"+keyword+"%");
	            paramList.add("%");
	            paramList.add("%");
	        }
	        else {
	            queryCommand = "NUMBER_OF_DELETE_CONTENT";
	            paramList.add("%");
	            paramList.add("%");
	            paramList.add("%");
	        }
	        Hashtable data = new Hashtable();
	        data.put("PARAM", paramList);
	        rs = (RowSet) Request.request(Request.QUERY, queryCommand, data);
	            
	        // A missing or empty result gives 0; otherwise CNT of the first row is parsed, and a
	        // parse failure is caught, leaving 0.
	        if (rs == null || rs.size() == 0) {
	            return 0;
	        }
	        String tmp = rs.getRow(0).getString("CNT");
	        count = Integer.parseInt(tmp);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return count;
	}
	public int getNumberOfReportContents(Hashtable params) {
		RowSet rs = null;
		int count = 0;
		try {
			// SEARCH_TYPE stays as COUNT in the caller's Hashtable. searchReportContentList
			// overwrites it with LIST when the same table is reused.
			params.put("SEARCH_TYPE", "COUNT");
			rs = (RowSet) Request.request(Request.QUERY, "SEARCH_REPORT_CONTENT_LIST", params);
			// A null result throws inside the try and is caught, so the method returns 0.
			if (rs.size() <= 0)
				return count;
			String tmp = rs.getRow(0).getString("CNT");
			count = Integer.parseInt(tmp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	public RowSet searchReportContentList(Hashtable params) {
		RowSet rs = null;

		try {
			// The same report query returns rows instead of a count when SEARCH_TYPE is LIST.
			params.put("SEARCH_TYPE", "LIST");
			rs = (RowSet) Request.request(Request.QUERY, "SEARCH_REPORT_CONTENT_LIST", params);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}
	public int getNumberOfDataID(String dataID) {
		RowSet rs = null;
		Hashtable data = new Hashtable();
		// The _COLUMNS entry carries COUNT(*) CNT, the column read back below; DATA_ID is passed
		// alongside it in the same Hashtable for the SELECT on VERSION.
		data.put("_COLUMNS", "COUNT(*) CNT ");
		data.put("DATA_ID", dataID);
		int count = 0;
		try {
			rs = (RowSet) Request.request(Request.SELECT, "VERSION", data);
			if (rs.size() <= 0)
				return count;
			String tmp = rs.getRow(0).getString("CNT");
			count = Integer.parseInt(tmp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	public RowSet getContentListWithCount(String count, String categoryID) {
		RowSet rs = null;
		ArrayList param = new ArrayList();
		Hashtable data = new Hashtable();
		try {
		    // Parameter order is category ID, then count, both as strings.
		    param.add(categoryID);
			param.add(count);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_LIST_WITH_COUNT", data);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 유저별  대기리스트를  조회한다.
	 * 
	 * @param Hashtable data
	 * @return RowSet
	 */
	public RowSet selectWaitingListbyUser(Hashtable data) {
		// data goes straight to the query with no try, so failures reach the caller.
		return (RowSet) Request.request(Request.QUERY, "SELECT_WIP_CONTENT_LIST_ORDER_BY", data);
	}
	
	/**
	 * 유저별 대기리스트 건수를 리턴한다.
	 * 
	 * @param Hashtable data
	 * @return int
	 */
	public int selectWaitingListCount(Hashtable data) {
		ArrayList paramList = new ArrayList();
		// Positional order is content state, user ID, site pattern, name pattern.
		paramList.add(data.get("CONTENT_STATE"));
		paramList.add(data.get("USER_ID"));
		
		String siteID = (String) data.get("SITE_ID");
		String contentName = (String) data.get("CONTENT_NAME");
		// A missing or "ALL" site or name becomes an empty string, so its pattern is "%%" and that
		// filter is not narrowed.
		if(siteID == null || siteID.equals("ALL"))
			siteID = "";
		
		if(contentName == null || contentName.equals("ALL"))
			contentName = "";
		
		paramList.add("%"+siteID+"%");
		paramList.add("%"+contentName+"%");
		
		
		Hashtable param = new Hashtable();
		param.put("PARAM", paramList);
		
		int totalCount = 0;
		RowSet rowset = (RowSet)Request.request(Request.QUERY, "SELECT_WIP_CONTENT_LIST_COUNT", param);
		if(rowset != null && rowset.size() > 0) {
			totalCount = Integer.parseInt(rowset.getRow(0).getString("CNT"));
		}
		return totalCount;
	}
	
	public Hashtable selectComments(String[] contentList) {
		RowSet rs = null;
		ArrayList param = new ArrayList();
		Hashtable data = new Hashtable();
		Hashtable resultHash = new Hashtable();
		
		
		
		try {
			for(int i=0; i<contentList.length; i++) {
				// One param list and one data Hashtable are cleared and refilled for each content
				// ID instead of being allocated per request.
				param.clear();
			    param.add(contentList[i]);
				
				data.clear();
				data.put("PARAM",param);
				
			    rs = (RowSet) Request.request(Request.QUERY, "SELECT_COMMENTS_LAST_VERSION", data);
			    
			    // IDs with no version row are left out of the map; each hit maps the ID to
			    // [VERSION, COMMENTS], with null comments stored as "". A repeated ID overwrites
			    // its earlier entry, and an exception ends the loop and returns the entries
			    // gathered so far.
			    if (rs != null && rs.size() > 0) {
					String comments = rs.getRow(0).getString("COMMENTS");
					String[] contentInfo = new String[2];
					contentInfo[0] = rs.getRow(0).getString("VERSION");
					contentInfo[1] = (comments == null) ? "" : comments;
					
					resultHash.put(contentList[i], contentInfo);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	  return resultHash;
	}
	
	public void updateComments (String contentID, String version, String comments) {
		RowSet rs = null;
		Hashtable param = new Hashtable();
		try {
					// The VERSION row is identified by DATA_ID, DATA_TYPE CONTENT and VERSION, and
					// COMMENTS is the value written; the method returns normally even when the
					// update throws.
					param.put("DATA_ID", contentID);
					param.put("DATA_TYPE", "CONTENT");
					param.put("VERSION", version);
					param.put("COMMENTS", comments);
					Request.request(Request.UPDATE, "VERSION", param);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 콘텐츠에 대한 사용자의 접근권한 여부를 "TRUE"/"FALSE"로 리턴한다.
	 */
	public String getAccessControl(String userID, String contentID) {
	    
	    // The result is "TRUE" when at least one ACCESS_CONTROL row matches the content ID, type
	    // CONTENT and user, and "FALSE" for a null or empty result; with no try, request
	    // exceptions reach the caller.
	    String isSuccessed = "TRUE";
	    
	    Hashtable data = new Hashtable();
	    data.put("DATA_ID",contentID);
	    data.put("DATA_TYPE","CONTENT");
	    data.put("USER_ID",userID);
	    
	    RowSet rowSet = (RowSet) Request.request(Request.SELECT, "ACCESS_CONTROL", data);
	    if (rowSet == null || rowSet.size() == 0) {
		    isSuccessed = "FALSE";
		}
	    
	    return isSuccessed;
	}
}
