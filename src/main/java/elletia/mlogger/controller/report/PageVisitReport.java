/*
 * Builds and runs Oracle SQL for visitor reports over session log tables whose suffixes come from
 * ReportUtil.getYearRange, on the pool named by dsName. Each method joins one SELECT per suffix
 * with UNION ALL, binding startDate and endDate for every branch in text order, then aggregates
 * the union. The results are session counts per chosen column or per month, per-day counts against
 * a two-month baseline, or the top-ranked remote addresses. Any exception is logged and null is
 * returned.
 */
package elletia.mlogger.controller.report;

import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.DateTime;
import elletia.fw.util.ReportUtil;

/**
 * 페이지방문자 리포트 콘트롤러
 */
public class PageVisitReport {
	/**
	 * 연동할 데이터소스 포트 이름 
	 */
	private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");

	/**
	 * 컬럼 이름 형식 확인
	 * @param name
	 * @return String
	 */
	private static String columnName(String name){
		// Only a plain identifier passes, because type is concatenated into the SQL rather than
		// bound. Anything else throws, and the caller's catch returns null.
		if(name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")){
			throw new IllegalArgumentException("invalid column name : " + name);
		}
		return name;
	}

	/**
	 * Page Vies 분석 리포트 차트
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @return RowSet
	 */
	public RowSet getVisitorChart(String startDate, String endDate, String type){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer view = new StringBuffer( );
		
		try{	
			List list = ReportUtil.getYearRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// Each yearly table is pre-aggregated: COUNT(session_id) per type value. The
					// outer query then sums these partial counts, so a value with 3 sessions in
					// one table and 5 in another reports 8.
					view.append("SELECT COUNT(session_id) count, "+ columnName(type)+" from wcm_log_session_");
					view.append(list.get(i));
					view.append("\n WHERE create_date BETWEEN ? AND  ? \n");
					view.append(" GROUP by "+ columnName(type));

					// Two parameters per branch, in the same order as the two placeholders
					// appended above.
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						view.append(" UNION ALL ");
					}	
				}
			}
			
			type = columnName(type);
			sql.append(" SELECT SUM(count) cnt, " + type);
			sql.append(" FROM ( "+ view.toString() + " )XXX " );
			sql.append(" GROUP BY " + type );
			sql.append(" ORDER BY " + type );	
			
			// The statement is printed to standard output on every call.
			System.out.println("sql::::::::::::::::::::::::::::::::::::::::::");
			System.out.println(sql);
			System.out.println("##############################################");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Any failure, including an invalid type, is logged and null is returned.
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}
		return rowset;
	}

	/**
	 * Page Vies 분석 리포트 차트
	 * @param startDate
	 * @param endDate
	 * @return RowSet
	 */
	public RowSet getVisitorMonthChart(String startDate, String endDate){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer view = new StringBuffer( );
		
		try{	
			List list = ReportUtil.getYearRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// Same shape as getVisitorChart with the column fixed to month. Because it is
					// a literal, no name check is needed.
					view.append("SELECT COUNT(session_id) count, "+ "month"+" from wcm_log_session_");
					view.append(list.get(i));
					view.append("\n WHERE create_date BETWEEN ? AND  ? \n");
					view.append(" GROUP by "+ "month");

					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						view.append(" UNION ALL ");
					}	
				}
			}
			
			sql.append(" SELECT SUM(count) cnt, " + "month");
			sql.append(" FROM ( "+ view.toString() + " )XXX " );
			sql.append(" GROUP BY " + "month" );
			sql.append(" ORDER BY " + "month" );	
			
			System.out.println("sql::::::::::::::::::::::::::::::::::::::::::");
			System.out.println(sql);
			System.out.println("##############################################");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}
		return rowset;
	}
	
	/**
	 * Page View 분석 리포트 리스트
	 * @return RowSet
	 */
	public RowSet getVisitorReportList(String startDate, String endDate, String type){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer viewA = new StringBuffer( );
		StringBuffer viewB = new StringBuffer( );
		
		try{		
			/***** 기간에 해당하는  일별 데이터  SQL *****/
			List list = ReportUtil.getYearRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// Per-day counts for the period are read from the WCM_LOG_SESSION_ tables, two
					// bound dates per branch.
					viewA.append(" SELECT count , day ");
					viewA.append(" FROM WCM_LOG_SESSION_").append(list.get(i));						
					viewA.append(" WHERE create_date BETWEEN ? AND  ? ");
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						viewA.append(" UNION ALL ");
					}	
				}
			}
			
			/***** 최근 두달에 해당하는 일별 데이터 SQL *****/
			viewB.append(" (SELECT ROUND(SUM(cnt)/2) cnt, day ");
			// The baseline is read from the WCM_LOG_REPORT_ monthly tables for the last 60 days.
			// It is summed per day value, halved and rounded to an integer.
			viewB.append("  FROM( ");
			viewB.append("     SELECT count cnt,  day ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getCalendarMonth("yyyyMM",-2));	
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-60,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");							
			viewB.append("     UNION ALL ");
			viewB.append("     SELECT count cnt,  day ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getCalendarMonth("yyyyMM",-1));	
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-60,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");							
			viewB.append("     UNION ALL ");
			viewB.append("     SELECT count cnt, day  ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getString("yyyyMM"));
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-60,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD')) ");
			viewB.append("  GROUP BY day )b ");	
			
			/***** 전체  SQL *****/
			sql.append(" SELECT NVL(a.cnt,0) cnt, NVL(b.cnt,0) avgcnt, NVL(a.cnt,0)-NVL(b.cnt,0) increase, ");
			// increase is actual minus baseline. rate is (actual/baseline - 1) rounded to 2 places
			// times 100, with a missing actual count treated as 1 in the division.
			sql.append("        ROUND((NVL(a.cnt,1)/NVL(b.cnt,1))-1,2)*100 rate, b.day ");
			sql.append(" FROM ");
			sql.append("    (SELECT SUM(count) cnt, day ");			
			sql.append("     FROM ( "+ viewA.toString() + " ) ");			
			sql.append("     GROUP BY day )a, ");
			
			sql.append(viewB.toString());
			
			// Outer join keeps every baseline day and orders by it; period days with no baseline
			// row are not returned.
			sql.append(" WHERE a.day (+) = b.day ");		
			sql.append(" ORDER BY b.day ");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Logs the full statement, both fragments and the exception, and the method returns
			// null.
			Log.error(" 전체 SQL : "+ sql.toString());
			Log.error(" 기간에 해당하는  일별 데이터  SQL : "+viewA.toString());
			Log.error(" 최근 두달에 해당하는 일별 데이터 SQL : "+viewB.toString());
			Log.error(" PageViewReport.getPageViewDayReportList Exception : " + e);
		}
		return rowset;
	}

	/**
	 * IP 순위 20위.
	 * @return RowSet
	 */
	public RowSet getVisitRank(String startDate, String endDate){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer view = new StringBuffer( );
		
		try{	
			List list = ReportUtil.getYearRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// Each yearly session table contributes raw REMOTE_ADDR and COUNT rows for the
					// period.
					view.append(" SELECT REMOTE_ADDR, COUNT FROM \n");
					view.append(" WCM_LOG_SESSION_").append(list.get(i));						
					view.append(" \nWHERE CREATE_DATE BETWEEN ? AND ? \n");
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						view.append(" UNION ALL ");
					}	
				}
			}
			
			sql.append(" SELECT * FROM ( \n");
			// Sums COUNT per address and ranks by that sum, descending. RANK gives ties the same
			// rank and skips the following ones (counts 9, 9, 7 rank 1, 1, 3), so the RANK <= 20
			// filter can return more than 20 rows when addresses tie at 20.
			sql.append(" SELECT SUM(COUNT) CNT, REMOTE_ADDR, RANK() OVER (ORDER BY sum(COUNT) DESC ) as RANK \n");
			sql.append(" FROM ( \n");
			sql.append(view.toString());
			sql.append(" )XXX GROUP BY REMOTE_ADDR ");
			sql.append(" )XX WHERE RANK <=20 ");
		
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Logs the statement and its union part with the exception; null is returned.
			Log.error(" 전체 SQL : "+ sql.toString());
			Log.error(" 기간에 해당하는  일별 데이터  SQL : "+view.toString());
			Log.error(" PageViewReport.getPageViewDayReportList Exception : " + e);
		}
		return rowset;
	}

}
