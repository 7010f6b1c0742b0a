package elletia.web.controller.content.contentBehavior.upload.batch;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.CategoryNode;
import elletia.web.controller.content.contentBehavior.Session;

/**
 * 
 * 클래스명 : BatchUploadCategory 
 * 기능 : 일괄등록, 카테고리 구조에 따라 컨텐츠를 등록
 * 설명 : xml문서에서 추출된 배치 등록 정보 중, 카테고리 구조 관련 정보를 뽑아낸다.
 * 이를 물리적인 카테고리 구조를 생성하기 위해 사용한다.
 **/
public class BatchUploadCategory extends BatchUpload {
	/*
	 * 카테고리 구조에 따라 컨텐츠를 등록하기 위해서는 
	 * 먼저 물리적인 카테고리 구조를 생성해야 한다.
	 * 카테고리 구조를 생성한 후 상위 클래스의 convertArgument 를 수행한다.
	 */
	@Override
	public Hashtable convertArgument(Session session, Hashtable param) throws Exception{
		//카테고리 구조 등록 정보 를 수집 후 분석하여 카테고리 구조생성 함수 수행.
		analyzeCategoryListData(session, loadXMLInfo(session, param, "CATEGORY_INFORMATION", "CATEGORY"), session.getUserID());//카테고리 구조에대한 등록정보 수집, 분석
		// The category tree is created before the parent's conversion runs, so categories exist by
		// the time the parent handles the same param.
		super.convertArgument(session, param);
		return param;
	}

