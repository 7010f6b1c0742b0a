/*
 * Builds a paged content listing as an XML string and renders it to HTML through a stylesheet
 * chosen by presentation ID. Either generate overload stores the request values in the instance
 * fields, and build reads those fields to query one page of contents plus the full match set. For
 * each row it joins the extension attributes and attachments, then appends a page navigation
 * block. transform then applies the XSL file found under the presentation template root.
 */
package elletia.web.controller.generator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.template.HTMLTransformer;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentExtensionController;

public class GenerateContentListController extends ElletiaController {
	// attr
	public String m_categoryID = null;
	public String m_keyword = null;
	public String m_condition = null;
	public String m_pid = null;
	public String m_perpage = "10";
	public String m_curpage = null;

	/**
	 * Keeps the current m_perpage, which defaults to "10", and leaves m_condition untouched; a
	 * null page becomes "1".
	 */
	public String generate(String curpage, String categoryID, String keyword,
			String presentationID) {
		if (curpage == null)
			curpage = "1";
		m_categoryID = categoryID;
		m_keyword = keyword;
		m_pid = presentationID;

		String xmlData = build(curpage);
		String xslData = null;
		return transform(xmlData, xslData);
	}

	/**
	 * The literal string "null" and empty values are normalised for page, keyword and condition.
	 * PERPAGE is copied as is and must be a numeric string, because build parses it.
	 */
	public String generate(Hashtable param) {
		// params
		m_curpage = (String) param.get("CURPAGE");
		if ((m_curpage == null) || m_curpage.equals("null")
				|| (m_curpage.equals("")))
			m_curpage = "1";
		m_perpage = (String) param.get("PERPAGE");
		m_keyword = (String) param.get("KEYWORD");
		if ((m_keyword == null) || m_keyword.equals("null")
				|| m_keyword.equals(""))
			m_keyword = "";
		m_condition = (String) param.get("CONDITION");
		if ((m_condition == null) || m_condition.equals("null")
				|| m_condition.equals(""))
			m_condition = "";
		m_categoryID = (String) param.get("CATEGORY_ID");
		m_pid = (String) param.get("PID");

		String xmlData = build(m_curpage);
		String xslData = null;
		return transform(xmlData, xslData);
	}

