/*
 * Reads and writes board access rules that are stored per community and per role type (LIST, VIEW,
 * INSERT, REPLY, MEMO and SPECIAL), and turns them into yes/no flags for one user. An update first
 * finds the category's community. It then deletes that community's rows and the BOARD_CATEGORY
 * access rows, and reinserts one row per approve ID for each role, copying group grants into
 * AccessController. Reads either return the raw rows for each role or, in checkUserAccessInfo,
 * combine the user's status, group memberships and the rows' APPROVE_ID values. A USER-type
 * APPROVE_ID is a sum of power-of-two status codes, which checkMembers splits into its parts.
 */
package elletia.mboard.controller.access;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.category.BoardCategoryController;
import elletia.web.controller.user.GroupUserController;

public class BoardAccessController extends ElletiaController {

	/**
	 * Every instance works on BOARD_ACCESS through the inherited tableName field, so the inherited
	 * select, insert and delete calls below name no table of their own.
	 */
	public BoardAccessController() {
		super();
		tableName		=	"BOARD_ACCESS";//table 명
	}

    
    // 게시판 권한정보 표시
    public Hashtable selectBoardAccessList(String categoryID){
    	// params and list are reused for all six queries, and each block clears both first, so
    	// every query sees exactly two parameters: category ID, then role type.
    	Hashtable params  	=	new Hashtable();
    	ArrayList list		= 	new ArrayList();
    	
    	try {
    		RowSet listData 	= null;
    		RowSet viewData 	= null;
    		RowSet insertData 	= null;
    		RowSet replyData 	= null;
    		RowSet memoData 	= null;
    		RowSet specialData 	= null;  
    		list.add(categoryID);
    		list.add("LIST");
    		params.put("PARAM", list);
    		// Each result is cast straight to RowSet, so a query that returns another type throws
    		// ClassCastException and ends the try block early.
    		listData	=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		list.clear();
    		params.clear();
    		list.add(categoryID);
    		list.add("VIEW");
    		params.put("PARAM", list);
    		viewData		=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		list.clear();
    		params.clear();
    		list.add(categoryID);
    		list.add("INSERT");
    		params.put("PARAM", list);
    		insertData	=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		list.clear();
    		params.clear();
    		list.add(categoryID);
    		list.add("REPLY");
    		params.put("PARAM", list);
    		replyData		=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		list.clear();
    		params.clear();
    		list.add(categoryID);
    		list.add("MEMO");
    		params.put("PARAM", list);
    		memoData		=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		list.clear();
    		params.clear();
    		list.add(categoryID);
    		list.add("SPECIAL");
    		params.put("PARAM", list);
    		specialData		=	(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_CATEGORY_ID_AND_ROLE_TYPE",params);

    		// The query parameters are cleared and the same table becomes the result, keyed by
    		// role type; for example, get("VIEW") gives the VIEW rows of the category.
    		params.clear();
    		params.put("LIST",listData);
    		params.put("VIEW",viewData);
    		params.put("INSERT",insertData);
    		params.put("REPLY",replyData);
    		params.put("MEMO",memoData);
    		params.put("SPECIAL",specialData);
    	} catch (Exception e) {
    		// A failure is only printed, and the caller gets the table as it stood when the
    		// exception hit, which may still hold the PARAM entry and none of the role keys.
    		e.printStackTrace();
    	}
    	return params;
    }        
    
    
    /**
     * Writes one BOARD_ACCESS row per approve ID for one role. Hashtable rejects null values, so a
     * null communityID, roleType or list element raises NullPointerException, which reaches the
     * caller.
     */
    public void insertBoardAccessRoof(String communityID,ArrayList approveIds,String type,String roleType,String categoryID)
	{
		Hashtable data = new Hashtable();		
		// data is reused for every ID and cleared first, so no column from a previous ID carries
		// over. A null approveIds or a null type inserts nothing.
		if(approveIds == null || type == null) return;
		for(int i=0; i<approveIds.size(); i++)
		{
			data.clear();
			data.put("COMMUNITY_ID", communityID);
			data.put("APPROVE_ID", (String)approveIds.get(i));
			data.put("APPROVE_TYPE", type);
			data.put("ROLE_TYPE", roleType);					        
			
			super.insert(data);
			
			/*
			 * GROUP 타입이면 승인 ID들을 게시판 카테고리 접근권한에도 반영
			 */			
			if(type.equals("GROUP"))
			{
						
				// With type GROUP, after each inserted row the category access control is updated
				// with the whole approveIds list as the write list, empty read and view lists, and
				// mode "C"; for three IDs this same update runs three times.
				ArrayList readGroup = new ArrayList();
				ArrayList viewGroup = new ArrayList();
				AccessController	accessController =	new	AccessController();
				
				accessController.updateBoardCategoryAccessControl(categoryID,approveIds, readGroup, viewGroup, "C");								
			}
		}	
	}
  
    
    // SpecialID checkbox 값 INSERT	
     public String insertSpecialID(Hashtable params) {
    	String message 			= "";
		String communityID		= "";
    	
		BoardCategoryController boardCategoryController = new BoardCategoryController();
		RowSet categoryList		= null;
		Hashtable data			=	new Hashtable();
		// CATEGORY_ID is removed so that the remaining entries of params, plus COMMUNITY_ID, form
		// the inserted row; the caller's table is changed by this.
		String categoryID = (String)params.remove("CATEGORY_ID");
    	try {
    	
			// A missing CATEGORY_ID leaves null here, and Hashtable.put throws, which the catch
			// turns into the failure message.
			data.put("CATEGORY_ID",categoryID);
			categoryList = boardCategoryController.select(data);
			
			if(categoryList != null && categoryList.size() > 0){
				communityID =  categoryList.getRow(0).getString("COMMUNITY_ID") ;
			}
			// When the category lookup finds nothing, communityID stays the empty string and is
			// still stored in the new row.
			params.put("COMMUNITY_ID",communityID);
			insert(params);
	    	
    	} catch (Exception e) {
    		e.printStackTrace();
    		message = "SpecialID Insert Failed ";
    	}
    	// An empty string means success; only the catch sets any text.
    	return message;
    }
        
	// 게시판 권한정보 UPDATE
    public String updateBoardAccessControlAll(Hashtable params) {
    	Hashtable data			=	new Hashtable();
    	String message 			= "";
		String communityID		= "";
    	
		BoardCategoryController boardCategoryController = new BoardCategoryController();
		RowSet categoryList		= null;
		// Read with get, not remove, so CATEGORY_ID stays in params; later steps read only the
		// *_APPROVE_TYPE, *_APPROVE_ID and *_AUTHOR_GROUP entries.
		String categoryID 		= (String)params.get("CATEGORY_ID");
    	
		AccessController	accessController =	new	AccessController();
		
		
    	try {
    		/*
    		 * 해당 게시판의 접근권한 DELETE
    		 * 게시판의 권한과 Access testing을 위한 권한 DELETE ->DATA_TYPE-'BOARD_CATEGORY'
    		 */
   
    		data.put("CATEGORY_ID",categoryID);
    		categoryList	=	boardCategoryController.select(data);
			if(categoryList != null && categoryList.size() > 0){
				communityID =  categoryList.getRow(0).getString("COMMUNITY_ID") ;
			}
			data.clear();
   			data.put("COMMUNITY_ID",communityID);
   			// The delete is keyed only on COMMUNITY_ID, so every BOARD_ACCESS row with that
   			// community ID goes. All deletes run before any insert, so the new rows are not
   			// removed by them.
   			delete(data);
   			/*
   			 * 접근권한 UPDATE에서 앞에서 UPDATE  한 게시판의 접근권한 DELETE후 게시판과 Access testing을 위한 권한 DELETE 
   			 */
   			data.clear(); 
   			// Clears this category's AccessController rows, so the group grants added again below
   			// by updateBoardCategoryAccessControl start from nothing.
   			data.put("DATA_ID",categoryID);
   			data.put("DATA_TYPE","BOARD_CATEGORY");
    		accessController.delete(data);
			
			/*
			 * 권한 종류별로 승인 타입과 승인 ID를 INSERT
			 */
			
        	String listArroveType 		= (String)params.get("LIST_APPROVE_TYPE");
        	// A null approve-ID list or approve type makes the matching insertBoardAccessRoof
        	// call insert nothing for that role.
        	ArrayList listData 	=	(ArrayList)params.get("LIST_APPROVE_ID");
      
        	// VIEW, INSERT, REPLY and MEMO repeat this pattern; SPECIAL is not touched here. For a
        	// USER type, the role's *_AUTHOR_GROUP array, e.g. {"g1","g2"}, is copied into the
        	// write list and sent to AccessController with mode "C"; a null or empty array skips
        	// that call.
        	if(listArroveType != null && listArroveType.equals("USER")){
        		ArrayList writeGroup = new ArrayList();
        		ArrayList readGroup = new ArrayList();
        		ArrayList viewGroup = new ArrayList();
        		
    			// Removed rather than read, so each author-group array is consumed and not seen
    			// again by a later step.
    			String[] GroupIds = (String[])params.remove("LIST_AUTHOR_GROUP");
        		if(GroupIds != null && GroupIds.length > 0){
    				for (int i=0;i<GroupIds.length;i++){
    					writeGroup.add(GroupIds[i]);
    				}
    				accessController.updateBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup, "C");
    			}
        	}
        	// Runs for every approve type, USER included; a GROUP type also updates
        	// AccessController inside insertBoardAccessRoof.
        	insertBoardAccessRoof(communityID,listData,listArroveType,"LIST",categoryID);
        	
        	
       
        	String viewArroveType 		= (String)params.get("VIEW_APPROVE_TYPE");
        	ArrayList viewData	=	(ArrayList)params.get("VIEW_APPROVE_ID");
        
        	if(viewArroveType != null && viewArroveType.equals("USER")){
        		ArrayList writeGroup = new ArrayList();
        		ArrayList readGroup = new ArrayList();
        		ArrayList viewGroup = new ArrayList();
        		
    			String[] GroupIds = (String[])params.remove("VIEW_AUTHOR_GROUP");
        		if(GroupIds != null && GroupIds.length > 0){
    				for (int i=0;i<GroupIds.length;i++){
    					writeGroup.add(GroupIds[i]);
    				}
    				accessController.updateBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup, "C");
    			}
        	}
        	insertBoardAccessRoof(communityID,viewData,viewArroveType,"VIEW",categoryID);
        	
        	
        	
        	String insertArroveType 		= (String)params.get("INSERT_APPROVE_TYPE");
        	ArrayList insertData	=	(ArrayList)params.get("INSERT_APPROVE_ID");
  
        	if(insertArroveType != null && insertArroveType.equals("USER")){
        		ArrayList writeGroup = new ArrayList();
        		ArrayList readGroup = new ArrayList();
        		ArrayList viewGroup = new ArrayList();
        		
    			String[] GroupIds = (String[])params.remove("INSERT_AUTHOR_GROUP");
        		if(GroupIds != null && GroupIds.length > 0){
    				for (int i=0;i<GroupIds.length;i++){
    					writeGroup.add(GroupIds[i]);
    				}
    				accessController.updateBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup, "C");
    			}
        	}
        	insertBoardAccessRoof(communityID,insertData,insertArroveType,"INSERT",categoryID);
        	
        	
        	