	/**
	 * 전체 카테고리 구조를 분석하여 사이트별로 카테고리를 생성한다.
	 * 각각의 카테고리 노드는 카테고리 아이디와 전체경로 정보를 가진다.
	 */
	@SuppressWarnings("unchecked")
	private void analyzeCategoryListData(Session session, Hashtable categoryList, String userID) {
		// require is cleared at the start of every item. insertCategoryRelatedInfo removes each
		// key it reads, so every call consumes the table.
		Hashtable require = new Hashtable();
		Hashtable inData = new Hashtable();
		
		// treeInfo maps a depth, as a string, to the last node created at that depth. A child at
		// depth n takes its parent from key n-1.
		Hashtable treeInfo = new Hashtable();
		String tCategoryID = "";
		String parentCategoryID = "";
		String categoryType = null;
		CategoryNode treeNode = null;

		// Every category in the list is created once for each site in m_commonInfo. categoryType
		// is reset per site, but treeInfo is cleared only by a depth-1 item.
		for(Enumeration enum1 = session.m_commonInfo.keys(); enum1.hasMoreElements(); ) {
			String siteID = (String)enum1.nextElement();
			Hashtable siteInfo = (Hashtable)session.m_commonInfo.get(siteID);
			String rootCategoryID = (String)siteInfo.get("ROOT_CATEGORY_ID");
			String serverList = (String)siteInfo.get("SERVER_LIST");
			categoryType = null;
			int previousDepth = 1;

			// Items are read by the keys "1" to "size" in document order, and a missing key is
			// skipped. With keys "1", "2" and "4" the size is 3, so "4" is never read.
			for(int i=1; i<categoryList.size()+1; i++) {
				Hashtable categoryInfo = (Hashtable)categoryList.get(String.valueOf(i));
				if(categoryInfo == null) {
					continue;
				}				
				// DEPTH must be present and numeric, otherwise parseInt throws and the whole
				// conversion stops.
				int depth = Integer.parseInt((String) categoryInfo.get("DEPTH"));
				String categoryName = (String) categoryInfo.get("NAME");
				String folderMapType = (String) categoryInfo.get("FOLDER_MAP_TYPE");
				
				String entryTemplateIDList = (String) categoryInfo.get("ENTRY_TEMPLATE_ID");
				String fullPath = "";
				
				require.clear();
				require.put("USER_ID", userID);
				require.put("SITE_ID", siteID);
				require.put("NAME", categoryName);
				require.put("FOLDER_TYPE", folderMapType);

				if(entryTemplateIDList != null) {
					require.put("ENTRY_TEMPLATE_ID", entryTemplateIDList);
				}
				
				// A depth-1 item hangs under the site's root category. A root ID of "0" means
				// there is no root, so the path is just the name.
				if(depth == 1) {	// 트리 깊이가 1인 경우
					require.put("PARENT_ID", rootCategoryID);
					if(rootCategoryID.equals("0")) {	//루트 카테고리가 없을경우
						fullPath = categoryName;
						categoryType = folderMapType;
					} else {	//루트 카테고리가 있을경우
						inData.clear();
						inData.put("_COLUMNS", "FULL_PATH, FOLDER_TYPE");
						inData.put("CATEGORY_ID", rootCategoryID);
						// The root's stored FULL_PATH and FOLDER_TYPE replace the item's own
						// folder type. With root path "A" and name "B" the path is "A/B". If no
						// row comes back, the path becomes "/B".
						RowSet rs = (RowSet)Request.request(Request.SELECT, "CATEGORY", inData);
						if(rs != null && rs.size() > 0) {
							fullPath = rs.getRow(0).getString("FULL_PATH");
							folderMapType = rs.getRow(0).getString("FOLDER_TYPE");
							categoryType = folderMapType;
						}
						fullPath = fullPath + "/" + categoryName;
					}
					
					require.put("FULL_PATH", fullPath);
					require.put("FOLDER_TYPE", folderMapType);
					// Only depth-1 items default to storage "1". Deeper items without STORAGE_ID
					// take the parent's storage inside the insert.
					if(categoryInfo.get("STORAGE_ID") != null) {
						require.put("STORAGE_ID", categoryInfo.get("STORAGE_ID"));
					} else {
						require.put("STORAGE_ID", "1");
					}
					require.put("SERVER_LIST", serverList != null ? serverList :"");

				/***
				 실제 카테고리를 생성하는 부분
				  - 등록된 depth가 1일 경우 루트 카테고리를 부모 카테고리로 지정
				  - 등록된 depth가 1이 아닐경우, 생성된 카테고리 중 depth가 현재 등록정보보다 한단계 높은 카테고리의 ID를 부모카테고리 ID로 지정
				  - 등록된 depth를 키로 하여 생성된 카테고리 구조트리 노드(카테고리 ID, 전체경로)를 저장
				 ***/
					tCategoryID = insertCategoryRelatedInfo(session, require);
					// A new depth-1 item starts a new subtree, so nodes left from the previous
					// subtree can no longer be used as parents.
					treeInfo.clear();
					treeNode = new CategoryNode(tCategoryID, fullPath);
					treeInfo.put(String.valueOf(depth), treeNode);//생성된 트리노드정보 저장
				} else if(depth > previousDepth) {	// 트리 깊이가 전 단계 보다 큰 경우
					// This needs a node already stored at depth-1, so a child must come after its
					// parent in the list.
					treeNode = (CategoryNode) treeInfo.get(String.valueOf(depth-1));
					parentCategoryID = treeNode.id;
					fullPath = treeNode.fullPath + "/" + categoryName;
					require.put("PARENT_ID", parentCategoryID);
					require.put("FULL_PATH", fullPath);
					// Deeper children take the folder type recorded from the last depth-1 item of
					// this site, not their own FOLDER_MAP_TYPE.
					require.put("FOLDER_TYPE", categoryType);
					if(categoryInfo.get("STORAGE_ID") != null) {
						require.put("STORAGE_ID", categoryInfo.get("STORAGE_ID"));
					}
					tCategoryID = insertCategoryRelatedInfo(session, require);
					treeNode = new CategoryNode(tCategoryID, fullPath);
					treeInfo.put(String.valueOf(depth), treeNode);
				} else if(depth <= previousDepth) {	// 트리 깊이가 전 단계 보다 작거나 같은 경우
					// Drops the nodes from the previous depth down to the current one, so old
					// siblings no longer act as parents. With previous depth 3 and current depth
					// 2, keys "3" and "2" go and the parent comes from "1".
					for(int j=previousDepth; j>=depth; j--) {
						treeInfo.remove(String.valueOf(j));
					}
					treeNode = (CategoryNode) treeInfo.get(String.valueOf(depth-1));
					parentCategoryID = treeNode.id;
					fullPath = treeNode.fullPath + "/" + categoryName;
					// Unlike the deeper branch, FOLDER_TYPE stays the item's own FOLDER_MAP_TYPE
					// set above.
					require.put("PARENT_ID", parentCategoryID);
					require.put("FULL_PATH", fullPath);
					if(categoryInfo.get("STORAGE_ID") != null) {
						require.put("STORAGE_ID", categoryInfo.get("STORAGE_ID"));
					}
					tCategoryID = insertCategoryRelatedInfo(session, require);
					treeNode = new CategoryNode(tCategoryID, fullPath);
					treeInfo.put(String.valueOf(depth), treeNode);
				}
				previousDepth = depth;
			}				
		}
		categoryList = null;
		System.gc();
	}
	
