package elletia.web.controller.access;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.check.CheckServer;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.menu.MainMenuController;
import elletia.web.controller.menu.SubMenuController;
import elletia.web.controller.user.UserController;

public class AccessController extends ElletiaController {

	public AccessController() {
		tableName = "ACCESS_CONTROL";
	}

	/**
	 * LOCK 상태 확인
	 * @param params LOCK 상태 확인에 필요한 정보
	 * @return String 실행 결과
	 */
	public String checkLock(Hashtable params) {
		// Any exception leaves the default "FALSE". TARGET is added to the caller's table.
		String lock = "FALSE";

		try {
			params.put("TARGET", "LOCK");
			lock = (String) Request.request(Request.SYSTEM, "CHECK_LOCK", params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lock;
	}

	/**
	 * LOCK 설정
	 * @param params LOCK 설정에 필요한 정보
	 * @return String 실행 결과
	 */
	public String getLock(Hashtable params) {
		String lock = "FALSE";

		try {
			params.put("TARGET", "LOCK");
			lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lock;
	}

	/**
	 * 데이터 잠금 해제
	 * @param data 데이터 잠금 해제에 필요한 정보
	 * @return String 실행 결과
	 */
	public String releaseLock(Hashtable data) {
		String dataType = (String) data.get("DATA_TYPE");
		String userID = (String) data.get("USER_ID");
		Object[] dataIDList = (Object[]) data.get("DATA_LIST");
		String result = "TRUE";

		try {
			// 데이터 리스트가 null 이면 처리하지 않음.
			if (dataIDList != null) {
				Hashtable lockData = new Hashtable();
				lockData.put("USER_ID", userID);
				lockData.put("STATUS", "A");

				// USER_TYPE comes from the active user row. With no match, the key is absent from
				// the release request.
				UserController userController = new UserController();
				RowSet rowset = userController.select(lockData);

				// Clearing drops the STATUS filter so it is not sent with RELEASE_LOCK.
				lockData.clear();

				if (rowset != null && rowset.size() > 0) {
					lockData.put("USER_TYPE", rowset.getRow(0).getString("USER_TYPE"));
				}

				lockData.put("DATA_TYPE", dataType);
				lockData.put("USER_ID", userID);
				lockData.put("TARGET", "LOCK");

				// The same table is reused with DATA_ID overwritten. Only the last call's result
				// is returned. An empty array returns "TRUE", and an exception returns the result
				// of the last completed call.
				for (int i = 0; i < dataIDList.length; i++) {
					lockData.put("DATA_ID", dataIDList[i]);
					result = (String) Request.request(Request.SYSTEM, "RELEASE_LOCK", lockData);
				}

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 데이터 리스트 잠금 해제
	 * @param data 데이터 리스트 잠금 해제에 필요한 정보
	 */
	public void releaseDataLock(Hashtable data) {
		String dataType = (String) data.get("DATA_TYPE");
		ArrayList dataList = (ArrayList) data.get("DATA_LIST");
		String userType = (String) data.get("USER_TYPE");
		String userID = (String) data.get("USER_ID");

		// dataType must be non-null, and userType too for CONTENT, because nothing here is caught.
		// An unknown type releases nothing.
		if (dataList == null || dataList.size() == 0) {
			return;
		}

		Hashtable params = new Hashtable();

		// 컨텐츠는 잠금 해제만 된다.
		if (dataType.equals("CONTENT")) {
			for (int i=0; i<dataList.size(); i++) {
				// The table is cleared each pass so a USER_ID set for an AUTHOR never carries
				// over. Other user types release locks regardless of owner.
				params.clear();

				// 작성자(author)일 경우 '내가 잠금한 것'만 잠금 해제
				if (userType.equals("AUTHOR")) {
					params.put("USER_ID", userID);
				}

				params.put("DATA_TYPE", dataType);
				params.put("DATA_ID",   (String) dataList.get(i));
				params.put("TARGET",    "LOCK");

				Request.request(Request.SYSTEM, "RELEASE_LOCK", params);
			}
		} else if (dataType.equals("CONTENT_SET")) {
			ContentSetController csController = new ContentSetController();
			String contentSetID = null;

			// 콘텐츠 세트의 경우 개별 콘텐츠도 처리해야 한다.
			for (int i=0; i<dataList.size(); i++) {
				contentSetID = (String) dataList.get(i);
				ArrayList memberList = csController.getMemberContentList(contentSetID);

				// Member contents are released before the set itself, and neither request is
				// limited by user ID or user type.
				if (memberList != null && memberList.size() > 0) {
					params.clear();
					params.put("DATA_TYPE", "CONTENT");
					params.put("TARGET",    "LOCK");

					for (int j=0; j<memberList.size(); j++) {
						params.put("DATA_ID",   (String) memberList.get(j));

						Request.request(Request.SYSTEM, "RELEASE_LOCK", params);
					}
				}

				params.clear();
				params.put("DATA_TYPE", dataType);
				params.put("DATA_ID",   contentSetID);
				params.put("TARGET",    "LOCK");

				Request.request(Request.SYSTEM, "RELEASE_LOCK", params);
			}
		}
	}

	/**
	 * 등록된 권한 체크
	 * @param params 등록된 권한 체크에 필요한 정보
	 * @return boolean 실행 결과
	 */
	public boolean selectAccessControl(Hashtable params) {
		String dataType = null;
		String accessType = null;
		RowSet rs = null;
		boolean accessible = false;

		try {
			// DATA_TYPE is removed from the caller's table so it is not sent with the queries. A
			// missing DATA_TYPE throws, is caught below, and yields false.
			dataType = (String) params.remove("DATA_TYPE");

			if (dataType.equalsIgnoreCase("SITE")) {
				rs = (RowSet) Request.request(Request.QUERY, "SELECT_AUTHORIZED_SITE", params);
			} else if (dataType.equalsIgnoreCase("CATEGORY")) {
				rs = (RowSet) Request.request(Request.QUERY, "SELECT_AUTHORIZED_CATEGORY", params);
			} else if (dataType.equalsIgnoreCase("CONTENT")) {
				RowSet rs1 = null;

				accessType = (String) params.get("ACCESS_TYPE");

				rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC1", params);

				// A READ or WRITE row also satisfies a VIEW check, and a WRITE row satisfies READ.
				// VIEW falls back to READ and then WRITE, READ falls back to WRITE, and WRITE
				// matches only WRITE.
				if (rs == null || rs.size() <= 0) {
					if (accessType.equals("VIEW")) {
						setAccessType(params, "READ");
						rs1 = (RowSet) Request.request(Request.QUERY,  "SELECT_CONTENT_AC1", params);

						if (rs1 != null && rs1.size() > 0) {
							rs = rs1;

						} else {
							setAccessType(params, "WRITE");
							rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC1", params);
						}
					} else if (accessType.equals("READ")) {
						setAccessType(params, "WRITE");
						rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC1", params);
					}
				}

				// The fallback overwrote ACCESS_TYPE, so the requested value is restored before
				// the second query family runs its own fallback.
				setAccessType(params, accessType);

				// SELECT_CONTENT_AC2 runs only when SELECT_CONTENT_AC1 found no row at any
				// fallback level, and it uses the same VIEW, READ, WRITE order. Afterwards params
				// may still hold READ or WRITE under ACCESS_TYPE.
				if (rs == null || rs.size() <= 0) {
					rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC2", params);

					if (rs == null || rs.size() <= 0) {
						if (accessType.equals("VIEW")) {
							setAccessType(params, "READ");
							rs1 = (RowSet) Request.request(Request.QUERY,  "SELECT_CONTENT_AC2", params);

							if (rs1 != null && rs1.size() > 0) {
								rs = rs1;

							} else {
								setAccessType(params, "WRITE");
								rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC2", params);
							}
						} else if (accessType.equals("READ")) {
							setAccessType(params, "WRITE");
							rs = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_AC2", params);
						}
					}
				}
			}

			// Any row grants access. An unrecognised DATA_TYPE leaves rs null and returns false.
			if (rs != null && rs.size() > 0) {
				accessible = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return accessible;
	}

	/**
	 * The named queries read the access type from PARAM only, so the fallback changes it there too.
	 */
	private void setAccessType(Hashtable params, String accessType) {
		ArrayList list = (ArrayList) params.get("PARAM");
		list.set(list.indexOf(params.get("ACCESS_TYPE")), accessType);
		params.put("ACCESS_TYPE", accessType);
	}

	/**
	 * 권한 등록
	 * @param params 권한 등록에 필요한 정보
	 */
	public void updateAccessControls(Hashtable params) {
		String dataID = null;
		String dataType = null;
		ArrayList writeGroup = new ArrayList();
		ArrayList readGroup = new ArrayList();
		ArrayList viewGroup = new ArrayList();
		String range = (String) params.get("RANGE");

		int i = 0;
		StringTokenizer st = null;
		String str = null;

		try {
			dataID = (String) params.get("DATA_ID");
			dataType = (String) params.get("DATA_TYPE");

			// Group lists arrive as pipe-separated IDs, and StringTokenizer drops empty tokens, so
			// "G1||G2|" gives [G1, G2]. A missing key gives an empty list, which replaces stored
			// grants of that kind with none.
			str = (String) params.get("WRITE_GROUP");

			if (str != null) {
				st = new StringTokenizer(str, "|", false);
				i = 0;

				while (st.hasMoreElements()) {
					writeGroup.add(st.nextElement());
					i++;
				}
			}

			str = (String) params.get("READ_GROUP");

			if (str != null) {
				st = new StringTokenizer(str, "|", false);
				i = 0;

				while (st.hasMoreElements()) {
					readGroup.add(st.nextElement());
					i++;
				}
			}

			str = (String) params.get("VIEW_GROUP");

			if (str != null) {
				st = new StringTokenizer(str, "|", false);
				i = 0;

				while (st.hasMoreElements()) {
					viewGroup.add(st.nextElement());
					i++;
				}
			}

			// Menu types use only the READ list, and an unknown DATA_TYPE changes nothing. RANGE
			// "R" also covers descendants and must be present for every branch here.
			if ("CATEGORY".equals(dataType)) {
				updateCategoryAccessControl(dataID, writeGroup, readGroup, viewGroup, range);
			} else if ("BOARD_CATEGORY".equals(dataType)) {
				updateBoardCategoryAccessControl(dataID, writeGroup, readGroup, viewGroup, range);
			} else if ("SITE".equals(dataType)) {
				updateSiteAccessControl(dataID, writeGroup, readGroup, viewGroup, range);
			} else if ("MAIN_MENU".equals(dataType)) {
				updateMainMenuAccessControl(dataID, readGroup, range);
			} else if ("SUB_MENU".equals(dataType)) {
				updateSubMenuAccessControl(dataID, readGroup, range);
			} else if ("MENU_ROOT".equals(dataType)) {
				updateAllMainMenuAccessControl(readGroup, range);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 메인 메뉴 권한 등록
	 * @param mainID 메인 메뉴 권한 등록에 필요한 정보
	 * @param readGroup READ 권한을 등록할 리스트
	 * @param range 서브 메뉴 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateMainMenuAccessControl(String mainID, ArrayList readGroup, String range) {
		// 메인 메뉴 권한 등록
		applyAccessControl(mainID, "MAIN_MENU", "READ", readGroup, true);

		// 상하위가 아닌 경우 여기서 종료
		if (!range.equals("R")) {
			return;
		}

		Hashtable params = new Hashtable();
		params.put("MAIN_ID", mainID);

		// Sub menus are listed by MAIN_ID alone, without a STATUS filter. Each one and its active
		// descendants get the READ list replaced.
		SubMenuController subMenuController = new SubMenuController();
		RowSet rowSet = subMenuController.select(params);

		// 서브메뉴가 있는 경우 서브메뉴 권한 등록
		if (rowSet != null && rowSet.size() > 0) {
			for (int i = 0; i < rowSet.size(); i++) {
				updateAllChildMenuAccessControl(rowSet.getRow(i).getString("SUB_ID"), readGroup);
			}
		}
	}

	/**
	 * 모든 메인 메뉴 권한 등록
	 * @param readGroup READ 권한을 등록할 리스트
	 * @param range 서브 메뉴 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateAllMainMenuAccessControl(ArrayList readGroup, String range) {
		// MENU_ROOT applies the same list and range to every active main menu.
		MainMenuController mainMenuCtrl = new MainMenuController();
		Hashtable param = new Hashtable();
		param.put("STATUS", "A");

		RowSet rowSet = mainMenuCtrl.select(param);

		if (rowSet != null && rowSet.size() > 0) {
			for (int i = 0; i < rowSet.size(); i++) {
				updateMainMenuAccessControl(rowSet.getRow(i).getString("MAIN_ID"), readGroup, range);
			}
		}
	}

	/**
	 * 서브 메뉴 권한 등록
	 * @param subID 서브 메뉴 권한 등록에 필요한 아이디
	 * @param readGroup READ 권한을 등록할 리스트
	 * @param range 서브 메뉴 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateSubMenuAccessControl(String subID, ArrayList readGroup, String range) {
		// With "R" this sub menu and its active descendants get the list replaced; otherwise only
		// this one does. Ancestors and the main menu then gain only the missing IDs.
		if (range.equals("R")) {
			updateAllChildMenuAccessControl(subID, readGroup);
			updateAllParentSubMenuAccessControl(subID, readGroup);
		} else {
			applyAccessControl(subID, "SUB_MENU", "READ", readGroup, true);
			updateAllParentSubMenuAccessControl(subID, readGroup);
		}
	}

	/**
	 * 사이트 권한 등록
	 * @param siteID 사이트 권한 등록에 필요한 사이트 아이디
	 * @param writeGroup WRITE 권한을 등록할 그룹 리스트
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 * @param viewGroup VIEW 권한을 등록할 그룹 리스트
	 * @param range 카테고리 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateSiteAccessControl(String siteID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup, String range) {
		// 사이트 권한 등록
		applyAccessControl(siteID, "SITE", "WRITE", writeGroup, true);
		applyAccessControl(siteID, "SITE", "READ", readGroup, true);
		applyAccessControl(siteID, "SITE", "VIEW", viewGroup, true);

		// 상하위가 아닌 경우 여기서 종료
		if (!range.equals("R")) {
			return;
		}

		// Only the site's top-level categories (PARENT_ID "0") are listed here; the recursion
		// covers their active descendants.
		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "CATEGORY_ID");
		data.put("SITE_ID", siteID);
		data.put("STATUS", "A");
		data.put("PARENT_ID", "0");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

		// 카테고리가 있는 경우 카테고리 권한 등록
		if (rs != null && rs.size() > 0) {
			String categoryID = null;

			for (int  i = 0; i < rs.size(); i++) {
				categoryID = rs.getRow(i).getString("CATEGORY_ID");
				updateAllChildCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
			}
		}
	}

	/**
	 * 카테고리 권한 등록
	 * @param categoryID 카테고리 권한 등록에 필요한 카테고리 아이디
	 * @param writeGroup WRITE 권한을 등록할 그룹 리스트
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 * @param viewGroup VIEW 권한을 등록할 그룹 리스트
	 * @param range 카테고리 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup, String range) {
		// With "R" this category and all its active descendants get all three lists replaced;
		// otherwise only this category does. Either way the WRITE IDs are then added as READ
		// grants to each ancestor and finally the site, skipping IDs already present.
		if (range.equals("R")) {
			updateAllChildCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
			updateParentCategoryAccessControl(categoryID, writeGroup);
		} else {
			if (writeGroup != null) {
				applyAccessControl(categoryID, "CATEGORY", "WRITE", writeGroup, true);
			}

			if (readGroup != null) {
				applyAccessControl(categoryID, "CATEGORY", "READ",  readGroup, true);
			}

			if (viewGroup != null) {
				applyAccessControl(categoryID, "CATEGORY", "VIEW",  viewGroup, true);
			}

			updateParentCategoryAccessControl(categoryID, writeGroup);
		}
	}

	/**
	 * 게시판 카테고리 권한 등록
	 * @param categoryID 게시판 카테고리 권한 등록에 필요한 카테고리 아이디
	 * @param writeGroup WRITE 권한을 등록할 그룹 리스트
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 * @param viewGroup VIEW 권한을 등록할 그룹 리스트
	 * @param range 카테고리 (R : 상하위 , L: 상위) 적용범위
	 */
	private void updateBoardCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup, String range) {
		// Same scheme as categories, with the ancestor walk ending at a BOARD_SITE grant.
		if (range.equals("R")) {
			updateAllChildBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
			updateParentBoardCategoryAccessControl(categoryID, writeGroup);
		} else {
			if (writeGroup != null) {
				applyAccessControl(categoryID, "BOARD_CATEGORY", "WRITE", writeGroup, true);
			}

			if (readGroup != null) {
				applyAccessControl(categoryID, "BOARD_CATEGORY", "READ",  readGroup, true);
			}

			if (viewGroup != null) {
				applyAccessControl(categoryID, "BOARD_CATEGORY", "VIEW",  viewGroup, true);
			}

			updateParentBoardCategoryAccessControl(categoryID, writeGroup);
		}
	}

	/**
	 * 권한 등록 처리
	 * @param dataID 권한 등록에 필요한 현재 데이터 아이디
	 * @param dataType 권한 등록에 필요한 현재 데이터 타입
	 * @param accessType 권한 등록에 필요한 권한 종류 (WRITE, READ, VIEW)
	 * @param groupList 권한 등록에 필요한 그룹 정보
	 * @param doDelete 기존 데이터 삭제 여부
	 */
	private void applyAccessControl(String dataID, String dataType, String accessType, ArrayList groupList, boolean doDelete) {
		// Grant rows for MAIN_MENU and SUB_MENU keep user IDs in USER_ID with GROUP_ID "0". All
		// other types keep group IDs in GROUP_ID with USER_ID "0". List items go into whichever
		// column is not zeroed.
		Hashtable data = new Hashtable();
		data.put("DATA_ID", dataID);
		data.put("DATA_TYPE", dataType);
		data.put("ACCESS_TYPE", accessType);
		String command = "USER_ID";

		// 메인메뉴 서브메뉴일 경우 그룹아이디를 모두 0으로 셋팅
		if (dataType != null && (dataType.equals("MAIN_MENU") || dataType.equals("SUB_MENU"))) {
			data.put("GROUP_ID", "0");
		} else {
			command = "GROUP_ID";
			data.put("USER_ID", "0");
		}

		// 기존 디비 리스트 삭제
		if (doDelete) {
			// The delete runs before the ID column is set, so it removes every row for this data,
			// type and access kind. With doDelete the list replaces what was stored, and an empty
			// list leaves no grants of that kind. Without doDelete rows are only added, so callers
			// pass lists already reduced to missing IDs.
			delete(data);
		}

		// 입력데이터가 있을때만 처리
		for (int i = 0; i < groupList.size(); i++) {
			// One table is reused, and each pass overwrites the ID column before the insert.
			data.put(command, (String) groupList.get(i));
			insert(data);
		}
	}

	/**
	 * 게시판 카테고리 권한 등록
	 * @param categoryID 상위 게시판 카테고리 아이디
	 * @param writeGroup 권한 등록이 필요한 쓰기 그룹 아이디
	 * @param readGroup 권한 등록이 필요한 읽기 그룹 아이디
	 * @param viewGroup 권한 등록이 필요한 뷰 그룹 아이디
	 */
	private void updateAllChildBoardCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup) {
		// 권한 등록
		applyAccessControl(categoryID, "BOARD_CATEGORY", "WRITE", writeGroup, true);
		applyAccessControl(categoryID, "BOARD_CATEGORY", "READ", readGroup, true);
		applyAccessControl(categoryID, "BOARD_CATEGORY", "VIEW", viewGroup, true);

		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "CATEGORY_ID");
		data.put("PARENT_ID", categoryID);
		data.put("STATUS", "A");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "BOARD_CATEGORY", data);

		// 하위 게시판 카테고리가 있는 경우 하위 게시판 카테고리 권한 등록
		if (rs != null && rs.size() > 0) {
			String childCategoryID = null;

			for (int i = 0; i < rs.size(); i++) {
				childCategoryID = rs.getRow(i).getString("CATEGORY_ID");
				updateAllChildBoardCategoryAccessControl(childCategoryID, writeGroup, readGroup, viewGroup);
			}
		}
	}

	/**
	 * 카테고리 권한 등록
	 * @param categoryID 상위 카테고리 아이디
	 * @param writeGroup 권한 등록이 필요한 쓰기 그룹 아이디
	 * @param readGroup 권한 등록이 필요한 읽기 그룹 아이디
	 * @param viewGroup 권한 등록이 필요한 뷰 그룹 아이디
	 */
	private void updateAllChildCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup) {
		// 권한 등록
		applyAccessControl(categoryID, "CATEGORY", "WRITE", writeGroup, true);
		applyAccessControl(categoryID, "CATEGORY", "READ",  readGroup,  true);
		applyAccessControl(categoryID, "CATEGORY", "VIEW",  viewGroup,  true);

		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "CATEGORY_ID");
		data.put("PARENT_ID", categoryID);
		data.put("STATUS", "A");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

		// 하위 카테고리가 있는 경우 하위 카테고리 권한 등록
		if (rs != null && rs.size() > 0) {
			String childCategoryID = null;

			for (int i = 0; i < rs.size(); i++) {
				childCategoryID = rs.getRow(i).getString("CATEGORY_ID");
				updateAllChildCategoryAccessControl(childCategoryID, writeGroup, readGroup, viewGroup);
			}
		}
	}

	/**
	 * 메뉴의 자식 메뉴 권한 등록
	 * @param subID 메뉴 아이디
	 * @param readGroup READ 권한을 등록할 리스트
	 */
	private void updateAllChildMenuAccessControl(String subID, ArrayList readGroup) {
		// 서브 메뉴 권한 등록
		applyAccessControl(subID, "SUB_MENU", "READ", readGroup, true);

		SubMenuController subMenuController = new SubMenuController();
		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "SUB_ID");
		data.put("PARENT_ID", subID);
		data.put("STATUS", "A");

		RowSet rs = subMenuController.select(data);

		// 하위 서브 메뉴가 있는 경우 하위 서브메뉴 권한 등록
		if (rs != null && rs.size() > 0) {
			String childsubID = null;

			for (int i = 0; i < rs.size(); i++) {
				childsubID = rs.getRow(i).getString("SUB_ID");
				updateAllChildMenuAccessControl(childsubID, readGroup);
			}
		}
	}

	/**
	 * 카테고리 상위 권한 등록
	 * @param categoryID 권한 등록이 필요한 카테고리 아이디
	 * @param writeGroup WRITE 권한을 등록할 그룹 리스트
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 * @param viewGroup VIEW 권한을 등록할 그룹 리스트
	 */
	private void updateAllParentCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup) {
		// 권한 등록
		applyAccessControl(categoryID, "CATEGORY", "WRITE", removeAccessControlGroup(categoryID, "CATEGORY", writeGroup), false);
		applyAccessControl(categoryID, "CATEGORY", "READ", removeAccessControlGroup(categoryID, "CATEGORY", readGroup), false);
		applyAccessControl(categoryID, "CATEGORY", "VIEW",  removeAccessControlGroup(categoryID, "CATEGORY", viewGroup), false);

		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "PARENT_ID");
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

		if (rs != null && rs.size() > 0) {
			String parentCategoryID = rs.getRow(0).getString("PARENT_ID");

			// 카테고리의 상위가 0 인 경우 사이트 권한 등록
			if (parentCategoryID.equals("0")) {
				data.remove("_COLUMNS");
				rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

				String siteID = rs.getRow(0).getString("SITE_ID");
				applyAccessControl(siteID, "SITE", "WRITE", removeAccessControlGroup(siteID, "SITE", writeGroup), false);
				applyAccessControl(siteID, "SITE", "READ", removeAccessControlGroup(siteID, "SITE", readGroup), false);
				applyAccessControl(siteID, "SITE", "VIEW", removeAccessControlGroup(siteID, "SITE", viewGroup), false);

			} else {
				// 상위 카테고리 등록
				updateAllParentCategoryAccessControl(parentCategoryID, writeGroup, readGroup, viewGroup);
			}
		}
	}

	/**
	 * 게시판 카테고리 상위 권한 등록
	 * @param categoryID 권한 등록이 필요한 카테고리 아이디
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 */
	private void updateParentBoardCategoryAccessControl(String categoryID, ArrayList readGroup) {
		applyAccessControl(categoryID, "BOARD_CATEGORY", "READ", removeAccessControlGroup(categoryID, "BOARD_CATEGORY", readGroup), false);

		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "PARENT_ID");
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");
		data.put("ROWNUM", "1");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "BOARD_CATEGORY", data);

		if (rs != null && rs.size() > 0) {
			String parentCategoryID = rs.getRow(0).getString("PARENT_ID");

			// 카테고리의 상위가 0 인 경우 사이트 권한 등록
			if (parentCategoryID.equals("0")) {
				data.remove("_COLUMNS");
				rs = (RowSet) Request.request(Request.SELECT, "BOARD_CATEGORY", data);

				String siteID = rs.getRow(0).getString("SITE_ID");
				applyAccessControl(siteID, "BOARD_SITE", "READ", removeAccessControlGroup(siteID, "BOARD_SITE", readGroup), false);

			} else {
				// 상위 카테고리 등록
				updateParentBoardCategoryAccessControl(parentCategoryID, readGroup);
			}
		}
	}