	/**
	 * Pagination bounds depend on the database vendor: MSSQL gets a zero-based offset, others a
	 * one-based row number. With curpage 3 and perpage 10, begin is 20 on MSSQL and 21 elsewhere;
	 * end is 30 in both cases.
	 */
	public String build(String curpage) {
		String xmlData = "";

		String dbKind = null;
		String beginNumber = null;
		String endNumber = null;

		curpage = curpage.trim();
		dbKind = (String) Request.request(Request.SYSTEM, "METADATA_DB_VENDOR",
				null);
		beginNumber = "";
		if ((dbKind != null) && dbKind.equals("MSSQL"))
			beginNumber = "" + (Integer.parseInt(curpage) - 1)
					* Integer.parseInt(m_perpage);
		else
			beginNumber = "" + ((Integer.parseInt(curpage) - 1)
					* Integer.parseInt(m_perpage) + 1);
		// 3*8+1

		endNumber = "" + (Integer.parseInt(curpage) * Integer
				.parseInt(m_perpage));

		RowSet rowset = null;
		RowSet rowContent = null;
		RowSet attach = null;

		String encoding = null;
		String header = null;

		Hashtable param = new Hashtable();
		param.put("CATEGORY_ID", m_categoryID);
		param.put("KEYWORD", (m_keyword != null) ? m_keyword : "");
		param.put("CONDITION", (m_condition != null) ? m_condition : "");

		param.put("BEGIN_NUMBER", beginNumber);
		param.put("END_NUBMER", endNumber);

		ContentExtensionController contentExtensionController = new ContentExtensionController();

		// The total query's row count becomes totalCnt, so it must return one row per matching
		// content rather than a single count row.
		rowset = (RowSet) Request.request(Request.QUERY,
				"GENERATE_CONTENT_LIST_TOTAL", param);
		rowContent = (RowSet) Request.request(Request.QUERY,
				"GENERATE_CONTENT_LIST", param);

		// The same table is reused for the extension and attachment lookups, so it is cleared
		// before each one.
		param.clear();
		RowSet extensionRS = null;
		boolean isExtension = false;

		String contentID = null;
		String categoryID = null;
		String name = null;
		String desc = null;
		String createDate = null;
		String updateDate = null;
		String author = null;
		String version = null;
		String uDepart = null;
		String count = null;

		// 리스트에서 M.E 에 해당하는 값
		String text = null;
		String daepyo = null;
		String url = null;
		String goobun = null;
		String saup = null;
		String telephone = null;
		String roomNum = null;
		String cDate = null;
		String etc = null;
		String newSign = null;

		String fileName = null;
		String strExt = null;
		int totalCnt = 0;
		int stringLength = 0;
		int modifyNumber = 0;
		int index = 0;

		int todayYear = 0;
		int todayMonth = 0;
		int todayDay = 0;
		int createYear = 0;
		int createMonth = 0;
		int createDay = 0;

		if (rowset != null)
			totalCnt = rowset.size();
		encoding = Request.getCharSet();
		header = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n";
		xmlData += header;
		xmlData += "<CONTENT_LIST>\n";
		// generate(String, ...) may pass a null keyword, so it is normalised here before being
		// written.
		m_keyword = ((m_keyword != null) && !m_keyword.equals("null")) ? m_keyword
				: "";
		xmlData += "\t<KEYWORD>" + XMLContentBodyBuilder.escapeAttribute(m_keyword) + "</KEYWORD>\n";
		xmlData += "\t<CONDITION>" + XMLContentBodyBuilder.escapeAttribute(m_condition) + "</CONDITION>\n";

		// content
		if (rowContent != null && rowContent.size() > 0) {
			xmlData += "\t<LIST>";
			for (int i = 0; i < rowContent.size(); i++) {
				xmlData += "\t\t<CONTENT>";
				index = rowContent.getRow(i).getInt("NUM");
				contentID = rowContent.getRow(i).getString("CONTENT_ID");
				categoryID = rowContent.getRow(i).getString("CATEGORY_ID");
				version = rowContent.getRow(i).getString("VERSION");
				name = rowContent.getRow(i).getString("NAME");
				name = checkSign(name);

				createDate = rowContent.getRow(i).getString("CREATE_DATE");
				updateDate = rowContent.getRow(i).getString("UPDATE_DATE");
				author = rowContent.getRow(i).getString("UNAME");
				desc = rowContent.getRow(i).getString("DESCRIPTION");
				desc = checkSign(desc);

				count = rowContent.getRow(i).getString("COUNT");
				uDepart = rowContent.getRow(i).getString("UDEPARTMENT");
				fileName = null;

				text = "";
				daepyo = "";
				saup = "";
				url = "";
				telephone = "";
				newSign = "N";
				roomNum = "";
				goobun = "";
				etc = "";
				cDate = "";

				// today date
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// 현재날짜에 대한 스트링을 현재 포맷에 맞게 변환
				String today = df.format(date);

				StringTokenizer sToken = new StringTokenizer(today, "-");
				todayYear = Integer.parseInt(sToken.nextToken());
				todayMonth = Integer.parseInt(sToken.nextToken());
				todayDay = Integer.parseInt(sToken.nextToken());

				StringTokenizer cToken = new StringTokenizer(createDate, "-");
				createYear = Integer.parseInt(cToken.nextToken());
				createMonth = Integer.parseInt(cToken.nextToken());
				createDay = Integer.parseInt(cToken.nextToken());

				int elapsedDays = (todayYear - createYear) * 12
						+ (todayMonth - createMonth);
				elapsedDays = elapsedDays * 30;
				elapsedDays = elapsedDays + todayDay - createDay;

				if (elapsedDays <= 3) {
					newSign = "Y";
				}
				param.clear();
				param.put("CONTENT_ID", contentID);
				// Each extension row is matched by its ATTRIBUTE name, and a later row with the
				// same name overwrites an earlier one. Text fields go through checkSign, while the
				// homepage, telephone and room number keep their raw values.
				extensionRS = contentExtensionController.select(param);
				isExtension = (extensionRS != null);
				isExtension = (isExtension && (extensionRS.size() > 0));
				if (isExtension) {
					for (int j = 0; j < extensionRS.size(); j++) {
						String attribute = null;
						attribute = extensionRS.getRow(j).getString("ATTRIBUTE");
						if ((attribute != null)
								&& attribute.equals("ME_text")) {
							text = extensionRS.getRow(j).getString("VALUE");
							text = checkSign(text);
						}
						if ((attribute != null)
								&& attribute.equals("ME_daepyo")) {
							daepyo = extensionRS.getRow(j).getString("VALUE");
							daepyo = checkSign(daepyo);
						}

						// 구분
						if ((attribute != null)
								&& attribute.equals("ME_goobun")) {
							goobun = extensionRS.getRow(j).getString("VALUE");
							goobun = checkSign(goobun);
						}

						if ((attribute != null)
								&& attribute.equals("ME_homepage")) {
							url = extensionRS.getRow(j).getString("VALUE");
						}
						if ((attribute != null)
								&& attribute.equals("ME_telephone")) {
							telephone = extensionRS.getRow(j).getString(
									"VALUE");

						}
						if ((attribute != null) && attribute.equals("ME_saup")) {
							saup = extensionRS.getRow(j).getString("VALUE");
							saup = checkSign(saup);
						}
						if ((attribute != null)
								&& attribute.equals("ME_ROOM_NUM")) {
							roomNum = extensionRS.getRow(j).getString("VALUE");

						}

						if ((attribute != null)
								&& attribute.equals("ME_createdate")) {
							cDate = extensionRS.getRow(j).getString("VALUE");
							cDate = checkSign(cDate);

						}
						if ((attribute != null) && attribute.equals("ME_etc")) {
							etc = extensionRS.getRow(j).getString("VALUE");
							etc = checkSign(etc);

						}
					}
				}
				// 첨부 파일 출력

				param.clear();
				param.put("DATA_ID", contentID);
				param.put("DATA_TYPE", "CONTENT");
				param.put("FILE_TYPE", "FILE");
				param.put("VERSION", version);

				// Each attachment is written as FILE_0, FILE_1 and so on, with a URL-encoded name.
				// If encoding throws, encodedStr stays null and the text "null" is written.
				attach = (RowSet) Request.request(Request.SELECT, "ATTACH_FILE",
						param);

				if ((attach != null) && (attach.size() > 0)) {
					for (int j = 0; j < attach.size(); j++) {
						String encodedStr = null;
						try {
							encodedStr = URLEncoder.encode(attach.getRow(j)
									.getString("FILE_NAME"), Request
									.getCharSet());

						} catch (Exception e) {
							e.printStackTrace();
						}
						xmlData += "\t\t<FILE_" + j + ">" + "<![CDATA["
								+ encodedStr + "]]>" + "</FILE_" + j + ">\n";
					}
				}
				// Only the first attachment supplies FILE_NAME and the extension.
				if ((attach != null) && (attach.size() > 0)) {
					fileName = attach.getRow(0).getString("FILE_NAME").trim();
				}

				// Rows are numbered downward from the total. With totalCnt 25, perpage 10 and
				// curpage 2, row i=0 gets 25 - 10 - 0 = 15. Page 1 reduces to totalCnt - i.
				if (Integer.parseInt(curpage) > 1) {
					modifyNumber = totalCnt
							- (Integer.parseInt(curpage) - 1)
							* Integer.parseInt(m_perpage) - i;
				} else {
					modifyNumber = totalCnt - i;
				}

				stringLength = 0;
				index = 0;
				strExt = "";

				// The extension is the text after the last dot: "report.pdf" gives "pdf". A name
				// with no dot gives lastIndexOf -1, so the whole name is used.
				if (fileName != null && !fileName.equals("")
						&& !fileName.equals(null)) {
					stringLength = fileName.length();
					index = fileName.lastIndexOf(".");
					strExt = fileName.substring(index + 1, stringLength);
				}
				// Optional elements are written only when their value is non-empty and not the
				// literal "null".
				if (etc != null && !"".equals(etc) && !"null".equals(etc)) {
					xmlData += "\t\t<ETC>" + etc + "</ETC>\n";
				}
				xmlData += "\t\t<NEWSIGN>" + newSign + "</NEWSIGN>\n";
				// COMPANYDATE is always written, even when no company date attribute exists.
				xmlData += "\t\t<COMPANYDATE>" + cDate + "</COMPANYDATE>\n";
				if (goobun != null && !"".equals(goobun)
						&& !"null".equals(goobun)) {
					xmlData += "\t\t<GOOBUN>" + goobun + "</GOOBUN>\n";
				}
				if (roomNum != null && !"".equals(roomNum)
						&& !"null".equals(roomNum)) {
					xmlData += "\t\t<ROOMNUM>" + roomNum + "</ROOMNUM>\n";
				}
				if ((text != null && !"".equals(text) && !"null".equals(text))
						|| (text != null && !"".equals(text) && !"null"
								.equals(text))) {
					xmlData += "\t\t<TEXT><![CDATA[" + text + "]]>" + "</TEXT>\n";
				}
				if (daepyo != null && !"".equals(daepyo)
						&& !"null".equals(daepyo)) {
					xmlData += "\t\t<DAEPYO>" + daepyo + "</DAEPYO>\n";
				}
				if (saup != null && !"".equals(saup) && !"null".equals(saup)) {
					xmlData += "\t\t<DETAIL>" + saup + "</DETAIL>\n";
				}
				if (url != null && !"".equals(url) && !"null".equals(url)) {
					xmlData += "\t\t<HOMEPAGE>" + url + "</HOMEPAGE>\n";
				}
				if (telephone != null && !"".equals(telephone)
						&& !"null".equals(telephone)) {
					xmlData += "\t\t<TELEPHONE>" + telephone + "</TELEPHONE>\n";
				}

				xmlData += "\t\t<ROWNUM>" + Integer.toString(modifyNumber)
						+ "</ROWNUM>\n";
				xmlData += "\t\t<CONTENT_ID>" + contentID + "</CONTENT_ID>\n";
				xmlData += "\t\t<CATEGORY_ID>" + categoryID
						+ "</CATEGORY_ID>\n";
				xmlData += "\t\t<VERSION>" + version + "</VERSION>\n";
				xmlData += "\t\t<NAME><![CDATA[" + name + "]]>" + "</NAME>\n";
				xmlData += "\t\t<FILE_NAME><![CDATA[" + fileName + "]]>"
						+ "</FILE_NAME>\n";
				xmlData += "\t\t<FILE_EXTENTION>" + strExt + "</FILE_EXTENTION>\n";
				xmlData += "\t\t<DEPARTMENT><![CDATA[" + uDepart + "]]>"
						+ "</DEPARTMENT>\n";
				xmlData += "\t\t<CREATE_DATE>" + createDate
						+ "</CREATE_DATE>\n";
				xmlData += "\t\t<UPDATE_DATE>" + updateDate
						+ "</UPDATE_DATE>\n";
				xmlData += "\t\t<UPDATE_USER>" + author + "</UPDATE_USER>\n";
				xmlData += "\t\t<DESCRIPTION><![CDATA[" + desc + "]]>"
						+ "</DESCRIPTION>\n";
				xmlData += "\t\t<COUNT>" + count + "</COUNT>\n";
				xmlData += "\t\t</CONTENT>\n";
			}
			xmlData += "\t</LIST>\n";
		}

		// Paging

		xmlData += "\t<PAGE>";
		// TOTALPAGE carries the total row count, not the number of pages.
		xmlData += "\t\t<TOTALPAGE>" + totalCnt + "</TOTALPAGE>\n";

		int pageCount = 0;
		int nWantCnt = 10;
		int displayPageNum = 0;
		int preGroup = 0;
		int nextGroup = 0;

		// The page count is rounded up: 25 rows at 10 per page gives 2 full pages plus a remainder
		// of 5, so 3.
		int nTotalNum = totalCnt / Integer.parseInt(m_perpage); // 10/10
		int ext = totalCnt % Integer.parseInt(m_perpage); // 10%10 =0
		int prePage = 0;
		int nextPage = 0;

		if (ext > 0) {
			nTotalNum++;
		}

		// pageCount is the first page of the current block of ten. For example, curpage 13 gives
		// 12 / 10 * 10 + 1 = 11.
		pageCount = ((Integer.parseInt(curpage) - 1) / nWantCnt) * nWantCnt + 1;
		// Fewer than 10 pages shows them all. On the last block only the remainder is shown: with
		// 23 pages and curpage 21, block end 30 exceeds 23, so 3 links are shown. Otherwise a full
		// block of 10 is shown.
		if (nTotalNum < 10) {
			displayPageNum = nTotalNum;
		} else if ((((Integer.parseInt(curpage) - 1) / nWantCnt) + 1)
				* nWantCnt > nTotalNum) {
			displayPageNum = nTotalNum % 10;
		} else {
			displayPageNum = nWantCnt;

		}

		// preGroup is the first page of the previous block, with a minimum of 1. Curpage 25 gives
		// 11, and curpage 13 gives 1.
		preGroup = ((Integer.parseInt(curpage) - 1) / nWantCnt - 1) * nWantCnt
				+ 1;
		if (preGroup < 1)
			preGroup = 1;
		// nextGroup is the first page of the next block. If that passes the last page it steps
		// back 10: with 15 pages and curpage 13, 21 becomes 11.
		nextGroup = ((Integer.parseInt(curpage) - 1) / nWantCnt + 1) * nWantCnt
				+ 1;
		if (nextGroup > nTotalNum)
			nextGroup = nextGroup - 10;
		// Previous and next pages are clamped to the range 1..nTotalNum. With no rows, nTotalNum
		// is 0, so next from page 1 becomes 2 and then drops back to 1.
		prePage = Integer.parseInt(curpage);
		nextPage = Integer.parseInt(curpage);
		prePage--;
		if (prePage < 1) {
			prePage++;
		}
		nextPage++;
		if (nextPage > nTotalNum) {
			nextPage--;
		}
		xmlData += "\t\t<PREPAGE>" + preGroup + "</PREPAGE>\n";
		xmlData += "\t\t<NEXTPAGE>" + nextGroup + "</NEXTPAGE>\n";
		xmlData += "\t\t<STARTPAGE>" + 1 + "</STARTPAGE>\n";
		xmlData += "\t\t<ENDPAGE>" + nTotalNum + "</ENDPAGE>\n";
		xmlData += "\t\t<MOVEPREPAGE>" + prePage + "</MOVEPREPAGE>\n";
		xmlData += "\t\t<MOVENEXTPAGE>" + nextPage + "</MOVENEXTPAGE>\n";
		xmlData += "\t\t<CURPAGE_DATA>" + curpage + "</CURPAGE_DATA>\n";

		for (int i = 0; i < displayPageNum; i++) {
			xmlData += "\t\t<PAGENUMBER>";
			xmlData += "\t\t\t<NUMBER>" + pageCount + "</NUMBER>\n";
			// The current page is matched by string, so curpage must be a plain decimal such as
			// "2", not "02".
			if (curpage.equals(pageCount + "")) {
				xmlData += "\t\t\t<CURPAGE>TRUE</CURPAGE>\n";
			} else {
				xmlData += "\t\t\t<CURPAGE>FALSE</CURPAGE>\n";
			}
			xmlData += "\t\t</PAGENUMBER>\n";
			pageCount++;
		}
		xmlData += "\t</PAGE>\n";

		// Paging End!!!
		xmlData += "</CONTENT_LIST>";

		return xmlData;
	}

