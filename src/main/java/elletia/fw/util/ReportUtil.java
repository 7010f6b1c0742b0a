/*
 * Builds lists for report axes from row sets and yyyyMMdd date strings: the largest integer in one
 * column, four descending tick labels, and the months or years spanning a date range. Every method
 * is static and keeps no state.
 */
package elletia.fw.util;

import java.util.ArrayList;
import java.util.List;

import elletia.fw.logger.Log;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class ReportUtil {

	public static int getMax(RowSet rowset, int idx) {
		// Because the search starts from 0, an empty row set or one holding only negative values
		// yields 0.
		int max = 0;
		for (int i = 0; i < rowset.size(); i++) {
			Row row = rowset.getRow(i);
			if (max < row.getInt(idx)) {
				max = row.getInt(idx);
			}
		}
		return max;
	}

	public static List getY(int max) {
		List list = new ArrayList();
		list.add(String.valueOf(max));
		// Labels run top-down at 100, 75, 50 and 25 percent, rounded half up; max 10 gives "10",
		// "8", "5", "3".
		list.add(String.valueOf(Math.round(max * 0.75)));
		list.add(String.valueOf(Math.round(max * 0.5)));
		list.add(String.valueOf(Math.round(max * 0.25)));
		return list;
	}

	/**
	 * 시작일자와 종료일자(yyyyMMdd) 사이의 년월(yyyyMM) 목록을 반환한다.
	 * 
	 * @param sdate
	 * @param edate
	 * @return
	 */
	public static List getMonthRange(String sdate, String edate) {

		List yearList = new ArrayList();
		try {
			// Both dates must be exactly eight characters or null is returned. A parse failure is
			// logged and leaves the list empty, because parsing finishes before anything is added.
			if (sdate == null || sdate.length() != 8) {
				return null;
			}

			if (edate == null || edate.length() != 8) {
				return null;
			}

			int startYear = Integer.parseInt(StringManager
					.substring(sdate, 0, 4));

			int endYear = Integer.parseInt(StringManager
					.substring(edate, 0, 4));

			int startMonth = Integer.parseInt(StringManager
					.substring(sdate, 4, 6));

			int endMonth = Integer.parseInt(StringManager
					.substring(edate, 4, 6));

			// Days are ignored. Within one year, months run from startMonth to endMonth, and an
			// end month earlier than the start gives an empty list. Across years, the first year
			// runs from startMonth to 12, middle years cover all twelve months, and the last year
			// runs from 1 to endMonth. For example, "20221115" to "20230205" yields months 11 and
			// 12 of 2022, then 1 and 2 of 2023.
			if (startYear == endYear) {
				for (int i = startMonth; i <= endMonth; i++) {
					yearList.add(startYear
							+ StringManager.fillLeftString(i + "", '0', 2));
				}
				return yearList;
			} else {

				for (int i = startYear; i <= endYear; i++) {

					if (i == startYear) {
						for (int j = startMonth; j <= 12; j++) {
							yearList.add(i
									+ StringManager.fillLeftString(j + "", '0',
											2));
						}
					} else if (i == endYear) {
						for (int j = 1; j <= endMonth; j++) {
							yearList.add(i
									+ StringManager.fillLeftString(j + "", '0',
											2));
						}
					} else {
						for (int j = 1; j <= 12; j++) {
							yearList.add(i
									+ StringManager.fillLeftString(j + "", '0',
											2));
						}
					}
				}
			}

		} catch (Exception e) {
			Log.error(" ReportUtil.getMonthRange Exception : " + e);
		}

		return yearList;

	}

	public static List getYearRange(String sdate, String edate) {
		List yearList = new ArrayList();

		try {
			if (sdate == null || sdate.length() != 8) {
				return null;
			}

			if (edate == null || edate.length() != 8) {
				return null;
			}

			int startYear = Integer.parseInt(StringManager
					.substring(sdate, 0, 4));

			int endYear = Integer.parseInt(StringManager.substring(edate, 0, 4));

			// Months and days are ignored. Each year from start to end is added inclusively, and
			// an end year earlier than the start gives an empty list.
			if (startYear == endYear) {
				yearList.add(startYear + "");
				return yearList;
			} else {
				for (int i = startYear; i <= endYear; i++) {
					yearList.add(i + "");
				}

			}

		} catch (Exception e) {
			Log.error(" ReportUtil.getYearRange Exception : " + e);
		}

		return yearList;
	}
}
