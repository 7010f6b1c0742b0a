package elletia.web.controller.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

import elletia.ItSupport;

/**
 * Search indexing and the content search pages. With METADATA_DB_VENDOR=MYSQL the code picks the Oracle search
 * database, which this machine has not (its settings point here): the pages answer, nothing is indexed in the metadata database, and nothing is found.
 */
public class SearchIT {
	@Before
	public void rows() throws Exception {
		ItSupport.sql("DELETE FROM WCM_CONTENT_DATA WHERE CONTENT_ID IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9861)");
		ItSupport.sql("DELETE FROM WCM_CONTENT WHERE CATEGORY_ID=9861");
		ItSupport.sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID=9861");
		ItSupport.sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, STATUS) VALUES (9861, 0, 9861, 'it9861', 'it9861', 'A')");
		ItSupport.sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, VERSION, STATUS, CREATE_DATE) VALUES (9861, 9861, 9701, 'it searched', '1.0', 'A', '2026-01-02-03-04-05')");
		ItSupport.loginAsSuperAdmin();
	}

	@Test
	public void indexAndSearchGoToTheOracleSearchDatabaseOnMysql() throws Exception {
		assertTrue(ItSupport.post("/cms/search/SearchIndex.jsp", "act=site&SITE_ID=9861").contains("INDEXED ORACLE_SearchDBController"));
		assertTrue(ItSupport.post("/cms/search/SearchIndex.jsp", "act=category&CATEGORY_ID=9861").contains("INDEXED ORACLE_SearchDBController"));
		// the search database of conf/serverinfo.properties is this machine's port 1521: a listener there is called
		try (ServerSocket oracle = new ServerSocket(1521)) {
			Thread peer = new Thread(() -> { try { oracle.accept().close(); } catch (java.io.IOException e) { } });
			peer.start();
			assertTrue(ItSupport.post("/cms/search/SearchIndex.jsp", "CONTENT_ID=9861").contains("INDEXED ORACLE_SearchDBController"));
			peer.join(10000);
			assertFalse(peer.isAlive());
		}
		assertEquals("0", ItSupport.value("SELECT COUNT(*) FROM WCM_CONTENT_DATA WHERE CONTENT_ID=9861"));
		assertTrue(ItSupport.post("/cms/search/SearchList.jsp", "KEYWORD=searched&CURPAGE=1&PERPAGE=10").contains("NO_RESULT"));
	}
}
