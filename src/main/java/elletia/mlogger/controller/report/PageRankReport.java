package elletia.mlogger.controller.report;

import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.ReportUtil;

public class PageRankReport {

	private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");

	/**
	 * Page별 조회순위 통계
	 * @param startDate
	 * @param endDate
	 * @param selUserName
	 * @return
	 */
	public RowSet getRankPageViewReport(String startDate, String endDate, String selUserName) {
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		
		try {

			List list = ReportUtil.getMonthRange(startDate, endDate);
			Search search = new SearchImpl();
			
			if (list != null && list.size() == 1){ //월이 1개 일때, 월이 2개 이상일때
				// 1. Select Build
				view.append(" SELECT count, uri, CONTENT_ID");
				view.append(" FROM WCM_LOG_REPORT_" + list.get(0) );
				view.append(" WHERE create_date BETWEEN ? AND  ? ");
				search.addParameter(startDate);
				search.addParameter(endDate);

				if (selUserName != null &&  !"".equals(selUserName)) { //사용자가 선택되면...
					view.append(" AND LOGIN_ID = ? ");
					search.addParameter(selUserName);
				}

			} else if (list != null && list.size() >= 2) {
				for (int i = 0; i < list.size(); i++) {
					view.append(" SELECT count , uri, CONTENT_ID ");
					view.append(" FROM WCM_LOG_REPORT_" + list.get(i));
					


					if (i == 0) { //시작일이 속해 있는 달 테이블
						view.append(" WHERE create_date >= ? ");
						search.addParameter(startDate);
					} else if (i == list.size() - 1) { //종료일이 속해있는 달 테이블
						view.append(" WHERE create_date <= ? ");
						search.addParameter(endDate);
					} else { //중간 달 테이블은 날짜 조건 없음
						view.append(" WHERE 1=1 ");
					}
					
					if (selUserName != null &&  !"".equals(selUserName)) { //사용자가 선택되면...
						view.append(" AND LOGIN_ID = ? ");
						search.addParameter(selUserName);
					}

					if ((i + 1) != list.size()) { //YEAR와 MONTH가 바뀌는 일자를 UNION ALL
						view.append(" UNION ALL ");
					}
				}
			}

			// 2. query Build
			sql.append(" SELECT SUM(COUNT) CNT, URI, CONTENT_ID, RANK() OVER (ORDER BY sum(COUNT) DESC ) as RANK ");
			sql.append(" FROM ( ").append(view.toString()).append(" ) XXX ");
			sql.append(" GROUP BY URI, CONTENT_ID ");
			System.out.println("sql::::::::"+sql);
			search.setStatement(sql.toString());
			search.setPoolName(dsName);

			rowset = SearchManager.search(search);
		} catch (Exception e) {
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}

		return rowset;
	}

	/**
	 * 메뉴별 조회순위 통계
	 * @param startDate
	 * @param endDate
	 * @param selUserName
	 * @return
	 */
	public RowSet getRankDirectoryReport(String startDate, String endDate, String selUserName) {
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		
		try {

			List list = ReportUtil.getMonthRange(startDate, endDate);
			Search search = new SearchImpl();
			
			if (list != null && list.size() == 1){ //월이 1개 일때, 월이 2개 이상일때
				// 1. Select Build
				view.append(" SELECT count, directory ");
				view.append(" FROM WCM_LOG_REPORT_" + list.get(0) );
				view.append(" WHERE create_date BETWEEN ? AND  ? ");
				search.addParameter(startDate);
				search.addParameter(endDate);

				if (selUserName != null &&  !"".equals(selUserName)) { //사용자가 선택되면...
					view.append(" AND LOGIN_ID = ? ");
					search.addParameter(selUserName);
				}

			} else if (list != null && list.size() >= 2) {
				for (int i = 0; i < list.size(); i++) {
					view.append(" SELECT count , directory ");
					view.append(" FROM WCM_LOG_REPORT_" + list.get(i));
					


					if (i == 0) { //시작일이 속해 있는 달 테이블
						view.append(" WHERE create_date >= ? ");
						search.addParameter(startDate);
					} else if (i == list.size() - 1) { //종료일이 속해있는 달 테이블
						view.append(" WHERE create_date <= ? ");
						search.addParameter(endDate);
					} else { //중간 달 테이블은 날짜 조건 없음
						view.append(" WHERE 1=1 ");
					}
					
					if (selUserName != null &&  !"".equals(selUserName)) { //사용자가 선택되면...
						view.append(" AND LOGIN_ID = ? ");
						search.addParameter(selUserName);
					}

					if ((i + 1) != list.size()) { //YEAR와 MONTH가 바뀌는 일자를 UNION ALL
						view.append(" UNION ALL ");
					}
				}
			}

			sql.append(" SELECT SUM(COUNT) CNT, DIRECTORY, RANK() OVER (ORDER BY sum(COUNT) DESC ) as RANK ");
			sql.append(" FROM ( ").append(view.toString()).append(" ) XXX ");
			sql.append(" GROUP BY DIRECTORY ");
			search.setStatement(sql.toString());
			search.setPoolName(dsName);

			rowset = SearchManager.search(search);
		} catch (Exception e) {
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}

		return rowset;
	}
}
