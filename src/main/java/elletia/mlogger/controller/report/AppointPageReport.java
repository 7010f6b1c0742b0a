/*
 * Builds and runs report queries over the monthly WCM_LOG_REPORT_ tables. There is one table per
 * month suffix returned by ReportUtil.getMonthRange. The month subqueries are joined with UNION
 * ALL into a derived table and grouped by the caller's time column. Two methods pivot selected
 * page paths or directories into one count column per alias, and dbVendor picks the SQL dialect;
 * the third ranks every URI by total count. Each query runs against the pool named by dsName and
 * returns the resulting RowSet.
 */
package elletia.mlogger.controller.report;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.ReportUtil;
import elletia.mlogger.controller.MloggerController;

public class AppointPageReport extends MloggerController {

	/**
	 * Pool name read once when the class loads and shared by every instance.
	 */
	private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");
	/**
	 * Read at construction. Only the exact value MSSQL selects the CASE/isnull form; any other
	 * value gets NVL/DECODE.
	 */
	String dbVendor = Request.dbVendor;
	
	public AppointPageReport(){
		this.tableName = "WEBLOG_APPOINT";
	}

	/**
	 * Wraps the alias as a double-quoted identifier and doubles any embedded quote, so ab"c
	 * becomes "ab""c".
	 */
	private static String quoteAlias(Object alias){
		return "\"" + String.valueOf(alias).replace("\"", "\"\"") + "\"";
	}

	/**
	 * 지정페이지 현황 통계
	 * @param startDate
	 * @param endDate
	 * @param ht - 별칭, 지정페이지경로
	 * @param type - 일별, 주별, 요일별, 시간별
	 * @return
	 */
	public RowSet getChart(String startDate, String endDate, Hashtable ht, String type){
		// Both lists are filled in the same pass, so index j pairs an alias with its own path.
		// Hashtable enumeration order is unspecified, so the order of the output columns may vary
		// between calls.
		ArrayList aliasList = new ArrayList();
		ArrayList fullPathList = new ArrayList();
		for(Enumeration as = ht.keys(); as.hasMoreElements(); ){
			String alias = (String) as.nextElement();
			aliasList.add(alias); //alias	url
			fullPathList.add(ht.get(alias)); //alias	url
		}
		Search search = new SearchImpl();
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		StringBuffer viewCondi = new StringBuffer();// IN 조건
		StringBuffer sqlCondi = new StringBuffer();// 집계 컬럼
		
		int count=0;
		
		List list = ReportUtil.getMonthRange(startDate, endDate);

		// Builds one pivot column per path. It sums COUNT over rows whose URI equals that path,
		// gives 0 when none match, and names the column by the quoted alias. These placeholders
		// come first in the final SQL text, so their parameters must be added before the date and
		// IN parameters below.
		if(fullPathList!=null && fullPathList.size()>0){
			for(int j=0; j<fullPathList.size(); j++){
				if(j > 0){
					viewCondi.append(", ? ");
					
					if (dbVendor.equals("MSSQL")) {
						sqlCondi.append(",isnull( SUM(CASE WHEN URI=? THEN COUNT END) ,0) as " + quoteAlias(aliasList.get(j)));
					} else {
						sqlCondi.append(",NVL( SUM(DECODE(URI, ?, COUNT)),0) as " + quoteAlias(aliasList.get(j)));
					}
				} else {
					viewCondi.append(" ? ");

					if (dbVendor.equals("MSSQL")) {
						sqlCondi.append("isnull( SUM(CASE WHEN URI=? THEN COUNT END) ,0) as " + quoteAlias(aliasList.get(j)));
					} else {
						sqlCondi.append(" NVL( SUM(DECODE(URI, ?, COUNT)),0) as " + quoteAlias(aliasList.get(j)));
					}
				}
				search.addParameter(String.valueOf(fullPathList.get(j)));
			}
		}
		

		// Each month binds the start date, the end date, then every path again for its IN list.
		// Example: 2 paths over 2 months bind 2 + 2*(2+2) = 10 parameters, in the same order the
		// placeholders appear.
		if(list != null && list.size() >0){
			for(int i =0; i< list.size(); i++){
		        // type is inserted as a column name, so it must exist in every monthly table. The
		        // same text is reused in GROUP BY and ORDER BY.
		        view.append(" SELECT "+type+", URI, COUNT \n");								
				view.append(" FROM WCM_LOG_REPORT_" + list.get(i) );
				view.append(" WHERE create_date BETWEEN ? AND  ? ");
				
				view.append("\n AND URI in ("+viewCondi.toString()+" )");
				
				// UNION ALL goes only between subqueries, never after the last one.
				if((i+1) != list.size()){
					view.append(" UNION ALL ");
				}
				search.addParameter(startDate);
				search.addParameter(endDate);
				for(int j=0; j<fullPathList.size(); j++){
					search.addParameter(String.valueOf(fullPathList.get(j)));
				}
			}
		}
		// 2. query Build
        sql.append(" SELECT "+type+" , " + sqlCondi.toString() );
        sql.append(" \n FROM ( \n");
        sql.append(view.toString() );
        // The derived table gets the alias XXX because SQL Server requires an alias on a subquery
        // in FROM.
        sql.append(" )XXX \n GROUP BY "+type);
        sql.append(" ORDER BY "+type);

		search.setStatement(sql.toString());
		search.setPoolName(dsName);

		rowset = SearchManager.search(search);
		
		return rowset;

	}

