/*
 * Runs a batch download for one selected category. convertArgument lets the parent open the
 * category XML, then writes the selected category's own entry and walks its subcategories. It
 * sends the "|END|" path marker and closes the category file. Every walked category is then turned
 * into content IDs DATA0 to DATAn with a DATA_COUNT, and the content info XML is opened for the
 * later per-content entries. The parent conversion must run first, because it opens fos and clears
 * categoryLocalPathTable.
 */
package elletia.web.controller.content.contentBehavior.download.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;

public class BatchDownloadCategory extends BatchDownload {
    String  categoryID = null;

    public BatchDownloadCategory() {
    }

    @Override
    public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
        super.convertArgument(session, arguments);

        categoryID = (String)arguments.get("SELECTED_CATEGORY_ID");

        Assert.isNotNull(categoryID);

        String downloadSubCategoryStr = (String)arguments.get("DOWNLOAD_SUB_CATEGORY");

        // Any value other than null or "0" sets the subcategory flag.
        if (downloadSubCategoryStr != null && !downloadSubCategoryStr.equals("0") ) {
            downloadSubCategory = true;
        }

        createLocalDir(session, categoryLocalPathTable);
        // End File을 보내기 위해 ... 해당 루틴이 작동이 끝났을 때 단 한번 보내져야 한다.
        Hashtable params = new Hashtable();
        // Sent once, after the whole walk, to end the list of paths.
        params.put("PATH", "|END|");

        session.sendData(params);
        fos.write("</CATEGORY_INFORMATION>".getBytes() );
        fos.close();

        // 다운로드할 CONTENT_ID 목록을 arguments 에 추가한다.
        createDownContentList(arguments, categoryLocalPathTable);
        // The content info file is opened only after the category file is closed, and it reuses
        // fos.
        String infoFileName = sysDate + "_BatchContentInfo.xml";

        infoFile = new File( tempPath, infoFileName );
        fos 			 = new FileOutputStream( infoFile );

        fos.write( "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n".getBytes() );
        fos.write("<CONTENT_INFORMATION>".getBytes() );

        return arguments;
    }

    /**
     * For each mapped category, queries the active contents with the optional filters. It appends
     * their CONTENT_ID values as DATA0, DATA1, and so on, continuing the numbering across
     * categories. For example, categories with 3 and 2 contents give DATA0 to DATA4 and DATA_COUNT
     * 5. Hashtable enumeration order decides which category's contents come first.
     */
    public void createDownContentList(Hashtable arguments, Hashtable categoryLocalPathTable) {
        Hashtable params = new Hashtable();
        RowSet rowset = null;
        int count = 0;
        int dataCount   = 0;

        Enumeration e = categoryLocalPathTable.keys();
        while ( e.hasMoreElements() ) {
            params.clear();
            params.put("STATUS", "A");
            params.put("CATEGORY_ID", e.nextElement());
            // A null or "ALL" value adds no filter; DEPLOY_TYPE is handled the same way.
            if (contentState != null && !contentState.equals("ALL")) {
                params.put("CONTENT_STATE", contentState);
            }

            if (deployType != null && !deployType.equals("ALL")) {
                params.put("DEPLOY_TYPE", deployType);
            }

            // A deploy date is applied only with the "SPECIFIED" deploy type.
            if (deployType != null && deployType.equals("SPECIFIED") && deployDate != null) {
                params.put("DEPLOY_DATE", deployDate);
            }

            rowset = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
            if (rowset != null && rowset.size() != 0) {
                dataCount += rowset.size();
                for (int i = 0; i < rowset.size(); i++) {
                    arguments.put("DATA"+count, rowset.getRow(i).getString("CONTENT_ID"));
                    System.out.println( "Create Down Content List ::: " + rowset.getRow(i).getString("CONTENT_ID") );
                    count++;
                }
            }
        }
        arguments.put("DATA_COUNT", dataCount + "");
    }

    // 계층구조를 가진 카테고리인 경우에만 사용하는 메서드이다.
    private void createLocalDir(Session session, Hashtable categoryLocalPathTable) throws Exception {
        int depth = 0;
        String parentPath = "";
        Hashtable data = new Hashtable();
        data.put("CATEGORY_ID", categoryID);
        data.put("STATUS", "A");
        RowSet rowset = (RowSet)Request.request(Request.SELECT, "CATEGORY", data);

        // Only the first row of the query is used.
        Row row 	= rowset.getRow(0);
        String categoryType = row.getString("FOLDER_TYPE");
        if ( !categoryType.equals("")) {
            String rowFullPath = row.getString("FULL_PATH");
            depth += 1;

            Hashtable params = new Hashtable();

            params.put("SITE_ID", row.getString("SITE_ID"));
            params.put("CATEGORY_ID", categoryID);
            params.put("PARENT_ID", row.getString("PARENT_ID"));
            params.put("NAME", row.getString("NAME"));
            // The selected category's FULL_PATH entry is its NAME, so the local tree is rooted at
            // the category's name rather than at its server path.
            params.put("FULL_PATH", row.getString("NAME"));
            params.put("FOLDER_MAP_TYPE", row.getString("FOLDER_TYPE"));
            params.put("DEPTH", depth + "");
            //Storeage가 지정되어 있다면
            if (row.getString("STORAGE_ID") != null)  {
                params.put("STORAGE_ID", row.getString("STORAGE_ID"));
            }

            String categoryEntryListStr = super.getFormattedCategoryEntryList(categoryID);
            if (categoryEntryListStr != null) params.put("ENTRY_TEMPLATE_ID", categoryEntryListStr);

            fos.write(batchListBuilder.makeXMLContentBody(params, "CATEGORY", categoryCount ++).getBytes("EUC-KR"));

            categoryLocalPathTable.put(categoryID, row.getString("NAME"));

            // parentPath is FULL_PATH up to its last "/", so /a/b/c gives /a/b and the children's
            // relative paths start with /c. A path with no "/", or only a leading one, keeps
            // parentPath empty.
            int separatorIndex = 	rowFullPath.lastIndexOf("/");
            if ( separatorIndex != -1 && separatorIndex != 0) {
              parentPath  = rowFullPath.substring(0, separatorIndex);
            }

            // Passes the same query data, so the walk starts at the selected category itself and
            // descends from there.
            super.createLocalDir(session, data, parentPath, rowFullPath, null, categoryLocalPathTable, depth, downloadSubCategory);
        }
    }
}
