/*
 * Static helpers that work out page numbers for a paged list and render its navigation bar as HTML
 * that calls a page-side pageMove script. Pages count from 1 and are grouped in blocks of
 * perpggroup pages. The three-argument getPreGroup and getNextGroup give the first page of the
 * block before or after the current one, and the arrow links use them. The shorter getPageAnchor
 * overloads fill in defaults and pass everything to the five-int version, while getPageAnchor2 and
 * the formName overload build their own layouts. getTail renders a count footer and getHTML turns
 * line breaks into <br>.
 */
package elletia.web.util;

import java.io.BufferedReader;
import java.io.StringReader;

public class PageUtil {
	
  private static int PER_PAGE = 5;       // 한 페이지에 보여줄 게시물 수
  /**
   * Group size used only by getPageGroup and getNextPageByPG; the HTML builders take perpggroup as
   * an argument instead.
   */
  private static int PER_PAGE_GROUP = 10; // 한 그룹에 보여줄 페이지 수
  
  
	public static int getPageGroup(int curpg) {
		// Integer division maps pages to 1-based groups: pages 1 to 10 give 1, page 11 gives 2.
		return (((curpg - 1) / PER_PAGE_GROUP) + 1);
	}
	
  public static int getNextPageByPG(int pagegroup){
  	// First page of a group: group 3 gives (2*10)+1 = 21.
  	return (((pagegroup - 1) * PER_PAGE_GROUP) + 1);
  }
  
  public static int getPrevPage(int curpg){
	 int prevPage;
  	 prevPage = (curpg - 1);
  	 // Clamped so that page 1 never goes below 1.
  	 if(prevPage < 1) prevPage = 1; 
  	 
  	 return prevPage;
  }
  
  public static int getPreGroup(int curpg){
	 int preGroup;
	 // Moves back a fixed 10 pages, not to a group start: page 14 gives 4, and page 7 gives -3,
	 // which is clamped to 1.
	 preGroup = (curpg - 10);
  	 if(preGroup < 1) preGroup = 1; 
  	 
  	 return preGroup;
  }

  /**
   * 이전 페이지 그룹의 첫 페이지를 돌려준다.
   *
   * @param perpggroup
   * @param curpg
   * @return
   */
  public static int getPreGroup( int perpggroup, int curpg){
 	 int preGroup;
 	 // Start of the previous group: with perpggroup 5 and curpg 12, ((11/5)-1)*5+1 = 6; in the
 	 // first group, curpg 3 gives (0-1)*5+1 = -4, which is clamped to 1.
 	 preGroup =(((curpg - 1) / perpggroup) -1 ) * perpggroup + 1;
   	 if(preGroup < 1) preGroup = 1; 
   	 
   	 return preGroup;
   }  
  
  public static int getNextPage(int curpg, int totalpg){
	 	 int nextpg;
	  	 nextpg = (curpg + 1);
	  	 // Stays on the last page when already there.
	  	 if(nextpg > totalpg){
	  	 	nextpg = totalpg;
	  	 }
	  	 
     return nextpg;
  }

  public static int getNextGroup(int curpg, int totalpg){
 	 int nextGroup;
 	 // Moves forward a fixed 10 pages, capped at totalpg.
 	 nextGroup = (curpg + 10);
   	 if(nextGroup > totalpg){
   	 	nextGroup = totalpg;
   	 }
   	 		
   	 return nextGroup;
  }

  /**
   * 다음 페이지 그룹의 첫 페이지를 돌려준다.
   *
   * @param perpggroup
   * @param curpg
   * @param totalpg
   * @return
   */
  public static int getNextGroup(int perpggroup, int curpg, int totalpg){
  	 int nextGroup;
  	 // Start of the next group: with perpggroup 5 and curpg 12, (11/5+1)*5+1 = 16, lowered to
  	 // totalpg when there are fewer pages.
  	 nextGroup =  ((curpg - 1) / perpggroup + 1) * perpggroup + 1;
   	 if(nextGroup > totalpg){
   	 	nextGroup = totalpg;
   	 }
   	 		
   	 return nextGroup;
  }

