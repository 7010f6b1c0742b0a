/*
 * Scraps a post through /blog/ScrapPost.jsp to the local metaWeblog endpoint, which is started
 * once for the class and shut down after it. Each test then checks what the blog received and what
 * the page replied.
 */
package com.obvevel.scrap;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Scrapping a post to the local metaWeblog endpoint that SCRAP_BLOG_API points at (port 9600). */
public class ScrapPostIT {
	static WebServer blog;

	@BeforeClass
	public static void startBlog() throws Exception {
		// Port 9600 has to match the port SCRAP_BLOG_API is set to, or the page posts nowhere.
		blog = BlogEndpoint.start(9600);
		loginAsSuperAdmin();
	}

	@AfterClass
	public static void stopBlog() {
		blog.shutdown();
	}

	/**
	 * Sends the same blog id, login, source URL, title and HTML content on every call, so only the
	 * password decides the outcome; the content holds a relative image path and an absolute link.
	 */
	static String scrap(String password) throws Exception {
		return post("/blog/ScrapPost.jsp", "BLOG_ID=it-blog&BLOG_LOGIN_ID=it-writer&BLOG_PASSWORD=" + password
				+ "&POST_URL=" + URLEncoder.encode("http://localhost:8080/article/it9901/9001", "UTF-8") + "&TITLE=" + URLEncoder.encode("스크랩", "UTF-8")
				+ "&CONTENT=" + URLEncoder.encode("<p>Look <img src=\"/img/a.png\"> <a href=\"http://other.example/x\">there</a></p>", "UTF-8")
				+ "&KEYWORDS=it&CATEGORY=News");
	}

	@Test
	public void postIsScrappedWithAbsoluteLinks() throws Exception {
		String reply = scrap("secret");
		Object[] posted;
		// POSTS is appended under its own lock by the endpoint's handler thread, so the last entry
		// is read under that lock too.
		synchronized (BlogEndpoint.POSTS) {
			posted = BlogEndpoint.POSTS.get(BlogEndpoint.POSTS.size() - 1);
		}
		// The endpoint answers POSTS.size() as the new post's number, and the page must echo it in
		// parentheses.
		assertTrue(reply, reply.contains("정상처리되었습니다.<br>(" + BlogEndpoint.POSTS.size() + ")"));
		assertEquals("it-blog", posted[0]);
		assertEquals("it-writer", posted[1]);
		Map post = (Map) posted[2];
		assertEquals("스크랩", post.get("title"));
		assertEquals("원문:<a href='http://localhost:8080/article/it9901/9001' target='_blank'>http://localhost:8080/article/it9901/9001</a><p>"
				+ "<p>Look <img src=\"http://localhost:8080/img/a.png\"> <a href=\"http://other.example/x\">there</a></p>", post.get("description"));
		assertArrayEquals(new Object[] { "News" }, (Object[]) post.get("categories"));
	}

	@Test
	public void refusedPasswordGivesTheBlogsMessage() throws Exception {
		// The endpoint throws fault 801 for any password but "secret"; the page must show that
		// fault's text after its error prefix.
		String reply = scrap("wrong");
		assertTrue(reply, reply.contains("예외오류 : Wrong password"));
	}
}
