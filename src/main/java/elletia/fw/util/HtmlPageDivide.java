/*
 * Builds HTML pagination bars from three values set beforehand: total row count, current page
 * number and page size. Each getter first recomputes the shared totalPage field and the first page
 * of the ten-page block that holds pageNum. It then appends first and previous-block controls, up
 * to ten numbered page links, and next-block and last controls. Most getters link through
 * JavaScript calls (goPage, goMemoPage, mboardGoPage) that are passed page and size;
 * getBoardSeperatorNorm and getBoardSeperatorNorm4 build plain hrefs from the prefix stored by
 * setParameter, so that call must come first. Getters write back to totalPage and may turn a
 * pageSize of 0 into 1, and later calls see that state.
 */
package elletia.fw.util;

import java.util.Hashtable;

public class HtmlPageDivide
{
  /**
   * Never set directly; getters fill it by ceiling division only when totalCount and pageSize are
   * both positive, otherwise it keeps its previous value (0 on a fresh object).
   */
  private int totalPage = 0;
  private int totalCount = 0;
  private int pageNum = 0;
  private int pageSize = 0;
  /**
   * Href prefix built by setParameter and shared by the two Norm getters; each link appends its
   * own pageNum and pageSize after it.
   */
  private String parameters = "";

  /**
   * Builds the href prefix that getBoardSeperatorNorm and getBoardSeperatorNorm4 extend with
   * "&amp;pageNum=..&amp;pageSize=..". Separators are written as &amp; because the result sits
   * inside a double-quoted href attribute. Until this is called the prefix is empty, so those
   * links start with "&amp;pageNum=".
   */
  public void setParameter(Hashtable data)
  {
    StringBuffer sb = new StringBuffer();
    // remove, not get, so MOTHER_PAGE is consumed from the caller's table and a second call finds
    // none; a missing entry is appended by StringBuffer as the text "null". This value is neither
    // percent-encoded nor attribute-escaped, unlike the values after it.
    sb.append(data.remove("MOTHER_PAGE"));
    // Each value is percent-encoded before it is attribute-escaped, and the order matters: an '&'
    // becomes %26 first, so escapeAttr never turns it into &amp;. Example: a&b"c becomes a%26b"c,
    // then a%26b&quot;c.
    sb.append("?searchWord=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("SEARCH_WORD")))));
    sb.append("&amp;searchType=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("SEARCH_TYPE")))));
    sb.append("&amp;branch_id=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("BRANCH_ID")))));
    sb.append("&amp;branch_child_id=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("BRANCH_CHILD_ID")))));
    sb.append("&amp;list_start_date=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("LIST_START_DATE")))));
    sb.append("&amp;list_end_date=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("LIST_END_DATE")))));
    sb.append("&amp;list_show_answer=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.get("LIST_SHOW_ANSWER")))));
    sb.append("&amp;act=LIST");
    // Like MOTHER_PAGE this key is removed from the caller's table, while the search and branch
    // keys above are only read and stay in it.
    sb.append("&amp;communityKey=").append(escapeAttr(encodeQueryValue(StringManager.nvlnull((String)data.remove("COMMUNITY_KEY")))));
    this.parameters = sb.toString();
  }

  // Percent-encodes the characters that delimit or alter a query value; others are kept as they are
  private static String encodeQueryValue(String value) {
    // A null value is returned unchanged, and escapeAttr does the same, so null passes straight
    // through both steps.
    if (value == null) {
      return value;
    }
    StringBuffer out = new StringBuffer(value.length());
    for (int n = 0; n < value.length(); n++) {
      char c = value.charAt(n);
      switch (c) {
        // '%' is encoded too, so text that already holds escapes is encoded again: "%20" becomes
        // "%2520". '+' becomes %2B so form decoding does not read it as a space; spaces and other
        // characters are left as they are.
        case '%': out.append("%25"); break;
        case '&': out.append("%26"); break;
        case '#': out.append("%23"); break;
        case '+': out.append("%2B"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  // Escapes characters that would break out of a quoted HTML attribute
  private static String escapeAttr(String value) {
    if (value == null) {
      return value;
    }
    StringBuffer out = new StringBuffer(value.length());
    // Each character is mapped in one pass, so an existing "&amp;" becomes "&amp;amp;". Example:
    // a"b<c becomes a&quot;b&lt;c.
    for (int n = 0; n < value.length(); n++) {
      char c = value.charAt(n);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Stored without range checks; the getters read it when they are called, not here.
   */
  public void setTotalCount(int i) {
    this.totalCount = i;
  }

  /**
   * 1-based page number; it is not clamped to totalPage, so the block start is derived from
   * whatever value is stored.
   */
  public void setPageNum(int i) {
    this.pageNum = i;
  }

  public void setPageSize(int i) {
    this.pageSize = i;
  }

  public String getPageSeperator(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    // Only siteUrl is null-guarded; a null imgDoc is concatenated into every image path as the
    // text "null".
    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      // Ceiling division: 95 rows with pageSize 10 gives 9, and the remainder 5 adds one for 10
      // pages.
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    // groupStartPage is the first page of the block of ten that holds pageNum: page 10 gives 1,
    // page 23 gives 21. It stays 0 when pageSize <= 0.
    if (this.pageSize > 0) {
      // Page 1 is special-cased, but the formula gives the same result; Java integer division
      // truncates toward zero, so pageNum 0 also yields 1.
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }
    linkPage.append("<table align='center' border='0' cellspacing='0' cellpadding='0'><tr><td class='number'>");

    // The guard runs after the block computation, so in this call groupStartPage stays 0 while the
    // links carry size 1. The field keeps the 1, so the next getter call computes a normal block
    // start.
    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    // The first-page link always targets page 1, whatever the current position.
    linkPage.append("<a href=\"javascript:goPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_first.gif' alt='MOVE FIRSTPAGE' border='0' ></a>" + "&nbsp;");

    // Within the first two blocks (start 1 or 11) this targets page 1; otherwise it targets the
    // start of the previous block, e.g. page 35 gives block 31 and a link to 21.
    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"javascript:goPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='MOVE PRE 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      linkPage.append("<a href='javascript:goPage(" + (groupStartPage - 10) + ", " + this.pageSize + ")'>" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='PREV 10PAGE' border='0' ></a>" + "&nbsp;");
    }

    // Counts page links already written, so a separator is placed before every link except the
    // first.
    int count = 0;

    // With no rows a plain, unlinked "1" is shown and no numbered links are built.
    if (this.totalCount == 0) {
      linkPage.append("1");
    } else {
      // At most ten links, cut off at totalPage: with 23 pages and pageNum 23 the block starts at
      // 21 and yields 21, 22 and 23.
      for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
      {
        if ((count > 0) && (count < this.totalPage)) {
          linkPage.append("&nbsp;|&nbsp;");
        }

        // The current page is still a link, only wrapped in the span with class 'link'.
        if (i == this.pageNum) {
          linkPage.append("<a href=\"javascript:goPage(" + i + ", " + this.pageSize + ")\"><span class='link'>" + i + "</span></a>");
        }
        else
        {
          linkPage.append("<a href=\"javascript:goPage(" + i + ", " + this.pageSize + ")\">" + i + "</a>");
        }

        // Extra spacing is added only after the final page's link, i.e. only when the last block
        // is shown.
        if (i == this.totalPage) {
          linkPage.append("&nbsp;");
        }
        count++;
      }
    }

    // On the last page this targets totalPage. Otherwise it targets the next block's start when
    // that start is below totalPage, else totalPage. With 25 pages, page 15 (block 11) links to 21
    // and page 22 (block 21) links to 25.
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("&nbsp;<a href=\"javascript:goPage(" + this.totalPage + ", " + this.pageSize + ")\"><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      if (groupStartPage + 10 < this.totalPage) {
        linkPage.append("&nbsp;<a href='javascript:goPage(" + (groupStartPage + 10) + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }
      else
      {
        linkPage.append("&nbsp;<a href='javascript:goPage(" + this.totalPage + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }

    }

    // Targets totalPage, which can be 0 when no call has computed a page count.
    linkPage.append("<a href=\"javascript:goPage(" + this.totalPage + ", " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_end.gif' alt='MOVE ENDPAGE' border='0' ></a>");
    linkPage.append("</tr></td></table>");

    return linkPage.toString();
  }

  /**
   * Uses the same paging arithmetic as getPageSeperator but calls goMemoPage, wraps the bar in a
   * div and has no first-page or last-page buttons, only previous-block and next-block ones.
   */
  public String getMemoPageSeperator(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    if (this.pageSize > 0) {
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }
    // The opening div is closed at the end, so the fragment is a single element.
    linkPage.append("<div class=\"memo_page_navi\">");

    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    // Same previous-block rule as the other getters: blocks starting at 1 or 11 jump to page 1,
    // later blocks jump back ten pages.
    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"javascript:goMemoPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='MOVE PRE 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      linkPage.append("<a href='javascript:goMemoPage(" + (groupStartPage - 10) + ", " + this.pageSize + ")'>" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='PREV 10PAGE' border='0' ></a>" + "&nbsp;");
    }

    int count = 0;

    if (this.totalCount == 0) {
      linkPage.append("1");
    } else {
      // Ten-page window from groupStartPage, capped by totalPage, with '|' separators between
      // links.
      for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
      {
        if ((count > 0) && (count < this.totalPage)) {
          linkPage.append("&nbsp;|&nbsp;");
        }

        if (i == this.pageNum) {
          linkPage.append("<a href=\"javascript:goMemoPage(" + i + ", " + this.pageSize + ")\"><span class='link'>" + i + "</span></a>");
        }
        else
        {
          linkPage.append("<a href=\"javascript:goMemoPage(" + i + ", " + this.pageSize + ")\">" + i + "</a>");
        }

        if (i == this.totalPage) {
          linkPage.append("&nbsp;");
        }
        count++;
      }
    }

    // The next-block target follows the same three cases as in getPageSeperator.
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("&nbsp;<a href=\"javascript:goMemoPage(" + this.totalPage + ", " + this.pageSize + ")\"><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      if (groupStartPage + 10 < this.totalPage) {
        linkPage.append("&nbsp;<a href='javascript:goMemoPage(" + (groupStartPage + 10) + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }
      else
      {
        linkPage.append("&nbsp;<a href='javascript:goMemoPage(" + this.totalPage + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }

    }

    linkPage.append("</div>");

    return linkPage.toString();
  }

  /**
   * Same table layout and block logic as getPageSeperator, but every link calls mboardGoPage and
   * the images carry short alt texts.
   */
  public String getBoardSeperator(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    if (this.pageSize > 0) {
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }
    linkPage.append("<table align='center' border='0' cellspacing='0' cellpadding='0'><tr><td class='number'>");

    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    // The first-page button always calls mboardGoPage with page 1 and the possibly adjusted
    // pageSize.
    linkPage.append("<a href=\"javascript:mboardGoPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_first.gif' alt=\"first\" border='0' ></a>" + "&nbsp;");

    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"javascript:mboardGoPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt=\"prev\" border='0' ></a>" + "&nbsp;");
    }
    else
    {
      linkPage.append("<a href='javascript:mboardGoPage(" + (groupStartPage - 10) + ", " + this.pageSize + ")'>" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt=\"prev\" border='0' ></a>" + "&nbsp;");
    }

    int count = 0;

    if (this.totalCount == 0) {
      linkPage.append("1");
    } else {
      for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
      {
        // count starts at 0 and grows by one per link, so this puts a '|' separator before every
        // link except the first.
        if ((count > 0) && (count < this.totalPage)) {
          linkPage.append("&nbsp;|&nbsp;");
        }

        if (i == this.pageNum) {
          linkPage.append("<a href=\"javascript:mboardGoPage(" + i + ", " + this.pageSize + ")\"><span class='link'>" + i + "</span></a>");
        }
        else
        {
          linkPage.append("<a href=\"javascript:mboardGoPage(" + i + ", " + this.pageSize + ")\">" + i + "</a>");
        }

        if (i == this.totalPage) {
          linkPage.append("&nbsp;");
        }
        count++;
      }
    }

    if (this.pageNum == this.totalPage)
    {
      linkPage.append("&nbsp;<a href=\"javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")\"><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif'  alt=\"next\" border='0' ></a>" + "&nbsp;");
    }
    else
    {
      // With 30 pages and page 12 (block 11), 21 is below 30, so the button jumps to 21; from
      // block 21, 31 is not below 30, so it goes to 30.
      if (groupStartPage + 10 < this.totalPage) {
        linkPage.append("&nbsp;<a href='javascript:mboardGoPage(" + (groupStartPage + 10) + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt=\"next\" border='0' ></a>" + "&nbsp;");
      }
      else
      {
        linkPage.append("&nbsp;<a href='javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' border='0' alt=\"next\" ></a>" + "&nbsp;");
      }

    }

    linkPage.append("<a href=\"javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_end.gif' border='0' alt=\"end\" ></a>");
    linkPage.append("</tr></td></table>");

    return linkPage.toString();
  }

  /**
   * A div-based variant of getBoardSeperator: page links are separated only by &nbsp; and no extra
   * space is added after the last page.
   */
  public String getBoardSeperatorDiv(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    if (this.pageSize > 0) {
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }
    linkPage.append("<div class=\"mboard_page_nate\">");

    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    linkPage.append("<a href=\"javascript:mboardGoPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_first.gif' alt='MOVE FIRSTPAGE' border='0' ></a>" + "&nbsp;");

    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"javascript:mboardGoPage(1, " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='MOVE PRE 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      linkPage.append("<a href='javascript:mboardGoPage(" + (groupStartPage - 10) + ", " + this.pageSize + ")'>" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='PREV 10PAGE' border='0' ></a>" + "&nbsp;");
    }

    int count = 0;

    if (this.totalCount == 0) {
      linkPage.append("1");
    } else {
      for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
      {
        // Only a non-breaking space separates links here, with no '|' between them.
        if ((count > 0) && (count < this.totalPage)) {
          linkPage.append("&nbsp;");
        }

        if (i == this.pageNum) {
          linkPage.append("<a href=\"javascript:mboardGoPage(" + i + ", " + this.pageSize + ")\"><span class='link'>" + i + "</span></a>");
        }
        else
        {
          linkPage.append("<a href=\"javascript:mboardGoPage(" + i + ", " + this.pageSize + ")\">" + i + "</a>");
        }

        count++;
      }
    }

    // Same next-block cases as above, with the JavaScript target mboardGoPage.
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("&nbsp;<a href=\"javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")\"><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
    }
    else
    {
      if (groupStartPage + 10 < this.totalPage) {
        linkPage.append("&nbsp;<a href='javascript:mboardGoPage(" + (groupStartPage + 10) + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }
      else
      {
        linkPage.append("&nbsp;<a href='javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")'><img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' ></a>" + "&nbsp;");
      }

    }

    linkPage.append("<a href=\"javascript:mboardGoPage(" + this.totalPage + ", " + this.pageSize + ")\">" + "<img src='" + siteUrl + "/" + imgDoc + "/btn_end.gif' alt='MOVE ENDPAGE' border='0' ></a>");
    linkPage.append("</div>");

    return linkPage.toString();
  }

  /**
   * Emits real hrefs instead of JavaScript calls: every link is the setParameter prefix followed
   * by "&amp;pageNum=N&amp;pageSize=S". Without setParameter the href begins with "&amp;pageNum=".
   */
  public String getBoardSeperatorNorm(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    if (this.pageSize > 0) {
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }
    linkPage.append("<div class=\"mboard_page_nate\">");

    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    // With prefix "list.jsp?searchWord=x&amp;...&amp;communityKey=k" and pageSize 10 this yields
    // "list.jsp?searchWord=x&amp;...&amp;communityKey=k&amp;pageNum=1&amp;pageSize=10".
    linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + 1 + "&amp;pageSize=" + this.pageSize + "\">");

    linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_first.gif' alt='MOVE FIRSTPAGE' border='0' /></a>" + "&nbsp;");

    // The previous-block target follows the shared rule: page 1 for the first two blocks,
    // otherwise groupStartPage minus 10.
    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + 1 + "&amp;pageSize=" + this.pageSize + "\">");

      linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='PREV 10PAGE' border='0' /></a>" + "&nbsp;");
    }
    else
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (groupStartPage - 10) + "&amp;pageSize=" + this.pageSize + "\">");

      linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_prev.gif' alt='PREV 10PAGE' border='0' /></a>" + "&nbsp;");
    }

    int count = 0;

    if (this.totalCount == 0) {
      linkPage.append("1");
    } else {
      for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
      {
        if ((count > 0) && (count < this.totalPage)) {
          linkPage.append("&nbsp;");
        }

        // Every page, the current one included, gets a full href; only the inner text is wrapped
        // in a span for the current page.
        linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + i + "&amp;pageSize=" + this.pageSize + "\">");

        if (i == this.pageNum)
          linkPage.append("<span class='link'>" + i + "</span>");
        else {
          linkPage.append(i);
        }
        linkPage.append("</a>");
        count++;
      }
    }
    // One space is written before the next-block button in every case, including when no page
    // links were produced.
    linkPage.append("&nbsp;");
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\">");

      linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' /></a>" + "&nbsp;");
    }
    else
    {
      // When the next block starts below totalPage the link jumps there; otherwise it falls
      // through to totalPage.
      if (groupStartPage + 10 < this.totalPage) {
        linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (groupStartPage + 10) + "&amp;pageSize=" + this.pageSize + "\">");

        linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' /></a>" + "&nbsp;");
      }
      else
      {
        linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\">");

        linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_next.gif' alt='NEXT 10PAGE' border='0' /></a>" + "&nbsp;");
      }

    }

    // The last-page href uses totalPage and keeps the same prefix and pageSize as the other links.
    linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\">");

    linkPage.append("<img src='" + siteUrl + "/" + imgDoc + "/btn_end.gif' alt='MOVE ENDPAGE' border='0' /></a>");

    linkPage.append("</div>");

    return linkPage.toString();
  }

  /**
   * Adds single-step previous and next links beside the block jumps. Its images come from a
   * common/btn subfolder and it has no wrapper element. The current page is shown as plain text in
   * a span with class "on", not as a link.
   */
  public String getBoardSeperatorNorm4(String siteUrl, String imgDoc)
    {
    int groupStartPage = 0;

    siteUrl = StringManager.nvl(siteUrl, "");

    if ((this.totalCount > 0) && (this.pageSize > 0)) {
      this.totalPage = (this.totalCount / this.pageSize);

      if (this.totalCount % this.pageSize != 0) {
        this.totalPage += 1;
      }
    }

    StringBuffer linkPage = new StringBuffer();

    if (this.pageSize > 0) {
      if (this.pageNum - 1 == 0)
        groupStartPage = 1;
      else {
        groupStartPage = (this.pageNum - 1) / 10 * 10 + 1;
      }
    }

    if (this.pageSize == 0)
    {
      this.pageSize = 1;
    }

    // Each anchor and image tag here ends with a trailing space, so the browser renders a small
    // gap between the buttons.
    linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + 1 + "&amp;pageSize=" + this.pageSize + "\"> ");

    linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_first.gif\" alt=\"\uf9cd?\uf9e3\uc10f\uc4ec?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");

    // Block-back button: page 1 for the first two blocks, otherwise the start of the previous
    // block.
    if ((this.pageNum == 1) || (groupStartPage - 10 <= 1)) {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + 1 + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_first_arrow.gif\" alt=\"\uf9e3\uc10f\uc4ec?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }
    else
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (groupStartPage - 10) + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_first_arrow.gif\" alt=\"\uf9e3\uc10f\uc4ec?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }

    // The single-step back link points to the current page itself on page 1, and to pageNum - 1
    // otherwise.
    if (this.pageNum == 1) {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.pageNum + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_prev.gif\" alt=\"?\ub301\uc7fe?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }
    else {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (this.pageNum - 1) + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_prev.gif\" alt=\"?\ub301\uc7fe?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }

    int count = 0;

    // There is no branch for zero rows here, so with totalPage 0 the loop emits no numbers at all.
    for (int i = groupStartPage; (i < groupStartPage + 10) && (i <= this.totalPage); i++)
    {
      if (i == this.pageNum) {
        linkPage.append("<span class=\"on\"> ");
        linkPage.append(i);
        linkPage.append("</span> ");
      } else {
        linkPage.append("<span> ");
        linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + i + "&amp;pageSize=" + this.pageSize + "\"> ");
        linkPage.append(i);
        linkPage.append("</a> ");
        linkPage.append("</span> ");
      }
      count++;
    }

    // The single-step forward link points to the current page itself on the last page, and to
    // pageNum + 1 otherwise; it is not capped when pageNum already exceeds totalPage.
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.pageNum + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_next.gif\" alt=\"?\u317c\uc4ec?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }
    else
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (this.pageNum + 1) + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_next.gif\" alt=\"?\u317c\uc4ec?\uc1f0\uc908 ?\ub300\ub8de\" /></a> ");
    }

    // Block-forward button, chosen by the same three cases as the next-block button in the other
    // getters.
    if (this.pageNum == this.totalPage)
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_end_arrow.gif\" alt=\"?\uc579\uc45d\u6fe1??\ub300\ub8de\" /></a> ");
    }
    else if (groupStartPage + 10 < this.totalPage) {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + (groupStartPage + 10) + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_end_arrow.gif\" alt=\"?\uc579\uc45d\u6fe1??\ub300\ub8de\" /></a> ");
    }
    else
    {
      linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\"> ");

      linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_end_arrow.gif\" alt=\"?\uc579\uc45d\u6fe1??\ub300\ub8de\" /></a> ");
    }

    // The final button always targets totalPage, even when the block-forward button above already
    // does.
    linkPage.append("<a href=\"" + this.parameters + "&amp;pageNum=" + this.totalPage + "&amp;pageSize=" + this.pageSize + "\"> ");

    linkPage.append("<img src=\"" + siteUrl + "/" + imgDoc + "/common/btn/btn_last.gif\" alt=\"\uf9cd\ub349?\uf9cd\ub431\uc45d\u6fe1??\ub300\ub8de\" /></a> ");

    return linkPage.toString();
  }
}
