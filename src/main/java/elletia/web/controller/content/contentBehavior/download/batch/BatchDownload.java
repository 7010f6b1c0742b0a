/*
 * Base for batch downloads of a whole site or of a category tree. readData picks the site or
 * category handler from DOWNLOAD_TARGET. convertArgument opens a temporary category XML file under
 * TEMPFILE_ROOT and stores the content filters. The subclasses then walk categories through
 * createLocalDir, which sends each leaf's relative path to the client, writes CATEGORY entries and
 * maps category IDs to local paths in categoryLocalPathTable. Each doExecute call writes a CONTENT
 * entry to the content info XML. actionFinished sends the end marker, closes that XML, then sends
 * both temporary files to the client and deletes them.
 */
package elletia.web.controller.content.contentBehavior.download.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.beans.xml.BatchDownloadListBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.contentBehavior.download.DownloadBehavior;
import elletia.web.controller.content.resource.Content;

public class BatchDownload extends DownloadBehavior {

    BatchDownloadListBuilder batchListBuilder = new BatchDownloadListBuilder();

    /**
     * Running serial numbers passed to the XML builder for CATEGORY and CONTENT entries.
     * convertArgument does not reset them.
     */
    int categoryCount  = 0;
    int serial        = 0;

    /*폴더, 파일 정보 기록하는 부분*/
    String sysDate 	  = (String)Request.request(Request.SYSTEM, "DATE", null);
    /**
     * These values are fetched once, when the instance is built. convertArgument fetches its own
     * local copies for the category file, while the subclasses use these fields to name the
     * content info file and actionFinished uses tempPath to send it.
     */
    String tempPath   = (String)Request.request(Request.SYSTEM, "TEMPFILE_ROOT", null);
    /**
     * Writes the category XML first. After a subclass closes it and reopens the stream, it writes
     * the content XML, which actionFinished closes.
     */
    FileOutputStream fos = null;

    String contentState = null;
    String deployType   = null;
    String deployDate   = null;
    String deployDay    = null;

    boolean downloadSubCategory = false;

    // 매개변수 <categoryID, relativeLocalPath>
    Hashtable categoryLocalPathTable = new Hashtable();

    /**
     * Both temporary XML files are sent to the client and then deleted in actionFinished.
     */
    File categoryInfoFile = null;
    File infoFile = null;

    @Override
    protected Content doExecute(Session session, Content content, Hashtable argument) throws Exception {
        try
        {

            // 메타데이타와 파일의 사본을 로컬로 전송한다.
            action(session, content);
            // The content entry is written only after action has sent the files, so a failure in
            // action leaves that content out of the info XML.
            makeContentInfo(content);

        }
        catch (Exception e)
        {
            throw e;
        }

        return  content;
    }

    /**
     * Overridden with an empty body, so nothing is sent at this step for each content.
     */
    @Override
    public void sendData( Session session, Content content ) throws Exception
    {

    }

    public void makeContentInfo(Content content) throws Exception {
        // This is the relative path recorded for the content's category during the directory walk.
        // It is null if that category was never walked.
        String localPath = (String)categoryLocalPathTable.get(content.getCategoryID());
        Hashtable params = content.getMPInfo();
        params.put("BD_PATH",     localPath);
        params.put("MP_STATUS",   "A");
        // serial rises by one for each content entry.
        fos.write(batchListBuilder.makeXMLContentBody(params, "CONTENT", serial++).getBytes("EUC-KR"));
    }

    @Override
    public void actionFinished(Session session, List checkoutList) throws Exception {
        System.out.println( "End File 전송 전 ::::::::::::::::: " );

        // End File 보내기
        Hashtable params = new Hashtable();
        // A FILE_COUNT of "|END|" marks the end of the file stream.
        params.put("FILE_COUNT", "|END|");

        try {
            session.sendData(params);
        } catch (Exception e) {
            // On a send failure the XML stream is closed before the exception is rethrown, and the
            // temporary files are left in place.
            fos.close();
            throw e;
        }
        System.out.println( "End File 전송 후::::::::::::::::: " );

        // Closes the root element that the subclass opened after it closed the category file.
        fos.write("</CONTENT_INFORMATION>".getBytes());
        fos.close();

        //Parameter로 넘어오는 곳으로 File 보내기
        params.clear();

        // The category file is sent first and then the content info file. Each is deleted right
        // after it is sent.
        session.sendFiles(tempPath, Util.getFileName(categoryInfoFile.getName()), "");

        categoryInfoFile.delete();

        params.clear();
        session.sendFiles(tempPath, Util.getFileName(infoFile.getName()), "");
        infoFile.delete();
    }

