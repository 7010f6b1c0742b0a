/*
 * Prepares a content-set download. It splits the set name from its category ID, then either
 * creates the set from the listed member content IDs or reuses an existing set ID. It records a
 * CONTENT_SET lock for the user and the client root, and then passes the arguments to the
 * inherited Download conversion. session.clientRoot and session.contentSetID are written before
 * that parent call.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;

public class DownloadSet extends Download {
    ContentSetController setController = new ContentSetController();


    public DownloadSet() {
        command = "DOWNLOAD_SET";
    }

    @Override
    public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
        // Any value other than null or "N" is taken as the ID of an existing set and used as it
        // is.
        String isAlreadySet = (String)arguments.get("IS_ALREADY_SET");
        session.clientRoot = (String)arguments.get("ROOT");

        String contentSetName = (String)arguments.get("CONTENT_SET_NAME");
        String contentSetCategoryID = null;
        if(contentSetName != null) {
            // The name may carry the category ID after a one-byte separator. Only an exact
            // two-part split is applied; otherwise the whole name is kept and the category stays
            // null.
            String[] tempStr = contentSetName.split(new String(new byte[] {27}));
            if(tempStr != null && tempStr.length == 2) {
                contentSetName = tempStr[0];
                contentSetCategoryID = tempStr[1];
            }

        }

        String contentSetDescription = (String)arguments.get("CONTENT_SET_DESCRIPTION");
        Hashtable data = new Hashtable();

        int dataCount = 0;
        String dataCountStr = (String)arguments.get("DATA_COUNT");
        // A missing or empty DATA_COUNT leaves the count at zero, so no members are gathered. A
        // non-numeric value throws NumberFormatException.
        if (dataCountStr != null && !dataCountStr.equals("")) dataCount = Integer.parseInt(dataCountStr);

        ArrayList memberContentIDList = new ArrayList();

        // Members are read from DATA0 up to DATA(n-1); an absent key adds a null entry.
        for (int i = 0; i < dataCount; i++) {
            memberContentIDList.add(arguments.get("DATA"+i));
        }

        String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);

        // session.contentSetID must be set before the parent conversion runs at the end of this method.
        if (isAlreadySet == null || isAlreadySet.equals("N")) {
            session.contentSetID =  setController.insertContentSet(contentSetName, contentSetCategoryID,
                                   contentSetDescription, session.getUserID(), memberContentIDList);
        } else {
            session.contentSetID = isAlreadySet;
        }
//      실제 lock을 하는 부분 insert
        if (session.contentSetID != null)
        {
            // No lock row is written when set creation returned null.
            data.clear();
            data.put("DATA_ID", session.contentSetID);
            data.put("DATA_TYPE", "CONTENT_SET");
            data.put("USER_ID", session.getUserID());
            data.put("CREATE_DATE", sysdate);
            data.put("DATA_PATH", session.clientRoot);

            Request.request(Request.INSERT, "LOCK", data);
        }

        super.convertArgument(session, arguments);

        return arguments;
    }
}
