/*
 * Stores entry templates as a header row in ENTRY_TEMPLATE, property rows in ENTRY_PROPERTIES, and
 * a raw serialized copy in a repository as "<id>_METADATA", and links templates to categories
 * through CATEGORY_ENTRY. Every data access goes through Request.request with an operation
 * constant, a table or named query, and a Hashtable of parameters, where named queries take their
 * positional values as an ArrayList under "PARAM". Editing follows a lock sequence:
 * selectEntryTemplate with ACTION MODIFY takes the ENTRY_METADATA lock before reading the stored
 * string, and a later insertEntryTemplate, updateEntryTemplate or releaseLock call gives it up,
 * while deleteEntryTemplate takes and releases both the metadata and content locks for each entry.
 * The paging methods clamp the requested page against a total count the caller obtained earlier,
 * for example from getNumberOfEntryTemplate.
 */
package elletia.web.controller.template;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * The constructor sets tableName to ENTRY_TEMPLATE, and the inherited select, update and delete
 * calls below pass only a parameter Hashtable and never a table name.
 */
public class EntryTemplateController extends ElletiaController {
    public EntryTemplateController () {
        this.tableName = "ENTRY_TEMPLATE";
    }

    /**
     * Parses a serialized template, saves its header and replaces all of its property rows, then
     * writes the raw string to the repository. It returns false only when a new template's NAME
     * already exists, and true otherwise.
     */
    public boolean insertEntryTemplate (String entryString) {
        // The entry string must be built with these same byte-valued delimiters: delimEntry
        // separates entries, delimProp separates properties within an entry, and delimKeyValue
        // separates a key from its value.
        String delimEntry = new String(new byte [] {28});
        String delimKeyValue = new String(new byte [] {27});
        String delimRow = new String(new byte [] {29});
        String delimProp = new String(new byte [] {30});
        StringTokenizer tokenizer =
            new StringTokenizer(entryString, delimEntry);
        Hashtable templateData = null;
        String templateInfo[] = null;
        String templateID = null;
        // Only the first entry describes the template header itself, and every later entry
        // describes one property row.
        if (tokenizer.hasMoreTokens()) {
            // This one-element array serves only as a holder for the current raw entry token, and
            // the loop below reuses it.
            templateInfo = new String[1];
            templateInfo[0] = tokenizer.nextToken();
            StringTokenizer templateProp =
                new StringTokenizer(templateInfo[0], delimProp);
            templateData = this.getEntryInfo(templateProp, delimKeyValue);
        }

        // The ID key decides between the two branches, and an ID of "-1" means the template does
        // not exist yet.
        templateID = (String) templateData.get("ENTRY_TEMPLATE_ID");

        if (templateID.equals("-1")) {
            // 1. check duplicated template name
            Hashtable entryName = new Hashtable();
            entryName.put("NAME", templateData.get("NAME"));
            // Looks for any existing template with the same NAME, so a new template cannot reuse a
            // name.
            RowSet set = (RowSet) Request.request(
                Request.SELECT, "ENTRY_TEMPLATE", entryName);
            if (set != null && set.size() != 0) {
                for (int i = 0; i < set.size(); i++) {
                    System.out.println("Duplicated Template Name Exist..");
                }
                // This path returns before writeEntryString runs, so no repository write and no
                // RELEASE_LOCK request is made for a rejected name.
                return false;
            }
            // The INSERT result is taken as the new ID, and the property rows and the repository
            // file name below use it.
            templateID = (String) Request.request(
                Request.INSERT, "ENTRY_TEMPLATE", templateData);
        } else {
            // An existing header is updated, and its old property rows are deleted so that the
            // loop below replaces them completely instead of adding to them.
            Request.request(Request.UPDATE, "ENTRY_TEMPLATE", templateData);
            // 2. delete entry property
            this.deleteEntryProperty(templateID);
        }
        // Each remaining entry becomes one ENTRY_PROPERTIES row. ENTRY_TEMPLATE_ID is always set
        // to templateID, so the row links to this header whatever the string carried for that key.
        while (tokenizer.hasMoreTokens()) {
            templateData.clear();
            templateInfo[0] = tokenizer.nextToken();
            StringTokenizer entryProp =
                new StringTokenizer(templateInfo[0], delimProp);
            templateData = this.getEntryInfo(entryProp, delimKeyValue);
            templateData.put("ENTRY_TEMPLATE_ID", templateID);
            Request.request(Request.INSERT, "ENTRY_PROPERTIES", templateData);
        }

        // The raw entry string is also stored in the repository as "<id>_METADATA", and this
        // releases the ENTRY_METADATA lock on that id.
        this.writeEntryString(entryString, templateID);

        return true;
    }

