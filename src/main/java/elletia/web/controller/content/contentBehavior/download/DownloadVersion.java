/*
 * Downloads chosen stored versions of a content item. convertArgument collects the requested
 * version strings into versionList. For each version, doExecute checks the lock and runs action,
 * which queries that version's attachment rows and sends the file count and the content type.
 * action then sends the encryption key file once per session when needed, and sends the files
 * under a category/contentID/version target path. versionList is instance state shared by the two
 * calls, so convertArgument must run first on the same instance. Sending of file links depends on
 * the user's USE_CHECKOUT_FILEOPEN setting.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class DownloadVersion extends DownloadBehavior{
    /**
     * Filled by convertArgument and read by doExecute. It is cleared on each conversion, so
     * versions from an earlier request do not carry over.
     */
    ArrayList versionList = new ArrayList();

    public DownloadVersion() {
        command = "DOWNLOAD_VERSION";
    }

    @Override
    public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
        String value;
        int versionCount = 0;

        value = (String)arguments.get("VERSION_COUNT");
        // Without VERSION_COUNT no versions are listed, and doExecute returns the content
        // unchanged.
        if ( value != null )
            versionCount = Integer.parseInt(value);

        versionList.clear();

        for ( int i=0; i<versionCount; i++ ) {
            value = (String)arguments.get("VERSION"+i);
            versionList.add(value);
        }

        // Returns null rather than the argument table, because the versions are kept on the
        // instance.
        return null;
    }

    @Override
    protected Content doExecute(Session session, Content content, Hashtable argument) throws Exception {
        try {
            if ( versionList == null || versionList.size() <= 0 )
                return content;

            for ( int i=0; i<versionList.size(); i++ ) {
                // The lock check runs before every version, not once for the whole list.
                checkLock(session, content);
                action(session, content, (String)versionList.get(i));
            }
        } catch (Exception e) {
            throw e;
        }
        return content;
    }

    public void action( Session session, Content content, String version ) throws Exception
    {
        // 체크아웃한 파일리스트 가져오기
        RowSet checkoutFileList = getAttachFileList( content , version );

        // 전송될 파일의 개수와 컨텐츠 type 정보를 전송한다.
        sendData(session, content, checkoutFileList);
        // The count is sent before this null check, so the client still receives CHECK_OUT_COUNT
        // "0" when the query returned nothing.
        if (checkoutFileList == null)
            return;

        // 암호화 컨텐츠일 경우 키파일 전송
        if (checkoutFileList.size() > 0 && content.getIsEncrypt() != null && content.getIsEncrypt().equals("Y") && !session.encryptKeySent)
        {
            // The key file is sent at most once per connection. It is sent only when there is at
            // least one file and the content is flagged "Y".
            session.sendEncryptKeyFile();
            session.encryptKeySent = true;
        }

        // 파일의 속성 정보를 전송한다.
        sendFiles(session, new Hashtable(), checkoutFileList, content, version);
    }

    public void sendFiles(Session session, Hashtable data, RowSet fileList, Content content, String version) throws Exception
    {
        // 파일 속성 정보를 전송한다.
        Assert.isNotNull(fileList);

        // For example, category path /a/b, content ID 10 and version 2 give /a/b/10/2.
        String targetPath = content.getCategoryObj().getFullPath() + "/" +
                            content.getID() + "/" + version;
        session.sendFiles(new Hashtable(), fileList, content, targetPath, version);
    }

    public void sendData( Session session, Content content, RowSet fileList ) throws Exception
    {
        Hashtable data = new Hashtable();

        // A null list is reported as a count of zero.
        data.put("CHECK_OUT_COUNT", (fileList!=null ? String.valueOf(fileList.size()) : "0") + "");
        data.put("CONTENT_TYPE",    content.getContentType());

        session.sendData(data);
    }

    public RowSet getAttachFileList(Content content, String version)
    {
        Hashtable data = new Hashtable();
        RowSet rowSet;

        data.put("DATA_ID",   content.getID());
        data.put("DATA_TYPE", "CONTENT");
        data.put("VERSION",   version);

        // Attachments are selected by content ID, data type CONTENT and the requested version.
        rowSet = (RowSet)Request.request( Request.SELECT, "ATTACH_FILE", data );

        return rowSet;
    }

    @Override
    public void checkArgument(Session session, Hashtable dataHash) throws Exception {}


    // 링크한 파일을 바로 열지에 대한 사용자 설정에 따라 링크 파일 전송을 조정한다.
    @Override
    protected void sendFileLinkApp(Session session) throws Exception {

        Hashtable condition = new Hashtable();
        condition.put("USER_ID",   session.getUserID());  // 사용자 ID
        condition.put("ATTRIBUTE", "USE_CHECKOUT_FILEOPEN");

        Row extRow = null;

        RowSet rs = (RowSet)Request.request( Request.SELECT, "USER_EXTENSION", condition );

        String isUse = null;

        condition.clear();
        // If the setting is missing or its VALUE is "N", FILE_LINK_COUNT "0" is sent instead of
        // the inherited link data. Any other value defers to the parent.
        if (rs == null || rs.size() == 0 || "N".equals(rs.getRow(0).getString("VALUE"))) {
            condition.put("FILE_LINK_COUNT", "0");
            session.sendData(condition);
        } else {
            super.sendFileLinkApp(session);
        }

    }
}
