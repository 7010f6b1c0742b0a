package elletia.mboard.controller.access;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.menu.BoardSubMenuController;

/**
* 클래스명 : AccessController<br>
* 기능 : 권한 처리 클래스<br>
*/
public class AccessController extends ElletiaController
{	
	/**
	 * default constructor<br>
	 * 상속받는 클래스로부터 기본 Initialization을 위해
	 */ 
	public AccessController()
	{
		tableName = "ACCESS_CONTROL";
	}

	/**
	 * 데이터 종류(DATA_TYPE)별로 게시판 권한을 업데이트한다.
	 * @return false when the update failed
	 */
	public boolean updateBoardAccessControls(Hashtable params)
	{
		boolean flag = false;
		String dataID = null;
		String dataType = null;
		ArrayList writeGroup = new ArrayList();
		ArrayList readGroup = new ArrayList();
		ArrayList viewGroup = new ArrayList();
		// RANGE is read outside the try, but every branch below calls range.equals. A missing
		// RANGE therefore throws a NullPointerException, which the catch at the end reports as
		// false.
		String range = (String)params.get("RANGE");
		int i = 0;
		StringTokenizer tokenizer = null;
		String groupString = null;

		try
		{
			dataID = (String)params.get("DATA_ID");
			dataType = (String)params.get("DATA_TYPE");
			// Groups arrive as '|'-separated ids, and StringTokenizer skips empty tokens, so
			// "g1||g2" gives [g1, g2]. A missing key leaves the list empty, and an empty list
			// still clears the existing rows for that access type.
			groupString = (String)params.get("WRITE_GROUP");		// user약어 id
			if(groupString != null)
			{
				tokenizer = new StringTokenizer(groupString, "|", false);
				i = 0;
				while(tokenizer.hasMoreElements())
				{
					writeGroup.add(tokenizer.nextElement());
					i++;
				}
			}

			groupString = (String)params.get("READ_GROUP"); // user약어 id
			if(groupString != null)
			{
				tokenizer = new StringTokenizer(groupString, "|", false);
				i = 0;
				while(tokenizer.hasMoreElements())
				{
					readGroup.add(tokenizer.nextElement());
					i++;
				}
			}

			groupString = (String)params.get("VIEW_GROUP"); // user약어 id
			if(groupString != null)
			{
				tokenizer = new StringTokenizer(groupString, "|", false);
				i = 0;
				while(tokenizer.hasMoreElements())
				{
					viewGroup.add(tokenizer.nextElement());
					i++;
				}
			}

			// An unknown DATA_TYPE changes nothing. Menu types use only READ_GROUP, and their
			// write and view groups are ignored.
			if("BOARD_CATEGORY".equals(dataType))			// 카테고리
			{
				updateBoardCategoryAccessControl(dataID, writeGroup, readGroup, viewGroup, range);

			}
			else if("BOARD_SITE".equals(dataType))			// 사이트
			{
				updateBoardSiteAccessControl(dataID, writeGroup, readGroup, viewGroup, range);
			}
			else if("BOARD_MAIN_MENU".equals(dataType))		// 메인메뉴
			{
				updateBoardMainMenuAccessControl(dataID, readGroup, range);
			}
			else if("BOARD_SUB_MENU".equals(dataType))		// 서브메뉴
			{
				updateBoardSubMenuAccessControl(dataID, readGroup, range);
			}
			flag = true;

		} // end of try
		catch(Exception e)
		{
			// Every failure is printed and returned as false. Rows deleted or inserted before the
			// failure stay as they are, because nothing here undoes them.
			e.printStackTrace();
		}
		return flag;
	}

