/*
 * Renders a two-level menu into a page file and registers it. createMenu loads the presentation
 * template's XSL rows into menuXSL and checks that the file name stays under the configured temp
 * root. It then writes the optional JSP directive plus the output of makeMenuHtml through a
 * repository WRITE request, and hands the parameters to a fresh MenuController to insert or
 * update. makeMenuHtml builds a PAGE/LIST XML text from the flat ME_INFO and BP_INFO keys and
 * transforms it with menuXSL, so the template must be loaded before it runs. Exceptions in
 * createMenu are caught and kept as text for getErrorMsg.
 */
package elletia.web.controller.menu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.web.controller.menu.menuxml.MenuXML;
import elletia.web.controller.menu.menuxml.Transformer;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class MenuGenerator extends MenuController {

	MenuXML menuXML;
	/**
	 * Rebuilt on each createMenu by appending every VALUE row of the template query in row
	 * order. An empty result leaves whatever this field already holds.
	 */
	String menuXSL = "";
	/**
	 * Set only when createMenu catches an exception, to that exception's toString; it stays null
	 * until then.
	 */
	String errorMsg = null;

	/**
	 * 전달 받은 메뉴 정보로 메뉴 파일을 만들고, 메뉴를 등록하거나 수정한다.
	 *
	 * @param hashtable
	 *            MP_INFO, ME_INFO, BP_INFO
	 */

	public void createMenu(String type, Hashtable params) {

		// put menu parameter

		Hashtable MP_INFO = (Hashtable) params.get("MP_INFO");
		Hashtable ME_INFO = (Hashtable) params.get("ME_INFO");
		Hashtable BP_INFO = (Hashtable) params.get("BP_INFO");

		// set value

		String presentation_template_id = (String) ME_INFO.get("ME_PRESENTATION_TEMPLATE_ID");
		String parent_id = (String) MP_INFO.get("CATEGORY_ID");

		// FILE_NAME here is the bare name relative to the temp root; it is replaced by the full
		// path before registration.
		String fileName = (String) BP_INFO.get("FILE_NAME");
		String jspPage = "";

		// Only .jsp targets get a page directive, which carries the same repository charset that
		// makeMenuHtml uses to decode the transformer output.
		if (fileName.endsWith(".jsp")) {
			String encoding = elletia.beans.repository.Request.getCharSet();
			jspPage = "<%@ page session=\"true\"  contentType=\"text/html; charset="
					+ encoding + "\" %>\n";
		}

		menuXML = new MenuXML(this, getPageDocument(), getpageContentChildNodeList());

		try {
			RowSet rowset = null;
			Row row = null;

			// file

			File file = null;
			File fileFolder = null;
			PrintWriter file_save = null;

			{

					// xsl

					ArrayList paramList = new ArrayList();
					paramList.add(presentation_template_id);

					Hashtable data = new Hashtable();
					data.put("PARAM", paramList);

					// The template's XSL is stored across several rows; their VALUE columns are
					// joined in row order into one stylesheet text.
					rowset = (RowSet) elletia.beans.repository.Request.request(Request.QUERY, "SELECT_WCM_PRESENTATION_TEMPLATE_DATA", data);

					if( rowset != null && rowset.size() > 0 ) {

						this.menuXSL = "";
						for( int i=0; i<rowset.size(); ++i) {
							row = rowset.getRow(i);
							this.menuXSL = this.menuXSL + row.getString("VALUE");
						}
					}
			}

			// The root is joined to fileName by plain concatenation, so it is expected to end with
			// a path separator.
			String filepath = (String) Request.request(Request.SYSTEM, "MENU_TEMPFILE_ROOT", null);

			// Rejects names that resolve outside the root, for example ones using ../ segments,
			// before anything is written.
			if (!isInsideFolder(filepath, fileName)) {
				throw new IOException("Invalid menu file name: " + fileName);
			}

			Hashtable temp = new Hashtable();
				temp.put("_TYPE", new Integer(Request._STRING));
				temp.put("_PATH", filepath);
				temp.put("_NAME", fileName);
				temp.put("_SOURCE",jspPage + makeMenuHtml( params ));


			// The whole page text travels as a _STRING source in the request table rather than
			// being written here with a writer.
			Request.request(Request.WRITE, "MENU_FILE", temp);

			MenuController menuCtrl = new MenuController();
			// Registration stores the full path, root plus name, whereas the write above used the
			// root and name separately.
			BP_INFO.put("FILE_NAME", filepath + fileName);
			
			params.put("BP_INFO", BP_INFO);

			// Any type other than exactly INSERT, null included, takes the update path.
			if( type != null && type.equals("INSERT") ) {
				menuCtrl.insertMenuByContent(params);
			} else { 
				menuCtrl.updateMenuByContent(params);
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
			
			this.errorMsg = sqle.toString();
		}
	}

	public String makeMenuHtml(Hashtable params) throws Exception {

		Hashtable MP_INFO = (Hashtable) params.get("MP_INFO");
		Hashtable ME_INFO = (Hashtable) params.get("ME_INFO");
		Hashtable BP_INFO = (Hashtable) params.get("BP_INFO");

		// set value

		int menuCnt = Integer.parseInt((String) ME_INFO.get("ME_PARENT_CNT"));
		// The two parameters are bound in list order, category id first, then entry template id.
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		paramList.add( (String) MP_INFO.get("CATEGORY_ID") );
		paramList.add( (String) MP_INFO.get("ENTRY_TEMPLATE_ID") );
		data.put("PARAM", paramList);

		RowSet rs = (RowSet) Request.request(Request.QUERY, "SELECT_FOLDER_MAP_REAL_SERVER_TARGET_PATH", data);

		String targetPath = "";
		// Only the first row is used; with no rows targetPath stays empty and images keep their
		// stored names.
		if( rs != null && rs.size() > 0 ) targetPath = rs.getRow(0).getString("TARGET_PATH");

		if( targetPath != null ) {
			// Normalises to a leading and trailing slash, e.g. img/menu becomes /img/menu/, so it
			// can be prefixed directly to image names.
			if( !targetPath.startsWith("/") ) targetPath = "/" + targetPath;
			if( !targetPath.endsWith("/") ) targetPath = targetPath + "/";
		} else {
			targetPath = "";
		}

		RowSet rowset = null;
		Row row = null;

		// column values

		String menuName = "";
		String menuOnImg = "";
		String menuOutImg = "";
		String menuUrl = "";
		String menuUseYN = "";
		
		String encode = elletia.beans.repository.Request.getCharSet();

		String xmlText = "<?xml version=\"1.0\" encoding=\""+ encode +"\"?>\r\n<PAGE>\r\n\t<LIST>\r\n";

			// Top-level entries use keys suffixed -i_0 and children -i_j, both counted from 1, so
			// ME_PARENT_CNT must be a numeric string and parseInt throws otherwise.
			for (int i = 1; i <= menuCnt; i++) {

				int menuChildCnt = 0;

				if (ME_INFO.get("ME_CHILD_CNT-" + i) != null) {
					menuChildCnt = Integer.parseInt((String) ME_INFO
							.get("ME_CHILD_CNT-" + i));

				} else {
					menuChildCnt = 0;
				}

				menuName = (String) ME_INFO.get("ME_MENU_CATE_NAME-" + i
						+ "_0");
				menuOnImg = (String) BP_INFO.get("BP_MENU_ON_IMAGE-"
						+ i + "_0_FILE__NEW_");

				//새로이미지가 없을때 기존 이미지를 가져온다.
				if (menuOnImg == null || menuOnImg.equals("")) {
					// A newly uploaded image key (_FILE__NEW_) wins; when it is missing or empty
					// the existing image key (_FILE_) is used.
					menuOnImg = (String) BP_INFO.get("BP_MENU_ON_IMAGE-"
							+ i + "_0_FILE_");
				}

				menuOutImg = (String) BP_INFO.get("BP_MENU_OUT_IMAGE-"
						+ i + "_0_FILE__NEW_");
				if (menuOutImg == null || menuOutImg.equals("")) {
					menuOutImg = (String) BP_INFO.get("BP_MENU_OUT_IMAGE-"
							+ i + "_0_FILE_");
				}
				menuUrl = (String) ME_INFO.get("ME_MENU_URL-" + i + "_0");
				menuUseYN = (String) ME_INFO.get("ME_MENU_USE_YN-" + i + "_0");

				if( menuOnImg != null ) menuOnImg = targetPath + menuOnImg;
				if( menuOutImg != null ) menuOutImg = targetPath + menuOutImg;

				// Entries whose USE_YN is not exactly Y are skipped along with all their children.
				if ("Y".equals(menuUseYN)) {
					xmlText += "\t\t<CATEGORY>\r\n";

					xmlText += "\t\t\t<SEQ><![CDATA[" + i
							+ "]]></SEQ>\r\n";
					xmlText += "\t\t\t<NAME><![CDATA[" + StringManager.nvl(menuName, "")
							+ "]]></NAME>\r\n";
					xmlText += "\t\t\t<URL><![CDATA[" + StringManager.nvl(menuUrl, "")
							+ "]]></URL>\r\n";
					xmlText += "\t\t\t<ON_IMAGE><![CDATA[" + StringManager.nvl(menuOnImg, "")
							+ "]]></ON_IMAGE>\r\n";
					xmlText += "\t\t\t<OUT_IMAGE><![CDATA[" + StringManager.nvl(menuOutImg, "")
							+ "]]></OUT_IMAGE>\r\n";
					xmlText += "\t\t\t<PARENT_ID><![CDATA[" + 0
							+ "]]></PARENT_ID>\r\n";
					xmlText += "\t\t\t<DEPTH><![CDATA[" + 1
							+ "]]></DEPTH>\r\n";

					// CHILD_CHECK follows the declared child count, not how many children are
					// emitted, so a parent whose children are all unused still gets Y.
					if (menuChildCnt > 0) {
						xmlText += "\t\t\t<CHILD_CHECK><![CDATA[Y]]></CHILD_CHECK>\r\n";
					} else {
						xmlText += "\t\t\t<CHILD_CHECK><![CDATA[N]]></CHILD_CHECK>\r\n";
					}

					for (int j = 1; j <= menuChildCnt; j++) {
						menuName = (String) ME_INFO
								.get("ME_MENU_CATE_NAME-" + i + "_" + j);
						menuOnImg = (String) BP_INFO.get("BP_MENU_ON_IMAGE-"
								+ i + "_" + j + "_FILE__NEW_");

						//새로이미지가 없을때 기존 이미지를 가져온다.
						if (menuOnImg == null || menuOnImg.equals("")) {
							menuOnImg = (String) BP_INFO.get("BP_MENU_ON_IMAGE-"
									+ i + "_" + j + "_FILE_");
						}
						
						menuOutImg = (String) BP_INFO.get("BP_MENU_OUT_IMAGE-"
								+ i + "_" + j + "_FILE__NEW_");
						//새로이미지가 없을때 기존 이미지를 가져온다.
						if (menuOutImg == null || menuOutImg.equals("")) {
							menuOutImg = (String) BP_INFO.get("BP_MENU_OUT_IMAGE-"
									+ i + "_" + j + "_FILE_");
						}
						menuUrl = (String) ME_INFO.get("ME_MENU_URL-" + i
								+ "_" + j);
						menuUseYN = (String) ME_INFO.get("ME_MENU_USE_YN-" + i
								+ "_" + j);
						
						if( menuOnImg != null ) menuOnImg = targetPath + menuOnImg;
						if( menuOutImg != null ) menuOutImg = targetPath + menuOutImg;

						if ("Y".equals(menuUseYN)) {
							xmlText += "\t\t\t<CHILD_CATEGORY>\r\n";

							xmlText += "\t\t\t\t<SEQ><![CDATA[" + j
									+ "]]></SEQ>\r\n";
							xmlText += "\t\t\t\t<NAME><![CDATA[" + StringManager.nvl(menuName, "")
									+ "]]></NAME>\r\n";
							xmlText += "\t\t\t\t<URL><![CDATA[" + StringManager.nvl(menuUrl, "")
									+ "]]></URL>\r\n";
							xmlText += "\t\t\t\t<ON_IMAGE><![CDATA[" + StringManager.nvl(menuOnImg, "")
									+ "]]></ON_IMAGE>\r\n";
							xmlText += "\t\t\t\t<OUT_IMAGE><![CDATA[" + StringManager.nvl(menuOutImg, "")
									+ "]]></OUT_IMAGE>\r\n";
							// Children point at their parent's position i, while top-level entries
							// use 0 and depth 1.
							xmlText += "\t\t\t\t<PARENT_ID><![CDATA[" + i
									+ "]]></PARENT_ID>\r\n";
							xmlText += "\t\t\t\t<DEPTH><![CDATA[" + 2
									+ "]]></DEPTH>\r\n";
							xmlText += "\t\t\t\t<CHILD_CHECK><![CDATA[N]]></CHILD_CHECK>\r\n";

							xmlText += "\t\t\t</CHILD_CATEGORY>\r\n";
						}
					}

					xmlText += "\t\t</CATEGORY>\r\n";
				}
			}

		xmlText += "\t</LIST>\r\n</PAGE>";


		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbfactory.newDocumentBuilder();

		// Values sit in CDATA sections, so names and URLs need no entity escaping when this text
		// is parsed.
		Document document = dBuilder.parse(new InputSource(new StringReader(xmlText)));


		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// Uses the XSL text held in the field, which createMenu fills before calling this method.
		new Transformer().transform(document, this.menuXSL, bao);

		// Decodes the transformer output with the repository charset.
		return new String(bao.toByteArray(), encode);

	}
	
	public String getErrorMsg() {
		return this.errorMsg;
	}

	/**
	 * Returns true when the canonical path of folder+name has the canonical folder as any
	 * ancestor. Appending x and taking the parent yields the folder itself when it ends with a
	 * separator. For example, /data/menu/ with sub/a.jsp gives an ancestor /data/menu, so true;
	 * with ../etc/a.jsp the target is /data/etc/a.jsp, whose ancestors are /data/etc, /data and /,
	 * so false.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder + "x").getCanonicalFile().getParentFile();
		File target = new File(folder + name).getCanonicalFile();
		for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}

}
