/*
 * Reads and changes content sets and their member rows by sending named SELECT, QUERY, INSERT,
 * UPDATE and DELETE requests through Request, while the inherited insert, update and delete act on
 * the table set by the constructor. Most methods first turn a set ID into its member content IDs
 * with getMemberContentList and then act on each member, so that member list links creation,
 * checkout checks, lock release, approval cancelling and listing. The check methods return true
 * when no lookup finds a blocking row, and false as soon as a member or the set matches one. QUERY
 * requests take positional values in a list under PARAM, so the order in which values are added
 * must match the named query.
 */
package elletia.web.controller.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.access.AccessController;

public class ContentSetController extends ElletiaController {
	public ContentSetController() {
		// Inherited insert, update and delete calls in this class act on this table.
		tableName = "CONTENT_SET";
	}
	/**
	 * <pre>
	 * Content Set의 Member Content 목록을 반환 한다.
	 * 
	 * @param contentSetID Content Set ID
	 * @return Content Set의 Member Content 목록
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getMemberContentList(String contentSetID) {
		ArrayList memberList = new ArrayList();
		Hashtable params = new Hashtable();
		params.put("CONTENT_SET_ID", contentSetID);
		// Selects every CONTENT_SET_MEMBER row whose CONTENT_SET_ID matches; no status filter is
		// applied here.
		RowSet rs = (RowSet) Request.request(Request.SELECT, "CONTENT_SET_MEMBER", params);
		
		// A null or empty result gives an empty list, never null, so callers can call size()
		// directly.
		if (rs == null || rs.size() <= 0)
			return memberList;
		
		String contentID = "";
		for (int i = 0; i < rs.size(); i++) {
			contentID = rs.getRow(i).getString("MEMBER_CONTENT_ID");
			memberList.add(contentID);
		}
		return memberList;
	}
	/**
	 * <pre>
	 * Content Set의 Member Content들이 Content들의 상태정보 따라서 체크 아웃 가능한지 여부를 반환한다.
	 * 문제되는 상태는 아래와 같다.
	 * ①	체크 아웃시, Dead 락걸린 Content가 Member Content 인 경우.	→ Content Set 체크 아웃 불가능.
	 * ②	체크 아웃시, 승인(승인)요청 진행중인 Content가 Member Content 인 경우.	→ Content Set 체크 아웃 가능.
	 * 
	 * @param contentSetID Content Set ID
	 * @param contentIDList Content Set의 Member 목록
	 * @return Content Set 체크아웃 가능 여부
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	public boolean checkMemberContent(String contentSetID, ArrayList contentIDList) {
		boolean result = true;
	
		//Check DEAD(Lock) Content
		RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_LOCKED_CONTENT_LIST", new Hashtable());
		// First pass: any member found among the locked content IDs blocks checkout at once,
		// whatever the to-do state. The IDs go into a HashMap used as a set for constant-time
		// lookups.
		if (rs != null && rs.size() > 0) {
			HashMap map = new HashMap();
			String contentID = "";
			for (int i = 0; i < rs.size(); i++) {
				contentID = rs.getRow(i).getString("CONTENT_ID");
				map.put(contentID, null);
			}
			for (int i = 0; i < contentIDList.size(); i++) {
				if (map.containsKey((String) contentIDList.get(i)))
					return false;
			}
		}
	
		Hashtable data = new Hashtable();
		//Approve Content Set
		data.put("CONTENT_SET_ID", contentSetID);
	
		// If the set itself has a to-do row, checkout is allowed without looking at workflow
		// locks.
		rs = (RowSet) Request.request(Request.SELECT, "SET_TODO_LIST", data);
	
		if (rs != null && rs.size() > 0) {
			return true;
		} else {
			// Without a set to-do, any member in the workflow-locked list blocks checkout; an
			// empty contentIDList always passes.
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_WORKFLOW_LOCKED_CONTENT_LIST", new Hashtable());
			if (rs != null && rs.size() > 0) {
				HashMap map = new HashMap();
				String contentID = "";
				
				for (int i = 0; i < rs.size(); i++) {
					contentID = rs.getRow(i).getString("CONTENT_ID");
					map.put(contentID, null);
				}
				
				for (int i = 0; i < contentIDList.size(); i++) {
					if (map.containsKey((String) contentIDList.get(i)))
						return false;
				}
	
				return true;
			} else {
				return true;
			}
		}
	}
	/**
	 * Returns false when the set shows up in either the lock-info query or the to-do-info query,
	 * and true only when both come back null or empty; both queries take the same single PARAM
	 * value, the set ID.
	 */
	public boolean checkContentSetState(String contentSetID) {
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		paramList.add(contentSetID);
		Hashtable data = new Hashtable();
		data.put("PARAM", paramList);
		
		//Not Lock State Content Set
		rs = (RowSet) Request.request(Request.QUERY, "SELECT_LOCK_CONTENT_SET_INFO", data);
		if(rs != null && rs.size() > 0) {
			return false;
		}
		
		//Not Approve State Content Set
		rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_TODO_LIST_INFO", data);
		if(rs != null && rs.size() > 0) {
			return false;
		}else
			return true;
	}
	/**
	 * Overload keyed by member IDs: false as soon as any ID appears in the staging member list,
	 * true if that list is empty or none match. The staging list is loaded in full on each call,
	 * whatever the members.
	 */
	public boolean checkContentSetState(ArrayList contentIDList) {
		boolean result = true;
		//Check Staging(hold) Content
		RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_STAGING_MEMBER_CONTENT_LIST", new Hashtable());
		
		if (rs == null || rs.size() == 0)
			return true;
		
		HashMap map = new HashMap();
		String contentID = "";
		
		for (int i = 0; i < rs.size(); i++) {
			contentID = rs.getRow(i).getString("CONTENT_ID");
			map.put(contentID, null);
		}
		
		for (int i = 0; i < contentIDList.size(); i++) {
			if (map.containsKey((String) contentIDList.get(i)))
				return false;
		}
	
		return true;
	}
	/**
	 * <pre>
	 * Content Set 생성을 위한 Content Set metadata(속성)을 DB 에 insert 한다.
	 * Insert 하기 전에 systemdate 와 내부 변수(STATUS = "A") 가 추가된다.
	 * </pre>
	 */
	public String insertContentSetMetadata(String name, String setCategoryID, String description, String userID) {
		// One system date string is used for both the create and update dates, so a new set starts
		// with equal timestamps.
		String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
		Hashtable data = new Hashtable();

		data.put("NAME", name);
		data.put("SET_CATEGORY_ID", setCategoryID);
		data.put("DESCRIPTION", description == null ? "" : description);
		
		// 내부변수
		data.put("CONTENT_SET_STATE", "WIP");
		data.put("STATUS", "A");
		data.put("CREATE_USER_ID", userID);
		data.put("UPDATE_USER_ID", userID);
		data.put("CREATE_DATE", sysdate);
		data.put("UPDATE_DATE", sysdate);

		// The string returned by the inherited insert is what insertContentSet treats as the new
		// set ID.
		return insert(data);

	}
	