	/**
	 * 
	 *메소드명 : insertCategoryRelatedInfo
	 *기능 : 카테고리 등록, 폴더 매핑,활용형 관계, 접근권한 정보 등록을 수행.
	 *설명 : 카테고리 정보를 등록하고 카테고리 아이디를 반환한다.
	 * - 이미 동일 카테고리가 존재하면 그 카테고리의 아이디를 반환한다.
	 * - 최상위 카테고리는 등록한 사용자의 그룹에 쓰기권한을 부여하고, 하위 카테고리는 상위 카테고리의 접근권한을 물려받는다.
	 * - 전달된 활용형 정보를 카테고리에 등록하고, 물리 폴더(P)인 경우 서버 폴더 매핑 정보를 등록한다.
	 * 
	*/
	@SuppressWarnings("unchecked")
	protected String insertCategoryRelatedInfo(Session session, Hashtable require) {
		String categoryID = null;
		
		// These keys are removed from the caller's table. PARENT_ID falls back to "0", meaning top
		// level.
		String siteID = (String)require.remove("SITE_ID");
		String name = (String)require.remove("NAME");
		String parentID = ( require.get("PARENT_ID") == null )? "0" : (String)require.remove("PARENT_ID");
		String folderType = (String)require.remove("FOLDER_TYPE");
		if("80".equals(folderType)) {
			folderType = "P";	// 폴더매핑 타입 80은 P로 처리한다.
		}
		String fullPath   = (String)require.remove("FULL_PATH");
		String storageID  = (String)require.remove("STORAGE_ID");
		String serverList  = (String)require.remove("SERVER_LIST");
		String entryTemplateIDList  = (String)require.remove("ENTRY_TEMPLATE_ID");
		String userID = (String)require.remove("USER_ID");
		Hashtable inData = new Hashtable();
		//카테고리 등록, 폴더 매핑,활용형 관계, 접근권한 정보 등록 
		try {
			RowSet categoryInfo;
			try {
				//카테고리 생성
				inData.clear();
				inData.put("SITE_ID", siteID);
				inData.put("PARENT_ID", parentID);
				inData.put("NAME", name);
				inData.put("STATUS", "A");
				// A category with the same site, parent and name and status "A" is reused instead
				// of being created again.
				categoryInfo = (RowSet)Request.request(Request.SELECT, "CATEGORY", inData);
			
			if(categoryInfo == null || categoryInfo.size() == 0) {
				if(!parentID.equals("0")) {
					inData.clear();
					inData.put("CATEGORY_ID", parentID);
					// A new child without its own storage copies the parent's STORAGE_ID, which
					// needs the parent row to exist.
					categoryInfo = (RowSet)Request.request(Request.SELECT, "CATEGORY", inData);
					if(storageID == null) {
						storageID = categoryInfo.getRow(0).getString("STORAGE_ID");
					}
				}

				inData.clear();
				inData.put("SITE_ID", siteID);
				inData.put("PARENT_ID", parentID);
				inData.put("NAME", name);
				inData.put("FOLDER_TYPE", folderType);
				inData.put("FULL_PATH", fullPath);
				inData.put("STATUS", "A");
				if(storageID != null) {
					inData.put("STORAGE_ID", storageID);
				}
				inData.put("CREATE_USER_ID", userID);
				inData.put("UPDATE_USER_ID", userID);

				inData.put("CREATE_DATE", Request.request(Request.SYSTEM, "DATE", null));
				inData.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", null));
				//카테고리 등록
				categoryID = (String)Request.request(Request.INSERT, "CATEGORY", inData);
			} else {
				categoryID = categoryInfo.getRow(0).getString("CATEGORY_ID");
				//동일 카테고리의 전체경로가 다르다면 카테고리 정보 업데이트
				if(!fullPath.equals(categoryInfo.getRow(0).getString("FULL_PATH"))) {
					// inData still holds the lookup keys SITE_ID, PARENT_ID, NAME and STATUS next
					// to the update fields.
					inData.put("CATEGORY_ID", categoryID);
					inData.put("FOLDER_TYPE", folderType);
					inData.put("FULL_PATH", fullPath);
					inData.put("UPDATE_USER_ID", userID);
					inData.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", null));
					Request.request(Request.UPDATE, "CATEGORY", inData);
				}
			}
			
			//접근 권한 정보 등록
				inData.clear();
				//접근 권한 관리 - 사용자 정보
				if(parentID.equals("0")) {
					// A top-level category grants WRITE to each group of the user. A child copies
					// each access row of its parent, including its ACCESS_TYPE.
					inData.put("_COLUMNS", "GROUP_ID");
					inData.put("USER_ID", userID);
					//사용자가 속하는 그룹정보를 가져옴
					categoryInfo = (RowSet)Request.request(Request.SELECT, "GROUP_USER", inData);
				} else {
					//접근 권한 관리 - 그룹정보
					inData.put("DATA_TYPE", "CATEGORY");
					inData.put("DATA_ID", parentID);
					//상위 카테고리의 접근권한 정보를 조회
					categoryInfo = (RowSet)Request.request(Request.SELECT, "ACCESS_CONTROL", inData);
				}

				//위에서 가져온 그룹정보를 참조하여 자신의 접근권과 비교
				if(categoryInfo != null && categoryInfo.size() > 0) {
					for(int i=0; i<categoryInfo.size(); i++) {
						String groupID = categoryInfo.getRow(i).getString("GROUP_ID");

						inData.clear();
						//접근 권한 관리 - 사용자 정보
						inData.put("DATA_TYPE", "CATEGORY");
						inData.put("DATA_ID", categoryID);
						// Rows are matched per group with USER_ID "0", so an existing group entry
						// is never inserted twice.
						inData.put("USER_ID", "0");
						inData.put("GROUP_ID", groupID);//자기 자신과 접근 권한 비교
						RowSet accessControlTmpInfo = (RowSet)Request.request(Request.SELECT, "ACCESS_CONTROL", inData);
						
						//기존에 등록 정보가 없으면
						if(accessControlTmpInfo == null || accessControlTmpInfo.size() == 0) {
							//최상위 카테고리면  접근 권한 - 쓰기 부여
							if(parentID.equals("0")) {
								inData.put("ACCESS_TYPE", "WRITE");
							//아니면 부모의 접근권한을 부여
							} else {
								String accessType = categoryInfo.getRow(i).getString("ACCESS_TYPE");
								inData.put("ACCESS_TYPE", accessType);
							}
							//접근권한 정보 등록
							Request.request(Request.INSERT, "ACCESS_CONTROL", inData);
						}
						//기존에 등록 정보가 있으면
						else {
							//최상위 카테고리이고 접근권한이 쓰기가 아니면
							if(!"WRITE".equals(accessControlTmpInfo.getRow(0).getString("ACCESS_TYPE")) && parentID.equals("0")) {
								String accessControlID = accessControlTmpInfo.getRow(0).getString("ACCESS_CONTROL_ID");
								//기존의 접근권한 정보를 쓰기로 수정
								inData.put("ACCESS_CONTROL_ID", accessControlID);
								inData.put("ACCESS_TYPE", "WRITE");
								Request.request(Request.UPDATE, "ACCESS_CONTROL", inData);
							}
						}
					}
				}
			
			//활용형 정보 등록
				if(entryTemplateIDList != null) {
					// ENTRY_TEMPLATE_ID is a ";"-separated list, and StringTokenizer skips empty
					// tokens. For example, "3;5" links templates 3 and 5.
					StringTokenizer entryTemplates = new StringTokenizer(entryTemplateIDList, ";");
					while(entryTemplates.hasMoreTokens()) {
						String tmpEntryTemplateID = entryTemplates.nextToken();
						
						inData.clear();
						//카테고리의 활용형 관계 정보조회
						inData.put("CATEGORY_ID", categoryID);
						inData.put("ENTRY_TEMPLATE_ID", tmpEntryTemplateID);
						RowSet folderMapInfo = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", inData);
						
						if(folderMapInfo == null || folderMapInfo.size() == 0) {
							// The insert reuses inData, which still holds the CATEGORY_ID and
							// ENTRY_TEMPLATE_ID of the lookup.
							Request.request(Request.INSERT, "CATEGORY_ENTRY", inData);
						}
						if(!folderType.equals("P"))
							continue;//물리 폴더(P)일 경우에만 서버 폴더 매핑 등록
						ArrayList paramList = new ArrayList();
						paramList.add(categoryID);
						inData.clear();
						inData.put("PARAM", paramList);
						// The query parameters are passed as a list under PARAM, here holding only
						// the category ID.
						RowSet serverListInfo = (RowSet)Request.request(Request.QUERY, "SELECT_SERVER_LIST_OF_CATEGORY", inData);
						
						if(serverListInfo != null && serverListInfo.size() > 0) {
							inData.clear();
							inData.put("CATEGORY_ID", categoryID);
							inData.put("ENTRY_TEMPLATE_ID", tmpEntryTemplateID);
							for(int i=0; i<serverListInfo.size(); i++) {
								String serverID = serverListInfo.getRow(i).getString("SERVER_ID");
								String serverType = serverListInfo.getRow(i).getString("SERVER_TYPE");
								inData.put("SERVER_ID", serverID);
								//서버 폴더 매핑 정보 조회
								folderMapInfo = (RowSet)Request.request(Request.SELECT, "FOLDER_MAP", inData);
								if(folderMapInfo != null && folderMapInfo.size() != 0) {
									String targetPath = folderMapInfo.getRow(0).getString("TARGET_PATH");
									//기존 폴더경로와 다르면 폴더 매핑 수정
									if(!targetPath.equals(fullPath)) {
										inData.put("TARGET_PATH", fullPath);
										Request.request(Request.UPDATE, "FOLDER_MAP", inData);
									}
								} else {
									String serverGroup = null;
									if(serverType.equals("DB") && serverList != null) {
										//서버별로 등록하여야 할 서버그룹을 찾아 서버 폴더매핑정보 등록시 매핑경로로 사용한다.
										StringTokenizer st = new StringTokenizer(serverList, "-");
										while (st.hasMoreElements()) {
											String[] sData = st.nextToken().split(":");
											if(sData != null && sData.length == 2) {
												if(sData[0].equals(serverID)) {
													if(!sData[1].equals("000")) {
														serverGroup = sData[1];
													}
												}
											}
										}
									}
									if(serverGroup != null) {
										inData.put("TARGET_PATH", serverGroup);
									} else {
										inData.put("TARGET_PATH", fullPath);
									}
									Request.request(Request.INSERT, "FOLDER_MAP", inData);
								}
								// TARGET_PATH is removed so it does not carry over into the next
								// server's lookup.
								inData.remove("TARGET_PATH");
							}
						}
					}
				}
				return categoryID;
			} catch (Exception e) {
				// On any exception the trace is printed and the failure is passed to the caller,
				// so no child is created under a missing or incomplete category.
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			} catch (Throwable t) {
				if(t instanceof RuntimeException) {
					throw (RuntimeException)t;
				}
				if(t instanceof Error) {
					throw (Error)t;
				}
			}
			  return categoryID;
	}
}
