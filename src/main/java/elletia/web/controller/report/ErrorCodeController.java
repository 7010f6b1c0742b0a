/*
 * Builds one flat map describing the error behind a log entry. It reads ERROR_TYPE from the LOG
 * row with the given LOG_ID, then adds that log's ATTRIBUTE/VALUE pairs from LOG_DESCRIPTION.
 * Finally it looks up the upper-cased code through the inherited select to add ERROR_NAME and
 * ERROR_DESCRIPTION. A single params table carries the filter for all three lookups.
 */
package elletia.web.controller.report;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ErrorCodeController extends ElletiaController {
    /**
     * Sets the inherited tableName field to ERROR_CODE; the select call in selectErrorCode is the
     * inherited one.
     */
    public ErrorCodeController() {
        tableName = "ERROR_CODE";
    }

    /**
     *
     * @param   logID : log_id
     * @return  data of error code related to the log id
     */
    public Hashtable selectErrorCode(String logID) {
        RowSet rowSet = null;
        Row row = null;
        Hashtable data = new Hashtable();
        String errorCode = null;
        Hashtable params = new Hashtable();

        params.put("LOG_ID", logID);

        rowSet = (RowSet) Request.request(Request.SELECT,
                "LOG", params);

        if (rowSet != null && rowSet.size() > 0) {
            row = rowSet.getRow(0);
            errorCode = row.getString("ERROR_TYPE");

            // An empty map comes back when no LOG row matches or its ERROR_TYPE is null, so
            // callers must allow for a missing ERROR_CODE key.
            if (errorCode == null)
                return data;
            
            data.put("ERROR_CODE", errorCode);
            
            rowSet = (RowSet) Request.request(Request.SELECT,
                        "LOG_DESCRIPTION", params);

            if (rowSet != null) {
                for (int i = 0; i < rowSet.size(); i++) {
                    row = rowSet.getRow(i);
                    String key = row.getString("ATTRIBUTE");
                    String value = row.getString("VALUE");
                    
                    // Hashtable rejects null keys and values, so a null ATTRIBUTE or VALUE throws
                    // NullPointerException. A repeated ATTRIBUTE overwrites the earlier value, and
                    // an ATTRIBUTE equal to ERROR_CODE replaces the code stored above.
                    data.put(key, value);
                }
            }
            
            // Clearing drops LOG_ID, so the last lookup is filtered by the upper-cased code alone.
            params.clear();
            params.put("ERROR_CODE", errorCode.toUpperCase());
            
            rowSet = select(params);
            
            if (rowSet != null && rowSet.size() > 0) {
            	row = rowSet.getRow(0);
            	data.put("ERROR_NAME", row.getString("NAME"));
            	data.put("ERROR_DESCRIPTION", row.getString("DESCRIPTION"));
            }
        }

        return data;
    }
}