    public RowSet selectExtensionEntry(String categoryID) {
        ArrayList list = new ArrayList();
        list.add(categoryID);
        Hashtable param = new Hashtable();
        param.put("PARAM", list);
        return (RowSet) Request.request(
                            Request.QUERY, 
                            "SELECT_[CATEGORY_ENTRY_ENTRY_PROPERTIES]_EXTENSION_INFO", param);
    }

    /**
     * Turns one entry into a map of column to value. For example, "NAME" delimKeyValue "x"
     * delimProp "DESC" delimKeyValue "y" gives {NAME=x, DESC=y}. A property with a key but no
     * value is dropped, and for a duplicate key the later value wins. StringTokenizer skips empty
     * tokens, so adjacent delimiters add nothing.
     */
    private Hashtable getEntryInfo (StringTokenizer tokenizer, String delimKeyValue) {
        Hashtable data = new Hashtable();
        while (tokenizer.hasMoreTokens()) {
            String prop = tokenizer.nextToken();
            StringTokenizer keyValue =
                new StringTokenizer(prop, delimKeyValue);
            String key = keyValue.nextToken();
            if (keyValue.hasMoreTokens()) {
                String value = keyValue.nextToken();
                data.put(key, value);
            }
        }
        return data;
    }

    /**
     * Deletes every property row of the given ID. deleteEntryTemplate also passes entry IDs here,
     * because entries and templates share the same ID.
     */
    private void deleteEntryProperty(String templateID) {
        Hashtable data = new Hashtable();
        data.put("ENTRY_TEMPLATE_ID", templateID);
        Request.request(Request.DELETE, "ENTRY_PROPERTIES", data);
    }

    /**
     * Asks the system for the ENTRY_TEMPLATE repository path, writes the whole entry string as a
     * string-typed file named "<id>_METADATA", and then releases the metadata lock on that ID.
     */
    private void writeEntryString(String entryString, String templateID) {
        Hashtable data = new Hashtable();
        Hashtable temp = new Hashtable();
        temp.put("TARGET", "ENTRY_TEMPLATE");
        data.put("_PATH", Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp));
        data.put("_SOURCE", entryString);
        data.put("_NAME", templateID + "_METADATA");
        data.put("_TYPE", new Integer(Request._STRING));
        Request.request(Request.WRITE, "ENTRY_TEMPLATE", data);

