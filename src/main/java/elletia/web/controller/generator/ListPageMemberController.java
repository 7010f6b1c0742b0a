/*
 * Copies one content item into the list-page categories recorded for it and keeps the relation
 * rows between the source and its copies. approveMemberContent reads the target categories from
 * RELATED_CONTENT_CATEGORY and passes them to addMember. addMember looks up the source's own
 * category and calls copyTo, which copies through Behavior.copyListPageMember, then rewrites
 * RELATED_CONTENT for the source. deployMember sends the resulting copy IDs to the real server.
 * The remaining methods maintain or query the same relation tables.
 */
package elletia.web.controller.generator;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.workflow.WorkflowMessage;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;

public class ListPageMemberController extends ElletiaController{
	
	public ListPageMemberController(){
		tableName = "LIST_PAGE";	
	}
	
	/**
     * 지정된 컨텐츠를 컨텐츠 테이블을 복사함<br>
     * - 지정된 컨텐츠를 복사하여 다른 카테고리에 저장<br>
     * - 원본 컨텐츠 관계 설정<br>
     * @param userID
     * @param contentList
     * @param pageList
     * @param categroyID
     * @return 복사된 컨텐츠 아이디 목록, 대상이 없으면 null
     */
    public ArrayList copyTo(String userID, String[] contentList, String[] pageList, String categroyID) throws Exception {
    	// No pages gives null, but a null or empty contentList gives an empty list, so callers see
    	// two different "nothing copied" results.
    	if (pageList == null || pageList.length == 0){
    		return null;
    	}
    	
    	ArrayList completeList = new ArrayList();
    	ArrayList completeContentList = new ArrayList();
    	Hashtable data = new Hashtable();	
    	ContentController contentCtrl = new ContentController();
    	Hashtable params = new Hashtable();
		// One params table is shared by every copy call; CONTENT_ID_ARRAY and TARGET_CATEGORY_ID
		// are overwritten on each pass, so each execute sees only the current content and page.
		params.put("SOURCE_CATEGORY_ID",categroyID);
		params.put("USER_ID",userID);
		
		if (contentList != null && contentList.length > 0){
			for(int i = 0 ; i < contentList.length ; i++){
				ArrayList resultTable = new ArrayList();
				// Reset per content so duplicate page IDs are skipped only within one content,
				// e.g. pageList {A, A, B} copies once to A and once to B.
				completeList.clear(); // each content goes to every page once
				params.put("CONTENT_ID_ARRAY",new String[]{contentList[i]});
		        for (int j = 0; j < pageList.length; j++) {
		        	if (!completeList.contains(pageList[j])) {
			            
			            params.put("TARGET_CATEGORY_ID",pageList[j]);
			            
			            // The result elements are later cast to String and used as copied content
			            // IDs; a null result adds nothing.
			            ArrayList result = (ArrayList) Behavior.copyListPageMember.execute(params, contentCtrl);
			            if (result != null){
			            	resultTable.addAll(result);
			            }
			            
			            completeList.add(pageList[j]);

			        }
		        }
	            
		        // Runs after the copies and before the new rows are inserted, so RELATED_CONTENT
		        // for this source ends up holding only this call's copies; it runs even when
		        // nothing was copied, which leaves the source with no relation rows.
		        deletedRelatedContent(contentList[i]);
		        
		        if (resultTable != null && resultTable.size() > 0){
		        	for(int k = 0; k < resultTable.size(); k++){
		        		String copyedContentID = (String)resultTable.get(k);
		        		if (copyedContentID != null){
		        			// If the copy cannot be found, version stays null but the relation row
		        			// is still inserted.
		        			String version = null;
		        			Hashtable tmp = new Hashtable();
		        			tmp.put("CONTENT_ID", copyedContentID);
		        			RowSet cset  = contentCtrl.select(tmp);
		        			if (cset != null && cset.size() > 0){
		        				version = cset.getRow(0).getString("VERSION");
		        			}
		        			// data is reused for every insert, so it is cleared to drop the
		        			// previous row's values.
		        			data.clear();
		        			data.put("CONTENT_ID", contentList[i]);
		        			data.put("VERSION", version);
		        			data.put("RELATED_CONTENT_ID", copyedContentID);
		        			// Links the source ID to the copy, storing the copy's VERSION.
		        			Request.request(Request.INSERT,"RELATED_CONTENT",data);
		        			completeContentList.add(copyedContentID);	
		        		}
		        		
		        		
		        	}
		        }
		        
		        
			}
			
			
		}
		
		// Holds every copy ID across all contents, in the order they were inserted.
		return completeContentList;

    }
    
    
    /**
     * 관련문서  테이블 삭제 <br>
     * @param contentID
     */
    public void deletedRelatedContent(String contentID){
		Hashtable data = new Hashtable();
		// REFERENCE TABLE SELECT SOURCE 획득
		data.put("CONTENT_ID", contentID);
		RowSet rowSet = (RowSet)Request.request(Request.SELECT,"RELATED_CONTENT", data);		
		
		// Removes every RELATED_CONTENT row whose CONTENT_ID is this content.
		data.clear();
		data.put("CONTENT_ID",contentID);
		// 관련문서 삭제
		Request.request(Request.DELETE,"RELATED_CONTENT",data);
		
    }
    
    /**
     * 카테고리 정보를 지정된 카테고리 정보를 추가함 <br>
     * @param contentID
     * @param categoryList
     */
    public void insertCopyedContentCategory(String contentID, String[] categoryList){
    	Hashtable params = new Hashtable();
    	params.put("CONTENT_ID", contentID);
    	// Existing category rows are deleted first, so the table ends up holding only the
    	// non-empty entries of categoryList; params keeps CONTENT_ID and only CATEGORY_ID changes
    	// per insert.
    	Request.request(Request.DELETE,"RELATED_CONTENT_CATEGORY", params);
    	for (int i = 0; i < categoryList.length; i++){
    		if (categoryList[i] != null && !categoryList[i].equals("")){
    			params.put("CATEGORY_ID", categoryList[i]);
    			Request.request(Request.INSERT,"RELATED_CONTENT_CATEGORY", params);
    		}
    	}
    }
    