	/**
	 * 카테고리 상위 권한 등록
	 * @param categoryID 권한 등록이 필요한 카테고리 아이디
	 * @param readGroup READ 권한을 등록할 그룹 리스트
	 */
	private void updateParentCategoryAccessControl(String categoryID, ArrayList readGroup) {
		// Each call walks up one level via PARENT_ID, and ROWNUM limits the lookup to one row. The
		// walk stops when the category has no active row or its parent is "0".
		applyAccessControl(categoryID, "CATEGORY", "READ", removeAccessControlGroup(categoryID, "CATEGORY", readGroup), false);

		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "PARENT_ID");
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");
		data.put("ROWNUM", "1");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

		if (rs != null && rs.size() > 0) {
			String parentCategoryID = rs.getRow(0).getString("PARENT_ID");

			// 카테고리의 상위가 0 인 경우 사이트 권한 등록
			if (parentCategoryID.equals("0")) {
				// The first lookup fetched only PARENT_ID; dropping _COLUMNS returns the full row
				// so SITE_ID can be read.
				data.remove("_COLUMNS");
				rs = (RowSet) Request.request(Request.SELECT, "CATEGORY", data);

				String siteID = rs.getRow(0).getString("SITE_ID");
				applyAccessControl(siteID, "SITE", "READ", removeAccessControlGroup(siteID, "SITE", readGroup), false);

			} else {
				// 상위 카테고리 등록
				updateParentCategoryAccessControl(parentCategoryID, readGroup);
			}
		}
	}

	/**
	 * 서브 메뉴 권한 등록
	 * @param subID 서브 메뉴 아이디
	 * @param readGroup 읽기 권한 아이디들
	 */
	public void updateAllParentSubMenuAccessControl(String subID, ArrayList readGroup) {
		// 아직 등록되지 않은 권한만 추가
		applyAccessControl(subID, "SUB_MENU", "READ", removeAccessControlUser(subID, "SUB_MENU", readGroup), false);

		// Menu grants hold user IDs, hence removeAccessControlUser. The walk climbs sub menus
		// until PARENT_ID is "0", then adds the missing IDs to that sub menu's main menu.
		Hashtable data = new Hashtable();
		data.put("_COLUMNS", "PARENT_ID, MAIN_ID");
		data.put("SUB_ID", subID);
		data.put("STATUS", "A");

		RowSet rs = (RowSet) Request.request(Request.SELECT, "SUB_MENU", data);

		if (rs != null && rs.size() > 0) {
			String parentSubID = rs.getRow(0).getString("PARENT_ID");
			String mainID = rs.getRow(0).getString("MAIN_ID");

			// 상위 서브 메뉴가 0 일 경우 메인메뉴 권한 등록
			if (parentSubID.equals("0")) {
				// 메인메뉴에 아직 등록되지 않은 권한만 추가
				applyAccessControl(mainID, "MAIN_MENU", "READ", removeAccessControlUser(mainID, "MAIN_MENU", readGroup), false);
			} else {
				updateAllParentSubMenuAccessControl(parentSubID, readGroup);
			}
		}
	}

	/**
	 * 등록되지 않은 그룹 추출
	 * @param id 데이터 아이디
	 * @param dataType 데이터 타입
	 * @param group 확인할 그룹
	 * @return 권한이 등록되지 않은 그룹 리스트
	 */
	private ArrayList removeAccessControlGroup(String id, String dataType, ArrayList group) {
		// The lookup has no ACCESS_TYPE, so a row of any access kind for this group and data
		// counts as present. For example, a group holding VIEW on a site is left out when READ is
		// added there.
		ArrayList omittedGroup = new ArrayList();

		Hashtable params = new Hashtable();
		params.put("_COLUMNS", "ACCESS_CONTROL_ID");
		params.put("DATA_TYPE", dataType);
		params.put("DATA_ID", id);

		for (int i = 0; i < group.size(); i++) {
			params.put("GROUP_ID", (String) group.get(i));
			RowSet rowSet = select(params);

			if (rowSet == null || rowSet.size() == 0) {
				omittedGroup.add(group.get(i));
			}
		}

		return omittedGroup;
	}

	/**
	 * CheckServer 에 신규 요청 알림
	 * @param data 실행에 필요한 요청 정보
	 */
	public void notifyRequest(Hashtable data) {
		Hashtable params = new Hashtable();

		// 호스트 정보
		Hashtable hostInfo = (Hashtable) Request.request(Request.SYSTEM, "HOST_INFO", null);
		String ip = (String) hostInfo.get("HOST_ADDRESS");
		int port = Integer.parseInt((String) data.get("PORT"));
		String id = (String) data.get("ID");

		Socket socket = null;

		try {
		    socket = new Socket(ip, port);

		    params.put("COMMAND", "SERVER_REQUEST");
		    params.put("ID", id);

		    CheckUtil.writeInfo(socket.getOutputStream(), params);

		    params = CheckUtil.readInfo(socket.getInputStream());

		    String result = (String) params.get("RESULT");

		    // On "OK" the open socket is handed to CheckServer; any other result is printed and the socket closed.
		    if (result.trim().equals("OK")) {
		    	CheckServer server = CheckServer.getInstance();
				server.recievedRequest(socket);
		    } else {
		    	System.out.println("RESULT : " + result);
		    	socket.close();
		    }

		}catch (Exception e) {
			e.printStackTrace();

			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
	}

	/**
	 * 등록되지 않은 사용자 추출
	 * @param id 메뉴 아이디
	 * @param dataType 메뉴 타입
	 * @param group 확인할 아이디
	 * @return 권한이 등록되지 않은 아이디 리스트
	 */
	private ArrayList removeAccessControlUser(String id, String dataType, ArrayList group) {
		// Same check as removeAccessControlGroup but keyed on USER_ID, matching how menu grants
		// store their IDs.
		ArrayList omittedGroup = new ArrayList();

		Hashtable params = new Hashtable();
		params.put("_COLUMNS", "ACCESS_CONTROL_ID");
		params.put("DATA_TYPE", dataType);
		params.put("DATA_ID", id);

		for (int i = 0; i < group.size(); i++) {
			params.put("USER_ID", (String) group.get(i));
			RowSet rowSet = select(params);

			if (rowSet == null || rowSet.size() == 0) {
				omittedGroup.add(group.get(i));
			}
		}

		return omittedGroup;
	}

	/**
	 * 권한 등록된 유저 검색
	 * @param params 사용자와 관련한 데이터
	 * @return RowSet 실행 결과
	 */
	public RowSet selectUserByAsc(Hashtable params) {
		// The query takes a positional PARAM list, DATA_ID first and then DATA_TYPE. The caller's
		// table is cleared and left holding only PARAM.
		ArrayList list = new ArrayList();
		list.add(params.get("DATA_ID"));
		list.add(params.get("DATA_TYPE"));

		params.clear();
		params.put("PARAM", list);

		return (RowSet) Request.request(Request.QUERY, "SELECT_ACCESS_USER_LIST_BY_NAME_ASC", params);
	}

	/**
	 * 메뉴에 권한 등록된 유저 검색
	 * @param userSet 사용자와 관련한 데이터
	 * @param dataType 데이터 타입
	 * @return ArrayList 실행 결과
	 */
	public ArrayList selectAccessMenuUser(RowSet userSet, String dataType) {
		Hashtable data = new Hashtable();
		data.put("STATUS", "A");

		MainMenuController mainMenuCtrl = new MainMenuController();
		RowSet menuSet = mainMenuCtrl.select(data);
		data.clear();

		ArrayList list = new ArrayList();

		// A user is listed only when the number of their grant rows for dataType equals the number
		// of active main menus, for example 4 rows against 4 menus. Counts are compared, not menu
		// IDs, and with no active menus nobody qualifies.
		if (menuSet != null && userSet != null && userSet.size() > 0) {
			for (int i = 0; i < userSet.size(); i++) {
				data.put("DATA_TYPE", dataType);
				data.put("USER_ID", userSet.getRow(i).getString("USER_ID"));
				RowSet rowSet = select(data);

				if (rowSet != null && rowSet.size() > 0 && rowSet.size() == menuSet.size()) {
					list.add(userSet.getRow(i).getString("USER_ID"));
				}
			}
		} else {
			return list;
		}

		return list;
	}

	/**
	 * 권한 등록된 그룹 검색
	 * @param params 그룹과 관련한 데이터
	 * @return RowSet 실행 결과
	 */
	public RowSet selectGroupByAsc(Hashtable params) {
		// Same positional order and clearing as selectUserByAsc.
		ArrayList list = new ArrayList();
		list.add(params.get("DATA_ID"));
		list.add(params.get("DATA_TYPE"));

		params.clear();
		params.put("PARAM", list);

		return (RowSet) Request.request(Request.QUERY, "SELECT_ACCESS_GROUP_LIST_BY_NAME_ASC", params);
	}
}