	/**
	 * Creates the metadata row first because the member rows need its ID; members are added
	 * afterwards through insertMemberContent.
	 */
	public String insertContentSet(String name, String setCategoryID, String description, String userID,ArrayList memberList) {
		Hashtable data = new Hashtable();
		
		String contentSetID = insertContentSetMetadata(name, setCategoryID, description, userID);
		insertMemberContent(contentSetID, memberList);
		
		return contentSetID;
	}
	
	@SuppressWarnings("unchecked")
	public void insertMemberContent(String contentSetID, ArrayList memberList) {
		Hashtable params = new Hashtable();
		String contentID = "";
		String contentVersion = "";
		RowSet rs = null;
		
		// For each member ID, looks up the active CONTENT row and records its current VERSION in
		// the membership row; an ID with no active row is skipped without error.
		for (int i = 0; i < memberList.size(); i++) {
			contentID = (String) memberList.get(i);
			
			// params is reused, so it is cleared before each lookup and each insert to keep keys
			// from leaking between them.
			params.clear();
			params.put("CONTENT_ID", contentID);
			params.put("STATUS", "A");
	
			rs = (RowSet) Request.request(Request.SELECT, "CONTENT", params);
			if (rs != null && rs.size() > 0) {
				contentVersion = rs.getRow(0).getString("VERSION");
	
				params.clear();
				params.put("CONTENT_SET_ID", contentSetID);
				params.put("MEMBER_CONTENT_ID", contentID);
				params.put("MEMBER_CONTENT_VERSION", contentVersion);
				// Only index 0 gets DO_OPEN=Y; if the first ID has no active content, no member is
				// marked.
				if (i == 0)
					params.put("DO_OPEN", "Y");
	
				Request.request(Request.INSERT, "CONTENT_SET_MEMBER", params);
			}
		}
	}
	/**
	 * Returns 1 when the content belongs to any set that holds a CONTENT_SET lock, else 0. It runs
	 * one IS_MEMBER_CONTENT query per locked set and stops at the first match; with three locked
	 * sets and the content in the second, two membership queries run.
	 */
	public int selectLockType(String contentID) {
		int lockType = 0;
		Hashtable params = new Hashtable();
		params.put("DATA_TYPE", "CONTENT_SET");
		RowSet rs = (RowSet) Request.request(Request.SELECT, "LOCK", params);
		if (rs != null && rs.size() != 0) {
			String contentSetID;
			for (int i = 0; i < rs.size(); i++) {
				contentSetID = rs.getRow(i).getString("DATA_ID");
				if (isMemberContent(contentSetID, contentID)) {
					lockType = 1;
					break;
				}
			}
		}

		return lockType;
	}