    @Override
    public void checkArgument(Session session, Hashtable dataHash) throws Exception {}

    // 파일의 속성 정보를 전송한다.
    @Override
    public void sendFiles(Session session, Hashtable data, ArrayList fileList, Content content) throws Exception {
        // 파일 속성 정보를 전송한다.
        //저장될 위치에 대한 파일의 속성 정보.
        String localPath = (String)categoryLocalPathTable.get(content.getCategoryID());
        // The files go under the relative path of the content's category.
        data.put("PATH", localPath);

        session.sendBatchFiles(data, fileList, content);
    }

    @Override
    public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
        String sysDate  = (String)Request.request(Request.SYSTEM, "DATE", null);
        String tempPath = (String)Request.request(Request.SYSTEM, "TEMPFILE_ROOT", null);

        // The file name starts with the DATE value, so two conversions that get the same value
        // write to the same file name.
        String categoryInfoFileName = sysDate + "_BatchCategoryInfo.xml";
        // the categories of an earlier download are not this one's
        categoryLocalPathTable.clear();

        categoryInfoFile = new File( tempPath, categoryInfoFileName );
        // Opened here and left open. The subclass writes the category entries, closes the stream
        // and reopens it for the content info file.
        fos 			 = new FileOutputStream( categoryInfoFile );

        fos.write( "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n".getBytes() );
        fos.write("<CATEGORY_INFORMATION>".getBytes() );

        // Filters kept for the subclasses' content queries.
        contentState = (String)arguments.get("CONTENT_STATE");
        deployType   = (String)arguments.get("DEPLOY_TYPE");
        deployDate   = (String)arguments.get("DEPLOY_DATE");
        deployDay    = (String)arguments.get("DEPLOY_DAY");

