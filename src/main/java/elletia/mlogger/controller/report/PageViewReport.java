/*
 * Builds Oracle SQL for page-view reports over monthly log tables and runs it through
 * SearchManager on the pool named by dsName. Each public method asks ReportUtil.getMonthRange for
 * table suffixes covering startDate to endDate, joins one SELECT per suffix with UNION ALL, binds
 * the two dates once per branch, and then aggregates the union. The list methods also outer-join a
 * recent-period average to give count, average, difference and percentage change per hour, week or
 * day value. Any exception is logged and the method returns null, so callers must handle a null
 * RowSet.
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

public class PageViewReport {
	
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
		// Accepts only a letter or underscore followed by letters, digits, _, $ or #. The column
		// is pasted into the SQL text because it cannot be bound as a parameter. For example
		// "hour" passes, while "hour, x" or null throws IllegalArgumentException, which the
		// callers' catch blocks turn into a null result.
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
	public RowSet getPageViewReportChart(String startDate, String endDate, String type, String selUserName){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer view = new StringBuffer( );
		
		try{		
			// Each list entry becomes a table suffix, WCM_LOG_REPORT_<entry>, so one branch is
			// built per month in the range.
			List list = ReportUtil.getMonthRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// The type is validated in every branch, and the outer query must group on the
					// same column so the derived table exposes it.
					view.append(" SELECT count , " + columnName(type));
					view.append(" FROM WCM_LOG_REPORT_").append(list.get(i));						
					view.append(" WHERE create_date BETWEEN ? AND  ? ");
					// The SQL text and the addParameter calls below test selUserName in the same
					// way. The placeholders are bound in order, so both must agree: two months
					// with a user name gives six parameters, start, end and user twice.
					if(selUserName != null && !selUserName.equals("")){
						view.append("AND LOGIN_ID = ? ");
					}
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(selUserName != null && !selUserName.equals("")){
						search.addParameter(selUserName);
					}
					// UNION ALL keeps identical count/type rows coming from different months, so
					// the outer SUM adds them instead of collapsing them.
					if(i+1 != list.size()){
						view.append(" UNION ALL ");
					}	
				}
			}
			type = columnName(type);
			// Sums the per-row counts for each type value across all monthly branches; XXX only
			// names the derived table.
			sql.append(" SELECT SUM(count) cnt, " + type);
			sql.append(" FROM ( "+ view.toString() + " ) XXX " );
			sql.append(" GROUP BY " + type );
			sql.append(" ORDER BY " + type );		
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			// Prints the full statement to standard output on every call.
			System.out.println(("sql:::::::::::::::"+ sql)); 
			rowset = SearchManager.search(search);
		}catch(Exception e){
			// Catches everything, including an invalid column name, and returns the still-null
			// rowset.
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}
		return rowset;
	}
	
	/**
	 * Page View 분석 리포트 리스트
	 * @return RowSet
	 */
	public RowSet getPageViewReportList(String startDate, String endDate){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer viewA = new StringBuffer( );
		StringBuffer viewB = new StringBuffer( );
		
		try{		
			/***** 기간에 해당하는  시간별 데이터  SQL *****/
			List list = ReportUtil.getMonthRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					// Per-hour rows for the requested period, bound the same way as the chart
					// query: two date parameters per monthly branch.
					viewA.append(" SELECT count , hour ");
					viewA.append(" FROM WCM_LOG_REPORT_").append(list.get(i));						
					viewA.append(" WHERE create_date BETWEEN ? AND  ? ");
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						viewA.append(" UNION ALL ");
					}	
				}
			}
			
			/***** 최근 일주일에 해당하는 시간별 데이터 SQL *****/
			// 일주일 전이 이번 달 안에 속할 경우 이번 달 테이블만 조회
			if(DateTime.getDay() - 7 > 0){
				// Baseline is the summed count per hour over the window divided by 7, rounded to 2
				// places. DECODE turns a 0 result into 1, so the later rate division never divides
				// by zero. For example, 14 views becomes 2.00, and 0 becomes 1.
				viewB.append(" (SELECT DECODE( ROUND(SUM(count)/7 , 2 ),0,1, ROUND(SUM(count)/7,2) ) cnt, hour ");
				viewB.append("  FROM WCM_LOG_REPORT_").append(DateTime.getString("yyyyMM"));	
				// create_date is compared with TO_CHAR strings in RRRRMMDD form. BETWEEN includes
				// both ends.
				viewB.append("  WHERE create_date BETWEEN TO_CHAR(SYSDATE-7,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");
				viewB.append("  GROUP BY hour ) b ");
			}else{
				// When the window reaches back past the start of the month, the previous month's
				// table (getCalendarMonth with -1) is unioned with the current one before grouping
				// by hour.
				viewB.append(" (SELECT DECODE( ROUND(SUM(cnt)/7 , 2),0,1, ROUND( SUM(cnt)/7,2 ) ) cnt, hour ");
				viewB.append("  FROM( ");
				viewB.append("     SELECT count cnt, hour ");
				viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getCalendarMonth("yyyyMM",-1));	
				viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-7,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");							
				viewB.append("     UNION ALL ");
				viewB.append("     SELECT count cnt, hour ");
				viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getString("yyyyMM"));
				viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-7,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD')) ");
				viewB.append("  GROUP BY hour )b ");	
			}
		
			/***** 전체  SQL *****/
			sql.append(" SELECT NVL(a.cnt,0) cnt, NVL(b.cnt,0) avgcnt, NVL(a.cnt,0)-NVL(b.cnt,0) increase, ");
			// rate is (actual/average - 1) rounded to 2 places and then scaled by 100. With a=150
			// and b=100, increase is 50 and rate is 50. An hour missing from a uses 1 in the rate,
			// so with b=4 it gives ROUND(0.25-1,2)*100 = -75, while cnt shows 0.
			sql.append("        ROUND((NVL(a.cnt,1)/NVL(b.cnt,1))-1,2)*100 rate, b.hour ");
			sql.append(" FROM ");
			sql.append("    (SELECT SUM(count) cnt, hour ");			
			sql.append("     FROM ( "+ viewA.toString() + " ) ");			
			sql.append("     GROUP BY hour )a, ");
			
			sql.append(viewB.toString());
			
			// The (+) marks a as the optional side, so every baseline hour appears. Hours present
			// only in the period data are dropped, and rows follow b.hour.
			sql.append(" WHERE a.hour (+) = b.hour ");		
			sql.append(" ORDER BY b.hour ");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Logs each SQL fragment separately so a failing statement can be rebuilt from the
			// log; null is returned.
			Log.error(" 전체 SQL : "+ sql.toString());
			Log.error(" 기간에 해당하는  시간별 데이터  SQL : "+viewA.toString());
			Log.error(" 최근 일주일에 해당하는 시간별 데이터 SQL : "+viewB.toString());
			Log.error(" PageViewReport.getDailyReport Exception : " + e);
		}
		return rowset;
	}

	/**
	 * Page View 분석 리포트 리스트
	 * @return RowSet
	 */
	public RowSet getPageViewWeekReportList(String startDate, String endDate){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer viewA = new StringBuffer( );
		StringBuffer viewB = new StringBuffer( );
		
		try{		
			/***** 기간에 해당하는 요일별 데이터  SQL *****/
			List list = ReportUtil.getMonthRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					viewA.append(" SELECT count , week ");
					viewA.append(" FROM WCM_LOG_REPORT_").append(list.get(i));						
					viewA.append(" WHERE create_date BETWEEN ? AND  ? ");
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						viewA.append(" UNION ALL ");
					}	
				}
			}
			
			/***** 최근 5주에 해당하는 요일별 데이터 SQL *****/
			viewB.append(" (SELECT DECODE( ROUND(SUM(cnt)/5),0,1, ROUND(SUM(cnt)/5) ) cnt, week ");
			// The five-week baseline reads the last 35 days from three monthly tables: two months
			// back, last month and this month. It sums per week value, divides by 5 and rounds to
			// an integer; for example, 523 gives 105, and a 0 result becomes 1.
			viewB.append("  FROM( ");
			viewB.append("     SELECT count cnt,  week ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getCalendarMonth("yyyyMM",-2));	
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-35,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");							
			viewB.append("     UNION ALL ");
			viewB.append("     SELECT count cnt,  week ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getCalendarMonth("yyyyMM",-1));	
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-35,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD') ");							
			viewB.append("     UNION ALL ");
			viewB.append("     SELECT count cnt, week  ");
			viewB.append("     FROM WCM_LOG_REPORT_").append(DateTime.getString("yyyyMM"));
			viewB.append("     WHERE create_date BETWEEN TO_CHAR(SYSDATE-35,'RRRRMMDD') AND   TO_CHAR(SYSDATE,'RRRRMMDD')) ");
			viewB.append("  GROUP BY week )b ");	
			
			/***** 전체  SQL *****/
			sql.append(" SELECT NVL(a.cnt,0) cnt, NVL(b.cnt,0) avgcnt, NVL(a.cnt,0)-NVL(b.cnt,0) increase, ");
			// Same output columns and rate arithmetic as the hourly list, keyed by week instead of
			// hour.
			sql.append("        ROUND((NVL(a.cnt,1)/NVL(b.cnt,1))-1,2)*100 rate, b.week ");
			sql.append(" FROM ");
			sql.append("    (SELECT SUM(count) cnt, week ");			
			sql.append("     FROM ( "+ viewA.toString() + " ) ");			
			sql.append("     GROUP BY week )a, ");
			
			sql.append(viewB.toString());
			
			// Outer join keeps every week value found in the baseline and orders the rows by it.
			sql.append(" WHERE a.week (+) = b.week ");		
			sql.append(" ORDER BY b.week ");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Logs the three SQL fragments and the exception; the method then returns null.
			Log.error(" 전체 SQL : "+ sql.toString());
			Log.error(" 기간에 해당하는  요일별 데이터  SQL : "+viewA.toString());
			Log.error(" 최근 5주에 해당하는 요일별 데이터 SQL : "+viewB.toString());
			Log.error(" PageViewReport.getPageViewWeekReportList Exception : " + e);
		}
		return rowset;
	}
	

	/**
	 * Page View 분석 리포트 리스트
	 * @return RowSet
	 */
	public RowSet getPageViewDayReportList(String startDate, String endDate){
		RowSet rowset =  null;
		StringBuffer sql = new StringBuffer();
		StringBuffer viewA = new StringBuffer( );
		StringBuffer viewB = new StringBuffer( );
		
		try{		
			/***** 기간에 해당하는  일별 데이터  SQL *****/
			List list = ReportUtil.getMonthRange(startDate, endDate) ;
			Search search = new SearchImpl();
			
			if(list != null && list.size() > 0){
				for (int i = 0; i < list.size(); i++) {
					viewA.append(" SELECT count , day ");
					viewA.append(" FROM WCM_LOG_REPORT_").append(list.get(i));						
					viewA.append(" WHERE create_date BETWEEN ? AND  ? ");
					search.addParameter(startDate);				
					search.addParameter(endDate);	
					if(i+1 != list.size()){
						viewA.append(" UNION ALL ");
					}	
				}
			}
			
			/***** 최근 두달에 해당하는 일별 데이터 SQL *****/
			viewB.append(" (SELECT DECODE( ROUND(SUM(cnt)/2),0,1, ROUND(SUM(cnt)/2) ) cnt, day ");
			// The baseline covers the last 60 days across three monthly tables, summed per day
			// value and halved. ROUND gives an integer: 301 becomes ROUND(150.5) = 151, and a 0
			// result becomes 1.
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
			sql.append("        ROUND((NVL(a.cnt,1)/NVL(b.cnt,1))-1,2)*100 rate, b.day ");
			sql.append(" FROM ");
			sql.append("    (SELECT SUM(count) cnt, day ");			
			sql.append("     FROM ( "+ viewA.toString() + " ) ");			
			sql.append("     GROUP BY day )a, ");
			
			sql.append(viewB.toString());
			
			// Every baseline day is kept, period days with no rows show cnt 0, and the result is
			// ordered by day.
			sql.append(" WHERE a.day (+) = b.day ");		
			sql.append(" ORDER BY b.day ");
			
			search.setStatement(sql.toString());			
			search.setPoolName(dsName);			
			rowset = SearchManager.search(search);
			
		}catch(Exception e){
			// Logs the failing SQL pieces and the exception, leaving the returned rowset null.
			Log.error(" 전체 SQL : "+ sql.toString());
			Log.error(" 기간에 해당하는  일별 데이터  SQL : "+viewA.toString());
			Log.error(" 최근 두달에 해당하는 일별 데이터 SQL : "+viewB.toString());
			Log.error(" PageViewReport.getPageViewDayReportList Exception : " + e);
		}
		return rowset;
	}

}