	public boolean isMemberContent(String contentSetID, String contentID) {
		ArrayList paramList = new ArrayList();
		paramList.add(contentSetID);
		paramList.add(contentID);
		Hashtable params = new Hashtable();
		params.put("PARAM", paramList);
		// PARAM order is set ID then content ID, matching the positional values of the named
		// query.
		RowSet rs = (RowSet) Request.request(Request.QUERY, "IS_MEMBER_CONTENT", params);
		if (rs != null && rs.size() != 0) {
			return true;
		}else
			return false;
	}
	/**
	 * Builds one Hashtable per checked-out set for display, choosing a named query by user type,
	 * list type and sort. When SORTING_COLUMN is absent it defaults to CREATE_DATE descending.
	 */
	public ArrayList selectCheckOutContentSetList(Hashtable params) {
		ArrayList checkOutContentList = new ArrayList();
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		String queryCommand = "";
		String id = (String) params.get("ID");
		String type = (String) params.get("TYPE");
		String userType = (String) params.get("USER_TYPE");
		String userID = (String) params.get("USER_ID");
		String sortingColumn = (String) params.get("SORTING_COLUMN");
		String sortingType = (String) params.get("SORTING_TYPE");
		if (sortingColumn == null) {
			sortingColumn = "CREATE_DATE";
			sortingType = "DESC";
		}
		
		try {
			RowSet rs = null;
			// Authors get queries filtered by their user ID as the first parameter; any other user
			// type takes the admin queries with no user filter.
			if (("AUTHOR".equalsIgnoreCase(userType)) || ("SUPER_AUTHOR".equalsIgnoreCase(userType))) {
				paramList.clear();
				paramList.add(userID);

				// Non-ROOT lists add ID as a further parameter. Example: AUTHOR, TYPE null,
				// SET_NAME, ASC gives SELECT_CHECKOUT_CONTENT_SET_BY_ROOT_LIST_NAME_ASC with
				// [USER_ID, ID].
				if ((type != null) && (type.equals("ROOT"))) {
					if (sortingColumn.equals("SET_NAME")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_SET_LIST_NAME_";
					} else if (sortingColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_SET_LIST_DATE_";
					}
				} else {
					if (sortingColumn.equals("SET_NAME")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_SET_BY_ROOT_LIST_NAME_";
					} else if (sortingColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_SET_BY_ROOT_LIST_DATE_";
					}
					paramList.add(id);
				}

				// Any value other than DESC selects ascending. Only SET_NAME and CREATE_DATE set a
				// query prefix; another column leaves just the suffix.
				if (sortingType.equals("DESC")) {
					queryCommand = queryCommand + "DESC";
				} else {
					queryCommand = queryCommand + "ASC";
				}

				data.clear();
				data.put("PARAM", paramList);
				rs = (RowSet) Request.request(Request.QUERY, queryCommand, data);
			} else {
				if ((type != null) && (type.equals("ROOT"))) {
					if (sortingColumn.equals("SET_NAME")) {
						queryCommand = "SELECT_ADMIN_CHECKOUT_CONTENT_SET_LIST_NAME_";
					} else if (sortingColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_ADMIN_CHECKOUT_CONTENT_SET_LIST_DATE_";
					}
				} else {
					if (sortingColumn.equals("SET_NAME")) {
						queryCommand = "SELECT_ADMIN_CHECKOUT_CONTENT_SET_BY_ROOT_LIST_NAME_";
					} else if (sortingColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_ADMIN_CHECKOUT_CONTENT_SET_BY_ROOT_LIST_DATE_";
					}
					paramList.add(id);
				}

				if (sortingType.equals("DESC")) {
					queryCommand = queryCommand + "DESC";
				} else {
					queryCommand = queryCommand + "ASC";
				}
				
				System.out.println("queryCommand..." + queryCommand + "-" + paramList);

				data.clear();
				data.put("PARAM", paramList);
				rs = (RowSet) Request.request(Request.QUERY, queryCommand, data);
			}

			// For each returned set, member IDs are loaded and each member's CONTENT row is read
			// to build the name list, so a set with n members costs n+1 extra requests.
			if ((rs != null) && (rs.size() != 0)) {
				ContentSetController setController = new ContentSetController();

				ArrayList memberContentList = null;
				for (int i = 0; i < rs.size(); ++i) {
					Row row = rs.getRow(i);
					String contentSetID = row.getString("CONTENT_SET_ID");
					Hashtable checkOutContentSet = new Hashtable();

					checkOutContentSet.put("CHECKOUT_DATE", row.getString("CREATE_DATE"));
					checkOutContentSet.put("CONTENT_SET_ID", contentSetID);
					checkOutContentSet.put("CONTENT_SET_NAME", row.getString("NAME"));
					checkOutContentSet.put("DATA_PATH", row.getString("DATA_PATH") == null ? "" : row.getString("DATA_PATH"));
					String description = row.getString("DESCRIPTION");
					if (description != null) {
						checkOutContentSet.put("CONTENT_SET_DESCRIPTION", row.getString("DESCRIPTION"));
					}

					memberContentList = setController.getMemberContentList(contentSetID);
					// The size counts every member ID, including ones whose CONTENT row is missing
					// and skipped below.
					checkOutContentSet.put("CONTENT_SET_SIZE", String.valueOf(memberContentList.size()));

					String contentNameList = "";
					String contentName = "";
					RowSet content = null;
					for (int j = 0; j < memberContentList.size(); j++) {
						data.clear();
						data.put("CONTENT_ID", (String) memberContentList.get(j));
						content = (RowSet) Request.request(Request.SELECT, "CONTENT", data);
						if (content == null || content.size() == 0)
							continue;

						// CONTENT_NAME comes only from the first member; if that member has no
						// CONTENT row it stays empty.
						if (j == 0) {
							contentName = content.getRow(0).getString("NAME");
						}
						// Names are joined with a <br> after each one, giving A<br>B<br> for two
						// members.
						contentNameList = contentNameList + content.getRow(0).getString("NAME") + "<br>";
					}

					checkOutContentSet.put("CONTENT_NAME_LIST", contentNameList);
					checkOutContentSet.put("CONTENT_NAME", contentName);

					checkOutContentSet.put("USER_NAME", row.getString("USER_NAME"));
					checkOutContentSet.put("SET_CATEGORY_ID", row.getString("SET_CATEGORY_ID"));
					checkOutContentSet.put("ROOT_ID", row.getString("ROOT_ID"));
					checkOutContentList.add(checkOutContentSet);
				}

			}

		} catch (Exception e) {
			// Any exception is printed and the list built so far is returned, so callers receive a
			// possibly partial list rather than an error.
			e.printStackTrace();
		}

		return checkOutContentList;
	}
	