        	String replyArroveType 		= (String)params.get("REPLY_APPROVE_TYPE");
        	ArrayList replyData	=	(ArrayList)params.get("REPLY_APPROVE_ID");
      
        	if(replyArroveType != null && replyArroveType.equals("USER")){
        		ArrayList writeGroup = new ArrayList();
        		ArrayList readGroup = new ArrayList();
        		ArrayList viewGroup = new ArrayList();
        		
    			String[] GroupIds = (String[])params.remove("REPLY_AUTHOR_GROUP");
        		if(GroupIds != null && GroupIds.length > 0){
    				for (int i=0;i<GroupIds.length;i++){
    					writeGroup.add(GroupIds[i]);
    				}
    				accessController.updateBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup, "C");
    			}
        	}
        	insertBoardAccessRoof(communityID,replyData,replyArroveType,"REPLY",categoryID);
        	
        	
        	
        	String memoArroveType 		= (String)params.get("MEMO_APPROVE_TYPE");
        	ArrayList memoData	=	(ArrayList)params.get("MEMO_APPROVE_ID");
       
        	if(memoArroveType != null && memoArroveType.equals("USER")){
        		ArrayList writeGroup = new ArrayList();
        		ArrayList readGroup = new ArrayList();
        		ArrayList viewGroup = new ArrayList();
        		
    			String[] GroupIds = (String[])params.remove("MEMO_AUTHOR_GROUP");
        		if(GroupIds != null && GroupIds.length > 0){
    				for (int i=0;i<GroupIds.length;i++){
    					writeGroup.add(GroupIds[i]);
    				}
    				accessController.updateBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup, "C");
    			}
        	}
        	insertBoardAccessRoof(communityID,memoData,memoArroveType,"MEMO",categoryID);
              
        	// The success message is set only after all five roles were written; an exception in
        	// any role returns the failure message instead.
        	message = "게시판 권한이 설정되었습니다.";
    	} catch (Exception e) {
    		e.printStackTrace();
    		message = "게시판 권한에 실패하였습니다. 다시 시도해주십시오.";
    	}
    	return message;
    }
    
    

    
    /*
     * select MBoard Access list (group by)
     * return RowSet
     */
    public RowSet selectBoardAcceessByGroup(String userID, String communityID, String type) {
    	
    	RowSet rowset 		= null;
    	
    	ArrayList list		= new ArrayList();
    	Hashtable params	= new Hashtable();
    	
    	// Both queries take their parameters in the order userID, then communityID.
    	list.add(userID);
    	list.add(communityID);		
        params.put("PARAM", list);    	        
        // Only the exact string GROUP picks the first query; null or any other value falls to the
        // second, since the constant is the receiver of equals.
        if ("GROUP".equals(type)) {
        	rowset	=	
        		(RowSet)Request.request(Request.QUERY,"SELECT_BOARD_ACCESS_LIST_BY_COMMUNITY_ID",params);
        } else {
        	rowset	=	
        		(RowSet)Request.request(Request.QUERY,"SELECT_ACCESS_BOARD_LIST_BY_COMMUNITY_ID",params);         	
        }
    	
    	return rowset;
    }
    
       
  
    /*
     * 권한
     * @ 메소드명 : 	checkUserAccessInfo
     * @메소드의 기능 : 현재 유저가 해당 페이지에 접근가능한지 권한정보를 가져온다.
     * 
     */
    
	public Hashtable checkUserAccessInfo(Hashtable param){
		
		Hashtable data		=	new Hashtable();				//리턴 데이터
		ArrayList	specialList  = new ArrayList();	//스패셜 권한 데이터 
		ArrayList tempAccess;
		
		boolean listYN = false;
		boolean viewYN = false;
		boolean insertYN = false;
		boolean replyYN = false;
		boolean	memoYN	= false;
		
		RowSet accessRole 	= 	null;				//커뮤니티 접근정보 롤셋 
		// USER_STATUS must be a decimal integer string, because a missing or non-numeric value
		// makes parseInt throw NumberFormatException. The three removes change the caller's table.
		String communityID	=	(String)param.remove("COMMUNITY_ID");
		int userStatus		=	Integer.parseInt((String)param.remove("USER_STATUS"));
		String userID		=	(String)param.remove("USER_ID");
		String roleType		= "";
		int accessTotalValue= 0;
		
		Hashtable accessParam = new Hashtable();
		accessParam.put("COMMUNITY_ID", communityID);
		// Reads every row of the community, across all its categories. A flag becomes true if any
		// row of that role grants it, and no step sets it back to false.
		accessRole = select(accessParam);
		
		//approveType의 정보가 User 또는 Group 일 값을 받은값으로 확인
		if(accessRole !=null && accessRole.size()>0){
			for(int i=0; i<accessRole.size(); i++){
				tempAccess = new ArrayList();
				Row	row		= 	accessRole.getRow(i);
				roleType	= row.getString("ROLE_TYPE");		
				// APPROVE_ID is read as an int for every row, GROUP rows included, but only USER
				// rows use it, through checkMembers.
				accessTotalValue = row.getInt("APPROVE_ID");	
				
				// A SPECIAL row holds a pipe-separated ID list in APPROVE_TYPE; for example, "a|b"
				// adds "a" and "b" to specialList, and duplicates across rows are kept.
				if(roleType.equals("SPECIAL")){
					String specialIDs	=	StringManager.nvl(row.getString("APPROVE_TYPE"),"");
					if( !"".equals(specialIDs)){
						StringTokenizer st = new StringTokenizer(specialIDs, "|");
						while(st.hasMoreTokens()){
							specialList.add(st.nextElement());
						}
					}
				}else{
					if( row.getString("APPROVE_TYPE").equals("USER")){
						// Example: APPROVE_ID 264 gives ["256","8"], so a userStatus of 8 matches
						// "8" below and gets the grant. For non-USER rows tempAccess stays empty,
						// so the status-match branch never grants from them.
						tempAccess = checkMembers(accessTotalValue);	
					}
					if(roleType.equals("LIST")){
						// The checks run in this order: a status above AUTHOR grants without
						// looking at the row, exactly AUTHOR grants only on a matching group
						// membership, and anything lower is matched against the row's flags.
						if(userStatus > AccessConstant.AUTHOR){//게스트,회원,준회원 
							listYN=true;
						}else if(userStatus == AccessConstant.AUTHOR){//그룹일 때 
							// A GroupUserController query runs again for each row of this role
							// while the status is AUTHOR, and the user's GROUP_ID values are
							// compared as strings with the row's APPROVE_ID.
							GroupUserController groupUserController = new GroupUserController();
							accessParam.clear();
							accessParam.put("USER_ID", userID);
							RowSet groupList = groupUserController.select(accessParam);
							if(groupList !=null && groupList.size()>0){
								for(int j=0; j<groupList.size(); j++){
									if(groupList.getRow(j).getString("GROUP_ID").equals(row.getString("APPROVE_ID"))){
										listYN = true;
									}									
								}
							}
						}else if(tempAccess.contains(userStatus+"")){
							listYN = true;			
						}else{
							// A non-matching row leaves a grant made by an earlier row of the same
							// role type in place.
						}
					}else if(roleType.equals("VIEW")){
						// Same three-way check as LIST, setting viewYN.
						if(userStatus > AccessConstant.AUTHOR){
							viewYN=true;
						}else if(userStatus == AccessConstant.AUTHOR){
							GroupUserController groupUserController = new GroupUserController();
							accessParam.clear();
							accessParam.put("USER_ID", userID);
							RowSet groupList = groupUserController.select(accessParam);
							if(groupList !=null && groupList.size()>0){
								for(int j=0; j<groupList.size(); j++){									
									if(groupList.getRow(j).getString("GROUP_ID").equals(row.getString("APPROVE_ID"))){
										viewYN = true;
									}
								}
							}							
						}else if(tempAccess.contains(userStatus+"")){
							viewYN = true;			
						}else{
						}
		
					}else if(roleType.equals("INSERT")){
						// Same three-way check as LIST, setting insertYN.
						if(userStatus > AccessConstant.AUTHOR){
							insertYN=true;
						}else if(userStatus == AccessConstant.AUTHOR){
							GroupUserController groupUserController = new GroupUserController();
							accessParam.clear();
							accessParam.put("USER_ID", userID);
							RowSet groupList = groupUserController.select(accessParam);
							if(groupList !=null && groupList.size()>0){
								for(int j=0; j<groupList.size(); j++){									
									if(groupList.getRow(j).getString("GROUP_ID").equals(row.getString("APPROVE_ID"))){
										insertYN = true;									
									}  														   
								}
							}
						}else if(tempAccess.contains(userStatus+"")){
							insertYN = true;			
						}else{
						}
					}else if(roleType.equals("REPLY")){
						// Same three-way check as LIST, setting replyYN.
						if(userStatus > AccessConstant.AUTHOR){
							replyYN=true;
						}else if(userStatus == AccessConstant.AUTHOR){							
							GroupUserController groupUserController = new GroupUserController();
							accessParam.clear();
							accessParam.put("USER_ID", userID);
							RowSet groupList = groupUserController.select(accessParam);
							if(groupList !=null && groupList.size()>0){
								for(int j=0; j<groupList.size(); j++){
									if(groupList.getRow(j).getString("GROUP_ID").equals(row.getString("APPROVE_ID"))){
										replyYN = true;
									} 
								}
							}
						}else if(tempAccess.contains(userStatus+"") ){
							replyYN = true;			
						}else{
						}
					}else if(roleType.equals("MEMO")){
						// Same three-way check as LIST, setting memoYN.
						if(userStatus > AccessConstant.AUTHOR){//게스트,회원,준회원 
							memoYN=true;
						}else if(userStatus == AccessConstant.AUTHOR){
							GroupUserController groupUserController = new GroupUserController();
							accessParam.clear();
							accessParam.put("USER_ID", userID);
							RowSet groupList = groupUserController.select(accessParam);
							if(groupList !=null && groupList.size()>0){
								for(int j=0; j<groupList.size(); j++){									
									if(groupList.getRow(j).getString("GROUP_ID").equals(row.getString("APPROVE_ID"))){
										memoYN = true;					
									}
								}
							}
						}else if(tempAccess.contains(userStatus+"")){
							memoYN=true;
						}else{
						}
					}
				}
			}//if 판단 반복문 종료
		}//if 접근권한 데이터 존재 판단 종료
		// The flags are stored as the strings "true" or "false", and SPECIAL holds the list, which
		// is empty when no SPECIAL row exists.
		data.put("SPECIAL", specialList);
		data.put("LIST_YN", listYN+"");
		data.put("VIEW_YN", viewYN+"");
		data.put("MEMO_YN", memoYN+"");
		data.put("INSERT_YN", insertYN+"");
		data.put("REPLY_YN", replyYN+"");
		return data;
	}
    
	
	
	   /*
     * 권한
     * @ 메소드명 : 	checkMembers
     * @메소드의 기능 : USER 타입의 멤버십 권한을 지닌승인값을 배열형식으로 리턴한다.
     *  @PARAM temCount : 권한승인값 토탈 값.
     * 
     */
    
	public	ArrayList checkMembers(int tempCount){
		// Splits a sum of status codes into its parts, largest first, by testing and subtracting
		// each power of two from 131072 down to 1, once each. For example, 4352 is at least 4096,
		// which leaves 256, so the result is ["4096","256"]. Inputs from 0 to 262143 give exactly
		// their set bits, and zero or a negative value gives an empty list.
		ArrayList tempAccess = new ArrayList();
		
		if (tempCount >= 131072) { // guest
			tempAccess.add("131072");
			tempCount -= 131072;
		}
		if (tempCount >= 65536) { // group user
			tempAccess.add("65536");
			tempCount -= 65536;
		}
		if (tempCount >= 32768) { // group owner
			tempAccess.add("32768");
			tempCount -= 32768;
		}
		if (tempCount >= 16384) { // 친구(간접)
			tempAccess.add("16384");
			tempCount -= 16384;
		}
		if (tempCount >= 8192) { // 친구(직접)
			tempAccess.add("8192");
			tempCount -= 8192;
		}
		if (tempCount >= 4096) { // 신규회원
			tempAccess.add("4096");
			tempCount -= 4096;
		}
		if (tempCount >= 2048) { // 준회원
			tempAccess.add("2048");
			tempCount -= 2048;
		}
		if (tempCount >= 1024) { // 동네유저
			tempAccess.add("1024");
			tempCount -= 1024;
		}
		if (tempCount >= 512) { // 동네Master
			tempAccess.add("512");
			tempCount -= 512;
		}
		if (tempCount >= 256) { // 일반회원
			tempAccess.add("256");
			tempCount -= 256;
		}
		if (tempCount >= 128) { // 우수활동회원
			tempAccess.add("128");
			tempCount -= 128;
		}
		if (tempCount >= 64) { // 운영진
			tempAccess.add("64");
			tempCount -= 64;
		}
		if (tempCount >= 32) { // 리더급
			tempAccess.add("32");
			tempCount -= 32;
		}
		if (tempCount >= 16) {
			tempAccess.add("16");
			tempCount -= 16;
		}
		if (tempCount >= 8) { // 매니저급
			tempAccess.add("8");
			tempCount -= 8;
		}
		if (tempCount >= 4) {
			tempAccess.add("4");
			tempCount -= 4;
		}
		if (tempCount >= 2) {
			tempAccess.add("2");
			tempCount -= 2;
		}
		if (tempCount >= 1) { // 시스템관리자
			tempAccess.add("1");
			tempCount -= 1;
		}
		// Entries are strings so that checkUserAccessInfo can match them against userStatus+"".
		return tempAccess;
	}

    
	/*
     * 권한
     * @ 메소드명 : 	checkCommunityAccessInfo
     * @메소드의 기능 : PAGE ROLE 을 체크한다.
     * @RETURNS ArrayList ex) 1:시스템관리자,8:매니저급,32:리더급,64:운영진,128:우수활동회원,
	 *							256:일반회원,512:동네마스터,1024:동네유저,2048:준회원,4096:신규회원,8192 : 친구(직접),16384:친구(간접)
     * @PARAM communityKey
     * 
     */
	public ArrayList checkCommunityAccessInfo(String communityKey,String roleType) {
		Hashtable param	=	new Hashtable();
		param.put("COMMUNITY_ID",communityKey);
		param.put("ROLE_TYPE",roleType);
		param.put("APPROVE_TYPE","USER");
		// ROWNUM "1" asks for a single row, so the status codes come from the first USER row of
		// that community and role.
		param.put("ROWNUM","1");
		ArrayList list = null;
		
		int approveId=0;
		RowSet rowset =	select(param);
		if(rowset !=null && rowset.size()>0){
			approveId	=	rowset.getRow(0).getInt("APPROVE_ID");
			list = checkMembers(approveId);
		}	
		// Returns null, not an empty list, when no USER row exists, so callers must check for
		// null.
		return list;
	}
    
    
}
