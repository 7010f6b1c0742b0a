/*
 * Counts sessions per user location over the yearly wcm_log_session_ tables between two dates.
 * There is one UNION ALL subquery per year from ReportUtil.getYearRange, and each binds the start
 * and end dates. Any exception is logged and null is returned.
 */
package elletia.mlogger.controller.report;

import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.ReportUtil;

public class PageUserInfoReport {

	private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");
	
	/**
	 * 접속자 소재지 현황
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public RowSet getLocationChart(String startDate, String endDate) {
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		
		 try{
			
			List list = ReportUtil.getYearRange(startDate, endDate);
			Search search = new SearchImpl();
			
			// Scalar subquery that looks up the session user's location through alias A. When no
			// user matches or the location is null, the literal '정보없음' is used, so loca is never
			// null and count(loca) counts every session.
			String locationQuery = "nvl((Select location from wcm_user where login_id = A.login_id),'정보없음') loca";

			// 1. Select Build
			if(list != null && list.size() >0){
				for(int i =0; i< list.size(); i++){
					view.append("SELECT session_id, " + locationQuery + " from wcm_log_session_" + list.get(i));
					view.append(" A \n WHERE create_date BETWEEN ? AND  ? \n");
					search.addParameter(startDate);
					search.addParameter(endDate);
					if((i+1) != list.size()){
						view.append(" UNION ALL ");
					}
				}
				
			}

			// Grouping by loca gives one row per location with its session total.
			sql.append(" SELECT count(loca) cnt, loca");
			sql.append(" FROM ( ").append(view.toString()).append(" ) ");
			sql.append(" GROUP BY loca");
			
			System.out.println("sql::::::::::::::::::::::::::::::::::::::::::");
			System.out.println(sql);
			System.out.println("##############################################");

			search.setStatement(sql.toString());
			search.setPoolName(dsName);

			rowset = SearchManager.search(search);
		} catch (Exception e) {
			Log.error(" PageViewReport.getLocationChart Exception : " + e);
		}

		return rowset;
	}
}
