package elletia.web.controller.generator;

import com.alvirio.elletia.listpage.controller.ListPageGenerator;
import com.alvirio.elletia.listpage.controller.PageObject;

import deploy.common.ContentEntity;
import deploy.common.param.ParamDeployListPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;

import elletia.beans.deploy.DeployManager;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * 리스트페이지생성관리를 위한 컨트롤러 클래스<br>
 */
public class ListPageController extends ElletiaController {

	public ListPageController() {
		tableName = "LIST_PAGE";
	}

	/*
	 * 리스트 페이지 배포 - 리스트 페이지의 XML을 생성 - 완성된 HTML을 작업서버에 생성 - 작업서버에 저장된 HTML을 실서버로 배포
	 */

	@SuppressWarnings("unchecked")
	/**
	 * 지정된 리스트페이지를 배포한다<br>
	 * 
	 * @param userID 사용자 아이디
	 * @param categoryID 카테고리 아이디
	 * @param pageID 리스트페이지 아이디
	 * @return 리스트페이지 배포 결과 값, 실패 시 -1값을 반환
	 */
	public long deploy(String userID, String categoryID, String pageID) {
		String name = null;

		// 배포대상 정보 조회
		Hashtable params = new Hashtable();
		params.put("LIST_PAGE_ID", pageID);
		RowSet rowSet = select(params);
		if (rowSet == null || rowSet.size() <= 0) {
			System.out.println("리스트 목록의 정보가 잘못되었습니다.");
			return -1;
		}

		name = rowSet.getRow(0).getString("NAME");

		try {
			// 리스트 페이지 XML생성
			ListPageGenerator listpage = new ListPageGenerator();
			listpage.createPageXML();

			// 리스트 페이지 생성
			listpage.createPage(pageID, "1");

			// HTML변환
			String data = listpage.toHtml();

			// 작업서버에 HTML 복사
			String pagePath = (String) Request.request(
					Request.SYSTEM, "LIST_PAGE_ROOT", null);
			File file = new File(pagePath + "/" + categoryID, name + ".html");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data.getBytes());
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// 배포 요청
		ParamDeployListPage param = new ParamDeployListPage(userID, "ALL");
		ContentEntity ent = new ContentEntity(pageID.trim());
		param.addContentEntity(ent);
		DeployManager deployClazz = new DeployManager();

		return deployClazz.action(6, param);
	}