        return arguments;
    }

    @Override
    public Hashtable readData(Session session) throws Exception {
        Hashtable arguments = session.readData();

        String downloadTarget = (String)arguments.get("DOWNLOAD_TARGET");

        // Any target other than "SITE", including a missing one, runs the category download.
        if (downloadTarget != null && downloadTarget.equals("SITE")) {
            batchDownloadSite.execute(session, arguments, contentController);
        }	else {
            batchDownloadCategory.execute(session, arguments, contentController);
        }

        // Returns null because the chosen handler runs the whole download itself.
        return null;
    }

    // 계층구조를 가진 카테고리인 경우에만 사용하는 메서드이다.
    protected void createLocalDir(Session session, Hashtable params, String parentPath, String fullPath, String siteID,
            Hashtable categoryLocalPathTable, int depth, boolean downSubCategory) throws Exception {
        System.out.println( " createLocalDir111111111111 " + params );
        // Queries the categories that match params, either one given category or the active
        // children of a parent.
        RowSet rowset = (RowSet)Request.request(Request.SELECT, "CATEGORY", params);

        // No rows means a leaf, so only the leaf's path relative to parentPath is sent. For
        // example, parentPath /a with fullPath /a/b/c sends /b/c. A null parentPath with no rows
        // throws instead.
        if (rowset == null || rowset.size() == 0) {
            // 조건에 맞는 결과가 없을 때 최상위 레벨 카테고리이면 에러처리, 아니면 현재 카테고리의 FULL_PATH만 전송한다.
            if (parentPath == null) {
                throw new Exception("카테고리가 존재 하지 않습니다...");
            }

            fullPath = fullPath.substring(parentPath.length(), fullPath.length());
            params.clear();
            params.put("PATH", fullPath);
            session.sendData(params);
            System.out.println( " createLocalDir ::::::::::::::::::::: " + fullPath );

        } else {
            // 결과가 존재할때는 반복문을 사용하여 하위 디렉토리를 계속 생성한다.
            createLocalDir(session, rowset, parentPath, fullPath, siteID, categoryLocalPathTable, depth, downSubCategory);
        }
    }
    // 각 카테고리 행의 상대 경로와 정보를 기록하고 하위 카테고리로 재귀한다.
    private void createLocalDir(Session session, RowSet rowset, String parentPath, String fullPath, String siteID,
                                Hashtable categoryLocalPathTable, int depth, boolean downSubCategory) throws Exception
    {

        // params is reused for each row's child query.
        Hashtable params = new Hashtable();
        for (int i = 0; i < rowset.size(); i++) {
            Hashtable categoryDataTable = new Hashtable();
            Row row = rowset.getRow(i);
            String categoryType = row.getString("FOLDER_TYPE");
            // A row with an empty FOLDER_TYPE is skipped, along with its whole subtree.
            if (!categoryType.equals("")) {
                String path = row.getString("FULL_PATH");
                String rowCategoryID = row.getString("CATEGORY_ID");
                String relativePath = null;

                // A null or blank parentPath keeps FULL_PATH as the relative path. Otherwise the
                // parent prefix is cut off; for example, parentPath /a and FULL_PATH /a/b give /b.
                if (parentPath == null || parentPath.trim().length() == 0) { // 최상위 카테고리의 경우이다.
                    relativePath = path;
                } else {
                    relativePath = path.substring(parentPath.length(), path.length());
                }

                // This table later decides which categories' contents are downloaded and under
                // which local path they are stored.
                categoryLocalPathTable.put(rowCategoryID, relativePath);
                System.out.println( "다운로드 상대 rowCategoryID :::::::::: " + rowCategoryID + " - " + relativePath);

                // 다운로드된 Content Info 정보 파일에 기록하기 위한 Categorgy Table정보 생성.
                categoryDataTable.put("SITE_ID", row.getString("SITE_ID"));
                categoryDataTable.put("CATEGORY_ID", rowCategoryID);
                categoryDataTable.put("PARENT_ID", row.getString("PARENT_ID"));
                categoryDataTable.put("NAME", row.getString("NAME"));
                categoryDataTable.put("FULL_PATH", relativePath);
                categoryDataTable.put("FOLDER_MAP_TYPE", row.getString("FOLDER_TYPE"));
                categoryDataTable.put("DEPTH", depth + "");

                String categoryEntryListStr = getFormattedCategoryEntryList(rowCategoryID);
                if (categoryEntryListStr != null) categoryDataTable.put("ENTRY_TEMPLATE_ID", categoryEntryListStr);

                System.out.println( fos + " .....BatchDownload : " + batchListBuilder.makeXMLContentBody(categoryDataTable, "CATEGORY", categoryCount ++));
                // The entry is written in EUC-KR to the open category XML stream.
                fos.write(batchListBuilder.makeXMLContentBody(categoryDataTable, "CATEGORY", categoryCount ++).getBytes("EUC-KR"));

                params.clear();
                // Recurses into active children at depth + 1. The child's full path becomes
                // fullPath while parentPath stays fixed, so every level is cut against the same
                // prefix.
                params.put("PARENT_ID", rowCategoryID);
                params.put("STATUS", "A");
                createLocalDir(session, params, parentPath, path, siteID, categoryLocalPathTable, depth + 1, downSubCategory);
            }
        }
    }

    /**
     * Joins the category's ENTRY_TEMPLATE_ID values, each followed by ";", so T1 and T2 give
     * "T1;T2;". Returns null when the category has no entries.
     */
    protected String getFormattedCategoryEntryList(String categoryID) {
        String resultStr = "";

        Hashtable params = new Hashtable();
        params.put("CATEGORY_ID", categoryID);

        RowSet categoryEntryRowSet = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", params);

        if (categoryEntryRowSet != null && categoryEntryRowSet.size() != 0) {
            String categoryEntryListStr = "";
            for (int j = 0; j < categoryEntryRowSet.size(); j++) {
                categoryEntryListStr += categoryEntryRowSet.getRow(j).getString("ENTRY_TEMPLATE_ID") + ";";
            }
            return categoryEntryListStr;
        } else {
            return null;
        }
    }
}
