/*
 * Imports a tab-separated category list into a new site that has WEB servers, using a hand-built
 * multipart post. It checks the created tree, its template links and its folder maps. A second
 * import checks that duplicates are refused and logged. Finally it exports the site to an .xls
 * file and reads it back with jxl. Each line of the file gives the name, the parent's full path
 * ("/" for top level), the target path and the folder type.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.controller.category.CategoryIT.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;

/** Batch import of categories from a tab file and export to .xls through /cms/category/CategoryBatch.jsp. */
public class CategoryBatchIT {
	static final String PAGE = "/cms/category/CategoryBatch.jsp";
	/**
	 * Line endings mix \n and \r\n. it5b-orphan names a parent that appears nowhere in the file,
	 * so five of the six lines become categories.
	 */
	static final String FILE = "it5b-news\t/\tnews\tL\n" + "it5b-sports\tit5b-news\tnews/sports\tL\n" + "it5b-local\tit5b-news\tnews/local\tL\r\n"
			+ "it5b-soccer\tit5b-news/it5b-sports\tnews/sports/soccer\tL\n" + "it5b-orphan\tit5b-none\torphan\tL\n" + "it5b-about\t/\tabout\tL\n";

	/** A form post with one file field, as the import form sends it. */
	static String upload(String fields, String fileName, String content) throws Exception {
		// The boundary must not occur in any field value or in the file content, or the body would
		// be split there.
		String boundary = "----it5boundary";
		StringBuilder body = new StringBuilder();
		// Fields must be name=value pairs joined by &; a value must not contain &, and a pair
		// without = would throw at kv[1].
		for (String pair : fields.split("&")) {
			String[] kv = pair.split("=", 2);
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[0]).append("\"\r\n\r\n").append(kv[1]).append("\r\n");
		}
		body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"BATCH_FILE\"; filename=\"").append(fileName)
				.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--").append(boundary).append("--\r\n");
		// The it.base system property picks the server, defaulting to localhost:8080.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("it.base", "http://localhost:8080") + PAGE).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so a failed upload fails the test here.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(reply);
		}
		return reply.toString("UTF-8");
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String categories = "(SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5b-%')";
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5b-%'");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5b-%'");
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN (SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5b-%')");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5b-%'");
		// Log files already in this folder are deleted, so the log listing read later holds only
		// this test's files. listFiles returns null when the folder is missing, and the loop
		// allows for that.
		File[] logs = new File("work/temp/max_category_log").listFiles();
		for (int i = 0; logs != null && i < logs.length; i++) logs[i].delete();
	}

	@Test
	public void importedTreeIsLinkedMappedAndExportedToXls() throws Exception {
		String siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5b-site"), "SITE_ID");
		for (String name : new String[] { "it5b-web1", "it5b-web2" }) {
			post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_TYPE=WEB&SERVER_NAME=" + name + "&SITE_ID=" + siteID);
		}
		String form = "act=import&NODE_TYPE=SITE&ENTRY_TEMPLATE_ID=9564&STORAGE_ID=1&NODE_ID=" + siteID;
		// NODE_ID puts the top-level lines under the new site; every category gets template 9564
		// and storage 1.
		assertTrue(upload(form, "categories.txt", FILE).contains("IMPORTED"));

		// Five active categories, ordered by full path; the orphan is absent.
		assertEquals(Arrays.asList("it5b-about", "it5b-news", "it5b-news/it5b-local", "it5b-news/it5b-sports", "it5b-news/it5b-sports/it5b-soccer"),
				column("SELECT FULL_PATH FROM WCM_CATEGORY WHERE SITE_ID=? AND STATUS='A' ORDER BY FULL_PATH", siteID));
		// it5b-soccer's parent is the it5b-sports category made from an earlier line of the same
		// file.
		assertEquals(Arrays.asList("it5b-sports"), column("SELECT p.NAME FROM WCM_CATEGORY c, WCM_CATEGORY p WHERE p.CATEGORY_ID=c.PARENT_ID AND c.NAME='it5b-soccer'"));
		// The count of template links matches the five categories.
		assertEquals(Arrays.asList("5"), column("SELECT COUNT(*) FROM WCM_CATEGORY_ENTRY e, WCM_CATEGORY c WHERE c.CATEGORY_ID=e.CATEGORY_ID AND e.ENTRY_TEMPLATE_ID=9564 AND c.SITE_ID=?", siteID));
		// it5b-soccer gets one folder map per WEB server (two here), each with its line's target
		// path.
		assertEquals(Arrays.asList("2 news/sports/soccer"), column("SELECT CONCAT(COUNT(*), ' ', MAX(f.TARGET_PATH)) FROM WCM_FOLDER_MAP f, WCM_CATEGORY c WHERE c.CATEGORY_ID=f.CATEGORY_ID AND c.NAME='it5b-soccer'"));

		// the second run of the same file adds nothing and logs every line as existing
		upload(form, "categories.txt", FILE);
		// After the repeat the count is still 5.
		assertEquals(Arrays.asList("5"), column("SELECT COUNT(*) FROM WCM_CATEGORY WHERE SITE_ID=?", siteID));
		// Each log file named on the listing page is fetched with act=viewLog and the texts
		// joined, so the asserts below find their lines whichever file holds them.
		Matcher logs = Pattern.compile("<p class=\"log\">([^<]+)</p>").matcher(post(PAGE, "act=logs"));
		StringBuilder log = new StringBuilder();
		while (logs.find()) log.append(post(PAGE, "act=viewLog&FILE_NAME=" + java.net.URLEncoder.encode(logs.group(1), "UTF-8")));
		// The log messages are matched literally, spelling included.
		assertTrue(log.toString().contains("FAIL HAVE NOT PARENT - PLEASE CHECK FULLPATH [it5b-orphan"));
		assertTrue(log.toString().contains("FAIL ALEADY EXIST - PLEASE CHECK NAME [it5b-soccer"));

		// The export page prints the written file's path after PATH=, and the regex keeps the text
		// up to the next "<". The path is opened locally, so the test and the server must share a
		// file system.
		String path = post(PAGE, "act=export&SITE_ID=" + siteID).replaceAll("(?s).*PATH=([^<]*)<.*", "$1");
		Workbook workbook = Workbook.getWorkbook(new File(path));
		Sheet sheet = workbook.getSheet(0);
		List<String> rows = new ArrayList<String>();
		// Each row is joined as name|parent path|target path|folder type, the same four columns as
		// the import file.
		for (int i = 0; i < sheet.getRows(); i++) {
			rows.add(sheet.getCell(0, i).getContents() + "|" + sheet.getCell(1, i).getContents() + "|" + sheet.getCell(2, i).getContents() + "|" + sheet.getCell(3, i).getContents());
		}
		workbook.close();
		// Rows are sorted, so the order of the export's rows is not checked.
		java.util.Collections.sort(rows);
		assertEquals(Arrays.asList("it5b-about|/|about|L", "it5b-local|it5b-news|news/local|L", "it5b-news|/|news|L", "it5b-soccer|it5b-news/it5b-sports|news/sports/soccer|L",
				"it5b-sports|it5b-news|news/sports|L"), rows);
	}

	@Test
	public void aShortLineIsSkippedAndTheOtherLinesAreLinkedAndMapped() throws Exception {
		String siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5b-site"), "SITE_ID");
		post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_TYPE=WEB&SERVER_NAME=it5b-web1&SITE_ID=" + siteID);
		// The middle line has only two fields and is skipped, while the lines around it still
		// import.
		upload("act=import&NODE_TYPE=SITE&ENTRY_TEMPLATE_ID=9564&STORAGE_ID=1&NODE_ID=" + siteID, "short.txt", "it5b-news\t/\tnews\tL\nit5b-short\t/\nit5b-about\t/\tabout\tL\n");
		// Each category's name is followed by its count of template links and of folder maps; with
		// one WEB server both counts are 1.
		assertEquals(Arrays.asList("it5b-about 1 1", "it5b-news 1 1"), column("SELECT CONCAT_WS(' ', c.NAME, (SELECT COUNT(*) FROM WCM_CATEGORY_ENTRY e WHERE e.CATEGORY_ID=c.CATEGORY_ID),"
				+ " (SELECT COUNT(*) FROM WCM_FOLDER_MAP f WHERE f.CATEGORY_ID=c.CATEGORY_ID)) FROM WCM_CATEGORY c WHERE c.SITE_ID=? ORDER BY c.NAME", siteID));
	}
}