	/**
	 * 지정페이지 일별 순위 통계
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @return
	 */
	public RowSet getChartSelect(String startDate, String endDate, String type){
		ArrayList aliasList = new ArrayList();
		ArrayList fullPathList = new ArrayList();
		
		Search search = new SearchImpl();
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		StringBuffer sqlCondi = new StringBuffer();// 집계 컬럼
		
		int count=0;
		
		List list = ReportUtil.getMonthRange(startDate, endDate);

		// Unlike getChart, there is no path filter. Every URI is summed per type value, and rows
		// sort by total descending, with ties broken by type ascending.
		sqlCondi.append(" URI, SUM(COUNT) as CNT ");
		

		if(list != null && list.size() >0){
			for(int i =0; i< list.size(); i++){
		        view.append(" SELECT "+type+", URI, COUNT\t\n");								
				view.append(" FROM WCM_LOG_REPORT_" + list.get(i) );
				view.append(" WHERE create_date BETWEEN ? AND  ? ");
				
				if((i+1) != list.size()){
					view.append(" UNION ALL ");
				}
				// Only the two dates are bound per month, so there are two parameters per table.
				search.addParameter(startDate);
				search.addParameter(endDate);
			}
		}
		// 2. query Build
        sql.append(" SELECT "+type+" , " + sqlCondi.toString() );
        sql.append(" \n FROM ( \n");
        sql.append(view.toString() );
        sql.append(" )XXX \n GROUP BY "+type+", URI ");
        sql.append(" ORDER BY CNT DESC, "+type+" ASC ");
		
		search.setStatement(sql.toString());
		search.setPoolName(dsName);
		
		rowset = SearchManager.search(search);
		
		return rowset;
		
	}

	/**
	 * 지정디렉토리 현황 통계
	 * @param startDate
	 * @param endDate
	 * @param ht - 별칭, 지정디렉토리
	 * @param type - 일별, 주별, 요일별, 시간별
	 * @return
	 */
	public RowSet getDirectoryChart(String startDate, String endDate, Hashtable ht, String type){
		// Same pivot as getChart, but it matches and filters on the DIRECTORY column instead of
		// URI, with the same parameter-order rule.
		ArrayList aliasList = new ArrayList();
		ArrayList fullPathList = new ArrayList();
		for(Enumeration as = ht.keys(); as.hasMoreElements(); ){
			String alias = (String) as.nextElement();
			aliasList.add(alias); //alias	url
			fullPathList.add(ht.get(alias)); //alias	url
		}
		Search search = new SearchImpl();
		RowSet rowset = null;
		StringBuffer sql = new StringBuffer();// 쿼리 설정
		StringBuffer view = new StringBuffer();// select 테이블
		StringBuffer viewCondi = new StringBuffer();// IN 조건
		StringBuffer sqlCondi = new StringBuffer();// 집계 컬럼
		
		int count=0;
		
		List list = ReportUtil.getMonthRange(startDate, endDate);

		if(fullPathList!=null && fullPathList.size()>0){
			for(int j=0; j<fullPathList.size(); j++){
				if(j > 0){
					viewCondi.append(", ? ");
					
					if (dbVendor.equals("MSSQL")) {
						sqlCondi.append(",isnull( SUM(CASE WHEN DIRECTORY=? THEN COUNT END) ,0) as " + quoteAlias(aliasList.get(j)));
					} else {
						sqlCondi.append(",NVL( SUM(DECODE(DIRECTORY, ?, COUNT)),0) as " + quoteAlias(aliasList.get(j)));
					}
				} else {
					viewCondi.append(" ? ");

					if (dbVendor.equals("MSSQL")) {
						sqlCondi.append("isnull( SUM(CASE WHEN DIRECTORY=? THEN COUNT END) ,0) as " + quoteAlias(aliasList.get(j)));
					} else {
						sqlCondi.append(" NVL( SUM(DECODE(DIRECTORY, ?, COUNT)),0) as " + quoteAlias(aliasList.get(j)));
					}
				}
				search.addParameter(String.valueOf(fullPathList.get(j)));
			}
		}

		if(list != null && list.size() >0){
			for(int i =0; i< list.size(); i++){
		        view.append(" SELECT "+type+", DIRECTORY, COUNT \n");								
				view.append(" FROM WCM_LOG_REPORT_" + list.get(i) );
				view.append(" WHERE create_date BETWEEN ? AND  ? ");
				
				view.append("\n AND DIRECTORY in ("+viewCondi.toString()+" )");
				
				if((i+1) != list.size()){
					view.append(" UNION ALL ");
				}
				search.addParameter(startDate);
				search.addParameter(endDate);
				for(int j=0; j<fullPathList.size(); j++){
					search.addParameter(String.valueOf(fullPathList.get(j)));
				}
			}
		}
		// 2. query Build
        sql.append(" SELECT "+type+" , " + sqlCondi.toString() );
        sql.append(" \n FROM ( \n");
        sql.append(view.toString() );
        sql.append(" )XXX \n GROUP BY "+type);
        sql.append(" ORDER BY "+type);

		search.setStatement(sql.toString());
		search.setPoolName(dsName);

		rowset = SearchManager.search(search);
		
		return rowset;

	}	
}
