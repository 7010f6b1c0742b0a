/*
 * Inserts three zip code rows starting with 91, after removing earlier ones, and checks that a
 * search by part of the town name finds only the two matches and that an unknown name finds none.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.*;

import org.junit.Test;

/** Zip codes by part of the town name through /cms/board/zipcode.jsp. */
public class ZipCodeIT {
	@Test
	public void findsTownsByPartOfTheirName() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_ZIPCODE WHERE ZIPCODE LIKE '91%'");
		sql("INSERT INTO WCM_ZIPCODE (ZIPCODE, SIDO, GUGUN, DONG, BUNJI) VALUES ('91001', 'Seoul', 'Gangnam', 'Itsamdong-1', '1'), ('91002', 'Seoul', 'Gangnam', 'Itsamdong-2', '2'), ('91003', 'Busan', 'Jung', 'Itother', '3')");
		// The search word is lower case while the stored names start with "Itsamdong", so the
		// search is expected to ignore case and match part of the name.
		String page = post("/cms/board/zipcode.jsp", "DONG=itsamdong");
		assertTrue(page.contains("data-size=\"2\"") && page.contains("<td>91001</td>") && page.contains("<td>91002</td>"));
		assertTrue(post("/cms/board/zipcode.jsp", "DONG=nowhere91").contains("data-size=\"0\""));
	}
}
