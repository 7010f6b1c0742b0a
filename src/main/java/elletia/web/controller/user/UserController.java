/*
 * Handles user login, session lookup, profile and membership updates, soft deletion, and a sync
 * from an external user list. Logins read one USER row through the base select and copy its fields
 * into a session Hashtable, returning an empty map when nothing matches. SUPER_ADMIN is checked
 * through a system request instead of the table. Group membership lives in GROUP_USER and is
 * handled through GroupUserController. System values such as the current date come from
 * Request.SYSTEM calls.
 */
package elletia.web.controller.user;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.web.controller.ElletiaController;
import elletia.web.util.Base64Util;

public class UserController extends ElletiaController{
	public UserController(){
		tableName = "USER";
	}
	
	/**
	 * LOGIN_ID must be present, because id.equals runs before any check. params goes unchanged to
	 * the base select, so whatever else it holds narrows the match.
	 */
	public Hashtable login(Hashtable params){
		String id = (String)params.get("LOGIN_ID");
		
		Hashtable h = new Hashtable();
		
		//Super User인경우
		if(id.equals("SUPER_ADMIN")){
			String superAdminPass = (String)Request.request(Request.SYSTEM,"SUPER_ADMIN",params);
			if(superAdminPass != null){
				h.put("LOGIN_ID","SUPER_ADMIN");
				h.put("USER_ID","0");
				h.put("USER_TYPE","SUPER_ADMIN");
				h.put("PASSWORD",superAdminPass);
			}
		}else{
			RowSet rs = select(params);
			//로그인 성공인 경우
			 if(rs != null && rs.size() > 0){
				// Only the first matching row is used.
				Row r = rs.getRow(0);
				h.put("LOGIN_ID",id);
				h.put("USER_ID",r.getString("USER_ID"));
				h.put("USER_TYPE",r.getString("USER_TYPE"));
				h.put("USER_NAME",r.getString("NAME"));
				h.put("DEPARTMENT",StringManager.nvl(r.getString("DEPARTMENT"),""));
				h.put("ORGAN",StringManager.nvlnull(r.getString("ORGAN")));
				h.put("EMAIL",StringManager.nvl(r.getString("EMAIL"),""));
				h.put("MOBILE",StringManager.nvl(r.getString("MOBILE"),""));
				h.put("PHONE",StringManager.nvl(r.getString("PHONE"),""));

				Hashtable data = new Hashtable();
				// A user without LAST_PWD_DATE gets the current system date. That date is returned
				// and also written back, so the next login sees a stored value.
				if(r.getString("LAST_PWD_DATE") == null || r.getString("LAST_PWD_DATE").equals("")){
					String lastPwdDate = (String)Request.request(Request.SYSTEM,"DATE",null);
					data.put("LAST_PWD_DATE", lastPwdDate);
					h.put("LAST_PWD_DATE", lastPwdDate);
				}else{
					h.put("LAST_PWD_DATE", r.getString("LAST_PWD_DATE"));
				}
				
				//최종 접속일 등록
				data.put("USER_ID",r.getString("USER_ID"));
				// When LAST_PWD_DATE was empty, data already holds it here, so one UPDATE request
				// records both dates.
				data.put("LAST_LOGIN_DATE",(String)Request.request(Request.SYSTEM,"DATE",null));
				Request.request(Request.UPDATE,"USER",data);
			}
		 }
		 
		return h;
	}
	/**
	 * Unlike the form login, this matches only STATUS "A" rows. It leaves out MOBILE and
	 * LAST_PWD_DATE and writes no login date.
	 */
	public Hashtable sessionLogin(String id){
		Hashtable h = new Hashtable();
		Hashtable params = new Hashtable();
		params.put("LOGIN_ID",id);
		params.put("STATUS","A");
		RowSet rs = select(params);
		//로그인 성공인 경우
		 if(rs != null && rs.size() > 0){
			Row r = rs.getRow(0);
			h.put("LOGIN_ID",id);
			h.put("USER_ID",r.getString("USER_ID"));
			h.put("USER_TYPE",r.getString("USER_TYPE"));
			h.put("USER_NAME",r.getString("NAME"));
			h.put("DEPARTMENT",StringManager.nvl(r.getString("DEPARTMENT"),""));
			h.put("ORGAN",StringManager.nvlnull(r.getString("ORGAN")));
			h.put("EMAIL",StringManager.nvl(r.getString("EMAIL"),""));
			h.put("PHONE",StringManager.nvl(r.getString("PHONE"),""));
		}
		return h;
	}

	/**
	 * Looks up by USER_ID and returns only LOGIN_ID, USER_ID and USER_TYPE, or an empty map when
	 * no row matches.
	 */
	public Hashtable login(String userID){
	
		Hashtable h = new Hashtable();
			Hashtable params = new Hashtable();
			params.put("USER_ID",userID);
			RowSet rs = select(params);
			//로그인 성공인 경우
			if(rs != null && rs.size() > 0){
				Row r = rs.getRow(0);
				h.put("LOGIN_ID",r.getString("LOGIN_ID"));
				h.put("USER_ID",r.getString("USER_ID"));
				h.put("USER_TYPE",r.getString("USER_TYPE"));
			}

		return h;
	}

