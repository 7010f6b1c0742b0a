/*
 * Tests the board category tree: each new category gets the next SEQUENCE under its parent and a
 * FULL_PATH built from its ancestors' names. Renames, moves and deletes must keep these up to
 * date. setUp removes the site left by earlier runs, categories first, and makes a new site whose
 * id the insert helper uses.
 */
package elletia.mboard.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The board category tree through /cms/board/category.jsp: sequences, full paths, soft delete and the closing of the gap. */
public class BoardCategoryIT {
	static final String PAGE = "/cms/board/category.jsp";
	String site;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		for (String old : column("SELECT SITE_ID FROM WCM_BOARD_SITE WHERE NAME = 'it9172 site'")) {
			sql("DELETE FROM WCM_BOARD_CATEGORY WHERE SITE_ID = ?", old);
			sql("DELETE FROM WCM_BOARD_SITE WHERE SITE_ID = ?", old);
		}
		// The new site id is taken from the SITE_ID=n text in the response.
		site = post("/cms/board/site.jsp", "act=insert&NAME=" + enc("it9172 site")).replaceAll("(?s).*SITE_ID=(\\d+).*", "$1");
	}

	String insert(String name, String parent) throws Exception {
		// FOLDER_TYPE F makes a folder, and the new id is cut out of the CATEGORY_ID=n text.
		return post(PAGE, "act=insert&NAME=" + enc(name) + "&PARENT_ID=" + parent + "&SITE_ID=" + site + "&FOLDER_TYPE=F")
				.replaceAll("(?s).*CATEGORY_ID=(\\d+).*", "$1");
	}

	String row(String id) throws Exception {
		return value("SELECT CONCAT_WS('|', NAME, FULL_PATH, SEQUENCE, STATUS) FROM WCM_BOARD_CATEGORY WHERE CATEGORY_ID = ?", id);
	}

	@Test
	public void treeKeepsPathsAndSequences() throws Exception {
		String news = insert("News", "0");
		String sports = insert("Sports", "0");
		String local = insert("Local", news);
		String city = insert("City", local);
		// Sports is the second top-level entry, so its SEQUENCE is 2, and City is the first entry
		// under Local, so its SEQUENCE is 1.
		assertEquals("Sports|Sports|2|A", row(sports));
		assertEquals("City|News/Local/City|1|A", row(city));
		assertTrue(post(PAGE, "act=byName&NAME=Sports").contains("<td>" + sports + "</td>"));
		// A name already used under the same parent is reported as DUPLICATED.
		assertEquals("DUPLICATED", post(PAGE, "act=duplicated&SITE_ID=" + site + "&PARENT_ID=0&NAME=News").replaceAll("(?s).*<p id=\"message\">(\\w+)<.*", "$1"));

		// a rename sent with the unchanged parent, as the edit form sends it, rebuilds the paths below
		post(PAGE, "act=update&CATEGORY_ID=" + news + "&NAME=World&PARENT_ID=0");
		assertEquals("City|World/Local/City|1|A", row(city));
		// a move under another parent
		post(PAGE, "act=update&CATEGORY_ID=" + local + "&PARENT_ID=" + sports);
		// After the move, City's path runs through Local under Sports.
		assertEquals("City|Sports/Local/City|1|A", row(city));

		// Deleting News, now named World, marks it 'D' and moves Sports from sequence 2 to 1,
		// closing the gap.
		post(PAGE, "act=delete&CATEGORY_ID=" + news);
		assertEquals("World|World|1|D", row(news));
		assertEquals("Sports|Sports|1|A", row(sports));
		// DELETE_CHILD=Y marks the descendants too, so City, below Sports through Local, gets 'D',
		// and byName no longer lists Sports.
		post(PAGE, "act=delete&CATEGORY_ID=" + sports + "&DELETE_CHILD=Y");
		assertEquals("City|Sports/Local/City|1|D", row(city));
		assertFalse(post(PAGE, "act=byName&NAME=Sports").contains("<td>" + sports + "</td>"));
	}

	@Test
	public void adminTreeListsActiveFoldersWithoutCommunities() throws Exception {
		String folder = insert("it9172 folder", "0");
		// FOLDER_TYPE M adds a non-folder entry under the folder.
		post(PAGE, "act=insert&NAME=it9172board&PARENT_ID=" + folder + "&SITE_ID=" + site + "&FOLDER_TYPE=M");
		assertTrue(post(PAGE, "act=tree").contains("<td>it9172board</td>"));
		// act=folders lists folders only, while act=tree also shows the M entry.
		String folders = post(PAGE, "act=folders");
		assertTrue(folders.contains("<td>it9172 folder</td>") && !folders.contains("<td>it9172board</td>"));
		assertTrue(post(PAGE, "act=sites").contains("<td>it9172 site</td>"));
	}
}
