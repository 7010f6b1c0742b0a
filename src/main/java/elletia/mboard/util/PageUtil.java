/*
 * Builds HTML pagination fragments whose links call a page-side pageMove(form, page) script, along
 * with total-count footers and a newline-to-br helper. Each anchor builder computes the total page
 * count and finds the first page of the current group. It then emits numbered links for that group
 * and asks the three-argument getPreGroup and getNextGroup for the targets of the previous-group
 * and next-group buttons. The small helpers do clamped page arithmetic on their own and share only
 * the two static defaults.
 */
package elletia.mboard.util;

import java.io.BufferedReader;
import java.io.StringReader;

public class PageUtil {

	/**
	 * Passed by the shorter getPageAnchor overloads as the number of page links per group.
	 */
	private static int PER_PAGE = 5;
	/**
	 * Group size for getPageGroup and getNextPageByPG, and rows per page in the two-argument
	 * getPageAnchor.
	 */
	private static int PER_PAGE_GROUP = 10;

	/**
	 * Pages 1 to 10 are group 1 and page 11 starts group 2; curpg must be at least 1.
	 */
	public static int getPageGroup(int curpg) {
		return (curpg - 1) / PER_PAGE_GROUP + 1;
	}

	/**
	 * Inverse of getPageGroup: group 2 gives page 11, the first page of that group.
	 */
	public static int getNextPageByPG(int pagegroup) {
		return (pagegroup - 1) * PER_PAGE_GROUP + 1;
	}

	public static int getPrevPage(int curpg) {
		int pagegroup = curpg - 1;
		if (pagegroup < 1) pagegroup = 1;
		return pagegroup;
	}

	/**
	 * Steps back a fixed ten pages, clamped to 1; unlike the two-argument form it does not align
	 * to a group boundary.
	 */
	public static int getPreGroup(int curpg) {
		int preGroup = curpg - 10;
		if (preGroup < 1) preGroup = 1;
		return preGroup;
	}
	/**
	 * Returns the first page of the group before curpg's group: with groups of 10, page 25 sits in
	 * the group starting at 21 and yields 11, and any page in the first group yields 1 after
	 * clamping.
	 */
	public static int getPreGroup(int perpggroup,int curpg) {
		int preGroup = ((( (curpg - 1) / perpggroup)  -1 ) * perpggroup) + 1 ;
		if (preGroup < 1) preGroup = 1;
		return preGroup;
	}

	public static int getNextPage(int curpg, int totalpg) {
		int nextpg = curpg + 1;
		if (nextpg > totalpg) nextpg = totalpg;
		return nextpg;
	}

	/**
	 * Jumps forward a fixed ten pages, capped at totalpg.
	 */
	public static int getNextGroup(int curpg, int totalpg) {
		int nextGroup = curpg + 10;
		if (nextGroup > totalpg) nextGroup = totalpg;
		return nextGroup;
	}

	/**
	 * First page of the group after curpg's group, capped at totalpg: with groups of 10, page 12
	 * yields 21, or 18 if there are only 18 pages; with totalpg 0 the result is 0.
	 */
	public static int getNextGroup(int perpggroup,int curpg, int totalpg) {
		int nextGroup = (((curpg - 1) / perpggroup  + 1) * perpggroup) + 1;
		if (nextGroup > totalpg) nextGroup = totalpg;
		return nextGroup;
	}
	
	/**
	 * Uses PER_PAGE_GROUP (10) as rows per page and PER_PAGE (5) as links per group.
	 */
	public static String getPageAnchor(int curpg,  // this page
									   int totalcnt) { // total counts
		return getPageAnchor(curpg, PER_PAGE_GROUP, totalcnt,PER_PAGE);
	}

	/**
	 * Uses PER_PAGE as the group size.
	 */
	public static String getPageAnchor(int curpg,  // this page
									   int perpg,     // per page
									   int totalcnt) { // total counts
		return getPageAnchor(curpg, perpg, totalcnt,PER_PAGE,7);
	}

	public static String getPageAnchor(int curpg,  // this page
									   int perpg,     // per page
									   int totalcnt,  // total counts
									   int perpggroup) { // per page group
		return getPageAnchor(curpg, perpg, totalcnt,perpggroup,7);
	}