	/**
	 * Returns true when strictly more than days days have passed since sDate. sDate is read by
	 * fixed offsets (year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16), so a shorter string
	 * makes substring throw.
	 */
	public boolean checkLastPwdDate(String sDate,long days){

		boolean	bFlag = false;

		// days is a long, so the product cannot overflow an int: 90 days gives 7,776,000,000 ms.
		long msDay = days * 24 * 60 * 60 * 1000;

		String sYear = sDate.substring(0,4);
		String sMonth = sDate.substring(5,7);
		String sDay = sDate.substring(8,10);
		String sHour = sDate.substring(11,13);
		String sMin = sDate.substring(14,16);

		// Only year through minute are set, so seconds and milliseconds keep the current time's
		// values.
		java.util.Calendar lastPwdDate = java.util.Calendar.getInstance();
		lastPwdDate.set(java.util.Calendar.YEAR,Integer.parseInt(sYear));
		// Calendar months are zero-based, so "03" becomes 2.
		lastPwdDate.set(java.util.Calendar.MONTH,Integer.parseInt(sMonth)-1);
		lastPwdDate.set(java.util.Calendar.DATE,Integer.parseInt(sDay));
		lastPwdDate.set(java.util.Calendar.HOUR_OF_DAY,Integer.parseInt(sHour));
		lastPwdDate.set(java.util.Calendar.MINUTE,Integer.parseInt(sMin));
		long lastPwdMillis = lastPwdDate.getTimeInMillis();

		java.util.Calendar now = java.util.Calendar.getInstance();
		long nowMillis = now.getTimeInMillis();
		// then let us subtract
		if( nowMillis-lastPwdMillis > msDay )
				bFlag = true;
		else
				bFlag = false;

		return bFlag;
	}

	/**
	 * Returns the user rows, then the groups holding the user, then the groups not holding the
	 * user filtered by KEYWORD. select runs before getGroupList adds PARAM to params.
	 */
	public ArrayList selectUser(Hashtable params){
		ArrayList a = new ArrayList();
		a.add(select(params));
		
		GroupUserController guc = new GroupUserController();
		a.add(guc.getGroupList(params,true));
		a.add(guc.getGroupList(params,false));
		//연결된 그룹 정보를 등록한다.
		
		return a;
	}

	public Hashtable getHost(){
		Hashtable	h = null;
		h = (Hashtable)Request.request(Request.SYSTEM,"HOST_INFO",null);

		return h;
	}
    
	public Hashtable getUserContextInfo(){
		Hashtable	h = null;
		h = (Hashtable)Request.request(Request.SYSTEM,"USER_CONTEXT_INFO",null);

		return h;
	}
    
	public void update(Hashtable params){
		String userID = (String)params.get("USER_ID");
		// GROUP_ID is taken out before the base update. When it is given, all of the user's
		// memberships are deleted and replaced by exactly that one group.
		String groupID = (String)params.remove("GROUP_ID");
		
		//유저 기본정보 업데이트
		super.update(params);

		Hashtable temp = new Hashtable();
		
		if(groupID != null){
			GroupUserController guc = new GroupUserController();
			//연결된 그룹 업데이트
			params.clear();
			params.put("USER_ID",userID);
			guc.delete(params);
			
			temp.put("USER_ID",userID);
			temp.put("GROUP_ID",groupID);
			guc.insert(temp);
		}

	}
	
	/**
	 * This is a soft delete: each user's memberships are removed, and the USER row is kept with
	 * STATUS set to "D". params still holds USER_ID from the membership delete when STATUS is
	 * added.
	 */
	public void delete(ArrayList userList){
		
		GroupUserController guc = new GroupUserController();
		
		Hashtable params = new Hashtable();
		for(int i=0;i<userList.size();i++){
			params.clear();
			params.put("USER_ID",userList.get(i));
			guc.delete(params);
			
			//user를 Delete 상태로 변경한다.
			params.put("STATUS","D");
			super.update(params);
		}
	}
	public void writeSuperPassword(String password){
		Hashtable data = new Hashtable();
		data.put("PASSWORD",password);
		data.put("TARGET","SUPER_ADMIN");
		
		Request.request(Request.SYSTEM,"SET_SUPER_ADMIN",data);
	}
	
	/**
	 * Returns the group row for the user's first membership, or null when the user has none.
	 */
	public RowSet selectUserGroupInfo(String userID){
		Hashtable params = new Hashtable();
		ArrayList paramlist = new ArrayList();
		paramlist.add(userID);
		
		params.put("PARAM",paramlist);
		RowSet rs = (RowSet) Request.request(Request.QUERY,"SELECT_USER_GROUP_LIST",params);

		if(rs != null && rs.size() > 0){
			String gID = rs.getRow(0).getString("GROUP_ID");
			GroupController groupCtl = new GroupController();
			params.clear();
			params.put("GROUP_ID", gID);
			rs  = groupCtl.select(params);
			
		}else{
			rs = null;
		}
		
		return rs;
	}
	
