/*
 * Builds an Excel report of content search results on the server and sends it to the client.
 * convertArgument drives the whole flow: it sends the file-link settings, stores the client root,
 * looks up the user's type, and creates a uniquely named .xls file under the EXCEL_ROOT directory.
 * It then counts matching rows with makeSheet, fills one sheet per page with makeExcelFile, and
 * hands the file to action, which sends it and deletes it. makeSheet must run before
 * makeExcelFile, because it leaves TOTAL_COUNT in the arguments table for makeExcelFile to read
 * back. The path field and session.userType are shared by these steps.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentSearchController;
import elletia.web.controller.content.contentBehavior.Session;

public class DownloadExcelReport extends DownloadBehavior{
	/**
	 * Resolved once, when the object is constructed; convertArgument later appends a trailing
	 * separator to this same field, and sendFiles passes the amended value to the client transfer.
	 */
	String path = (String)Request.request(Request.SYSTEM, "EXCEL_ROOT", null);
	/**
	 * Rows per sheet, and also the page size for each list query, so one query page fills exactly
	 * one sheet.
	 */
	int perCount = 10000;
	@Override
	public void checkArgument(Session session, Hashtable arguments)
			throws Exception {

	}
	@Override
	/**
	 * 컨텐츠 리포트 엑셀 파일을 생성하여 client에 전송한다.
	 */
	public Hashtable convertArgument( Session session, Hashtable arguments ) throws Exception
	{
		sendFileLinkApp(session) ;
		//	추출한 경로를 저장
		session.clientRoot = (String)arguments.get("ROOT");
		Hashtable params = new Hashtable();
		params.put("USER_ID",session.getUserID());
		// If no user row is found, session.userType keeps its earlier value; if that is null, both
		// queries below send USER_TYPE as "ADMIN".
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "USER", params);
		if(rowSet!=null&&rowSet.size()>0){
			session.userType=rowSet.getRow(0).getString("USER_TYPE");
		}


		// The separator is added only when it is missing, so repeated calls on the same object do
		// not stack separators.
		if(!path.endsWith("/")&&!path.endsWith("\\")){
			path = path+"/";
		}

		// The timestamp has one-second resolution, so a unique suffix is added to keep reports
		// started in the same second in separate files.
		SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd-HHmmss", Locale.KOREA );
		Date currentTime = new Date( );
		String today = formatter.format ( currentTime );

		File excelFileParent = new File(path);
		// Missing parent directories are created first, so createTempFile has a directory to
		// create the file in.
		if(excelFileParent!=null&&!excelFileParent.exists()){
			excelFileParent.mkdirs();
		}
		File excelFile = File.createTempFile(today+"-", ".xls", excelFileParent);

		// Returns 0 when nothing matches; makeExcelFile's sheet loop then runs zero times.
		int fileCnt = makeSheet(session, arguments);

		if(excelFile!=null){
			makeExcelFile(session, arguments,excelFile,fileCnt);
		}

		// Sends CHECK_OUT_COUNT=1 followed by the report file itself.
		action(session,excelFile) ;

		return null;
	}
	@Override
	public void actionFinished(Session session, List list) throws Exception {

	}
	/**
	 * Builds the same filter set that makeExcelFile uses, but with SEARCH_TYPE COUNT, and returns
	 * the number of sheets needed.
	 */
	public int makeSheet(Session session, Hashtable arguments){
		String siteID = (String)arguments.get("SITE_ID");
		String startDate = (String)arguments.get("START_DATE");
		String endDate = (String)arguments.get("END_DATE");
		String periodType = (String)arguments.get("PERIOD_TYPE");

		Hashtable params = new Hashtable();
		// A SITE_ID of "ALL", in any letter case, or no SITE_ID at all, leaves out the site
		// filter.
		if(siteID!=null&&!siteID.equalsIgnoreCase("ALL"))
			params.put("SITE_ID", siteID);
		// The period filter is applied only when both dates are given; PERIOD_TYPE travels with
		// them even if it is null.
		if(startDate != null && endDate !=null){
			params.put("START_DATE", startDate);
			params.put("END_DATE", endDate);
			params.put("PERIOD_TYPE", periodType);
		}
		if(arguments.get("CONTENT_STATE")!=null){
			params.put("CONTENT_STATE",arguments.get("CONTENT_STATE"));
		}
		if(arguments.get("UPDATE_USER_NAME")!=null){
			params.put("UPDATE_USER_NAME",arguments.get("UPDATE_USER_NAME"));
		}
		if(arguments.get("KEYWORD")!=null){
			params.put("KEYWORD",arguments.get("KEYWORD"));
		}
		if(arguments.get("ATTACH_FILE")!=null){
			params.put("ATTACH_FILE",arguments.get("ATTACH_FILE"));
		}
		params.put("SEARCH_TYPE","COUNT");

		params.put("USER_TYPE",(session.userType!=null)?session.userType:"ADMIN");
		ContentSearchController contentSearchController = null;
		contentSearchController = new ContentSearchController();

		int totalCnt = contentSearchController.getNumberOfReportContents(params);
		int sheetCnt = 0;
		if(totalCnt>0){
			System.out.println("전체 Cnt => "+params+" - "+totalCnt);
			// Ceiling division: 25000 rows gives 25000/10000 = 2 with remainder 5000, so 3 sheets;
			// exactly 20000 rows gives 2 sheets.
			sheetCnt = (totalCnt%perCount>0)?(totalCnt/perCount)+1:(totalCnt/perCount);
			// This is the only place TOTAL_COUNT is set; when the count is zero it stays absent,
			// and makeExcelFile defaults it to "0".
			arguments.put("TOTAL_COUNT", totalCnt+"");
			System.out.println("tatalCnt => "+totalCnt+" fileCnt => "+sheetCnt);
			System.out.println((totalCnt%perCount)+"-"+(totalCnt/perCount));
		}
		return sheetCnt;
	}

	/**
	 * Re-runs the search once per sheet, fetching page j+1, and writes that page's rows into sheet
	 * j. Every sheet shares the same header and cell formats.
	 */
	public void makeExcelFile(Session session, Hashtable arguments,File excelFile,int sheetCnt) throws Exception{

		try{
			String siteID = (String)arguments.get("SITE_ID");
			String startDate = (String)arguments.get("START_DATE");
			String endDate = (String)arguments.get("END_DATE");
			String periodType = (String)arguments.get("PERIOD_TYPE");
			String strCnt = (String)arguments.get("TOTAL_COUNT");
			strCnt = ((strCnt!=null)?strCnt:"0");
			int totalCnt = Integer.parseInt(strCnt);

			WritableWorkbook workbook = Workbook.createWorkbook(excelFile);
			try{
			for(int j=0;j<sheetCnt;j++){
				Hashtable params = new Hashtable();
				if(siteID!=null&&!siteID.equalsIgnoreCase("ALL"))
					params.put("SITE_ID", siteID);
				if(startDate != null && endDate !=null){
					params.put("START_DATE", startDate);
					params.put("END_DATE", endDate);
					params.put("PERIOD_TYPE", periodType);
				}
				params.put("SEARCH_TYPE","LIST");
				params.put("CURPAGE",(j+1)+"");
				// With fewer rows than perCount, the page size equals the total. For example, 300
				// rows gives PERPAGE 300 on one sheet, and 25000 rows gives PERPAGE 10000 on each
				// of 3 pages.
				params.put("PERPAGE",(totalCnt<perCount)?totalCnt+"":perCount+"");
				params.put("USER_TYPE",(session.userType!=null)?session.userType:"ADMIN");
				if(arguments.get("CONTENT_STATE")!=null){
					params.put("CONTENT_STATE",arguments.get("CONTENT_STATE"));
				}
				if(arguments.get("UPDATE_USER_NAME")!=null){
					params.put("UPDATE_USER_NAME",arguments.get("UPDATE_USER_NAME"));
				}
				if(arguments.get("KEYWORD")!=null){
					params.put("KEYWORD",arguments.get("KEYWORD"));
				}
				if(arguments.get("ATTACH_FILE")!=null){
					params.put("ATTACH_FILE",arguments.get("ATTACH_FILE"));
				}
				System.out.println(params);
				ContentSearchController contentSearchController = null;
				contentSearchController = new ContentSearchController();
				RowSet rowset = contentSearchController.searchReportContentList(params);
				System.out.println("List ==> "+rowset.size());

				//				데이터 컬럼값 선언, 엑셀 생성시 필요한 값들임.
				String dataID = "";		//conten id
				String dataID2 = "";		//사용 안 함

				String descriptionOrComments = "";			//description
				String version = "";					//conten version
				String description = "";				//description 변수복사

				String updateDate = "";				//update date
				String updateUser = "";				//update user
				String contentName = "";				//content name

				String comments = "";
				int rowIndex = 0;

				// Sheets are named Content_0, Content_1 and so on, and each is inserted at index
				// j.
				WritableSheet sheet = workbook.createSheet("Content_"+j, j);

				new SheetSettings();

				// The header style is bold 10-point text on sky blue; data cells are white. Both
				// styles use thin borders on all sides and centred text.
				WritableFont wf_title = new WritableFont(WritableFont.createFont("굴림"), 10, WritableFont.BOLD,false, UnderlineStyle.NO_UNDERLINE);					// 제목형식 : 폰트
				WritableCellFormat format = new WritableCellFormat(wf_title);				// 제목형식 : 셀서식
			    WritableCellFormat format0 = new WritableCellFormat();						// 데이터형식 : 셀서식

			    format.setBackground(Colour.SKY_BLUE);
			    format.setBorder(Border.ALL, BorderLineStyle.THIN);
			    format.setAlignment(Alignment.CENTRE);

			    format0.setBackground(Colour.WHITE);
			    format0.setBorder(Border.ALL, BorderLineStyle.THIN);
			    format0.setAlignment(Alignment.CENTRE);

			    // Sets the first column, which holds the content name, to a width of 8 characters.
			    sheet.setColumnView(0, 8);

			    Label label = null;
			    Blank blank = null;

			    // Row 0 holds the four headers; data rows start at row 1 because rowIndex is i +
			    // 1.
			    label = new Label(0, 0, "컨텐츠명", format);
				sheet.addCell(label);

				label = new Label(1, 0, "수정일자", format);
				sheet.addCell(label);

			    label = new Label(2, 0, "수정사유 및 설명", format);
				sheet.addCell(label);

				label = new Label(3, 0, "수정자명", format);
				sheet.addCell(label);

				if(rowset !=null && rowset.size() > 0){
				for(int i = 0 ; i < rowset.size() ; i++) {
					//get Row
					Row row = rowset.getRow(i);

					//기본 데이터 추출
					dataID = row.getString("DATA_ID");
					version = row.getString("VERSION");
					description = row.getString("DESCRIPTION");
					updateDate = row.getString("UPDATE_DATE");
					updateUser = row.getString("USER_NAME");
					contentName = row.getString("CONTENT_NAME");
					comments = row.getString("COMMENTS");

					//컨텐츠의 버전이 1.0인경우에는 수정사유설명을 셋팅한다.
					if("1.0".equals(version)) {
						descriptionOrComments = description;
					}else{
						descriptionOrComments = comments;
					}

					rowIndex = i + 1;

					// 컨텐츠명
					label = new Label(0, rowIndex, contentName, format0);
					sheet.addCell(label);
					// 수정일자
					label = new Label(1, rowIndex, updateDate, format0);
					sheet.addCell(label);
					// 수정사유 및 설명
					label = new Label(2, rowIndex, descriptionOrComments, format0);
					sheet.addCell(label);
					// 수정자명
					label = new Label(3, rowIndex, updateUser, format0);
					sheet.addCell(label);
				}
				}



			}
			// The workbook is written only after every sheet is filled. Any exception is printed,
			// the file is deleted and the exception goes on to convertArgument, which sends no file.
			workbook.write();
			}finally{
			// Closing in finally releases the workbook file even when write throws.
			workbook.close();
			}

		}catch(Exception e){
			e.printStackTrace();
			excelFile.delete();
			throw e;
		}
	}

	/**
	 * Sends the file count, then the file if one exists.
	 */
	public void action(Session session, File excelFile) throws Exception{
		//어디에 다운받을 건지..경로
		String dataPath = session.clientRoot;
		sendData( session, 1);	//file-count와 같이 전달
		if(excelFile!=null){
			this.sendFiles(session, excelFile);
		}
	}

	public void sendFiles(Session session, File excelFile)throws Exception{

		// The local report is deleted right after the transfer call, so it lives on the server
		// only for the length of the send.
		session.sendExcelFiles(path, Util.getFileName(excelFile.getName()), excelFile.length());
		excelFile.delete();
	}

	/**
	 * 파일 개수와 컨텐츠 타입을 client에 전송한다.
	 */
	public void sendData(Session session, int fileCnt)throws Exception{
		// Only the count and the content type are sent; no content metadata goes with the report.
		Hashtable data = new Hashtable();
		data.put("CHECK_OUT_COUNT",""+fileCnt);
		data.put("CONTENT_TYPE", "XML" );
		session.sendData(data);
	}
}
