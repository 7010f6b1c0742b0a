/*
 * Tests photo albums: a post made with one uploaded image gets a second image added, and each
 * image is stored with its size and a thumbnail. The post then goes through soft delete, recovery
 * and a real remove that also deletes the image files. setUp recreates the album before each test,
 * and the helpers upload and thumbnail depend on the id field it sets.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** Photo albums through /cms/board/photo.jsp: two photos with their thumbnails, the list, delete, recover and remove. */
public class PhotoIT {
	static final String PAGE = "/cms/board/photo.jsp";
	String id;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9114");
		id = createCommunity("PHOTO", "it9114 album");
	}

	/**
	 * Builds a PNG of the given size filled with one colour, so thumbnail pixels can be checked
	 * against it.
	 */
	static byte[] png(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, 0x0050C8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	String upload() throws Exception {
		// The insert takes the first image in field P1, and addFiles then attaches a second image
		// to PHOTO_ID 1 and reports the one file it took; the images are 400x300 (wide) and
		// 200x500 (tall).
		String page = multipart(PAGE + "?communityKey=" + id + "&act=insert", new String[] { "TITLE", "it9114 sea", "CONTENTS", "holiday" }, "P1", "sea.png", png(400, 300));
		assertTrue(page, page.contains("PHOTO_ID=1 FILES=1"));
		assertTrue(multipart(PAGE + "?communityKey=" + id + "&act=addFiles&PHOTO_ID=1", new String[0], "P2", "tower.png", png(200, 500)).contains("FILES=1"));
		return id;
	}

	BufferedImage thumbnail(String fileId) throws Exception {
		// small=Y asks the image action for the thumbnail, and ImageIO decodes the response bytes
		// into an image.
		return ImageIO.read(new ByteArrayInputStream(get(PAGE + "?communityKey=" + id + "&act=image&small=Y&PHOTO_FILE_ID=" + fileId)));
	}

	@Test
	public void twoPhotosGetThumbnails() throws Exception {
		upload();
		// FILE_COUNT counts both images on the one post.
		assertEquals("2", value("SELECT FILE_COUNT FROM WCM_PHOTO_" + id + " WHERE PHOTO_ID = 1"));
		// Width and height are stored per file in upload order: 400x300, then 200x500.
		assertEquals("400|300|200|500", value("SELECT GROUP_CONCAT(CONCAT(IMG_WIDTH, '|', IMG_HEIGHT) ORDER BY PHOTO_FILE_ID SEPARATOR '|') FROM WCM_PHOTO_FILE_" + id));
		// the search engine's photo view, made with the album, holds each image's address
		assertEquals(value("SELECT CONCAT(WEB_PATH, '/', L_IMG_NAME) FROM WCM_PHOTO_FILE_" + id + " WHERE PHOTO_FILE_ID = 2"),
				value("SELECT IMG_URL FROM VIEW_SEARCHENGIN_TONGHAP_PHOTO WHERE IMG_NAME = 'tower.png'"));
		BufferedImage wide = thumbnail("1"), tall = thumbnail("2");
		// The wide and tall thumbnails have the same two sides swapped, so each keeps its
		// orientation.
		assertEquals(115 + "x" + 79, wide.getWidth() + "x" + wide.getHeight());
		assertEquals(79 + "x" + 115, tall.getWidth() + "x" + tall.getHeight());
		// The low byte of getRGB is blue, and the fill colour's blue is 0xC8 (200), so a value
		// above 150 shows the thumbnail carries the image's colour.
		assertTrue((wide.getRGB(50, 40) & 0xFF) > 150);
		String list = post(PAGE, "communityKey=" + id);
		// The list escapes & as &amp; in the thumbnail link.
		assertTrue(list.contains("total=1") && list.contains("act=image&amp;small=Y&amp;communityKey=" + id + "&amp;PHOTO_FILE_ID=1"));
	}

	@Test
	public void deleteRecoverAndRemove() throws Exception {
		upload();
		// delete is soft: the post and both its files get DBSTS 'D', and the list no longer counts
		// the post.
		post(PAGE, "communityKey=" + id + "&act=delete&PHOTO_ID=1");
		assertEquals("D|D,D", value("SELECT CONCAT(P.DBSTS, '|', (SELECT GROUP_CONCAT(DBSTS) FROM WCM_PHOTO_FILE_" + id + ")) FROM WCM_PHOTO_" + id + " P"));
		assertTrue(post(PAGE, "communityKey=" + id).contains("total=0"));
		// recover sets the post and both files back to 'A'.
		post(PAGE, "communityKey=" + id + "&act=recover&PHOTO_ID=1");
		assertEquals("A|A,A", value("SELECT CONCAT(P.DBSTS, '|', (SELECT GROUP_CONCAT(DBSTS) FROM WCM_PHOTO_FILE_" + id + ")) FROM WCM_PHOTO_" + id + " P"));

		// The file paths are read before the remove, because the rows holding SERVER_PATH and the
		// image names are gone afterwards.
		File large = new File(value("SELECT CONCAT(SERVER_PATH, L_IMG_NAME) FROM WCM_PHOTO_FILE_" + id + " WHERE PHOTO_FILE_ID = 1"));
		File small = new File(value("SELECT CONCAT(SERVER_PATH, S_IMG_NAME) FROM WCM_PHOTO_FILE_" + id + " WHERE PHOTO_FILE_ID = 1"));
		assertTrue(large.exists() && small.exists());
		// The post is soft-deleted again before remove, which is expected to answer remove=true.
		post(PAGE, "communityKey=" + id + "&act=delete&PHOTO_ID=1");
		assertTrue(post(PAGE, "communityKey=" + id + "&act=remove&PHOTO_ID=1").contains("remove=true"));
		// a real delete removes the rows and the image files
		assertEquals("0|0", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_PHOTO_" + id + "), '|', (SELECT COUNT(*) FROM WCM_PHOTO_FILE_" + id + "))"));
		assertFalse(large.exists() || small.exists());
	}
}