	/**
	 * m_pid is a path relative to the presentation template root. It is rejected if its canonical
	 * form lands outside that root, and an IOException during the check is reported the same way.
	 */
	public String transform(String xmlData, String xslData) {
		String html = null;

		String presentationRoot = getPresentationRoot();
		String xslPath = presentationRoot + "/" + m_pid;
		File xslFile = new File(xslPath);

		try {
			if (!isInsideFolder(new File(presentationRoot + "/"), xslFile)) {
				throw new IllegalArgumentException("Invalid presentation: "
						+ m_pid);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid presentation: "
					+ m_pid);
		}

		HTMLTransformer hts = new HTMLTransformer(xslFile, xmlData);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		hts.transform(out);

		try {
			// The HTML bytes are decoded with the configured charset, falling back to the platform
			// default if that charset is unsupported.
			html = new String(out.toByteArray(), Request.getCharSet());
		} catch (UnsupportedEncodingException e) {
			html = new String(out.toByteArray());
		}

		return html;
	}

	/**
	 * A separator is appended before the prefix test so that a sibling folder sharing the name
	 * prefix, such as "tpl2" next to "tpl", does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	private String getPresentationRoot() {
		Hashtable params = new Hashtable();
		params.put("TARGET", "PRESENTATION_TEMPLATE");
		return (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH",
				params);
	}

	/**
	 * Returns null for null or empty input, otherwise the XML-escaped text.
	 */
	public String checkSign(String value) {

		if (value == null || value.equals("") || value.equals(null)) {
			return null;
		}
		// & is escaped first so the entities added for < and > are not escaped a second time.
		if (value.indexOf("&") >= 0) {
			value = value.replaceAll("&", "&amp;");
		}
		if (value.indexOf("<") >= 0) {
			value = value.replaceAll("<", "&lt;");
		}
		if (value.indexOf(">") >= 0) {
			value = value.replaceAll(">", "&gt;");
		}
		// Newlines become <br/> after escaping, so the tag stays real markup. Nothing is replaced
		// when the first newline is the very first character.
		if (value.indexOf("\n") > 0) {
			value = value.replaceAll("\n", "<br/>");
		}

		return value;
	}
}