	public RowSet selectAuthorList(){
		Hashtable params = new Hashtable();
		ArrayList paramlist = new ArrayList();
		
		params.put("PARAM",paramlist);
		return (RowSet) Request.request(Request.QUERY,"SELECT_AUTHOR_LIST",params);
	}
	
	//외부 사용자 목록을 가져오는 메소드.
	public RowSet selectDongYangACUserList(){
		Hashtable params = new Hashtable();
		ArrayList paramlist = new ArrayList();
		
		params.put("PARAM",paramlist);
		return (RowSet) Request.request(Request.QUERY,"SELECT_DONGYANG_USER_LIST",params);
	}

	 public RowSet select_userInfo(String userid){
	    	RowSet rowset = null;
	    	ArrayList paramlist = new ArrayList();
	    	Hashtable data = new Hashtable();
	    	
			paramlist.clear();
			data.clear();
			paramlist.add(userid);
			data.put("PARAM",paramlist);
	    	rowset = (RowSet)Request.request(Request.QUERY,"SELECT_USER_INFO",data);
	    	
			return rowset;
	    }
	 
	/**
	  * 외부 USER TABLE과 CMS USER TABLE DATA SYNC
	  * 1.DATA정보를 LOGIN_ID를 KEY로 판단하여 USER TABLE과 비교하여 업데이트
	  * 2.없는 LOGIN_ID는 그대로 입력한다.
    */
	public void syncedUserList(){
		Hashtable params = new Hashtable();
		// Each external row is matched on LOGIN_ID. A match is updated under its USER_ID;
		// otherwise a new AUTHOR row is inserted with CREATE_USER_ID "0" and access type
		// INNER_USER.
		RowSet dongUserList = selectDongYangACUserList();
	        if(dongUserList != null && dongUserList.size() > 0){
	            for(int i = 0; i < dongUserList.size(); i++){
	            	// An exception in one row, such as a null PASSWD reaching getBytes, is printed
	            	// and the loop goes on to the next row. getBytes uses the platform default
	            	// charset before Base64 encoding.
	            	try{
	                
	        		String dongloginID      = dongUserList.getRow(i).getString("LOGIN_ID");         //loginID
	        		String dongPassword     = dongUserList.getRow(i).getString("PASSWD");           //password
	        		String dongName         = dongUserList.getRow(i).getString("NAME");             //이름
	        		String dongPhone        = StringManager.nvl(dongUserList.getRow(i).getString("PHONE"),"");    //전화번호
	        		String dongEmail        = StringManager.nvl(dongUserList.getRow(i).getString("EMAIL"),"");    //이메일
	        		String dongStatus       = dongUserList.getRow(i).getString("STATUS");           //상태값
	        		String dongDepart       = StringManager.nvl(dongUserList.getRow(i).getString("DEPARTMENT"),"");   //부서명
	        		String dongJob          = StringManager.nvl(dongUserList.getRow(i).getString("JOB_TITLE"),"");    //직급
	        		
	        		//password를 base64로 인코딩하여 저장.
		        	dongPassword = Base64Util.encode(dongPassword.getBytes());
	        		
	        		//기존에 등록된 아이디인지 체크.
	        		params.clear();
	        		params.put("LOGIN_ID",dongloginID);    
	        		params.put("ROWNUM", "1");                                            
	        		// ROWNUM "1" goes to the base select together with LOGIN_ID, and only row 0 of
	        		// the result is read.
	        		RowSet cmsUserList = select(params);
	        		//기존에 해당 사용자가 존재하면 업데이트
	        		if(cmsUserList != null && cmsUserList.size() > 0){
	        			String cmsUserID = cmsUserList.getRow(0).getString("USER_ID");
	        			
	        			params.clear();
	            		params.put("LOGIN_ID",dongloginID);    
	            		params.put("PASSWORD",dongPassword);                     
	            		params.put("NAME",dongName);                 
	            		params.put("PHONE",dongPhone);                      
	            		params.put("EMAIL",dongEmail);        
	            		params.put("STATUS",dongStatus);        
	            		params.put("DEPARTMENT",dongDepart);        
	            		params.put("JOB_TITLE",dongJob);    
	            		params.put("USER_ID",cmsUserID);    
	            		
	            		super.update(params);
	        		}
	        		
	        		//없는 계졍이면 임포트
	        		else{
		        		params.clear();
		        		params.put("CREATE_USER_ID", "0");
		        		params.put("USER_ACCESS_TYPE", "INNER_USER");
		        		params.put("LOGIN_ID", dongloginID);
		        		params.put("PASSWORD", dongPassword);
		        		params.put("NAME", dongName);
		        		params.put("PHONE", dongPhone);
		        		params.put("EMAIL", dongEmail);
		        		params.put("STATUS", dongStatus);
		        		params.put("DEPARTMENT", dongDepart);
		        		params.put("USER_TYPE", "AUTHOR");
		        		params.put("JOB_TITLE",dongJob);  
		        		
		        		super.insert(params);
	        		}		
	        		
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
	        }
		
	}
}
