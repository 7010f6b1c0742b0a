package elletia.beans.template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.template.PresentationTemplateController;

public class PresentationFactory {
	private static PresentationFactory presentationFactory;
	private ContentController mContentController = new ContentController();

	private PresentationFactory() throws Exception {

	}

	/**
	 * Synchronized so concurrent callers get one instance. If the constructor throws, null is
	 * returned and the next call tries again.
	 */
	public synchronized static PresentationFactory getInstance() {
		if (presentationFactory == null) {
			try {
				presentationFactory = new PresentationFactory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return presentationFactory;
	}
	/**
	 * CONTENT_ID 의 CATEGORY_ID, ENTRY_TEMPLATE_ID 에 지정된 presentation template 에 따라서 컨텐츠를 변환한다.
	 * 
	 * @param content_id
	 *                컨텐츠 아이디
	 * @param version
	 *                컨텐츠 버전
	 * @return 변환된 파일 목록
	 * @throws Exception
	 *                 컨텐츠 정보가 없을 때
	 */
	public List transform(String content_id, String version) throws Exception {
		List transformedFileList = new ArrayList();
		Hashtable props = new Hashtable();
		props.put("CONTENT_ID", content_id);
		RowSet rs = (RowSet) Request.request(Request.SELECT, "CONTENT", props);
		if (rs != null && rs.size() != 0) {
			// Only the first CONTENT row is used, and this overload keeps the caller's version.
			return transform(content_id, version, rs.getRow(0).getString("ENTRY_TEMPLATE_ID"), rs.getRow(0).getString("CATEGORY_ID"));
		} else {
			throw new Exception("WCM_CONTENT 테이블에 해당 컨텐츠 정보가 없습니다. CONTENT_ID : " + content_id);
		}
	}
	/**
	 * CONTENT_ID 의 VERSION, CATEGORY_ID, ENTRY_TEMPLATE_ID 에 지정된 presentation template 에 따라서 컨텐츠를 변환한다.
	 * 
	 * @param content_id
	 *                컨텐츠 아이디
	 * @return 변환된 파일 목록
	 * @throws Exception
	 *                 컨텐츠 정보가 없을 때
	 */
	public List transform(String content_id) throws Exception {
		List transformedFileList = new ArrayList();
		Hashtable props = new Hashtable();
		props.put("CONTENT_ID", content_id);
		RowSet rs = (RowSet) Request.request(Request.SELECT, "CONTENT", props);
		if (rs != null && rs.size() != 0) {
			// Here the version comes from the CONTENT row, not from the caller.
			return transform(content_id, rs.getRow(0).getString("VERSION"), rs.getRow(0).getString("ENTRY_TEMPLATE_ID"), rs.getRow(0).getString("CATEGORY_ID"));
		} else {
			throw new Exception("WCM_CONTENT 테이블에 해당 컨텐츠 정보가 없습니다. CONTENT_ID : " + content_id);
		}
	}

	/**
	 * content_id와 category_id를 이용해 xml content를 읽고 assign된 presentation template를 이용해 컨텐츠를 변환한다.
	 * 
	 * @param content_id
	 *                컨텐츠 아이디
	 * @param category_id
	 *                컨텐츠 아이디에 해당하는 카테고리 아이디
	 * @throws Exception
	 */
	public List transform(String content_id, String version, String entry_id, String category_id) throws Exception {
		List transformedFileList = new ArrayList();
		String contentPath = getTransformedFilePath(content_id, version, category_id);
		// With no content path there is nothing to transform, so an empty list is returned rather
		// than an exception.
		if (contentPath == null) {
			return transformedFileList;
		}

		RowSet rs = getAssignedPresentation(category_id, entry_id);
		if (rs != null && rs.size() != 0) {
			// There is one output file per assigned presentation, all made from the same XML. Rows
			// sharing a PRESENTATION_TYPE write the same file name, so the last one wins and the
			// list holds the same path twice.
			for (int i = 0; i < rs.size(); i++) {
				String presentationType = rs.getRow(i).getString("PRESENTATION_TYPE");
				String presentationID = rs.getRow(i).getString("PRESENTATION_TEMPLATE_ID");

				// The XML file is named after the version, e.g. version 3 reads contentPath/3.xml.
				String xmlPath = contentPath + "/" + version + ".xml";
				// The presentation root is looked up again on every row.
				String xslPath = getPresentationRoot() + "/" + presentationID; // 서버 루트의 presentation template경로
				// 만들어진 html 파일 이름.
				String fileName = getTransformedFileName(content_id, presentationType);

				transformedFileList.add(transform(new File(xmlPath), new File(xslPath), contentPath, fileName));
			}
		}
		return transformedFileList;
	}

	/**
	 * xmlFile과 xslFile로 transform을 한다. targetPath에 결과물을 만들고 결과물 이름은
	 * fileName에 지정한다. 결과물은 File객체로 넘긴다.
	 * 
	 * @param xmlFile
	 *                xml 파일
	 * @param xslFile
	 *                style-sheet 파일
	 * @param targetPath
	 *                결과물 경로
	 * @param fileName
	 *                결과물 파일 이름
	 * @return 생성된 파일 객체
	 * @throws Exception
	 */
	public File transform(File xmlFile, File xslFile, String targetPath, String fileName) throws Exception {
		// All inputs are checked before any directory or file is created, so a failed check leaves
		// nothing on disk.
		if (fileName == null || fileName.trim().length() == 0) {
			throw new Exception("변환될 파일 이름이 없습니다.");
		}
		if (xmlFile == null || !xmlFile.exists()) {
			throw new FileNotFoundException("XML 파일이 존재 하지 않습니다." + (xmlFile == null ? "null" : xmlFile.getAbsolutePath()));
		}
		if (xslFile == null || !xslFile.exists()) {
			throw new FileNotFoundException("XSL 파일이 존재 하지 않습니다." + (xslFile == null ? "null" : xslFile.getAbsolutePath()));
		}
		HTMLTransformer transformer = new HTMLTransformer(xslFile, xmlFile);
		File htmlFile = new File(targetPath, fileName);
		// The target directory is created when it is missing.
		if (!htmlFile.getParentFile().exists())
			htmlFile.getParentFile().mkdirs();
		// An existing file with this name is overwritten.
		FileOutputStream fos = new FileOutputStream(htmlFile);
		try {
			transformer.transform(fos);
		} finally {
			fos.close();
		}
		if (!htmlFile.exists()) {
			throw new Exception("변환된 html 파일이 존재 하지 않습니다.");
		}
		return htmlFile;
	}

	/**
	 * xml 파일을 xsl 템플릿으로 변환해 결과를 메모리 스트림으로 넘긴다.
	 * 
	 * @param xmlFile
	 *                xml 파일
	 * @param xslFile
	 *                xsl 템플릿
	 * @return 변환 결과
	 */
	public ByteArrayOutputStream transform(File xmlFile, File xslFile) throws Exception {
		// The whole result is held in memory, and the caller owns the returned stream.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		if (xmlFile == null || !xmlFile.exists()) {
			throw new FileNotFoundException("XML 파일이 존재 하지 않습니다." + (xmlFile == null ? "null" : xmlFile.getAbsolutePath()));
		}
		if (xslFile == null || !xslFile.exists()) {
			throw new FileNotFoundException("XSL 파일이 존재 하지 않습니다." + (xslFile == null ? "null" : xslFile.getAbsolutePath()));
		}

		HTMLTransformer transformer = new HTMLTransformer(xslFile, xmlFile);
		transformer.transform(bao);
		return bao;
	}

	/**
	 * content_id로 만들어진 transform 파일을 찾아 반환한다.
	 * 
	 * @param content_id
	 *                컨텐츠 아이디
	 * @return 변환된 파일, 없으면 null
	 */
	public File getTransformedFile(String content_id, String version, String category_id, String presentationType) {
		// content 루트와 컨텐츠아이디 디렉토리
		String contentPath = getTransformedFilePath(content_id, version, category_id);

		// With a null content path, java.io.File treats the name as relative to the working
		// directory.
		File transformedFile = new File(contentPath, getTransformedFileName(content_id, presentationType));
		if (!transformedFile.exists()) {
			System.out.println("생성된 표현 템플릿 파일이 없습니다. CONTENT_ID : " + content_id + " presentationType : " + presentationType);
			return null;
		}
		return transformedFile;
	}

	public String getTransformedFileName(String content_id, String presentationType) {
		return PresentationTemplateController.getXMLPresentationTransName(content_id, presentationType);
	}
	/**
	 * 변환된 파일이 놓이는 컨텐츠 경로를 ContentController 에서 가져온다.
	 * 
	 * @return String 컨텐츠 경로.
	 */
	private String getTransformedFilePath(String content_id, String version, String category_id) {
		return mContentController.getContentPath(content_id, version, category_id);
	}

	private RowSet getAssignedPresentation(String category_id, String entry_id) {
		Hashtable custom_prop = new Hashtable();
		ArrayList custom_params = new ArrayList();
		custom_params.add(category_id);
		custom_params.add(entry_id);
		custom_prop.put("PARAM", custom_params);
		return (RowSet) Request.request(Request.QUERY, "ASSIGNED_PRESENTATION_LIST", custom_prop);
	}

	/**
	 * This is queried through Request on every call, and nothing is cached.
	 */
	private String getPresentationRoot() {
		Hashtable props = new Hashtable();
		props.put("TARGET", "PRESENTATION_TEMPLATE");
		return (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", props);
	}
}