	/**
	 * Renders a two-cell table: the pager cell only when totalcnt is positive, and a right-aligned
	 * total-count cell always. perpg and perpggroup must be positive, or the divisions throw
	 * ArithmeticException.
	 */
	public static String getPageAnchor(int curpg,  // this page
									   int perpg,     // per page
									   int totalcnt,  // total counts
									   int perpggroup,  // per page group
									   int colspan) {   // per page col span in <td>
		StringBuffer sb = new StringBuffer();
		// Ceiling division: 235 rows at 10 per page give (235+9)/10 = 24 pages.
		int totalpg = (totalcnt + perpg -1) / perpg;
		// First page of curpg's group: page 12 with groups of 10 gives 11.
		int start = ((curpg - 1) / perpggroup) * perpggroup + 1;
		int end = start + perpggroup - 1;
		if ( (start+perpggroup) > totalcnt)
				end = totalcnt;
		else
				end = start+perpggroup;
		sb.append("<table width=\"100%\"><tr>");
		if (totalcnt > 0) {
			sb.append("<td class=\"log01\" width=\"90%\">");
			 
			sb.append("<a href=\"javascript:pageMove(document.form, 1);\"></a>");
			 
			sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ");
			sb.append(getPreGroup(perpggroup,curpg)+");\"><img src='/cms/img/btn/btn_pre.gif' border=0 align='absmiddle' ");
			sb.append(" onMouseOut=\"src='/cms/img/btn/btn_pre.gif'\" onMouseOver=\"src='/cms/img/btn/btn_pre.gif'\"></a>");
			
			// Loops up to end exclusive, or through totalpg when end reaches it. With 235 rows, 10
			// per page and groups of 10: at page 12, end is 21, so pages 11 to 20 are listed; at
			// page 23, start is 21 and end is 31, which passes totalpg 24, so pages 21 to 24 are
			// listed.
			for (int i=start; i<(end >= totalpg ? totalpg+1 : end ); i++) {
				// The current page is marked with the log class instead of being a plain link.
				if (i==curpg)
					sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\"><span class=\"log\">"+i+"</span></font></a>&nbsp;&nbsp;");
				else
					sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\">"+i+"</a>&nbsp;&nbsp;");
			}
			 
		 
			sb.append("<a href=\"javascript:pageMove(document.form, " +getNextGroup(perpggroup,curpg, totalpg) + ");\">");
			sb.append("<img src='/cms/img/btn/btn_next.gif' border=0 align='absmiddle'");
			sb.append(" onMouseOut=\"src='/cms/img/btn/btn_next.gif'\" onMouseOver=\"src='/cms/img/btn/btn_next.gif'\"></a>");


			sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, " +totalpg+ ");\"></a>");
			sb.append("</td>");
		}
		sb.append("<td class=\"btn\" align=\"right\" >");
		// The count label sits outside the totalcnt check, so an empty list still shows a zero
		// total.
		sb.append("<span class=\"btn\" align=\"right\">(총 "+totalcnt+"</span> 건)");
		sb.append("</td>");
		sb.append("</tr></table>");
		return sb.toString();
	}

	/**
	 * 지정한 폼 이름으로 페이지 이동 링크를 만든다.
	 */
	public static String getPageAnchor(int curpg,  // this page
									   int perpg,     // per page
									   int totalcnt,  // total counts
									   int perpggroup,
									   String formName) { 
		// Same window arithmetic as the five-integer version, but links target document.formName,
		// the current page shows in red bold, and there is no totalcnt guard, so an empty list
		// still emits the previous and next buttons.
		StringBuffer sb = new StringBuffer();
		int totalpg = (totalcnt + perpg -1) / perpg;
		int start = ((curpg - 1) / perpggroup) * perpggroup + 1;
		int end = start + perpggroup - 1;
		if ( (start+perpggroup) > totalcnt)
				end = totalcnt;
		else
				end = start+perpggroup;
		// Opens with a bare tr, so the result must be inserted inside a table the caller has
		// already opened.
		sb.append("<tr><td colspan='9'><img src='/img/main_bottom.gif' width='770'></td></tr>");
		 sb.append("<tr align=center>");  
		 sb.append("<td align=center bgcolor='#DDDDDD' height='30' colspan='9'>");
		 sb.append("<table border=0 width='770' cellpadding='0' cellspacing='0'><tr><td width='100'>&nbsp;</td>");
	 	 // formName is spliced into the script as document.formName, so it must name a form
	 	 // reachable that way on the page.
	 	 sb.append("<td align='center'><a href=\"javascript:pageMove(document."+formName+", 1);\"></a>");
		 sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document."+formName+", ");
 		  sb.append(getPreGroup(perpggroup,curpg)+");\"><img src=/img/pre_icon.gif border=0 align='absmiddle'></a>");
		for (int i=start; i<(end >= totalpg ? totalpg+1 : end ); i++) {
			if (i==curpg)
		     sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document."+formName+","+i+");\"><font color='red'><b>"+i+"</b></font></a>&nbsp;&nbsp;");
			else
			 sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document."+formName+","+i+");\">"+i+"</a>&nbsp;&nbsp;");
		}
		sb.append("<a href=\"javascript:pageMove(document."+formName+", " +getNextGroup(perpggroup,curpg, totalpg) + ");\">");
		sb.append("<img src=/img/next_icon.gif border=0 align='absmiddle'></a>");
		sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document."+formName+", " +totalpg+ ");\"></a>");
		sb.append("</td><td align='right' width='100'> (총 <font color='blue'>"+String.valueOf(totalcnt)+"</font>건)&nbsp;");
		sb.append("</td></tr>");
		sb.append("</table>");
		 
		return sb.toString();
	}

	public static String getTail(int totalcnt,int colspan) {
		StringBuffer sb = new StringBuffer();
		
		// Absolutely positioned 467px from the top, so the page layout must leave room for it
		// there.
		sb.append("<DIV style='top : 467px; LEFT : 1px; position : absolute'>").append("<table width=\"100%\">").append("<tr>").append("<td colspan=6 height=\"2\" bgcolor=\"#7084A6\"></td>").append("</tr>").append("<tr>").append("<td colspan=6 height=\"2\" bgcolor=\"#FFFFFF\"></td>").append("</tr>").append("</table>").append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">").append("<tr height=\"27\">").append("<td width=\"5\"><img src=\"/cms/imageSet/body/max_ro01.gif\" width=\"5\" height=\"27\"></td>").append("<td bgcolor=\"#E8EAED\" align=\"right\">").append("(총 <a href=#>"+totalcnt+"</a> 건)&nbsp;").append("</td>").append("</td>").append("<td width=\"5\"><img src=\"/cms/imageSet/body/max_ro02.gif\" width=\"5\" height=\"27\"></td>").append("</tr>").append("</table>").append("</DIV>");
		return sb.toString();
	}

	/**
	 *  총 건수를 보여주는 푸터 (width 를 인자로 받음)
	 */
	public static String getTail(int totalcnt,int colspan,int width) {
		StringBuffer sb = new StringBuffer();
		sb.append("<DIV style='top : 467px; LEFT : 1px; position : absolute'>");
		// width sets the outer table width while the separator cells keep a fixed width of 753.
		sb.append("<table border='0' cellspacing='0' cellpadding='0' width='"+width+"' background='/img/main_bg.gif'>");
		sb.append("<tr><td colspan='"+colspan+"' background='/img/main_bottom.gif' width='753'></td></tr>");
		sb.append("<tr><td align='right' align=center  background='/img/main_02.gif' height='30' colspan='"+colspan+")'>(총 <font color='blue'>"+totalcnt +"</font>건)&nbsp;</td>");
		sb.append("</tr>");
		sb.append("<tr><td colspan='"+colspan+"' background='/img/main_bottom.gif' width='753'></td></tr>");
		sb.append("</table>");

		sb.append("</DIV>");
		return sb.toString();
	}

	/**
	 *  CR -> <br> 치환
	 */
	public static String getHTML(String str) {
		// Null and empty input both give an empty string.
		if (str == null || "".equals(str) ) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = new BufferedReader(new StringReader(str));
		try {
			String line = null;
			// readLine splits on \n, \r or \r\n and drops the terminator, so a\r\nb becomes
			// a<br>b<br>; every line, including the last, gets a br.
			while( (line = reader.readLine()) != null ) {
				sb.append(line).append("<br>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returning from finally ends the method with whatever was built, even if reading
			// threw.
			return sb.toString();
		}
	}


	/**
	 * ******  일반 게시판용 페이쥐 처리  
	 * **************************************************
	 * @param curpg 현재 페이지
	 * @param perpg 페이지 당 라인 수
	 * @param totalcnt  전체 갯수
	 * @param perpggroup 페이지 그룹수
	 */
	public static String getPageAnchor2(int curpg, int perpg, int totalcnt, int perpggroup) {
		// Same output as the formName overload, with the form fixed to document.form, a 640-pixel
		// inner table and no leading separator row.
		StringBuffer sb = new StringBuffer();
		int totalpg = (totalcnt + perpg -1) / perpg;
		int start = ((curpg - 1) / perpggroup) * perpggroup + 1;
		int end = start + perpggroup - 1;
		if ( (start+perpggroup) > totalcnt)
				end = totalcnt;
		else
				end = start+perpggroup;		
		sb.append("<tr align=center>");
		sb.append("<td align=center bgcolor='#DDDDDD' height='30' colspan='9'>");
		sb.append("<table border=0 width='640' cellpadding='0' cellspacing='0'><tr><td width='100'>&nbsp;</td>");
		sb.append("<td align='center'><a href=\"javascript:pageMove(document.form, 1);\"></a>");
		sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ");
		sb.append(getPreGroup(perpggroup,curpg)+");\"><img src=/img/pre_icon.gif border=0 align='absmiddle'></a>");
		for (int i=start; i<(end >= totalpg ? totalpg+1 : end ); i++) {
			if (i==curpg)
		     sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\"><font color='red'><b>"+i+"</b></font></a>&nbsp;&nbsp;");
			else
			 sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\">"+i+"</a>&nbsp;&nbsp;");
		}
		sb.append("<a href=\"javascript:pageMove(document.form, " +getNextGroup(perpggroup,curpg, totalpg) + ");\">");
		sb.append("<img src=/img/next_icon.gif border=0 align='absmiddle'></a>");
		sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, " +totalpg+ ");\"></a>");
		sb.append("</td><td align='right' width='100'> (총 <font color='blue'>"+String.valueOf(totalcnt)+"</font>건)&nbsp;");
		sb.append("</td></tr>");
		sb.append("</table>");		
		return sb.toString();

	}	
	
	// Testing
	public static void main(String[] args) {

		// Prints the page group and previous page for pages 1 to 20, with a separator line after
		// every fifth page.
		for(int i=1; i<21; i++) {
			System.out.println("page="+i+"; pageGroup="+ PageUtil.getPageGroup(i) +"; prevpage="+ PageUtil.getPrevPage(i));
			if (i%5==0) {
				System.out.println("************************");
			}
		}
	}
	
	public static String getBoardPageAnchor(int curpg,  // this page
			   int perpg,     // per page
			   int totalcnt,  // total counts
			   int perpggroup,  // per page group
			   int colspan) {  // per page col span in <td>

		StringBuffer sb = new StringBuffer();

		/* 전체 페이지 수 */
		int totalpg = (totalcnt + perpg -1) / perpg;

		/* 표시할 페이지 범위 */
		int start = ((curpg - 1) / perpggroup) * perpggroup + 1;
		int end = start + perpggroup - 1;
		if ( (start+perpggroup) > totalcnt)
			end = totalcnt;
		else
			end = start+perpggroup;

		sb.append("<table border='0' cellspacing='0' cellpadding='0'>")
		   .append("<tr>")
		   .append("<td width='10'>");

		// With no rows only an empty cell is written; otherwise first, previous-group, numbered,
		// next-group and last buttons follow.
		if (totalcnt > 0) {
			sb.append("<a href=\"javascript:pageMove(document.form, 1);\">")
			  .append("<img src='/cms/imageSet/btn/btn_first.gif' align='absmiddle' border='0'></a>")
			
			.append("<td width='1'>&nbsp;</td>")
			.append("<td width='10'>")
			
			.append("<a href=\"javascript:pageMove(document.form, ")
			  .append(PageUtil.getPreGroup(perpggroup,curpg)+");\">")
			  .append("<img src='/cms/imageSet/btn/btn_pre.gif' border='0' align='absmiddle'></a></td>")
		
		   .append("<td align='center' class='btn'>");
	
			// Same window as getPageAnchor: pages run from start up to end exclusive, or through
			// totalpg when end reaches it.
			for (int i=start; i<(end >= totalpg ? totalpg+1 : end ); i++) {
				// The current page keeps its link but is wrapped in the log class.
				if (i==curpg) {
				    sb.append("&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\">")
				      .append("<span class='log'>"+i+"</span></a>&nbsp;");
				} else {
				    sb.append("&nbsp;<a href=\"javascript:pageMove(document.form, "+i+");\">"+i+"</a>&nbsp;");
				}
			}
	
			// The next-group target comes from getNextGroup and the end button goes to totalpg.
			sb.append("</td>")
			  .append("<td width='10'>")
			  
			  .append("<a href=\"javascript:pageMove(document.form, " +PageUtil.getNextGroup(perpggroup,curpg, totalpg) + ");\">")
			  .append("<img src='/cms/imageSet/btn/btn_next.gif' align='absmiddle' border='0'></a>")

			.append("</td>")
			.append("<td width='1'>&nbsp;</td>")
			.append("<td width='10'>")
			
			.append("<a href=\"javascript:pageMove(document.form, "+totalpg+");\">")
			  .append("<img src='/cms/imageSet/btn/btn_end.gif'  align='absmiddle' border='0'></a>")
			.append("</td>");
		}

		sb.append("</td></tr></table>");

		return sb.toString();
	}
}
