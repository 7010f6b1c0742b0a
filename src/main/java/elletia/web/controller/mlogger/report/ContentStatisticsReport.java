package elletia.web.controller.mlogger.report;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ContentStatisticsReport extends ElletiaController
{
/**
 * 년 혹은 월 데이터
 * @param date String
 * @return RowSet
 */
	public RowSet getMonthContentStatisticsReportChart(String date, String Condition)
	{
		RowSet rowSet = null;
		Hashtable rParam = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList param = new ArrayList();

		try
		{
			// Returns null without querying. A failed query also returns null, so the caller
			// cannot tell the two cases apart.
			if (date == null)
				return null;

			// An empty condition falls back to CREATE.
			if (Condition == null || Condition.equals("")) Condition="CREATE";
			// the condition is placed into the SQL text, so only a plain word is allowed
			if (!Condition.matches("\\w+")) throw new IllegalArgumentException("invalid condition : " + Condition);
			
			// DEPLOY runs its own query. The date is passed unchanged, with no wildcard and no
			// text replacement.
			if(Condition.equals("DEPLOY")){
				param.add(date);

				rParam.put("PARAM", param);
				rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_MONTH_DEPLOY_CONTENT_STATISTICS_REPORT", rParam);
				
			}else{
				replace.put("$DATE_CONDITION", Condition);
				// UPDATE keeps only rows changed after they were created.
				if (Condition.equals("UPDATE")) replace.put("$CONDITION", " AND CREATE_DATE != UPDATE_DATE ");
				else replace.put("$CONDITION", "");
				// A percent sign is appended, so the query matches every value that starts with
				// date. A shorter prefix therefore covers a wider period.
				param.add(date+ '%');
				
				rParam.put("PARAM", param);
				rParam.put("_REPLACE" , replace);
				rowSet = (RowSet)Request.request(Request.QUERY_REPLACE, "SELECT_MONTH_CONTENT_STATISTICS_REPORT", rParam);
			}
		}
		catch (Exception e)
		{
			Log.error(" ContentStatisticsReport.getMonthContentStatisticsReportChart Exception : " + e);
		}
		return rowSet;
	}

/**
 * 기간 테이터
 * @param startDate String
 * @param endDate String
 * @return RowSet
 */
	public RowSet getUserContentStatisticsReportChart(String startDate, String endDate, String condition)
	{
		RowSet rowSet = null;
		Hashtable rParam = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList param = new ArrayList();

		try
		{
			if (condition == null || condition.equals("")) condition="CREATE";
			// the condition is placed into the SQL text, so only a plain word is allowed
			if (!condition.matches("\\w+")) throw new IllegalArgumentException("invalid condition : " + condition);
			replace.put("$DATE_CONDITION", condition);
			if (condition.equals("UPDATE")) replace.put("$CONDITION", " AND CREATE_DATE != UPDATE_DATE ");
			else replace.put("$CONDITION", "");
			param.add(startDate);
			param.add(endDate);
			rParam.put("PARAM", param);
			rParam.put("_REPLACE" , replace);
			rowSet = (RowSet)Request.request(Request.QUERY_REPLACE, "SELECT_USER_CONTENT_STATISTICS_REPORT", rParam);
		}
		catch (Exception e)
		{
			Log.error(" ContentStatisticsReport.getMonthContentStatisticsReportChart Exception : " + e);
		}
		return rowSet;
	}

/**
 * 조회수 상위 데이터
 * @param rownum String
 * @return RowSet
 */
	public RowSet getContentViewStatisticsReportChart(String rownum)
	{
		RowSet rowSet = null;
		Hashtable rParam = new Hashtable();
		Hashtable replace = new Hashtable();
		new ArrayList();

		try
		{
			// An empty value means the top 20 rows. ALL removes the limit.
			if (rownum == null || rownum.equals("")) rownum="20";
			if(rownum.equals("ALL"))
			{
				replace.put("$CONDITION", "");
			}
			else
			{
				// the row count is placed into the SQL text, so only digits are allowed
				if (!rownum.matches("\\d+")) throw new IllegalArgumentException("invalid row count : " + rownum);
				// The row limit uses the vendor's own syntax. Vendors other than MySQL and MSSQL
				// filter on a NUM column from the query.
				if(Request.dbVendor.equals("MYSQL"))
				{
					replace.put("$CONDITION", " LIMIT 0 , "+rownum);
				}else if(Request.dbVendor.equals("MSSQL"))
				{
					replace.put("$CONDITION", " TOP "+rownum);
				}else
				{
					replace.put("$CONDITION", " WHERE NUM <= "+rownum);
				}
			}
			rParam.put("_REPLACE" , replace);
			rowSet = (RowSet)Request.request(Request.QUERY_REPLACE, "SELECT_CONTENT_VIEW_STATISTICS_REPORT", rParam);
		}
		catch (Exception e)
		{
			Log.error(" ContentStatisticsReport.getMonthContentStatisticsReportChart Exception : " + e);
		}
		return rowSet;
	}

/**
 * 조회수 검색 데이터
 * @param data Hashtable
 * @return RowSet
 */
	public RowSet getContentViewStatisticsReportChart(Hashtable data)
	{
		RowSet rowSet = null;
		Hashtable rParam = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList param = new ArrayList();
		
		String condition = (String)data.get("CONDITION");
		String keyword =(String)data.get("KEYWORD");
		String perPage = (String)data.get("PERPAGE");
		String curPage = (String)data.get("CURPAGE");
		// Page bounds are 1-based and inclusive. For example, CURPAGE 3 with PERPAGE 20 gives rows
		// 41 to 60. These lines sit outside the try, so a missing or non-numeric page value throws
		// to the caller instead of returning null.
		int beginNum = (Integer.parseInt(curPage)-1)* Integer.parseInt(perPage)+1;
		int endNum = (Integer.parseInt(curPage))* Integer.parseInt(perPage);
		try
		{
			StringBuffer sb = new StringBuffer();
			if (keyword != null && !"".equals(keyword))
			{
				// the search column is placed into the SQL text, so only a plain word is allowed
				if (condition == null || !condition.matches("\\w+")) throw new IllegalArgumentException("invalid condition : " + condition);
				keyword = "%" + keyword + "%";
				sb.append(" WHERE ").append(condition).append(" LIKE ? ");
 
				param.add(keyword);
				replace.put("$CONDITION", sb.toString());
				rParam.put("_REPLACE" , replace);
			}else{
				replace.put("$CONDITION", "");
			}
 	        // The bounds are added after the keyword, so the parameter order is the LIKE value
 	        // (when present), then the first row, then the last row; MySQL pages with #LIMIT.
 	        if(Request.dbVendor.equals("MYSQL")) replace.put("$CONDITION", replace.get("$CONDITION") + " #LIMIT");
 	        param.add((beginNum)+"");
			param.add((endNum)+"");
			rParam.put("_REPLACE" , replace);
			rParam.put("PARAM", param);
			rowSet = (RowSet)Request.request(Request.QUERY_REPLACE, "SELECT_CONTENT_VIEW_STATISTICS_REPORT", rParam);
		}
		catch (Exception e)
		{
			Log.error(" ContentStatisticsReport.getMonthContentStatisticsReportChart Exception : " + e);
		}
		return rowSet;
	}

/**
 * getContentViewStatisticsReportChart 검색 총건수 
 * @param data
 * @return
 */
	public int getContentViewTotalCount(Hashtable data)
	{
		RowSet rowSet = null;
		Hashtable rParam = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList param = new ArrayList();
		
		String condition = (String)data.get("CONDITION");
		String keyword =(String)data.get("KEYWORD");
		int totalcount = 0;
		try
		{
			StringBuffer sb = new StringBuffer();
			if (keyword != null && !"".equals(keyword))
			{
				// the search column is placed into the SQL text, so only a plain word is allowed
				if (condition == null || !condition.matches("\\w+")) throw new IllegalArgumentException("invalid condition : " + condition);
				keyword = "%" + keyword + "%";
				sb.append(" WHERE ").append(condition).append(" LIKE ? ");
 
				param.add(keyword);
				replace.put("$CONDITION", sb.toString());
				rParam.put("_REPLACE" , replace);
			}else{
				replace.put("$CONDITION", "");
			}
			rParam.put("_REPLACE" , replace);
			rParam.put("PARAM", param);
			// The count uses the same CONDITION replacement as the search, so the total matches
			// the searched rows. No page bounds are sent.
			rowSet = (RowSet)Request.request(Request.QUERY_REPLACE, "SELECT_CONTENT_VIEW_STATISTICS_REPORT_COUNT", rParam);
		}
		catch (Exception e)
		{
			Log.error(" ContentStatisticsReport.getMonthContentStatisticsReportChart Exception : " + e);
		}
		// Returns 0 when the query fails or returns no rows.
		if(rowSet != null && rowSet.size() > 0)
		{
			totalcount = rowSet.getRow(0).getInt("COUNT");
		}
		return totalcount;
	}
}
