/*
 * Checks the article permalink against a fresh board community with one post. /article/<id>/1 must
 * answer a 302 whose Location ends in the board page's VIEW of boardId 1, and fetching the
 * permalink must show the post's title. A path that stops after the community key gets a plain
 * 200.
 */
package com.obvevel.scrap;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** The permalink /article/<communityKey>/<boardId> redirects to the post's page, which shows the post. */
public class ArticleServletIT {
	@Test
	public void permalinkLeadsToThePost() throws Exception {
		loginAsSuperAdmin();
		// Drops leftover it9138 communities so the single post written below is the one the
		// permalink reaches as boardId 1.
		dropCommunities("it9138");
		String id = createCommunity("BOARD", "it9138 board");
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=it9138+linked&CONTENTS=x");
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/article/" + id + "/1").openConnection();
		// Redirects are not followed, so the 302 status and its Location header stay readable.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/board/board/Board.jsp?communityKey=" + id + "&boardId=1&act=VIEW"));
		assertTrue(new String(get("/article/" + id + "/1"), "UTF-8").contains("<td>it9138 linked</td>"));
		// fewer than three path parts: no redirect
		c = (HttpURLConnection) new URL(BASE + "/article/" + id).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(200, c.getResponseCode());
	}
}
