/*
 * Runs a batch download for a whole site. After the parent opens the category XML, it walks every
 * active category from the site's top level, sends the "|END|" path marker and closes the category
 * file. It then loads the site's content IDs through the content controller into DATA0 to DATAn
 * with DATA_COUNT, and opens the content info XML for the later per-content entries.
 */
package elletia.web.controller.content.contentBehavior.download.batch;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.util.Assert;
import elletia.web.controller.content.contentBehavior.Session;

public class BatchDownloadSite extends BatchDownload {
    String  siteID = null;

    public BatchDownloadSite() {
    }

    @Override
    public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
        super.convertArgument(session, arguments);

        siteID = (String)arguments.get("SITE_ID");

        Assert.isNotNull(siteID);

        createLocalDir(session);

        // End File을 보내기 위해 ... 해당 루틴이 작동이 끝났을 때 단 한번 보내져야 한다.
        Hashtable params = new Hashtable();
        params.put("PATH", "|END|");
        session.sendData(params);
        fos.write("</CATEGORY_INFORMATION>".getBytes() );
        fos.close();

        // 다운로드할 CONTENT_ID 목록을 arguments 에 추가한다.
        createDownContentList(arguments);
        String infoFileName = sysDate + "_BatchContentInfo.xml";

        infoFile = new File( tempPath, infoFileName );
        fos = new FileOutputStream( infoFile );

        fos.write( "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n".getBytes() );
        fos.write("<CONTENT_INFORMATION>".getBytes() );

        return arguments;
    }


    /**
     * The state and deploy filters are passed on unchanged, including "ALL" or null values. A null
     * list leaves DATA_COUNT unset.
     */
    public void createDownContentList(Hashtable arguments) {
        Hashtable params = new Hashtable();
        params.put("SITE_ID", siteID);
        params.put("CONTENT_STATE", contentState);
        params.put("DEPLOY_TYPE", deployType);

        // A deploy date is added only for "SPECIFIED".
        if (deployType.equals("SPECIFIED")) {
            if (deployDate != null) params.put("DEPLOY_DATE", deployDate);
        }

        ArrayList contentList = contentController.selectDownloadContentList(params);
        if (contentList != null) {
            arguments.put("DATA_COUNT", contentList.size() + "");
            for (int i = 0; i < contentList.size(); i++) {
                arguments.put("DATA"+i, contentList.get(i));
            }
        }
    }

    // 계층구조를 가진 카테고리인 경우에만 사용하는 메서드이다.
    private void createLocalDir(Session session) throws Exception {
        Hashtable params = new Hashtable();
        params.put("STATUS", "A");
        params.put("SITE_ID", siteID); // 사이트의 최상위 카테고리로부터 시작
        // Top-level categories are those with PARENT_ID "0". Starting at depth 1 with an empty
        // parentPath keeps each FULL_PATH unchanged as its relative path.
        params.put("PARENT_ID", "0");
        super.createLocalDir(session, params, "", "", siteID, categoryLocalPathTable, 1, true);
    }
}