    /**
     * 지정된 컨텐츠 아이디에 해당하는 카테고리 정보를 반환함 <br> 
     * @param contentID
     * @return
     */
    public RowSet selectCopyedContentCategory(String contentID){
    	Hashtable params = new Hashtable();
    	ArrayList list = new ArrayList();
    	list.add(contentID);
    	params.put("PARAM", list);
    	return (RowSet)Request.request(Request.QUERY,"SELECT_RELATED_CONTENT_CATEGORY", params);    	
    }
    
    /**
     * 카테고리 전체 리스트 중에 지정된 컨텐츠가 있는 카테고리를 제외한 리스트를 반환함
     * @param contentID
     * @return
     */
    public RowSet selectCategoryNotInCopyedContentCategory(String contentID){
    	Hashtable params = new Hashtable();
    	ArrayList list = new ArrayList();
    	list.add(contentID);
    	// The named query takes two positional parameters, and both receive the content ID.
    	list.add(contentID);
    	params.put("PARAM", list);
    	return (RowSet)Request.request(Request.QUERY,"SELECT_CATEGORY_LIST_NOT_IN_RELATED_CONTENT_CATEGORY", params);    	
    }
    
    /**
     * 지정된 컨텐츠 아이디의 리스트페이지 리스트를 반환한다.<br>
     * @param contentID
     * @return
     */
    public RowSet selectRelatedPageList(String contentID){
    	ArrayList list = new ArrayList();
    	list.add(contentID);
    	Hashtable params = new Hashtable();
    	params.put("PARAM",list);
    	return (RowSet)Request.request(Request.QUERY, "SELECT_RELATED_CONTENT_LIST_PAGE_LIST", params);
    }
    
    /**
     * 설계자 지원문서를 결재처리한다.<br>
     * @param contentID
     * @param msg
     */
    public void approveMemberContent(String contentID, WorkflowMessage msg){
    	String userID = msg.getUserID();
    	String targetCategoryList[] = null;
    	Hashtable params = new Hashtable();
		params.put("CONTENT_ID",contentID);
		RowSet requireList = (RowSet)Request.request(Request.SELECT,"RELATED_CONTENT_CATEGORY",params);
		// With no category rows, targetCategoryList stays null, so copyTo returns null and nothing
		// is deployed.
		if (requireList != null && requireList.size() > 0){
			targetCategoryList = new String[requireList.size()]; 
			for(int i = 0; i < requireList.size(); i++){
				String categoryID = requireList.getRow(i).getString("CATEGORY_ID");
				targetCategoryList[i] = categoryID;
			}
		}
		
    	// A null result means the content was missing, there were no target categories, or the
    	// copy threw an exception; deployment is then skipped.
    	ArrayList completeList = addMember(contentID, userID, targetCategoryList);
    	if (completeList != null){
    		deployMember(completeList, userID);	
    	}

    }
    public ArrayList addMember(String contentID, String userID, String[] categoryList){
    	ArrayList list = null;
    	try{
    		Hashtable params = new Hashtable();
    		params.put("CONTENT_ID", contentID);
    		ContentController contentCtrl = new ContentController();
    		RowSet rowSet = contentCtrl.select(params);    	
        	if (rowSet == null || rowSet.size() == 0){
        		return null;
        	}
        	// The source content's current category becomes SOURCE_CATEGORY_ID for the copy.
        	String categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
            String contentList[] = {contentID};
        	list = copyTo(userID, contentList, categoryList, categoryID);
            
        
    	}catch(Exception e){
    		// A failed copy is only printed; list then stays null and the caller treats it as
    		// nothing copied.
    		e.printStackTrace();
    	}
    	
    	return list;
    }
    
    public void deployMember(ArrayList completeList, String userID){
    	// ContentController.deployContentToRealServer takes a String array, so the list of copy
    	// IDs is copied into one.
    	String[] contentList = new String[completeList.size()];
    	ContentController contentCtrl = new ContentController();
		for(int i = 0 ; i < completeList.size(); i++){
			contentList[i] = (String)completeList.get(i);
		}
		
	    contentCtrl.deployContentToRealServer(userID, contentList);
    }
    
    public ArrayList getDisplayCategoryList(String contentID){
    	ArrayList list = new ArrayList();
    	
    	// Builds one DisplayCategory per related row, giving an empty list when there are none.
    	RowSet rowSet = selectRelatedPageList(contentID);    	
		if (rowSet != null && rowSet.size() > 0){
			for(int j = 0; j < rowSet.size(); j++){
				DisplayCategory displayCategory = null;
				String categoryID = rowSet.getRow(j).getString("CATEGORY_ID");
				String categoryName = rowSet.getRow(j).getString("CANAME");
				rowSet.getRow(j).getString("CONTENT_ID");
				String name = rowSet.getRow(j).getString("NAME");
				String rversion = rowSet.getRow(j).getString("RVERSION");
				String version = rowSet.getRow(j).getString("VERSION");
				
				// Every entry uses the passed contentID together with the row's NAME, RVERSION and
				// VERSION.
				Content content = new Content(contentID, name, rversion, version);
				displayCategory = new DisplayCategory(categoryID, categoryName);
				displayCategory.setContent(content);
				list.add(displayCategory);
			}
			
		}
    	
		return list;
    	
    	
    }
	
}
