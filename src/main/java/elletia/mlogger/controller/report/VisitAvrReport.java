/*
 * Averages the per-row COUNT of the yearly WCM_LOG_SESSION_ tables for each value of the column
 * named by type. getVisitAvrPage checks that name and gets the years of the range from ReportUtil.
 * For each year it builds a subquery giving the row count (TOTCNT) and the COUNT sum (TOTAL) per
 * type value, joining several years with UNION ALL. The outer query then divides the summed TOTAL
 * by the summed TOTCNT. Errors are logged and yield null.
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
 * 시간별(hour), 일별(day), 주별(week), 월별(month), 년별(year) 평균 접속자 수를 년 단위로 조회
 */
public class VisitAvrReport
{
    private static final String dsName = Request.getProperty("MLOGGER_DATA_SOURCE");

    /**
     * @param startDate
     * @param endDate
     * @param type
     * @return 평균 접속자 수 집계 결과, 오류 시 null
     */
    public RowSet getVisitAvrPage(String startDate, String endDate, String type)
    {
        RowSet rowset = null;
        StringBuffer sql = new StringBuffer();
        StringBuffer view = new StringBuffer();
        List list = null;
        try {
            checkColumnName(type);
            list = ReportUtil.getYearRange(startDate, endDate);
            Search search = new SearchImpl();

            if (list != null && list.size() == 1) {
                view.append(" SELECT A." + type + " " + type + ", A.TOTCNT TOTCNT, A.TOTAL TOTAL FROM \n");
                view.append(" (SELECT count(count) totcnt, sum(count) total, " + type + " FROM WCM_LOG_SESSION_").append(list.get(0));

                // When type is "year", a single-year query reads the whole table with no date
                // filter; the same test guards adding the parameters below, so placeholders and
                // parameters stay matched.
                if (type != null && !"year".equals(type)) {
                    view.append(" WHERE CREATE_DATE BETWEEN ? AND ? ");
                }
                view.append(" GROUP BY " + type + ") A \n");

                if (type != null && !"year".equals(type)) {
                    search.addParameter(startDate);
                    search.addParameter(endDate);
                }
            }
            else if (list != null && list.size() >= 2) {
                for (int i = 0; i < list.size(); i++) {
                    view.append(" SELECT A." + type + " " + type + ", A.TOTCNT TOTCNT, A.TOTAL TOTAL FROM \n");
                    view.append(" (SELECT count(count) totcnt, sum(count) total, " + type + " FROM WCM_LOG_SESSION_").append(list.get(i));
                    // Every year's subquery repeats the full startDate to endDate filter, so the
                    // parameters are added as a start and end pair for each year.
                    view.append(" WHERE CREATE_DATE BETWEEN ? AND ? ");
                    view.append(" GROUP BY " + type + ") A \n");
                    search.addParameter(startDate);
                    search.addParameter(endDate);

                    if ((i + 1) != list.size()) {
                        view.append(" UNION ALL ");
                    }
                }
            }
            // Averages come from pooled sums, not from each year's average: 10 rows totalling 50
            // in one year and 5 rows totalling 40 in the next give CNT = ROUND(90/15, 1) = 6.
            sql.append(" SELECT  ROUND(SUM(C.TOTAL)/SUM(C.TOTCNT), 1) CNT, SUM(C.TOTAL) TOTAL, SUM(C.TOTCNT) COUNT, ");
            sql.append("C." + type + " FROM ( \n");
            sql.append(view.toString());

            sql.append(") C GROUP BY C." + type + " ");
            // The finished statement is also written to standard output before it runs.
            System.out.println("sql::::::::::::::::::::::::::::::::::::::::::");
            System.out.println(sql);
            System.out.println("##############################################");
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