	/**
	* 메소드명 : updateBoardMainMenuAccessControl<br>
	* 기능 : 게시판 메인 메뉴에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. mainID	main_menu에 대한 id
				2. readGroup	main_menu에 대한 접근 가능한 user group 및 개인
				3. range	자신을포함한하위메뉴(R), 그 외는 해당메뉴만
	  </pre>
	 * 
	 * @param mainID String
	 * @param readGroup ArrayList
	 * @param range String
	 * @return void
	 */			
	private void updateBoardMainMenuAccessControl(String mainID, ArrayList readGroup, String range)
	{
		// 메인메뉴에 대한 읽기 권한을 ACCESS_CONTOL 테이블에 적용한다.
		applyBoardAccessControl(mainID, "BOARD_MAIN_MENU", "READ", readGroup, true);

		// With "R", every sub menu returned for this main menu is replaced along with its
		// children. Any other value touches only the main menu row.
		if(range.equals("R"))					// 다른권한 적용 요청시 하위권한 변경 안됨
		{
			Hashtable params = new Hashtable();
			params.put("MAIN_ID", mainID);
			BoardSubMenuController boardSubMenuController = new BoardSubMenuController();
			RowSet rowSet = boardSubMenuController.select(params);
			if(rowSet != null && rowSet.size() > 0)
			{
				for(int i = 0; i < rowSet.size(); i++)
				{
					updateAllChildBoardMenuAccessControl(rowSet.getRow(i).getString("SUB_ID"), readGroup);
				}
			}
		}

	}// end of method updateBoardMainMenuAccessControl()

	/**
	* 메소드명 : updateBoardSubMenuAccessControl<br>
	* 기능 : 게시판 서브 메뉴에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. subID 서브메뉴에 대한 id
				2. readGroup	sub_menu에 대한 접근 가능한 user group 및 개인
				3. range	자신을포함한하위메뉴(R), 그 외는 해당메뉴만
	  </pre>
	 * 
	 * @param subID String
	 * @param readGroup ArrayList
	 * @param range String
	 * @return void
	 */			
	private void updateBoardSubMenuAccessControl(String subID, ArrayList readGroup, String range)
	{
		// Both branches end by adding the read group to every ancestor without deleting. "R"
		// replaces the whole subtree, while any other value replaces only this node.
		if(range.equals("R"))
		{
			// 자신을 포함한 모든 하위 서브메뉴를 찾아서 그 권한들을 업데이트한다.
			updateAllChildBoardMenuAccessControl(subID, readGroup);

			// 서브메뉴 자신의 상위 권한을을 업데이트한다.
			updateAllParentBoardSubMenuAccessControl(subID, readGroup);
		}
		else // 자신만....
		{
			// 서브메뉴에 대한 읽기 권한을 ACCESS_CONTOL 테이블에 적용한다.
			applyBoardAccessControl(subID, "BOARD_SUB_MENU", "READ", readGroup, true);

			// 서브메뉴 자신의 상위 권한을을 업데이트한다.
			updateAllParentBoardSubMenuAccessControl(subID, readGroup);
		}

	}// end of method updateBoardSubMenuAccessControl()

	/**
	* 메소드명 : updateBoardSiteAccessControl<br>
	* 기능 : 게시판 사이트 메뉴에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. siteID 사이트 아이디
				2. writeGroup 사이트에 대한 쓰기권한 user group 및 개인
				3. readGroup 사이트에 대한 읽기권한 user group 및 개인
				4. viewGroup 사이트에 대한 보기권한 user group 및 개인s
				5. range 하위권한적용 유무
	  </pre>
	 * 
	 * @param siteID String
	 * @param writeGroup ArrayList
	 * @param readGroup ArrayList
	 * @param viewGroup ArrayList
	 * @param range String
	 * @return void
	 */		
	private void updateBoardSiteAccessControl(String siteID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup, String range)
	{
		applyBoardAccessControl(siteID, "BOARD_SITE", "WRITE", writeGroup, true);
		applyBoardAccessControl(siteID, "BOARD_SITE", "READ", readGroup, true);
		applyBoardAccessControl(siteID, "BOARD_SITE", "VIEW", viewGroup, true);
		// 사이트에 속한 모든 카테고리의 권한을 업데이트한다.
		if(range.equals("R"))
		{
			RowSet rs;
			Hashtable data = new Hashtable();
			data.put("_COLUMNS", "CATEGORY_ID");
			data.put("SITE_ID", siteID);
			data.put("STATUS", "A");
			data.put("PARENT_ID", "0");
			// Only active top-level categories (PARENT_ID "0") of the site are fetched here, and
			// the recursion reaches their children.
			rs = (RowSet)Request.request(Request.SELECT, "BOARD_CATEGORY", data);
			if(rs != null && rs.size() > 0)
			{
				String categoryID = null;
				for(int i = 0; i < rs.size(); i++)
				{
					categoryID = rs.getRow(i).getString("CATEGORY_ID");
					updateAllChildBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
				}
			}
		}
	}// end of method updateBoardSiteAccessControl