  public static String getPageAnchor(int curpg, int totalcnt){
    // Defaults are 10 rows per page and 5 pages per group.
    return getPageAnchor(curpg, 10, totalcnt, 5, 7);
  }
  
  public static String getPageAnchor(int curpg, int perpg, int totalcnt){
    return getPageAnchor(curpg, perpg, totalcnt, 5, 7);
  }
  
  public static String getPageAnchor(int curpg, int perpg, int totalcnt, int perpggroup){
    return getPageAnchor(curpg, perpg, totalcnt, perpggroup, 7);
  }

  /**
   * 게시판 리스트의 하단에 페이지 네비게이션을 보여주는 기능을 제공
   * 
   * @param curpg: 현재 페이지
   * @param perpg: 한 페이지에 보여줄 게시물의 건수
   * @param totalcnt: 전체 게시물 수
   * @param perpggroup: 한 그룹에 보여질 페이지 수
   * @param colspan
   * @return
   */
  public static String getPageAnchor(int curpg, int perpg, int totalcnt, int perpggroup, int colspan){
    StringBuffer sb = new StringBuffer();

    // Ceiling division: 23 rows at 10 per page gives 3 pages, and zero rows gives 0.
    int totalpg = (totalcnt + perpg - 1) / perpg;
    // First page of the current group: curpg 7 with groups of 5 gives (6/5)*5+1 = 6.
    int start = ((curpg - 1)/perpggroup)*perpggroup + 1;
    int end = (start + perpggroup) > totalcnt ? totalcnt:start + perpggroup;
            
    sb.append("<table width=\"100%\" border=\"0\"><tr>");
  
    // With no rows the links are left out and only the total-count cell is written.
    if(totalcnt > 0) {
        sb.append("<td class=\"log01\" width=\"80%\" >");
        // The first-page and last-page anchors hold no text or image.
        sb.append("<a href=\"javascript:pageMove(document.form, 1);\"></a>");
        sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ");
        sb.append(getPreGroup(perpggroup, curpg)).append(");\"><img src='/cms/img/btn/btn_pre.gif' border=0 align='absmiddle' ");
        sb.append(" onMouseOut=\"src='/cms/img/btn/btn_pre.gif'\" onMouseOver=\"src='/cms/img/btn/btn_pre.gif'\"></a>");
        
        // Shows pages from start up to totalpg when end reaches it, or else up to end-1: 100 rows,
        // 10 per page and curpg 7 give pages 6 to 10; 23 rows and curpg 1 give pages 1 to 3.
        for(int i=start; i<((end >= totalpg)?(totalpg+1):end); i++) {
            // The current page is wrapped in the log class so it stands out.
            if(i == curpg) {
                sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(i).append(");\">")
                .append("<span class=\"log\">" + i + "</span></font></a>&nbsp;&nbsp;");
            } else {
                sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(i).append(");\">").append(i).append("</a>&nbsp;&nbsp;");
            }
        }
        // The next arrow points to the first page of the following group, or to the last page when
        // no group follows.
        sb.append("<a href=\"javascript:pageMove(document.form, ").append(getNextGroup(perpggroup, curpg, totalpg)).append(");\">");
        sb.append("<img src='/cms/img/btn/btn_next.gif' border=0 align='absmiddle'");
        sb.append(" onMouseOut=\"src='/cms/img/btn/btn_next.gif'\" onMouseOver=\"src='/cms/img/btn/btn_next.gif'\"></a>");
        sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(totalpg).append(");\"></a>");
        sb.append("</td>");
    }

    sb.append("<td class=\"btn\" align=\"right\" >");
    // The total count cell is written even when there are no rows.
    sb.append("<span class=\"btn\" align=\"right\" width=\"100\">(\uCD1D ").append(totalcnt).append("</span> \uAC74)");
    sb.append("</td>");
    sb.append("</tr></table>");

    return sb.toString();
  }