	@SuppressWarnings("unchecked")
	public void releaseLock(ArrayList setIDList, String userID) {
		String contentSetID = "";
		ArrayList memberList;
		Hashtable params;
		// For each set, member content locks are released before the set's own lock; a set without
		// members releases only its set lock.
		for (int i = 0; i < setIDList.size(); i++) {
			contentSetID = (String) setIDList.get(i);			
			memberList = getMemberContentList(contentSetID);
			
			AccessController accessController = new AccessController();
			String[] setList = new String[]{contentSetID};	
			
			params = new Hashtable();			
			if (memberList != null && memberList.size() != 0) {
				params.put("DATA_TYPE", "CONTENT");
				params.put("USER_ID", userID);
				// Member IDs go in as the Object[] from toArray, while the set entry below uses a
				// one-element String[].
				params.put("DATA_LIST", memberList.toArray());
				accessController.releaseLock(params);
			}

			//Release Content Set Lock
			params.clear();
			params.put("DATA_TYPE", "CONTENT_SET");
			params.put("USER_ID", userID);
			params.put("DATA_LIST", setList);
			accessController.releaseLock(params);									
		}			
	}
	
	public RowSet selectContentSetList(Hashtable params) {
		RowSet contentSetList = null;
		
		String keyword = (String) params.get("KEYWORD");
		String condition = (String) params.get("CONDITION");
		// CURPAGE, PERPAGE and TOTAL_COUNT must be numeric strings; a missing one makes parseInt
		// throw, and PERPAGE 0 makes the division below throw ArithmeticException.
		int cpage = Integer.parseInt((String) params.get("CURPAGE"));
		int ppage = Integer.parseInt((String) params.get("PERPAGE"));
		int totalCount = Integer.parseInt((String) params.get("TOTAL_COUNT"));
		String userID = (String) params.get("USER_ID");
		String setCategoryID = (String) params.get("SET_CATEGORY_ID");
		
		// 조회 쿼리 선택
		String queryCommand = "SELECT_CONTENT_SET_LIST";
		// USER_ID picks the MY variants and a SET_CATEGORY_ID other than 0 picks the
		// IN_SET_CATEGORY variants; both together give SELECT_MY_CONTENT_SET_LIST_IN_SET_CATEGORY.
		if (userID != null)
			queryCommand = "SELECT_MY_CONTENT_SET_LIST";		
		if (setCategoryID != null && !setCategoryID.equals("0")) {
			queryCommand = "SELECT_CONTENT_SET_LIST_IN_SET_CATEGORY";			
			if (userID != null)
				queryCommand = "SELECT_MY_CONTENT_SET_LIST_IN_SET_CATEGORY";		
		}

		// Clamps the requested page to the last existing one. Example: 53 rows at 10 per page
		// gives pageCount 5 and remainder 3, so a request for page 9 becomes page 6; with 0 rows
		// any page other than 1 becomes 1.
		int pageCount = totalCount / ppage; // 총 페이지 수
		int remainder = totalCount % ppage; // 총 페이지 수에서 나머지
		// 총 Row 수가 없거나, 페이지 수보다 적을때는 1page 로 이동
		if (totalCount < ppage && cpage != 1)
			cpage = 1;
		else if (pageCount >= 1 && remainder == 0 && pageCount < cpage)
			cpage = pageCount;
		else if (pageCount >= 1 && remainder != 0 && pageCount + 1 < cpage)
			cpage = pageCount + 1;
		
		ArrayList paramList = new ArrayList();
		
		// A missing keyword or the literal text null becomes empty, so the LIKE pattern %% matches
		// every name.
		if (keyword == null || keyword.equals("null"))
			keyword = "";
		paramList.add("%" + keyword + "%");

		// The row range is 1-based and inclusive: page 6 at 10 per page gives rows 51 to 60.
		String cpageCount = String.valueOf(((cpage - 1) * ppage + 1));
		String npageCount = String.valueOf((cpage * ppage));
				
		// Parameters are appended in the order keyword, user ID, category ID, first row, last row,
		// skipping the ones the chosen query does not take.
		if (queryCommand.equals("SELECT_MY_CONTENT_SET_LIST") 
			|| queryCommand.equals("SELECT_MY_CONTENT_SET_LIST_IN_SET_CATEGORY"))
			paramList.add(userID);
		if (setCategoryID != null && !setCategoryID.equals("0")) {
			paramList.add(setCategoryID);
		}
		
		paramList.add(cpageCount);
		paramList.add(npageCount);
		
		Hashtable data = new Hashtable();
		data.put("PARAM", paramList);
		
		contentSetList = (RowSet) Request.request(Request.QUERY, queryCommand, data);
		
		return contentSetList;
	}
	