	/**
	* 메소드명 : updateBoardCategoryAccessControl<br>
	* 기능 : 게시판 카테고리 메뉴에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. categoryID 카테고리 아이디
				2. writeGroup 카테고리에 대한 쓰기권한 user group 및 개인
				3. readGroup 카테고리에 대한 읽기권한 user group 및 개인
				4. viewGroup 카테고리에 대한 보기권한 user group 및 개인s
				5. range 하위권한적용 유무
	  </pre>
	 * 
	 * @param categoryID String
	 * @param writeGroup ArrayList
	 * @param readGroup ArrayList
	 * @param viewGroup ArrayList
	 * @param range Strings
	 * @return void
	 */		
	public void updateBoardCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup, String range)
	{
		// 쓰기, 읽기, 보기 리스트들을 업데이트한다.

		if(range.equals("R"))			// R값은 하위권한을 적용한다. 그 외의 값은 적용하지 않는다.
		{
			// 자신과 자신 포함 모든 하위 카테고리 권한 업데이트처리
			updateAllChildBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
			// 상위 카테고리 처리, 상위 카테고리중 탑에 있는 카테고리는 site이기 때문에
			// category와 site를 별도로 처리한다.			
			updateAllParentBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
		}
		else			// 하위 카테고리들은 권한 변경하지 않고, 자신의 카테고리와 상위 카테고리의 권한을 업데이트한다.
		{
			// 자신의 카테고리 권한 업데이트처리
			applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "WRITE", writeGroup, true);
			applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "READ", readGroup, true);
			applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "VIEW", viewGroup, true);
			// 상위 카테고리 처리, 상위 카테고리중 탑에 있는 카테고리는 site이기 때문에
			// category와 site를 별도로 처리한다.
			updateAllParentBoardCategoryAccessControl(categoryID, writeGroup, readGroup, viewGroup);
		}
	}// end of method updateBoardCategoryAccessControl()

	/**
	* 메소드명 : applyBoardAccessControl<br>
	* 기능 : 개인 또는 그룹에 대한 권한을 ACCESS_CONTROL 테이블에 적용<br>
	* 변수 : 
	* <pre>
				1. dataID 자료에 대한 아이디
				2. dataType 자료의 종류
				3. accessType 권한의 종류 ('WRITE', 'READ' or 'VIEW')
				4. groupList user들의 약어 아이디(user_id) 또는 group아이디(group_id)
				5. doDelete 기존의 group 한번 지우고 추가하는 작업인지 삭제 없이 추가 작업인지 판단
	  </pre>
	 * 
	 * @param dataID String
	 * @param dataType String
	 * @param accessType String
	 * @param groupList ArrayList
	 * @param doDelete boolean
	 * @return void
	 */		
	private void applyBoardAccessControl(String dataID, String dataType, String accessType, ArrayList groupList, boolean doDelete)
	{
		Hashtable data = new Hashtable();
		data.put("DATA_ID", dataID);
		data.put("DATA_TYPE", dataType);
		data.put("ACCESS_TYPE", accessType);
		
		String idColumn = "USER_ID";
		
		// Menus store one row per USER_ID with GROUP_ID "0". Sites and categories, and a null
		// dataType, store one row per GROUP_ID with USER_ID "0".
		if (dataType != null && (dataType.equals("BOARD_MAIN_MENU") || dataType.equals("BOARD_SUB_MENU")))
		{
			data.put("GROUP_ID", "0");
		}
		else
		{
			idColumn = "GROUP_ID";
			data.put("USER_ID", "0");
		}
		
		// The delete runs before any id is put, so its criteria hold only the key columns and the
		// "0" placeholder column.
		if(doDelete)
		{
			delete(data);
		}

		// The same map is reused, and each iteration overwrites the id column before inserting. A
		// duplicate id in groupList is inserted twice.
		for(int i = 0; i < groupList.size(); i++)
		{
			data.put(idColumn, (String)groupList.get(i));
			insert(data);
		}
	}// end of method applyBoardAccessControl()

	/**
	* 메소드명 : updateAllChildBoardCategoryAccessControl<br>
	* 기능 : 게시판 카테고리와 그 하위 카테고리에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. categoryID 카테고리 아이디
				2. writeGroup 카테고리에 대한 쓰기권한 user group 및 개인
				3. readGroup 카테고리에 대한 읽기권한 user group 및 개인
				4. viewGroup 카테고리에 대한 보기권한 user group 및 개인s
	  </pre>
	 * 
	 * @param categoryID String
	 * @param writeGroup ArrayList
	 * @param readGroup ArrayList
	 * @param viewGroup ArrayList
	 * @return void
	 */			
	private void updateAllChildBoardCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup)
	{
		// 쓰기, 읽기, 보기 리스트들을 업데이트한다.

		// 우선 자신의 카테고리에 대한 권한을 업데이트한다.
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "WRITE", writeGroup, true);
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "READ", readGroup, true);
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "VIEW", viewGroup, true);

		// 아래 부분은 자신의 sub category들을 찾아서 업데이트한다.
		Hashtable data = new Hashtable();
		RowSet rs = null;
		data.put("_COLUMNS", "CATEGORY_ID");
		data.put("PARENT_ID", categoryID);
		data.put("STATUS", "A");
		// This walks the active children depth-first, so PARENT_ID links must form a tree. A cycle
		// would recurse without end.
		rs = (RowSet)Request.request(Request.SELECT, "BOARD_CATEGORY", data);
		if(rs != null && rs.size() > 0)
		{
			String childCategoryID = null;
			for(int i = 0; i < rs.size(); i++)
			{
				childCategoryID = rs.getRow(i).getString("CATEGORY_ID");
				updateAllChildBoardCategoryAccessControl(childCategoryID, writeGroup, readGroup, viewGroup);
			}
		}
	}// end of method updateAllChildBoardCategoryAccessControl()

	/**
	* 메소드명 : updateAllChildBoardMenuAccessControl<br>
	* 기능 : 메뉴에 대한 권한을 업데이트한다.<br>
	* 변수 : 
	* <pre>
				1. subID 서브메뉴 아이디
				2. readGroup 서브메뉴에 대한 읽기권한 user group 및 개인
	  </pre>
	 * 
	 * @param subID String
	 * @param readGroup ArrayList
	 * @return void
	 */			
	private void updateAllChildBoardMenuAccessControl(String subID, ArrayList readGroup)
	{
		// 자신의 서브메뉴에 대한 권한을 업데이트한다.
		applyBoardAccessControl(subID, "BOARD_SUB_MENU", "READ", readGroup, true);

		// 아래 부분은 자신의 하위 서브메뉴들을 찾아서 업데이트한다.
		BoardSubMenuController boardSubMenuController = new BoardSubMenuController();
		Hashtable data = new Hashtable();
		RowSet rs = null;
		data.put("_COLUMNS", "SUB_ID");
		data.put("PARENT_ID", subID);
		data.put("STATUS", "A");
		rs = boardSubMenuController.select(data);
		if(rs != null && rs.size() > 0)
		{
			String childsubID = null;
			for(int i = 0; i < rs.size(); i++)
			{
				childsubID = rs.getRow(i).getString("SUB_ID");
				updateAllChildBoardMenuAccessControl(childsubID, readGroup);
			}
		}
	}// end of method updateAllChildBoardMenuAccessControl()

	/**
	* 메소드명 : updateAllParentBoardCategoryAccessControl<br>
	* 기능 : 게시판 카테고리의 상위 카테고리에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. categoryID 카테고리 아이디
				2. writeGroup 카테고리에 대한 쓰기권한 user group 및 개인
				3. readGroup 테고리에 대한 읽기권한 user group 및 개인
				4. viewGroup 테고리에 대한 보기권한 user group 및 개인s
	  </pre>
	 * 
	 * @param categoryID String
	 * @param writeGroup ArrayList
	 * @param readGroup ArrayList
	 * @param viewGroup ArrayList
	 * @return void
	 */			
	private void updateAllParentBoardCategoryAccessControl(String categoryID, ArrayList writeGroup, ArrayList readGroup, ArrayList viewGroup)
	{
		// 이미 등록된 그룹을 제외하고 권한을 추가한다.
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "WRITE", removeAccessControlGroup(categoryID, "BOARD_CATEGORY", "WRITE", writeGroup), false);
		// Ancestors are updated additively: only ids with no existing row for this category are
		// added, and doDelete false keeps the current rows.
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "READ", removeAccessControlGroup(categoryID, "BOARD_CATEGORY", "READ", readGroup), false);
		applyBoardAccessControl(categoryID, "BOARD_CATEGORY", "VIEW", removeAccessControlGroup(categoryID, "BOARD_CATEGORY", "VIEW", viewGroup), false);

		// 아래 부분은 자신의 상위 카테고리를 찾아서 업데이트한다.
		Hashtable data = new Hashtable();
		RowSet rs = null;
		data.put("_COLUMNS", "PARENT_ID");
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");
		// Only an active row continues the upward walk. A missing or inactive category stops it
		// silently.
		rs = (RowSet)Request.request(Request.SELECT, "BOARD_CATEGORY", data);
		if(rs != null && rs.size() > 0)
		{
			String parentCategoryID = rs.getRow(0).getString("PARENT_ID");
			// PARENT_ID "0" marks a top-level category, so its site gets the groups instead.
			if(parentCategoryID.equals("0"))
			{
				data.remove("_COLUMNS");
				// _COLUMNS is dropped so the full row comes back and SITE_ID can be read.
				rs = (RowSet)Request.request(Request.SELECT, "BOARD_CATEGORY", data);
				String siteID = rs.getRow(0).getString("SITE_ID");
				applyBoardAccessControl(siteID, "BOARD_SITE", "WRITE", removeAccessControlGroup(siteID, "BOARD_SITE", "WRITE", writeGroup), false);
				applyBoardAccessControl(siteID, "BOARD_SITE", "READ", removeAccessControlGroup(siteID, "BOARD_SITE", "READ", readGroup), false);
				applyBoardAccessControl(siteID, "BOARD_SITE", "VIEW", removeAccessControlGroup(siteID, "BOARD_SITE", "VIEW", viewGroup), false);
			}
			else
			{
				updateAllParentBoardCategoryAccessControl(parentCategoryID, writeGroup, readGroup, viewGroup);
			}
		}

	}// end of updateAllParentBoardCategoryAccessControl()

	/**
	* 메소드명 : updateAllParentBoardSubMenuAccessControl<br>
	* 기능 : 게시판 서브 메뉴의 상위 메뉴에 대한 권한을 set한다.<br>
	* 변수 : 
	* <pre>
				1. subID 서브메뉴 아이디
				2. readGroup 서브메뉴에 대한 읽기권한 user group 및 개인
	  </pre>
	 * 
	 * @param subID String
	 * @param readGroup ArrayList
	 * @return void
	 */			
	public void updateAllParentBoardSubMenuAccessControl(String subID, ArrayList readGroup)
	{
		// 이미 등록된 user를 제외하고 권한을 추가한다.
		applyBoardAccessControl(subID, "BOARD_SUB_MENU", "READ", removeAccessControlUser(subID, "BOARD_SUB_MENU", readGroup), false);

		// 아래 부분은 자신의 상위 메뉴를 찾아서 업데이트한다.
		Hashtable data = new Hashtable();
		RowSet rs = null;
		data.put("_COLUMNS", "PARENT_ID, MAIN_ID");
		data.put("SUB_ID", subID);
		data.put("STATUS", "A");
		// Only an active sub menu continues the upward walk.
		rs = (RowSet)Request.request(Request.SELECT, "BOARD_SUB_MENU", data);
		if(rs != null && rs.size() > 0)
		{
			String parentSubID = rs.getRow(0).getString("PARENT_ID");
			String mainID = rs.getRow(0).getString("MAIN_ID");
			// A top-level sub menu passes the read group to its main menu instead of to a parent
			// sub menu.
			if(parentSubID.equals("0"))
			{
				// Menus are matched by USER_ID, so this uses removeAccessControlUser rather than
				// the group variant.
				applyBoardAccessControl(mainID, "BOARD_MAIN_MENU", "READ", removeAccessControlUser(mainID, "BOARD_MAIN_MENU", readGroup), false);
			}
			else
			{
				updateAllParentBoardSubMenuAccessControl(parentSubID, readGroup);
			}
		}
	}// updateAllParentBoardSubMenuAccessControl()

	/**
	* 메소드명 : selectBoardAccessGroupByCategory<br>
	* 기능 : categoryID, type으로 그 게시판에 대한 권한을 가진 group을 불려온다.<br>
	* 변수 : 
	* <pre>
				1. categoryID 카테고리 아이디
				2. type 권한 유형
	  </pre>
	 * 
	 * @param categoryID String
	 * @param type String
	 * @return RowSet
	 */		
	public RowSet selectBoardAccessGroupByCategory(String categoryID, String type)
	{
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(categoryID);
		list.add(type);
		params.put("PARAM", list);
		// The query parameters are positional: categoryID first, then type.
		return (RowSet)Request.request(Request.QUERY, "SELECT_BOARD_ACCESS_GROUP_INFO", params);
	}
	
	/**
	 * 설명 : user access tc_id와 data,date,data type의 권한별로 관련 user가 존재하지 않는
	 *        arraylist member를 뽑아내는 함수(user access list에서 아무권한_group제거하기 위해) 
	 * 
	 * 
	 * @param id String
	 * @param dataType String
	 * @param group ArrayList
	 * @return  ArrayList
	 */	
	private ArrayList removeAccessControlUser(String id, String dataType, ArrayList group)
	{
		ArrayList omittedGroup = new ArrayList();
		RowSet rowSet;
		Hashtable params = new Hashtable();
		params.put("_COLUMNS", "ACCESS_CONTROL_ID");
		params.put("DATA_TYPE", dataType);
		params.put("DATA_ID", id);
		
		// This issues one select per id, and only ids with no matching row are returned, in their
		// original order.
		for(int i = 0; i < group.size(); i++)
		{
			params.put("USER_ID", (String)group.get(i));
			rowSet= this.select(params);
			if(rowSet == null || rowSet.size() == 0)
			{
				omittedGroup.add(group.get(i));
			}
		}
		return omittedGroup;
	}
	
	/**
	 * 설명 : user access tc_id와 data,date,data type의 권한별로 관련 group이 존재하지 않는
	 *        arraylist member를 뽑아내는 함수(user access list에서 아무권한_group제거하기 위해) 
	 * 
	 * 
	 * @param id
	 * @param dataType
	 * @param group
	 * @return
	 */
	private ArrayList removeAccessControlGroup(String id, String dataType, String accessType, ArrayList group)
	{
		ArrayList omittedGroup = new ArrayList();
		RowSet rowSet;
		Hashtable params = new Hashtable();
		params.put("_COLUMNS", "ACCESS_CONTROL_ID");
		params.put("DATA_TYPE", dataType);
		params.put("DATA_ID", id);
		params.put("ACCESS_TYPE", accessType);
		
		for(int i = 0; i < group.size(); i++)
		{
			params.put("GROUP_ID", (String)group.get(i));
			rowSet= this.select(params);
			if(rowSet == null || rowSet.size() == 0)
			{
				omittedGroup.add(group.get(i));
			}
		}
		return omittedGroup;
	}
	
	// DATA_ID, DATA_TYPE으로 권한을 가진 user 목록을 이름순으로 불러온다.
	public RowSet selectUserByAsc(Hashtable params)
	{
		ArrayList list = new ArrayList();
		list.add(params.get("DATA_ID"));
		list.add(params.get("DATA_TYPE"));
		
		// This empties the caller's map, which afterwards holds only PARAM. The list order is
		// DATA_ID, then DATA_TYPE.
		params.clear();
		params.put("PARAM",list);
		return (RowSet)Request.request(Request.QUERY,"SELECT_ACCESS_USER_LIST_BY_NAME_ASC",params);
	}
	
	public String checkLock(Hashtable params)
	{
		// "FALSE" is returned when the request throws. Note that TARGET is added to the caller's
		// map.
		String lock ="FALSE";
		try
		{		
			params.put("TARGET","LOCK");
			lock = (String)Request.request(Request.SYSTEM, "CHECK_LOCK", params);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		

		
		return lock;
	}
}