  /**
   * 게시판 리스트의 하단에 페이지 네비게이션을 보여주는 기능을 제공
   * 
   * @param curpg: 현재 페이지
   * @param perpg: 한 페이지에 보여줄 게시물의 건수
   * @param totalcnt: 전체 게시물 수
   * @param perpggroup: 한 그룹에 보여질 페이지 수
   * @param formName: 페이지 이동 시 제출할 폼 이름
   * @return
   */
  public static String getPageAnchor(int curpg, int perpg, int totalcnt, int perpggroup, String formName){
    StringBuffer sb = new StringBuffer();

    int totalpg = (totalcnt + perpg - 1) / perpg;
    int start = ((curpg - 1)/perpggroup)*perpggroup + 1;
    int end = (start + perpggroup) > totalcnt ? totalcnt:start + perpggroup;
    
    // Output starts with <tr>, so it has to go inside an existing table; both rows span 9 columns.
    sb.append("<tr><td colspan='9'><img src='/img/main_bottom.gif' width='770'></td></tr>");
        
    sb.append("<tr align=center>");
    sb.append("<td align=center bgcolor='#DDDDDD' height='30' colspan='9'>");

       
    sb.append("<table border=0 width='770' cellpadding='0' cellspacing='0'><tr><td width='100'>&nbsp;</td>");
    // formName picks document.formName as the form that pageMove receives.
    sb.append("<td align='center'><a href=\"javascript:pageMove(document.").append(formName).append(", 1);\"></a>");

    sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.").append(formName).append(", ");
    sb.append(getPreGroup(perpggroup, curpg)).append(");\"><img src=/img/pre_icon.gif border=0 align='absmiddle'></a>");
    

    // Same page window as the int version, but the current page is shown in bold red.
    for(int i=start; i<((end >= totalpg)?(totalpg+1):end); i++){
    	if(i==curpg){
            sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.").append(formName).append(",").append(i).append(");\"><font color='red'><b>").append(i).append("</b></font></a>&nbsp;&nbsp;");
        }else
            sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.").append(formName).append(",").append(i).append(");\">").append(i).append("</a>&nbsp;&nbsp;");
    }
    
    sb.append("<a href=\"javascript:pageMove(document.").append(formName).append(", ").append(getNextGroup(perpggroup, curpg, totalpg)).append(");\">");
    sb.append("<img src=/img/next_icon.gif border=0 align='absmiddle'></a>");
    
    sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.").append(formName).append(", ").append(totalpg).append(");\"></a></td>");
    sb.append("<td align='right' width='100'> (\uCD1D <font color='blue'>").append(totalcnt).append("</font>\uac74)&nbsp;");
    sb.append("</td></tr>");
    sb.append("</table>");

    return sb.toString();
  }

  /**
   * Footer placed at a fixed 467px from the top, showing only the total count between two corner
   * images.
   */
  public static String getTail(int totalcnt, int colspan) {
      StringBuffer sb = new StringBuffer();
      sb.append("<DIV style='top : 467px; LEFT : 1px; position : absolute'>")
      .append("<table width=\"100%\">")
      .append("<tr>")
      .append("<td colspan=6 height=\"2\" bgcolor=\"#7084A6\"></td>")
      .append("</tr>")
      .append("<tr>")
      .append("<td colspan=6 height=\"2\" bgcolor=\"#FFFFFF\"></td>")
      .append("</tr>")
      .append("</table>")
      .append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">")
      .append("<tr height=\"27\">")
      .append("<td width=\"5\"><img src=\"/cms/imageSet/body/max_ro01.gif\" width=\"5\" height=\"27\"></td>")
      .append("<td bgcolor=\"#E8EAED\" align=\"right\">")
      .append("(\uCD1D <a href=#>").append(totalcnt).append("</a> \uAC74)&nbsp;")
      .append("</td>")
      .append("</td>")
      .append("<td width=\"5\"><img src=\"/cms/imageSet/body/max_ro02.gif\" width=\"5\" height=\"27\"></td>")
      .append("</tr>")
      .append("</table>")
      .append("</DIV>");
            
      return sb.toString();
  }
    
  /**
   * Here width sets the table width, and colspan is written into each row's cell.
   */
  public static String getTail(int totalcnt, int colspan, int width) {
    StringBuffer sb = new StringBuffer();
    sb.append("<DIV style='top : 467px; LEFT : 1px; position : absolute'>")
    .append("<table border='0' cellspacing='0' cellpadding='0' width='").append(width).append("' background='/img/main_bg.gif'>")
    
	.append("<tr><td colspan='").append(colspan).append("' background='/img/main_bottom.gif' width='753'></td></tr>")
	   
	.append("<tr><td align='right' align=center  background='/img/main_02.gif' height='30' colspan='").append(colspan).append(")'>(\uCD1D <font color='blue'>").append(totalcnt).append("</font>\uAC74)&nbsp;</td>")
	.append("</tr>")
    .append("<tr><td colspan='").append(colspan).append("' background='/img/main_bottom.gif' width='753'></td></tr>")
    
    .append("</table>")
    .append("</DIV>");
    
    return sb.toString();
  }
   
  
  /**
   * 문자열을 HTML 형태로 변환시켜주는 기능을 제공한다.
   * 
   * @param str
   * @return
   */
  public static String getHTML(String str) {
    // Null or empty input gives an empty string.
    if(str == null || "".equals(str)) {
      return "";
    }
    
    StringBuffer sb = new StringBuffer();
    BufferedReader reader = new BufferedReader(new StringReader(str));
    String line = null;
    
    try{
      // readLine splits on \n, \r or \r\n and drops the terminator, so a\r\nb becomes a<br>b<br>;
      // every line, including the last, ends with <br>.
      while((line = reader.readLine()) != null) {
        sb.append(line).append("<br>");
      }
    }catch(Exception e) {
      // On an exception the text read so far is returned.
      e.printStackTrace();
    }
    
    return sb.toString();
  }
    
  /**
   * Same navigation as the formName overload, but for a form named form, a 640-pixel table and no
   * leading image row.
   */
  public static String getPageAnchor2(int curpg, int perpg, int totalcnt, int perpggroup){
    StringBuffer sb = new StringBuffer();

    int totalpg = (totalcnt + perpg - 1) / perpg;
    int start = ((curpg - 1)/perpggroup)*perpggroup + 1;
    int end = (start + perpggroup) > totalcnt ? totalcnt:start + perpggroup;
    
    sb.append("<tr align=center>");
    sb.append("<td align=center bgcolor='#DDDDDD' height='30' colspan='9'>");

       
    sb.append("<table border=0 width='640' cellpadding='0' cellspacing='0'><tr><td width='100'>&nbsp;</td>");
    sb.append("<td align='center'><a href=\"javascript:pageMove(document.form, 1);\"></a>");

    sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ");
    sb.append(getPreGroup(perpggroup, curpg)).append(");\"><img src=/img/pre_icon.gif border=0 align='absmiddle'></a>");
    

    for(int i=start; i<((end >= totalpg)?(totalpg+1):end); i++){
    	if(i==curpg){
            sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(i).append(");\"><font color='red'><b>").append(i).append("</b></font></a>&nbsp;&nbsp;");
        }else
            sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(i).append(");\">").append(i).append("</a>&nbsp;&nbsp;");
    }
    
    sb.append("<a href=\"javascript:pageMove(document.form, ").append(getNextGroup(perpggroup, curpg, totalpg)).append(");\">");
    sb.append("<img src=/img/next_icon.gif border=0 align='absmiddle'></a>");
    
    sb.append("&nbsp;&nbsp;<a href=\"javascript:pageMove(document.form, ").append(totalpg).append(");\"></a></td>");
    sb.append("<td align='right' width='100'> (\uCD1D <font color='blue'>").append(totalcnt).append("</font>\uac74)&nbsp;");
    sb.append("</td></tr>");
    sb.append("</table>");

    return sb.toString();
  }
    
   	 /**
   	  * Prints the page, group and previous page for pages 1 to 20, with a separator line after
   	  * every fifth page.
   	  */
   	 public static void main(String[] args) {
   	  for(int i = 1; i < 21; i++){
   		 System.out.println("page=" + i + "; pageGroup=" + getPageGroup(i) + "; prevpage=" + getPrevPage(i));
   		 if(i % 5 == 0) System.out.println("************************");
   	 	 
   	 } 
   	   
   	 }
   	 
}