	/**
	 * Returns the raw RowSet of the set's members, with the set ID as the only positional value.
	 */
	public RowSet selectContentMemberList(String contentSetID) {
		Hashtable param = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add(contentSetID);
		param.put("PARAM", paramList);
		return (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_MEMBER_LIST", param);
	}
	
	/**
	 * Deletes the membership rows before the set row for each ID, reusing one params table keyed
	 * by CONTENT_SET_ID for both. The count grows once per ID without checking the outcome of the
	 * requests; a null or empty list returns 0.
	 */
	public int deleteContentSet(String userID, ArrayList setList) {
		int deletedCount = 0;
		if (setList == null || setList.size() == 0)
			return deletedCount;
		Hashtable params = new Hashtable();
		for (int i = 0; i < setList.size(); i++) {
			String setID = (String) setList.get(i);
			//Delete Set Member Relation
			params.put("CONTENT_SET_ID", setID);
			Request.request(Request.DELETE, "CONTENT_SET_MEMBER", params);
			
			this.delete(params);
			deletedCount++;
		}
		return deletedCount;
	}
	
	public RowSet selectContentSetTodoList(Hashtable params) {
		
		ArrayList paramList = new ArrayList();
		// USER_ID is the first positional value; the row range follows.
		paramList.add(params.get("USER_ID"));
		
		String beginNumber = "";
		String endNumber = "";
		String curpage = (String) params.get("CURPAGE");
		String perpage = (String) params.get("PERPAGE");
		
		// Defaults are page 1 and 25 rows per page; page 3 then gives rows 51 to 75.
		if(curpage == null)
			curpage = "1";
		if(perpage == null)
			perpage = "25";
		
		beginNumber = String.valueOf(((Integer.parseInt(curpage) - 1) * Integer.parseInt(perpage)) + 1);
		endNumber = String.valueOf(Integer.parseInt(curpage) * Integer.parseInt(perpage));
		
		paramList.add(beginNumber);
		paramList.add(endNumber);
		
		// The caller's params table is cleared and reused as the request argument, so its entries
		// are gone after this call.
		params.clear();
		params.put("PARAM", paramList);
		
		return (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_TODO_LIST", params);
	}
	
	/**
	 * Reverts a set's approval request: for each member it removes the member's to-do of the given
	 * type and, for members in STAGING, sets both the content and its current version back to WIP;
	 * afterwards the set's to-do is removed and the set returns to WIP.
	 */
	public void cancelApprovalRequest(String contentSetID, String todoType) {
		Hashtable params = new Hashtable();
		ArrayList memberList = getMemberContentList(contentSetID);
		Object contentID = null;
		String version = null;
		RowSet rs = null;
		String currentState = null;

		for (int i = 0; i < memberList.size(); i++) {
			contentID = memberList.get(i);
			params.clear();
			params.put("CONTENT_ID", contentID);

			// The lookup has no STATUS filter; a member with no CONTENT row is skipped entirely,
			// including its to-do deletion.
			rs = (RowSet) Request.request(Request.SELECT, "CONTENT", params);

			if (rs == null || rs.size() == 0)
				continue;

			// Version and state are read first because params is cleared and refilled for each
			// following request.
			version = rs.getRow(0).getString("VERSION");
			currentState = rs.getRow(0).getString("CONTENT_STATE");

			// 1. 해당 Content To-Do List 삭제
			params.clear();
			params.put("CONTENT_ID", contentID);
			params.put("TODO_TYPE", todoType);
			Request.request(Request.DELETE, "TODO_LIST", params);
			
			// a member that is not under approval keeps its state; the others and the set go on
			if (!"STAGING".equals(currentState))
				continue;

			// 2. Content State 를 wip 로 변경한다.
			params.clear();
			params.put("CONTENT_ID", contentID);
			params.put("CONTENT_STATE", "WIP");
			Request.request(Request.UPDATE, "CONTENT", params);

			// 3. Version State 를 wip 로 변경한다.
			params.clear();
			params.put("DATA_ID", contentID);
			params.put("VERSION", version);
			params.put("DATA_TYPE", "CONTENT");
			params.put("CONTENT_STATE", "WIP");
			Request.request(Request.UPDATE, "VERSION", params);
		}

		// Delete Set To-Do List
		params.clear();
		params.put("CONTENT_SET_ID", contentSetID);
		params.put("TODO_TYPE", todoType);
		Request.request(Request.DELETE, "SET_TODO_LIST", params);

		// Update Content Set State -> WIP
		params.clear();
		params.put("CONTENT_SET_ID", contentSetID);
		params.put("CONTENT_SET_STATE", "WIP");
		// The inherited update runs even when the set has no members.
		update(params);
	}
	
	/**
	 * Removes each listed member row of the set one at a time; MEMBER_CONTENT_ID is overwritten in
	 * the shared params on every pass while CONTENT_SET_ID stays.
	 */
	public void excludeSetMemberContent(String contentSetID, String[] contentIDList) {
		if (contentIDList == null || contentIDList.length == 0)
			return;
		Hashtable params = new Hashtable();
		params.put("CONTENT_SET_ID", contentSetID);
		for (int i = 0; i < contentIDList.length; i++) {
			params.put("MEMBER_CONTENT_ID", contentIDList[i]);
			Request.request(Request.DELETE, "CONTENT_SET_MEMBER", params);
		}	
	}
	
	public RowSet getContentSetInfo(String contentSetID) {
		RowSet rowSet = null;
		ArrayList list = new ArrayList();	
		Hashtable param = new Hashtable();		
		list.add(contentSetID);	
		param.put("PARAM", list);
		
		// Returns the raw RowSet from the named query, which may be null or empty.
		rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_INFO", param);
		return rowSet;
	}
	
	public int selectContentSetTodoListCount(String userID) {
		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add(userID);
		params.put("PARAM", paramList);
		
		int totalCount = 0;
		RowSet rowset = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_TODO_LIST_COUNT", params);
		
		if(rowset != null && rowset.size() > 0) {
			// CNT from the first row is parsed as the total; a null or empty result gives 0.
			totalCount = Integer.parseInt(rowset.getRow(0).getString("CNT"));
		}
		
		return totalCount;
	}
}
