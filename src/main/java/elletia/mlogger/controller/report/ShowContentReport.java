/*
 * Counts accesses to one content item over a date range by summing the COUNT column of the monthly
 * WCM_LOG_REPORT_ tables, grouped and ordered by the column named in type. getTimePerPage checks
 * that column name and asks ReportUtil for the months the range spans. It then builds a subquery
 * over one table, or a UNION ALL of several, wraps it in the grouping query and runs it through
 * SearchManager on the pool named by dsName. Any exception is logged and null is returned.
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

/**
 * 해당 아이템 접근자수를 구하기 위해 총 사용자수을 합산함
 */
public class ShowContentReport
{
    /**
     * Read once when the class loads; every query in this class runs on the pool this property
     * names.
     */
    private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");

    /**
     * 해당 아이템 접근자수를 구함
     * 
     * @param startDate
     * @param endDate
     * @param type
     * @param contentID
     * @return 집계 결과, 오류 시 null
     */
    public RowSet getTimePerPage(String startDate, String endDate, String type, String contentID)
    {
        RowSet rowset = null;
        StringBuffer sql = new StringBuffer();
        StringBuffer view = new StringBuffer();
        List list = null;
        try {
            // The column name is pasted into the SQL text rather than bound as a parameter, so it
            // must look like an identifier; a failure throws into the catch below and the method
            // returns null.
            checkColumnName(type);
            list = ReportUtil.getMonthRange(startDate, endDate);
            Search search = new SearchImpl();

            if (list != null && list.size() == 1) {
                view.append(" SELECT * FROM WCM_LOG_REPORT_").append(list.get(0));
                view.append(" WHERE CONTENT_ID= ? ");
                view.append(" AND CREATE_DATE BETWEEN ? AND ?");
                search.addParameter(contentID);
                search.addParameter(startDate);
                search.addParameter(endDate);
            }
            else if (list != null && list.size() >= 2) {
                // 월별 테이블을 UNION ALL 로 묶고, 첫 달은 시작일, 마지막 달은 종료일로 제한
                for (int i = 0; i < list.size(); i++) {
                    view.append(" SELECT * FROM WCM_LOG_REPORT_").append(list.get(i));
                    view.append(" WHERE CONTENT_ID= ? ");
                    search.addParameter(contentID);

                    // Example with three months: the placeholders and parameters run contentID,
                    // startDate, contentID, contentID, endDate, so the middle month's table is
                    // read whole.
                    if (i == 0) {
                        view.append(" AND create_date >= ? ");
                        search.addParameter(startDate);
                    }
                    else if (i == list.size() - 1) {
                        view.append(" AND create_date <= ? ");
                        search.addParameter(endDate);
                    }

                    if ((i + 1) != list.size()) {
                        view.append(" UNION ALL ");
                    }
                }
            }
            // The outer query adds no placeholders, so the parameter order set while building the
            // subquery stays aligned with the statement.
            sql.append(" SELECT SUM(COUNT) CNT, ").append(type).append(" FROM (");
            sql.append(view.toString());
            sql.append(") GROUP BY ").append(type).append(" ");
            sql.append(" ORDER BY ").append(type).append(" ");

            search.setStatement(sql.toString());
            search.setPoolName(dsName);
            rowset = SearchManager.search(search);
        }
        catch (Exception e) {
            Log.error(" PageViewReport.getDailyReport Exception : " + e);
        }

        return rowset;

    }

    private static void checkColumnName(String name)
    {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("invalid column name");
        }
    }

}