        // release lock
        temp = new Hashtable();
        temp.put("DATA_ID", templateID);
        temp.put("DATA_TYPE", "ENTRY_METADATA");
        temp.put("TARGET", "LOCK");
        Request.request(Request.SYSTEM, "RELEASE_LOCK", temp);
    }

    /**
     * Returns a two-slot array: slot 0 holds the stored string for a plain view, and slot 1 holds
     * it for MODIFY or PREVIEW. ACTION, TYPE and, for MODIFY, USER_ID are removed from the
     * caller's map. A missing ACTION throws inside the try and leaves both slots null.
     */
    public Object[] selectEntryTemplate (Hashtable data) {
        Object[] result = new Object[2];
        String action = (String) data.remove("ACTION");
        String type = (String) data.remove("TYPE");
        String path = null;
        String lock = null;
        String name = null;
        try {
            // MODIFY is checked before TYPE, so a MODIFY request with TYPE PREVIEW still needs the
            // lock.
            if (action.equals("MODIFY")) {
                Hashtable temp = new Hashtable();
                temp.put("DATA_ID", data.get("ENTRY_ID"));
                temp.put("USER_ID", data.remove("USER_ID"));
                temp.put("TARGET", "LOCK");
                temp.put("DATA_TYPE", "ENTRY_METADATA");
                // Only the answer "TRUE" counts as a granted lock. Otherwise both slots stay null,
                // and the caller can tell a denied lock that way. A granted lock is kept after
                // this method returns and is released by a later save or by releaseLock.
                lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", temp);
                if (lock.equals("TRUE")) {
                    temp = new Hashtable();
                    temp.put("TARGET", "ENTRY_TEMPLATE");
                    path = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp);
                    temp = new Hashtable();
                    name = (String) data.get("ENTRY_ID") + "_METADATA";
                    temp.put("_TYPE", new Integer(Request._STRING));
                    temp.put("_NAME", name);
                    temp.put("_PATH", path);
                    result[1] = Request.request(Request.READ, "ENTRY_TEMPLATE", temp);
                }
            } else if (type.equals("PREVIEW")) {
                Hashtable temp = new Hashtable();
                name = (String) data.get("ENTRY_ID") + "_METADATA";
                temp.put("TARGET", "ENTRY_TEMPLATE");
                path = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp);
                temp = new Hashtable();
                temp.put("_TYPE", new Integer(Request._STRING));
                temp.put("_NAME", name);
                temp.put("_PATH", path);
                result[1] = Request.request(Request.READ, "ENTRY_TEMPLATE", temp);
            } else {
                Hashtable temp = new Hashtable();
                temp.put("TARGET", "ENTRY_TEMPLATE");
                path = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp);
                temp = new Hashtable();
                name = (String) data.get("ENTRY_ID") + "_METADATA";
                temp.put("_TYPE", new Integer(Request._STRING));
                temp.put("_NAME", name);
                temp.put("_PATH", path);
                result[0] = Request.request(Request.READ, "ENTRY_TEMPLATE", temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * TYPE picks both the lock and the repository file. For example, ID 12 with TYPE CONTENT
     * releases the ENTRY_CONTENT lock and writes "12_CONTENT". Only TYPE METADATA also updates the
     * header row, using whatever is left in data after TYPE and USER_ID are removed.
     */
    public void updateEntryTemplate(String entryString, Hashtable data) {
        String type = (String) data.remove("TYPE");
        String id = (String) data.get("ENTRY_ID");
        try {
            // The lock key is built from the caller's data before data is replaced below.
            Hashtable lockData = new Hashtable();
            lockData.put("DATA_ID", id);
            lockData.put("DATA_TYPE", new StringBuilder("ENTRY_").append(type).toString());
            lockData.put("USER_ID", data.remove("USER_ID"));
            lockData.put("TARGET", "LOCK");

            // A null TYPE fails here, and the failure is rethrown below as an
            // IllegalStateException.
            if (type.equals("METADATA")) {
                this.update(data);
            }

            // write entry source to repository
            data = new Hashtable();
            data.put("_TYPE", new Integer(Request._STRING));
            data.put("_SOURCE", entryString);
            Hashtable temp = new Hashtable();
            temp.put("TARGET", "ENTRY_TEMPLATE");
            data.put("_PATH", Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp));
            data.put("_NAME", new StringBuilder(String.valueOf(id)).append("_").append(type).toString());
            Request.request(Request.WRITE, "ENTRY_TEMPLATE", data);

            // release lock
            Request.request(Request.SYSTEM, "RELEASE_LOCK", lockData);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Entry template could not be saved: " + id, e);
        }
    }

    /**
     * Deletes each listed entry's header and property rows and then its _METADATA and _CONTENT
     * repository files, but only while holding both locks. It always returns null.
     */
    public String deleteEntryTemplate (Hashtable params) {
        String []entryList = (String []) params.get("ENTRY_LIST");
        String userID = (String) params.remove("USER_ID");
        String path = null;
        Hashtable lockData = null;
        Hashtable temp = null;
        String metadataLock = "FALSE";
        String bodyLock = "FALSE";
        try {
            // Each entry needs the ENTRY_METADATA lock and then the ENTRY_CONTENT lock. Entries whose
            // metadata lock is not granted are skipped without notice.
            for (int i = 0; i < entryList.length; i++) {
                lockData = new Hashtable();
                temp = null;
                lockData.put("DATA_ID", entryList[i]);
                lockData.put("DATA_TYPE", "ENTRY_METADATA");
                lockData.put("USER_ID", userID);
                lockData.put("TARGET", "LOCK");
                metadataLock = (String) Request.request(Request.SYSTEM, "GET_LOCK", lockData);
                if (metadataLock.equals("TRUE")) {
                    // get lock in entry body
                    lockData.put("DATA_TYPE", "ENTRY_CONTENT");
                    bodyLock = (String) Request.request(Request.SYSTEM, "GET_LOCK", lockData);
                    if (bodyLock.equals("TRUE")) {
                        // The inner try makes a failure on one entry print its trace and still
                        // release that entry's locks before the loop continues with the next
                        // entry.
                        try {
                        // delete entry and entry properties from DB
                        temp = new Hashtable();
                        temp.put("ENTRY_ID", entryList[i]);
                        this.delete(temp);
                        this.deleteEntryProperty(entryList[i]);
                        // The temp map is reused: ENTRY_ID is removed so the path lookup carries
                        // only TARGET, and TARGET is then removed so the REMOVE requests carry
                        // only _NAME and _PATH.
                        temp.remove("ENTRY_ID");
                        // delete entry metadata from repository
                        temp.put("TARGET", "ENTRY_TEMPLATE");
                        path = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp);
                        temp.remove("TARGET");
                        temp.put("_NAME", new StringBuilder(String.valueOf(entryList[i])).append("_METADATA").toString());
                        temp.put("_PATH", path);
                        Request.request(Request.REMOVE, "ENTRY_TEMPLATE", temp);
                        // delete entry content from repository
                        temp.put("_NAME", new StringBuilder(String.valueOf(entryList[i])).append("_CONTENT").toString());
                        Request.request(Request.REMOVE, "ENTRY_TEMPLATE", temp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                        // release lock
                        Request.request(Request.SYSTEM, "RELEASE_LOCK", lockData);
                        lockData.put("DATA_TYPE", "ENTRY_METADATA");
                        Request.request(Request.SYSTEM, "RELEASE_LOCK", lockData);
                        }
                    } else {
                        // When the content lock is refused, the metadata lock already held is
                        // given back, so the entry is left unlocked and untouched.
                        lockData.put("DATA_TYPE", "ENTRY_METADATA");
                        Request.request(Request.SYSTEM, "RELEASE_LOCK", lockData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rewrites the caller's map in place, turning ENTRY_ID into DATA_ID and TYPE into DATA_TYPE
     * "ENTRY_<TYPE>" while keeping any other keys such as USER_ID. It deletes the matching LOCK
     * row directly, unlike the other methods, which use the RELEASE_LOCK system call.
     */
    public void releaseLock(Hashtable data) {
        String id = (String) data.remove("ENTRY_ID");
        String type = (String) data.remove("TYPE");

        data.put("DATA_ID", id);
        data.put("DATA_TYPE", new StringBuilder("ENTRY_").append(type).toString());

        try {
            Request.request(Request.DELETE, "LOCK", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows through the inherited select with a "COUNT(*) CNT" column list. It returns 0
     * when no row comes back or when the query or number parsing fails.
     */
    public int getNumberOfEntryTemplate() {
        Hashtable data = new Hashtable();
        RowSet rs = null;
        Row row = null;
        String tmp = null;
        int count = 0;

        try {

            // 1. select
            data.put("_COLUMNS", "COUNT(*) CNT");
            rs = this.select(data);

            if (rs != null && rs.size() > 0) {
                tmp = rs.getRow(0).getString("CNT");
                count = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
        }

        return count;
    }

    /**
     * Returns one page of templates for 1-based CURPAGE, PERPAGE and TOTAL_COUNT given as strings.
     * A parse failure, or a PERPAGE of 0, is caught and gives null.
     */
    public RowSet selectCurpageEntryTemplateList(Hashtable params) {

        RowSet rs = null;
        Hashtable data = null;
        ArrayList paramList = new ArrayList();
        String beginNumber = null;
        String endNumber = null;
        String tmp = null;

        try {

            int cpage = Integer.parseInt((String) params.get("CURPAGE"));
            int ppage = Integer.parseInt((String) params.get("PERPAGE"));

            beginNumber = "";
            endNumber = "";

            // select
            tmp = (String) params.get("TOTAL_COUNT");
            int totalCount = Integer.parseInt(tmp);
            int pageQuotient = totalCount / ppage;
            int pageRemainder = totalCount % ppage;
            // Clamps the page to the last page that exists. With a total of 25 and 10 per page,
            // page 5 becomes 3 (2 full pages plus a remainder). With a total of 20 and 10 per
            // page, page 4 becomes 2. With a total of 5 and 10 per page, any page becomes 1.
            if ((totalCount < ppage) && (cpage != 1)) {
                cpage = 1;
            } else if ((pageQuotient >= 1) && (pageRemainder == 0) && (pageQuotient < cpage)) {
                cpage = pageQuotient;
            } else if ((pageQuotient >= 1) && (pageRemainder != 0) && ((pageQuotient + 1) < cpage)) {
                cpage = pageQuotient + 1;
            }
            // The row bounds are 1-based and inclusive, so page 3 at 10 per page sends "21" and
            // "30" even when only 25 rows exist.
            beginNumber = (new StringBuilder()).append(((cpage - 1) * ppage) + 1).toString();
            endNumber = (new StringBuilder()).append(cpage * ppage).toString();

            paramList.add(beginNumber);
            paramList.add(endNumber);

            data = new Hashtable();
            data.put("PARAM", paramList);
            rs = (RowSet) Request.request(
                    Request.QUERY, "CURPAGE_ENTRY_TEMPLATE_LIST", data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }

        return rs;
    }

    /**
     * Runs the named count query with the category ID as its single parameter, and returns 0 when
     * no row comes back or on failure.
     */
    public int getNumerOfAddableEntryTemplate (String categoryID) {
        int count = 0;
        try {
            ArrayList paramList = new ArrayList();
            paramList.add(categoryID);
            Hashtable params = new Hashtable();
            params.put("PARAM", paramList);
            RowSet rs = (RowSet) Request.request(Request.QUERY,
                "NUMBER_OF_ADDABLE_ENTRY_TEMPLATE", params);
            String tmp = null;
            if (rs != null && rs.size() > 0) {
                tmp = rs.getRow(0).getString("CNT");
                count = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            count = 0;
            e.printStackTrace();
        } finally {
        }
        return count;
    }

    /**
     * Applies the same page clamping as selectCurpageEntryTemplateList. Here the numbers are
     * parsed before the try, so a missing or non-numeric CURPAGE, PERPAGE or TOTAL_COUNT throws
     * NumberFormatException to the caller.
     */
    public RowSet selectUnassignedEntryTemplateList(Hashtable data) {
        RowSet rs = null;
        Hashtable params = null;
        ArrayList paramList = null;
        String categoryID = null;
        String sortType = null;
        int cpage = 1;
        int ppage = 1;
        String beginNumber = null;
        String endNumber = null;
        String tmp = null;
        categoryID = (String) data.get("CATEGORY_ID");
        sortType = (String) data.get("SORT_TYPE");
        cpage = Integer.parseInt((String) data.get("CURPAGE"));
        ppage = Integer.parseInt((String) data.get("PERPAGE"));
        beginNumber = "";
        endNumber = "";
        tmp = (String) data.get("TOTAL_COUNT");
        int totalCount = Integer.parseInt(tmp);
        try {
            int pageQuotient = totalCount / ppage;
            int pageRemainder = totalCount % ppage;
            if ((totalCount < ppage) && (cpage != 1)) {
                cpage = 1;
            } else if ((pageQuotient >= 1) && (pageRemainder == 0) && (pageQuotient < cpage)) {
                cpage = pageQuotient;
            } else if ((pageQuotient >= 1) && (pageRemainder != 0) && ((pageQuotient + 1) < cpage)) {
                cpage = pageQuotient + 1;
            }
            beginNumber = (new StringBuilder()).append(((cpage - 1) * ppage) + 1).toString();
            endNumber = (new StringBuilder()).append(cpage * ppage).toString();

            paramList = new ArrayList();
            // The named query receives its values by position: category ID, first row number, last
            // row number.
            paramList.add(categoryID);
            paramList.add(beginNumber);
            paramList.add(endNumber);

            params = new Hashtable();

            params.put("PARAM", paramList);

            // Only SORT_TYPE "DESC" selects the DESC query, and a null or any other value uses the
            // default one.
            if (sortType != null && sortType.equals("DESC")) {
                rs = (RowSet) Request.request(
                        Request.QUERY, 
                        "UNASSIGNED_ENTRY_TEMPLATE_LIST_DESC", params);
            } else {
                rs = (RowSet) Request.request(
                        Request.QUERY, 
                        "UNASSIGNED_ENTRY_TEMPLATE_LIST", params);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }

        return rs;
    }

    /**
     * Returns the templates assigned to a category, or null if the query throws.
     */
    public RowSet selectAssignedEntryTemplateList(String categoryID) {

        RowSet rowset = null;
        Hashtable params = null;
        ArrayList paramList = null;

        try {
            paramList = new ArrayList();
            paramList.add(categoryID);
            params = new Hashtable();
            params.put("PARAM", paramList);
            rowset = (RowSet) Request.request(
                        Request.QUERY, 
                        "ASSIGNED_ENTRY_TEMPLATE_LIST", params);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }

        return rowset;
    }

    /**
     * Inserts one CATEGORY_ENTRY row per ID in ENTRY_LIST. The map is reused, so CATEGORY_ID stays
     * and only ENTRY_ID changes on each pass. An exception stops the loop and keeps the rows
     * already inserted.
     */
    public void insertCategoryEntryTemplate (Hashtable data) {
        String []entryList = null;
        Hashtable temp = null;
        entryList = (String []) data.get("ENTRY_LIST");
        try {
            temp = new Hashtable();
            temp.put("CATEGORY_ID", data.get("CATEGORY_ID"));
            for (int i = 0; i < entryList.length; i++) {
                temp.put("ENTRY_ID", entryList[i]);
                Request.request(Request.INSERT, "CATEGORY_ENTRY", temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's map is used as the delete condition unchanged, so its keys decide which links
     * are removed.
     */
    public void deleteCategoryEntryTemplate (Hashtable data) {
        try {
            Request.request(Request.DELETE, "CATEGORY_ENTRY", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues one DELETE per ID in ENTRY_PROCESS_LIST, reusing one map. The first failure ends the
     * loop, and later IDs stay.
     */
    public void deleteEntryProcess (Hashtable data) {
        String[] entryProcessList;
        Hashtable temp = null;

        entryProcessList = (String[]) data.get("ENTRY_PROCESS_LIST");
        try {
            temp = new Hashtable();
            for (int i = 0; i < entryProcessList.length; i++) {
                temp.put("ENTRY_PROCESS_ID", entryProcessList [i]);
                Request.request(Request.DELETE, "ENTRY_PROCESS", temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a property of the given type with INPUT_TYPE "9" and falls back to "10" when none
     * exists. It builds "<type>_<PARAMETER>" from the first row found, so type BP with PARAMETER
     * title gives "BP_title". It returns null when neither search finds a row.
     */
    public String getHTMLParamName(String entryTemplateID, String propertyType) {
        String paramName = null;
        Hashtable param = new Hashtable();
        param.put("ENTRY_TEMPLATE_ID", entryTemplateID);
        param.put("PROPERTY_TYPE", propertyType);
        param.put("INPUT_TYPE", "9");
        RowSet rowSet = (RowSet)Request.request(
                Request.SELECT,"ENTRY_PROPERTIES",param);
        Row row = null;
        if(rowSet != null && rowSet.size() != 0) {
            row = rowSet.getRow(0);
            paramName = new StringBuilder(String.valueOf(propertyType))
                .append("_").append(row.getString("PARAMETER")).toString();
        }

        if(paramName != null)
            return paramName;

        // The map is cleared and rebuilt with the same keys so that only INPUT_TYPE differs from
        // the first search.
        param.clear();
        param.put("ENTRY_TEMPLATE_ID", entryTemplateID);
        param.put("PROPERTY_TYPE",propertyType);
        param.put("INPUT_TYPE", "10");
        rowSet = (RowSet)Request.request(
                Request.SELECT,"ENTRY_PROPERTIES",param);

        if(rowSet != null && rowSet.size() != 0) {
            row = rowSet.getRow(0);
            paramName = new StringBuilder(String.valueOf(propertyType))
                .append("_").append(row.getString("PARAMETER")).toString();
        }

        return paramName;
    }

    /**
     * A null propertyType or inputType leaves that key out of the filter. SORTING_COLUMN
     * PROPERTY_ID and SORTING_TYPE ASC are always added next to the template ID.
     */
    public RowSet selectEntryProperties(String entryTemplateID, String propertyType, String inputType) {
        Hashtable params = new Hashtable();
        if (propertyType != null) {
            params.put("PROPERTY_TYPE", propertyType);
        }
        if (inputType != null) {
            params.put("INPUT_TYPE", inputType);
        }
        params.put("ENTRY_TEMPLATE_ID", entryTemplateID);
        params.put("SORTING_COLUMN", "PROPERTY_ID");
        params.put("SORTING_TYPE", "ASC");
        return (RowSet) Request.request(
                    Request.SELECT, "ENTRY_PROPERTIES", params);
    }

    /**
     * Passes the caller's map to the SELECT as it is.
     */
    public RowSet selectEntryProperties(Hashtable params) {
        return (RowSet) Request.request(
                    Request.SELECT, "ENTRY_PROPERTIES", params);
    }

    /**
     * Filters on the property type alone across all templates, with the same sorting keys as the
     * three-argument version.
     */
    public RowSet selectEntryProperties(String propertyType) {
        Hashtable params = new Hashtable();
        params.put("PROPERTY_TYPE", propertyType);
        params.put("SORTING_COLUMN", "PROPERTY_ID");
        params.put("SORTING_TYPE", "ASC");
        return (RowSet) Request.request(
                    Request.SELECT, "ENTRY_PROPERTIES", params);
    }

    /**
     * Runs one query per INPUT_TYPE "2" to "5", so the "<PROPERTY_TYPE>_<PARAMETER>" names come
     * grouped by input type in that order. The list is empty when no property matches.
     */
    public ArrayList selectListTypeEntryNames(String entryTemplateID) {
        RowSet rowset = null;
        Row row = null;
        String [] selectList = {"2", "3", "4", "5"};
        ArrayList paramList = new ArrayList();
        for (int i = 0; i < selectList.length; i ++) {
            rowset = this.selectEntryProperties(entryTemplateID, null, selectList [i]);
            if (rowset != null && rowset.size() != 0) {
                for (int j = 0; j < rowset.size(); j ++) {
                    row = rowset.getRow(j);
                    paramList.add(new StringBuilder(String.valueOf(row.getString("PROPERTY_TYPE"))).append("_").append(row.getString("PARAMETER")).toString());
                }
            }
        }
        return paramList;
    }

    /*
     * parameter : entryID, inputType
     * return : entryName of inputType
     */
    public ArrayList selectEntryNameByType(String entryID, String inputType) {
        ArrayList list = new ArrayList();
        Hashtable params = new Hashtable();
        params.put("ENTRY_TEMPLATE_ID", entryID);
        params.put("INPUT_TYPE", inputType);
        RowSet rowset = (RowSet) Request.request(Request.SELECT
                , "ENTRY_PROPERTIES", params);
        if (rowset != null && rowset.size() != 0) {
            for (int i = 0; i < rowset.size(); i ++) {
                Row row = rowset.getRow(i);
                list.add(new StringBuilder(String.valueOf(row.getString("PROPERTY_TYPE"))).append("_").append(row.getString("PARAMETER")).toString());
            }
            return list;
        }
        return list;
    }

    /**
     * Returns the names of BP properties with INPUT_TYPE "6" whose FILENAME_RULE is non-blank
     * after trimming. Properties without a rule are left out, and the result is empty when none
     * qualify.
     */
    public ArrayList selectFileFindParamAppliedRule(String entryID) {
        ArrayList paramList = new ArrayList();
        Hashtable params = new Hashtable();

        params.put("ENTRY_TEMPLATE_ID", entryID);
        params.put("PROPERTY_TYPE", "BP");
        params.put("INPUT_TYPE", "6");
        RowSet rowset = (RowSet) Request.request(Request.SELECT
                , "ENTRY_PROPERTIES", params);
        Row row = null;
        if(rowset != null && rowset.size() != 0) {
            for(int i = 0; i < rowset.size(); i++) {
                row = rowset.getRow(i);
                String ruleStr = row.getString("FILENAME_RULE");
                if(ruleStr != null && ruleStr.trim().length() != 0) {
                    paramList.add(new StringBuilder(String.valueOf(row.getString("PROPERTY_TYPE")))
                            .append("_").append(row.getString("PARAMETER")).toString());
                }
            }

            return paramList;
        }

        return paramList;
    }

    /**
     * Keeps, in input order, each ID that has at least one CONTENT row with that
     * ENTRY_TEMPLATE_ID, using one count query per ID. An empty input gives an empty array.
     */
    public String[] getUsedEntryIDs(String[] entryIDList) {
        Hashtable params = new Hashtable();
        List resultList = new ArrayList();
        String count = "0";
        RowSet rs = null;
        for (int i = 0; i < entryIDList.length; i++) {
            // The map is cleared on each pass so the previous ID does not carry over. The count is
            // reset so a missing result row counts as zero.
            params.clear();
            params.put("_COLUMNS", "count(*) CNT");
            params.put("ENTRY_TEMPLATE_ID", entryIDList[i]);
            rs = (RowSet) Request.request(Request.SELECT
                    , "CONTENT", params);
            count = "0";
            if (rs != null && rs.size() > 0) {
                count = rs.getRow(0).getString("CNT");
            }
            if (Integer.parseInt(count) != 0) {
                resultList.add(entryIDList[i]);
            }
        }
        return (String[]) resultList.toArray(new String[resultList.size()]);
    }

    /**
     * change isSearch property of entry attribute
     */
    public void updateIsSearchData(String entryID, String tableName, String colName, String colValue) {
        // The template ID and the single column value go into one map for the UPDATE, and the
        // result is not used.
        Hashtable params = new Hashtable();
        RowSet rs = null;

        params.put("ENTRY_TEMPLATE_ID", entryID);
        params.put(colName, colValue);

        rs = (RowSet) Request.request(Request.UPDATE, tableName, params);
    }

 /**
     * Select isSearch property of entry attribute
     */

 public String selectIsSearchData(String tableName, String colName, String colValue, String returnValue) {

     // Returns the returnValue column of the first row where colName equals colValue. It returns
     // an empty string, not null, when no row matches.
     int count = 0;
     Hashtable params = new Hashtable();
     RowSet rs = null;
     String result = "";

     params.put(colName, colValue);
     rs = (RowSet)Request.request(Request.SELECT, tableName, params);
     if(rs != null && rs.size() > 0) {
         result = rs.getRow(0).getString(returnValue);
     }

     return result;
 }


 /**
  * Pairs colName[i] with colValue[i] into one row, so colValue must be at least as long as
  * colName, and a repeated column name keeps its last value.
  */
 public void insertIsSearchData(String tableName, String[] colName, String[] colValue) {

     Hashtable params = new Hashtable();
     RowSet rs = null;

     for(int i=0; i<colName.length; i++) {
         params.put(colName[i], colValue[i]);
     }

     rs = (RowSet)Request.request(Request.INSERT, tableName, params);
 }


    /**
     * "ALL" runs the all-site query with "A" as its only parameter, and any other site ID runs the
     * per-site query. A null site ID runs nothing and returns null.
     */
    public RowSet selectIsExtensionData(String siteID) {
        ArrayList array = new ArrayList();
        Hashtable params = new Hashtable();
        RowSet rs = null;

        if(siteID != null && siteID.equals("ALL")) {
            array.add("A");
            params.put("PARAM", array);
            rs = (RowSet) Request.request(Request.QUERY,"SELECT_ENTRY_TEMPLATE_ALL_SITE", params);
        } else if(siteID != null && !siteID.equals("ALL")) {
            array.add(siteID);
            params.put("PARAM", array);
            rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ENTRY_TEMPLATE_ID]_WITH_SITE_ID", params);
        }

        return rs;
    }

    /**
     * Returns active ME properties. "ALL" or "0" sends an empty ENTRY_TEMPLATE_ID, while any other
     * ID filters on that ID. A null ID or the text "null" skips the query and returns null.
     */
    public RowSet selectIsExtensionAttribute(String entryID) {
        Hashtable params = new Hashtable();
        RowSet rs = null;

        if(entryID != null && !entryID.equals("null")) {
            if(entryID.equals("ALL") || entryID.equals("0")) {
                params.put("ENTRY_TEMPLATE_ID", "");
            } else {
                params.put("ENTRY_TEMPLATE_ID", entryID);
            }
            params.put("STATUS", "A");
            params.put("PROPERTY_TYPE", "ME");
            rs  = (RowSet) Request.request(Request.SELECT, "ENTRY_PROPERTIES", params);
        }
        return rs;
    }

    /**
     * Prints the extension content search parameters; the returned total count is always 0
     */
    public int findExtensionContent(Hashtable params) {
        RowSet rs = null;
        int totalCount = 0;
        Hashtable temp = new Hashtable();
        ArrayList array = new ArrayList();

        String siteID = (String)params.get("SITE_ID");                          //Site ID
        String entryID = (String)params.get("ENTRY_TEMPLATE_ID");      //Entry ID
        String attribute = (String)params.get("ATTRIBUTE");                //Attribute
        String startDate = (String)params.get("START_DATE");             //Start Date
        String endDate = (String)params.get("END_DATE");                    //End Date
        String value = (String)params.get("VALUE");                             //Value
        String periodType = (String)params.get("PERIOD_TYPE");           //Period Type (Create Date Or Update Date)

        System.out.println("siteID    :   "+ siteID);
        System.out.println("entryID    :   "+ entryID);
        System.out.println("attribute    :   "+ attribute);
        System.out.println("startDate    :   "+ startDate);
        System.out.println("endDate    :   "+ endDate);
        System.out.println("value    :   "+ value);
        System.out.println("periodType    :   "+ periodType);

        return totalCount;
    }

    /**
     * View Extension Content List View Paging
     */
    public RowSet findExtensionContentQuater(Hashtable params, int curpage, int perpage, int total) {
        RowSet rs = null;
        Hashtable real = new Hashtable();
        ArrayList array = new ArrayList();
        String siteID = (String)params.get("SITE_ID");                          //Site ID
        String entryID = (String)params.get("ENTRY_TEMPLATE_ID");      //Entry ID
        String attribute = (String)params.get("ATTRIBUTE");                 //Attribute
        String startDate = (String)params.get("START_DATE");             //Start Date
        String endDate = (String)params.get("END_DATE");                    //End Date
        String value = (String)params.get("VALUE");                              //Value
        String periodType = (String)params.get("PERIOD_TYPE");           //Period Type (Create Date Or Update Date)

        if(siteID != null && !siteID.equals("ALL")) {
            array.add(siteID);
        } else if(siteID != null && siteID.equals("ALL")) {
            //nothing add
        }

        if(entryID != null && !entryID.equals("null")) {
            array.add(entryID);
        }

        if(attribute != null && !attribute.equals("0")) {
            array.add(new StringBuilder("ME_").append(attribute).toString());
        }

        if(startDate != null && !startDate.equals("null") && endDate != null && !endDate.equals("null")) {
            array.add(startDate);
            array.add(endDate);
        }

        if(value != null) {
            array.add(new StringBuilder("%").append(value).append("%").toString());
        } else {
            array.add("%%");
        }
        // A page past the data resets to the first page. For example, curpage 5 with 10 per page
        // and a total of 25 gives 40 > 25, which resets to 1.
        if(curpage < 0 || ((curpage-1)*perpage) > total) {
          curpage = 1;
        }

        // The bounds are a 0-based start and an end capped at the total. Page 3 at 10 per page
        // with a total of 25 gives "20" and "25".
        int beginNum = ((curpage-1)*perpage); //Current First Paging Number
        int endNum = (curpage*perpage) > total ? total : (curpage*perpage); //Current Last Paging Number
        String cpageCount = String.valueOf(beginNum);
        String npageCount = String.valueOf(endNum);

        array.add(cpageCount);
        array.add(npageCount);

        real.put("PARAM", array);

        // ALL selects the _SITEALL variants. With a start date, PERIOD_TYPE "1" picks the
        // _WITH_CREATE query and "2" picks the _WITH_UPDATE query, and anything else picks the
        // plain query. A null site ID runs nothing and returns null.
        if(siteID != null && !siteID.equals("ALL")) {
            if((startDate != null) && (periodType != null && periodType.equals("1"))) {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]_WITH_CREATE", real);
            }else if((startDate != null) && (periodType != null && periodType.equals("2"))) {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]_WITH_UPDATE", real);
            } else {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]", real);
            }
        } else if(siteID != null && siteID.equals("ALL")) {
            if((startDate != null) && (periodType != null && periodType.equals("1"))) {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]_WITH_CREATE_SITEALL", real);
            } else if((startDate != null) && (periodType != null && periodType.equals("2"))) {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]_WITH_UPDATE_SITEALL", real);
            } else {
                rs = (RowSet) Request.request(Request.QUERY, "SELECT_[ATTRIBUTE_VALUE_PAGE]_SITEALL", real);
            }
        }

        return rs;
    }

    /**
     * Passes the caller's map to the ENTRY_PROPERTIES UPDATE unchanged.
     */
    public void updateEntryProperties (Hashtable params) {
        Request.request(Request.UPDATE, "ENTRY_PROPERTIES", params);
    }
}