	/**
	 * 카테고리 별 컨턴츠 정보에서 지정된 컨텐츠 ID를 닮고 있는 리스트 페이지를 배포한다<br>
	 * 
	 * @param userID 사용자 아이디
	 * @param contentList 대상 컨텐츠 목록
	 * @return 리스트페이지 배포 결과 값, 실패 시 -1값을 반환
	 */
	public long deploy(String userID, ArrayList contentList) {
		long result = -1;

		try {
			ParamDeployListPage param = new ParamDeployListPage(userID, "ALL");

			ListPageGenerator listpage = new ListPageGenerator();

			HashMap pageMap = listpage.getPageList(contentList);

			if (pageMap != null && pageMap.size() > 0) {
				for (Iterator e = pageMap.keySet().iterator(); e.hasNext();) {
					String pageID = (String) e.next();

					PageObject pageObj = (PageObject) pageMap.get(pageID);

					// 리스트 페이지 XML생성
					listpage = new ListPageGenerator();
					listpage.createPageXML();

					// 리스트 페이지 생성
					listpage.createPage(pageID, "1");

					// HTML변환
					String data = listpage.toHtml();

					// 작업서버에 HTML 복사
					String pagePath = (String) Request.request(
							Request.SYSTEM, "LIST_PAGE_ROOT",
							null);
					File file = new File(pagePath + "/"
							+ pageObj.m_categoryID, pageObj.m_name + ".html");
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					System.out.println("file:::::::::::::::" + file.getName());
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(data.getBytes());
					} finally {
						fos.close();
					}

					// 배포 대상 추가
					ContentEntity ent = new ContentEntity(pageID.trim());
					param.addContentEntity(ent);
				}
				DeployManager deployClazz = new DeployManager();
				result = deployClazz.action(6, param);
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return result;
	}

	/**
	 * 전체 리스트페이지를 가져온다<br>
	 * 
	 * @param params
	 * @return
	 */
	public RowSet selectList(Hashtable params) {
		RowSet rowset = null;
		rowset = (RowSet) Request.request(Request.QUERY,
				"SELECT_LIST_PAGE_ALL", params);
		return rowset;
	}

	/**
	 * 전체 리스트페이지 중 지정된 카테고리에 연결되지 않은 리스트페이지를 반환한다<br>
	 * 
	 * @param params
	 * @return
	 */
	public RowSet selectListNotRelatedList(Hashtable params) {
		RowSet rowset = null;
		rowset = (RowSet) Request.request(Request.QUERY,
				"SELECT_LIST_PAGE_NOT_IN_RELATED_LIST", params);
		return rowset;
	}

	/**
	 * 조건문 AND 여러개 및 AND와 OR의 조건문 등을 이용하기 위하여 구분자를 이용하여 분리한다.<br>
	 * 
	 * @param condition
	 * @return
	 */
	public ArrayList getConditionInfo(String condition) {

		ArrayList values = new ArrayList();

		if (condition == null) {
			return null;
		}

		String[] str = condition
				.split(new String(new byte[] { (byte) (27 & 0xff) }));
		if (str.length >= 1 && !str[0].equals("")) {
			int idx = str[0].indexOf("AND");
			if (idx != -1) {
				values.addAll(Arrays.asList(str[0].split("AND")));
			} else {
				values.add(str[0]);
			}
		}

		if (str.length >= 2 && !str[1].equals("")) {
			int idx = str[1].indexOf("OR");
			if (idx != -1) {
				values.addAll(Arrays.asList(str[1].split("OR")));
				return values;
			} else {
				values.add(str[1]);
			}
		}

		return values;

	}

	public String getTestServerURL(String categoryID) {
		String url = null;
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(categoryID);
		params.put("PARAM", list);
		RowSet rowSet = (RowSet) Request.request(
				Request.QUERY,
				"SELECT_{SERVER,FOLDER_MAP}_CATEGORY_ID", params);

		if (rowSet != null && rowSet.size() > 0) {
			String context = rowSet.getRow(0).getString("PREVIEW_CONTEXT");
			context = (context != null) ? ("/" + context) : "";
			url = "http://" + rowSet.getRow(0).getString("IP") + ":"
					+ rowSet.getRow(0).getString("PORT") + context + "/"
					+ rowSet.getRow(0).getString("TARGET_PATH") + "/";
			System.out.println(url);
		}

		return url;
	}

	public boolean waitDeployResult(long logID) {
		Timer timer = new Timer(false);
		DeployTask task = new DeployTask(logID);
		timer.scheduleAtFixedRate(task, 1, 1000);

		long count = 0;

		// 배포 완료 여부를 확인하며 대기, 제한 횟수 초과 시 작업 중단
		while (!task.getDeployStatus()) {
			if (count > 1000000000) {
				task.cancel();
				timer.cancel();
				break;
			}
			count++;
		}
		timer.cancel();
		return task.getDeployStatus();
	}
	
	public RowSet selectListPage(String categoryID, String startPage, String endPage, String orderby){
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		
		ArrayList paramList = new ArrayList();
		paramList.add(categoryID);
		paramList.add(startPage);
		paramList.add(endPage);
		
		params.put("PARAM",paramList);
		replace.put("$ORDERBY",orderby);
		params.put("_REPLACE",replace);
		
		return (RowSet)Request.request(Request.QUERY_REPLACE,"SELECT_LIST_PAGE_IN_MAXPAGE" ,params);
	}

}
