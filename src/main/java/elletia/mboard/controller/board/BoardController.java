/*
 * Reads and writes bulletin-board posts for one post table at a time. Each method fills a
 * Hashtable whose PARAM list holds the values for the query's ? marks and whose _REPLACE table
 * holds text for its $ placeholders. It then runs a named query through RequestConnection, or
 * builds SQL itself and runs it through SearchManager. The table must be set with setBoardTable
 * before any method that reads boardTableName, and getTotalNum only means something after one of
 * the paged list methods has filled totalNum. Writes also keep related data in step: community
 * post counts through CommunityController, attachments through BoardFileController and memos
 * through MemoController.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.DateTime;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;

/**
 * An instance carries the table name and the last row count between calls, so one instance that
 * serves two boards needs setBoardTable before each switch, and its count belongs to whichever
 * list method ran last.
 */
public class BoardController extends MboardController {

    /**
     * Starts empty and is pasted into $TABLE_NAME and into hand-built subqueries; several methods
     * also pick photo-specific queries when this name contains "PHOTO".
     */
    private String boardTableName = "";
    /**
     * Written only by selectBoardList, selectGuestList, selectMyBoardList and
     * selectBoardUnionList; when a count query returns no row, it keeps the value from an earlier
     * call.
     */
    private int totalNum = 0;
    /**
     * Resolved once when the class loads and shared by every instance; every named query that
     * passes dsName runs against this data source.
     */
    private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

    /**
     *개시물 테이블 지정한다.
     * @param tableName 개시물 테이블 이름
     */
    public void setBoardTable(String tableName) {
        boardTableName = tableName;
    }

    /**
     * 개시물 테이블 얻어온다.
     * @return 개시물테이블 이름
     */
    public String getBoardTable() {
        return boardTableName;
    }

    /**
     * 총 개사물 수 얻어온다.
     * @return 총 개사물 수
     */
    public int getTotalNum() {
        // Holds the total matching rows of the last paged list call, not the size of the returned
        // page.
        return totalNum;
    }

    /**
     * sequence 얻어온다.
     * @return seq
     */
    public String getSeq() {
        // The default "0" survives only when SELECT_SEQUENCE returns no row; the query gets the
        // table and the board_id column through its $ placeholders and binds no values.
        String seq = "0";
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        replace.put("$TABLE_NAME", boardTableName);
        replace.put("$COLUM_NAME", "board_id");
        params.put("PARAM", list);
        params.put("_REPLACE", replace);

        RequestConnection req = new RequestConnection();
        RowSet rowSet = (RowSet)req.request(Request.QUERY, "SELECT_SEQUENCE", params, dsName);

        // Only the first row's seq column is read; any further rows are ignored.
        if (rowSet != null && rowSet.size() > 0) {
            seq = rowSet.getRow(0).getString("seq");
        }

        // A row whose seq is null or empty yields "1", so the first post of an empty table gets id
        // 1, while a missing row returns "0" from above.
        if (seq == null || seq.equals("")) {
            seq = "1";
        }
        return seq;
    }

    /**
     * RSS 게시물 select 한다.
     * @param listCount 게시물 수
     * @param columnName colum 이름 
     * @return rowset 결과셋
     */
    public RowSet selectBoardRssList(int listCount, String columnName) {

        // Unlike most methods here, this one has no catch, so a failure in the request reaches the
        // caller.
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        replace.put("$TABLE_NAME", boardTableName);

        // A null columnName selects the default column set; any other value is pasted into the
        // select list as given.
        if (columnName == null) {
            //기본 컬럼
            replace.put("$COLUMN_NAME", "BOARD_ID, TITLE, CREATE_DATE, UPDATE_DATE, CONTENTS");
        } else {
            replace.put("$COLUMN_NAME", columnName);
        }

        // The system DATE value has its dashes removed, so a "YYYY-MM-DD" string becomes
        // "YYYYMMDD" before it is bound as the first value, with listCount bound second as a
        // string.
        String sysDate = (String)Request.request(Request.SYSTEM, "DATE", null);

        sysDate = StringManager.replace(sysDate, "-", "");
        list.add(sysDate);
        list.add(listCount + "");

        params.put("PARAM", list);
        params.put("_REPLACE", replace);

        RequestConnection req = new RequestConnection();
        return (RowSet)req.request(Request.QUERY, "SELECT_BOARD_RSS_LIST", params, dsName);
    }

    /**
     * 개시물 등록한다.
     * @param params params
     * @return seq
     */
    public String insertBoard(Hashtable params) {
        // Returns the id actually stored, or "0" when any step throws, so callers test for "0" to
        // detect failure.
        String seq = "0";

        try {
            // _TABLE tells the inherited insert which table to write; params is the caller's map
            // and is changed in place.
            params.put("_TABLE", boardTableName);
            String dbVendor = Request.dbVendor;
            // getSeq runs on every call, even when the caller already supplied a BOARD_ID, and
            // that supplied id then wins.
            seq = getSeq();
            // A missing, empty or literal "null" BOARD_ID is each treated as absent and replaced
            // by the new sequence value.
            if (params.get("BOARD_ID") == null || params.get("BOARD_ID").equals("") || params.get("BOARD_ID").equals("null")) {
                params.put("BOARD_ID", seq);
            }
            // seq is re-read from params so the returned id is the one written, whether it came
            // from the caller or from getSeq.
            seq = String.valueOf(params.get("BOARD_ID"));
            //답변이 아닌경우 그룹아이디는 자신의 아이디를 따른다.
            if (params.get("GROUP_ID") == null || params.get("GROUP_ID").equals("") || params.get("GROUP_ID").equals("null")) {
                // For example, a new top-level post stored with BOARD_ID 42 gets GROUP_ID 42,
                // which makes it the root that later replies share.
                params.put("GROUP_ID", seq);
            }

            // On Oracle the inherited insert is told the key column and that CONTENTS is a CLOB
            // column; other vendors get neither entry.
            if (dbVendor.equals("ORACLE")) {
                params.put("PRIMARY_KEY", "BOARD_ID");
                ArrayList clobColumns = new ArrayList();
                clobColumns.add("CONTENTS");
                params.put("_CLOB_COLUMNS", clobColumns);
            }
            super.insert(params, dsName);

            // The community's post count is raised only after the insert returned normally; if the
            // insert throws, the count stays as it was and "0" is returned.
            CommunityController commController = new CommunityController();
            //insert시의 _COUNT는 INSERT	_COUNT를 사용한다.
            commController.updateCount((String)params.get("COMMUNITY_ID"), "INSERT");

        } catch (Exception e) {
            e.printStackTrace();
            log("BoardController.insertBoard Exception : " + e);
            seq = "0";
        }

        return seq;
    }

    /**
     * 개시물 답변 등록한다.
     * @param params board params
     * @param reDepth 답변깊이 
     * @return
     */
    public String replyBoard(Hashtable params, String reDepth) {
        // Runs three statements in order (group update, insert of the reply, reply-status update)
        // and returns the reply's new id, or "0" if any of them throws.
        Hashtable replace = new Hashtable();
        Hashtable updParams = new Hashtable();
        ArrayList list = new ArrayList();
        String seq = "0";
        String dbVendor = Request.dbVendor;

        try {
            //답변 등록전에 업데이트를 한다.
            list.add(params.get("GROUP_ID"));
            // The reply group is updated first, with GROUP_ID and reDepth as its two bound values,
            // before the new row is inserted.
            list.add(reDepth);

            replace.put("$TABLE_NAME", boardTableName);
            updParams.put("PARAM", list);
            updParams.put("_REPLACE", replace);

            //업데이트
            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "UPDATE_BOARD_REPLY", updParams, dsName);

            params.put("_TABLE", boardTableName);
            seq = getSeq();
            // Unlike insertBoard, the id is always replaced by a fresh sequence value, while
            // GROUP_ID and the other columns must already be in params.
            params.put("BOARD_ID", seq);

            if (dbVendor.equals("ORACLE")) {
                params.put("PRIMARY_KEY", "BOARD_ID");
                ArrayList clobColumns = new ArrayList();
                clobColumns.add("CONTENTS");
                params.put("_CLOB_COLUMNS", clobColumns);
            }
            super.insert(params, dsName);

            //답변 처리 및 상태변경 업데이트
            list.clear();

            // updParams still points at the same list object, so clearing and refilling it changes
            // the PARAM of the second query; it now binds RE_PROC_YN and the id of the reply just
            // inserted.
            list.add(params.get("RE_PROC_YN"));
            list.add(params.get("BOARD_ID"));

            replace.put("$TABLE_NAME", boardTableName);
            updParams.put("PARAM", list);
            updParams.put("_REPLACE", replace);

            req.request(Request.QUERY, "UPDATE_BOARD_REPLY_PROCESS", updParams, dsName);

            CommunityController commController = new CommunityController();

            // Replies raise the community post count the same way as new posts.
            commController.updateCount((String)params.get("COMMUNITY_ID"), "INSERT");
        } catch (Exception e) {
            log("BoardBontroller.replyBoard Exception : " + e);
            seq = "0";
        }

        return seq;
    }

    /**
     * 개시물 수정한다.
     * @param params params
     * @return boolean true면 성공, false 실패
     */
    public boolean updateBoard(Hashtable params) {
        // Returns true only when every statement ran without an exception.
        boolean flag = false;
        ArrayList list = new ArrayList();
        Hashtable replace = new Hashtable();
        Hashtable updParams = new Hashtable();
        // reProc is compared with "", so only an empty value skips the reply-status query; any
        // other value is stored for BOARD_ID before the row update.
        String reProc = StringManager.nvlnull((String)params.get("RE_PROC_YN"));

        try {
            if (!"".equals(reProc)) {
                //답변 처리 여부를 업데이트 한다.
                list.clear();

                list.add(reProc);
                list.add(params.get("BOARD_ID"));

                replace.put("$TABLE_NAME", boardTableName);
                updParams.put("PARAM", list);
                updParams.put("_REPLACE", replace);

                //업데이트
                RequestConnection req = new RequestConnection();
                req.request(Request.QUERY, "UPDATE_BOARD_REPLY_PROCESS", updParams, dsName);
            }
            String dbVendor = Request.dbVendor;
            params.put("_TABLE", boardTableName);
            // PRIMARY_KEY is set for every vendor here because the inherited update needs the key
            // column to find the row; only the CLOB list stays Oracle-only.
            params.put("PRIMARY_KEY", "BOARD_ID");

            if (dbVendor.equals("ORACLE")) {
                ArrayList clobColumns = new ArrayList();
                clobColumns.add("CONTENTS");
                params.put("_CLOB_COLUMNS", clobColumns);
            }

            super.update(params, dsName);
            // Reached only if both the optional status query and the row update returned normally.
            flag = true;
        } catch (Exception e) {
            log(" BoardController.updateBoard Exception : " + e);
        }

        return flag;
    }

    /**
     * 게시물 검색하기
     * @param condition 조건
     * @param keyword 단어
     * @return rowset 결과셋
     */
    public RowSet searchBoardList(String condition, String keyword) {
        // Counts matching posts per community across all active communities by joining one SELECT
        // per community table with UNION ALL; returns null if no community qualifies or something
        // throws.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        StringBuffer searchCondition = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        String dbVendor = Request.dbVendor;//어느 DB에 쓰일건지 가져옴
        String searchValue = null; // the value for the "?" of searchCondition, bound once per community
        int i = 0;

        try {
            // An empty keyword becomes "%", which matches everything in a LIKE and turns off the
            // Oracle CONTENTS filter below.
            if ("".equals(keyword)) {
                keyword = "%";
            }
            if ("ALL".equals(condition)) {
                //전체 일경우에 조건이 없으므로 공백을 삽입한다.
                searchCondition.append(" ");
            } else if ("CONTENTS".equals(condition)) {// like 검색이 아닌 경우
                //CONTENTS 의 경우에는 clob이므로 like가 통하지 않는다.
                if (dbVendor.equals("ORACLE")) {
                    // On Oracle the CLOB column is searched with DBMS_LOB.INSTR, so a "%" keyword
                    // would be matched literally and is skipped instead, leaving searchValue null
                    // and adding no ? mark.
                    if (!"%".equals(keyword)) {
                        searchCondition.append(" AND ").append(
                                " DBMS_LOB.INSTR( b.CONTENTS, ?  ) > 0 ");
                        searchValue = keyword;
                    }
                } else {
                    searchCondition.append(" AND ").append(
                            " b.CONTENTS LIKE ? "); //TEXT의 경우에는 name 필드등과 같이 처리한다.
                    // On other vendors CONTENTS is searched like any text column, with the keyword
                    // wrapped in % on both sides and its case kept.
                    searchValue = "%" + keyword + "%";
                }
            } else { // like검색인 경우
                // Both the column and the keyword are uppercased, so the match ignores case; for
                // example TITLE with "abc" gives UPPER(TITLE) LIKE ? bound to "%ABC%".
                // checkIdentifier throws for a null or malformed condition, and the catch then
                // returns null.
                searchCondition.append(" AND ").append("UPPER(" + checkIdentifier(condition) + ")").append(
                        " LIKE ? ");
                searchValue = "%" + keyword.toUpperCase() + "%";
            }

            CommunityController comminityController = new CommunityController();
            // Only communities whose DBSTS is "A" are read, so inactive communities never get a
            // branch in the union.
            params.put("DBSTS", "A");

            RowSet communityList = comminityController.select(params, dsName);

            String pkName = "BOARD_ID";

            if (communityList != null && communityList.size() > 0) {
                for (i = 0; i < communityList.size(); i++) {
                    Row row = communityList.getRow(i);
                    // Diary and calendar communities have no board rows to count and get no
                    // branch.
                    if ("DIARY".equals(row.getString("COMMUNITY_TYPE")) || "CALENDAR".equals(row.getString("COMMUNITY_TYPE"))) {
                        continue;
                    }
                    // The separator goes between branches only, so the first community that
                    // qualifies starts the statement.
                    if (sql.length() > 0) {
                        sql.append(" UNION ALL ");
                    }
                    // The key column follows the community id's first letter: "P" counts PHOTO_ID,
                    // "L" counts LINK_ID, anything else BOARD_ID. pkName is reset for every row,
                    // so one community's choice never carries into the next.
                    if (row.getString("COMMUNITY_ID").startsWith("P")) {
                        pkName = "PHOTO_ID";
                    } else if (row.getString("COMMUNITY_ID").startsWith("L")) {
                        pkName = "LINK_ID";
                    } else {
                        pkName = "BOARD_ID";
                    }
                    // Each branch yields one row per community with its match count, table name,
                    // type and site name, joined through the board category table.
                    sql.append(
                            " SELECT COUNT(b." + pkName + ") cnt,  a.community_id, a.BOARD_TABLE_NAME, a.community_type, c.name ");
                    sql.append(" FROM wcm_community a, ").append(
                            row.getString("board_table_name") + " b, ");
                    sql.append(
                            " wcm_board_site c, wcm_board_category bc WHERE a.community_id = b.community_id ");
                    //공통으로 들어갑니다.
                    sql.append("   AND b.dbsts != 'D' ");

                    sql.append(
                            " AND bc.community_id = a.community_id AND c.site_id = bc.site_id ");
                    // Every branch repeats the same condition text, which is why the value is
                    // added once per branch below.
                    sql.append(searchCondition.toString());
                    sql.append(
                            " GROUP BY a.community_id, a.board_table_name, a.community_type, c.name ");

                    // one value for each "?" placed above
                    if (searchValue != null) {
                        list.add(searchValue);
                    }

                }
            }
            // With no qualifying community the SQL stays empty, no query runs and rowSet stays
            // null.
            if (sql.length() > 0) {
                // The whole union is handed over as $FULL_SQL, and list holds one value per branch
                // in branch order; for example, two branches with a TITLE search bind two values.
                replace.put("$FULL_SQL", sql.toString());
                params.put("PARAM", list);
                params.put("_REPLACE", replace);
                //search
                RequestConnection req = new RequestConnection();
                rowSet = (RowSet)req.request(Request.QUERY,
                        "SEARCH_BOARD_LIST", params, dsName);
            }
        } catch (Exception e) {

            log(" BoardController.searchBoardList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 개시물 리스트 얻기
     * @param reqs perameter
     * @param pageNum 페이지 number
     * @param pageSize 페이지 사이즈
     * @return 결과셋
     */
    public RowSet selectBoardList(Hashtable reqs, int pageNum, int pageSize) {
        // Runs a count query and then a page query with the same filters; the count goes to
        // totalNum and the page is returned, or null on any exception.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        String dbVendor = Request.dbVendor;
        int startPage = 0;
        int endPage = 0;

        try {
            // pageNum starts at 1; for example pageSize 10 and pageNum 3 give startPage 20 and
            // endPage 30, later bound as rows 21 to 30.
            startPage = pageSize * (pageNum - 1);
            endPage = startPage + pageSize;

            String searchType = (String)reqs.get("SEARCH_TYPE");
            String searchWord = (String)reqs.get("SEARCH_WORD");
            String branchID = StringManager.nvlnull((String)reqs.get("BRANCH_ID"));
            String branchChildID = StringManager.nvlnull((String)reqs.get("BRANCH_CHILD_ID"));
            String loginID = (String)reqs.get("LOGIN_ID");
            String replyValue = (String)reqs.get("REPLY_VALUE");
            String replyLevel = (String)reqs.get("RE_LEVEL");
            // These keys are removed from the caller's reqs, so a second call with the same map
            // sees them as absent and falls back to the defaults.
            String communityType = StringManager.nvlnull((String)reqs.remove("COMMUNITY_TYPE"));
            // The sort direction defaults to DESC and is used only when SORT_COLUMN is given.
            String sortType = StringManager.nvl((String)reqs.remove("SORT_TYPE"), "DESC");
            String sortColumn = StringManager.nvlnull((String)reqs.remove("SORT_COLUMN"));
            String listStartDate = StringManager.nvlnull((String)reqs.remove("LIST_START_DATE"));
            String listEndDate = StringManager.nvlnull((String)reqs.remove("LIST_END_DATE"));
            String listShowAnswer = StringManager.nvl((String)reqs.remove("LIST_SHOW_ANSWER"), "N");

            // An empty word becomes "%" so the LIKE branches match everything.
            if ("".equals(searchWord)) {
                searchWord = "%";
            }

            // A null SEARCH_TYPE is not "ALL", falls through to the last branch and makes
            // checkIdentifier throw, so the method returns null.
            if ("ALL".equals(searchType)) {
                replace.put("$CONDITION", "");
            } else {

                StringBuffer sql = new StringBuffer();
                if ("CONTENTS".equals(searchType)) {
                    if ("ORACLE".equals(Request.dbVendor)) {
                        // A "%" word adds no Oracle CONTENTS filter and no bound value, for the
                        // same reason as in searchBoardList.
                        if (!"%".equals(searchWord)) {
                            sql.append(" AND ").append(
                                    " DBMS_LOB.INSTR( B.CONTENTS, ?  ) > 0 ");
                            list.add(searchWord);
                        }
                    } else {
                        sql.append(" AND ").append(
                                " B.CONTENTS like ? ");
                        list.add("%" + searchWord + "%");
                    }
                } else if ("KOR_NAME".equals(searchType)) {
                    // A KOR_NAME search selects whole reply groups that contain a matching author
                    // name, so a thread appears if any post in it matches, and it adds OPEN_YN =
                    // 'Y' to the outer filter.
                    sql.append(" AND ").append(" GROUP_ID IN ");
                    sql.append(" (SELECT GROUP_ID FROM " + boardTableName + " WHERE UPPER(" +
                            searchType + ")").append(
                            " LIKE ? GROUP BY GROUP_ID ) ");
                    sql.append(" AND OPEN_YN = 'Y' ");

                    list.add("%" + searchWord.toUpperCase() + "%");
                } else {
                    // Other search types compare the uppercased B.<column> with the uppercased
                    // word; the column name must pass checkIdentifier.
                    sql.append(" AND ").append("UPPER(B." + checkIdentifier(searchType) + ")").append(
                            " LIKE ? ");
                    list.add("%" + searchWord.toUpperCase() + "%");
                }

                // Whatever was built, even an empty buffer for an Oracle "%" content search,
                // becomes $CONDITION.
                replace.put("$CONDITION", sql.toString());
            }

            if (!"".equals(listStartDate) && !"".equals(listEndDate)) {
                // The date clause is appended to $CONDITION, which may be "" from the ALL case, so
                // its two values follow any search value in list.
                String condition = (String)replace.get("$CONDITION");
                condition += " AND START_DATE BETWEEN ? AND ? ";
                replace.put("$CONDITION", condition);

                // The bounds are widened to whole days: a start value d is bound as d + "0000" and
                // an end value e as e + "2359", covering the first day's first minute through the
                // last day's last minute.
                list.add(listStartDate + "0000");
                list.add(listEndDate + "2359");
            }

            /* BRANCH_CHILD_ID*/
            if ("".equals(branchID) == false && "".equals(branchChildID)) {
                // DBSTS from reqs must be a quoted list such as 'A','W' or checkValueList throws.
                // The three cases are: branch only, branch with child branch, and neither; a child
                // id without a branch id falls into the last case and is ignored.
                replace.put("$BRANCH",
                        " AND B.DBSTS IN ( " + checkValueList(reqs.get("DBSTS")) + " ) AND B.BRANCH_ID = ? ");
                list.add(branchID);
            } else if ("".equals(branchID) == false &&
                    "".equals(branchChildID) == false) {
                replace.put("$BRANCH",
                        " AND B.DBSTS IN ( " + checkValueList(reqs.get("DBSTS")) + " ) AND B.BRANCH_ID = ? AND B.BRANCH_CHILD_ID = ? ");
                list.add(branchID);
                list.add(branchChildID);
            } else {
                //둘 다 없는 경우는 공조건만 붙인다.
                replace.put("$BRANCH",
                        " AND B.DBSTS IN ( " + checkValueList(reqs.get("DBSTS")) + " ) ");
            }

            // A login id limits the list to reply groups in which that user created an active
            // post, so whole threads are shown, not only the user's own rows; "null" as text
            // counts as absent.
            if (loginID != null && !loginID.equals("") &&
                !loginID.equals("null")) {
                StringBuffer sql = new StringBuffer();
                sql.append(" AND ").append(" GROUP_ID IN ");
                sql.append(
                        " (SELECT GROUP_ID FROM " + boardTableName + " WHERE CREATE_USER_ID = ? AND DBSTS='A' GROUP BY GROUP_ID ) ");

                list.add(loginID);

                replace.put("$MYBOARD", sql.toString());
            } else {
                replace.put("$MYBOARD", "");
            }

            StringBuffer sb = new StringBuffer();
            // REPLY_VALUE filters on RE_PROC_YN; when absent a single space keeps $REPROC
            // non-empty but adds no condition.
            if (replyValue != null && !"".equals(replyValue)) {
                sb.append(" AND RE_PROC_YN = ? ");
                list.add(replyValue);
            } else {
                sb.append(" ");
            }
            // LIST_SHOW_ANSWER defaults to "N"; only "Y" adds the ANSWER_ADMIN filter, and the
            // bound value is that same "Y".
            if ("Y".equals(listShowAnswer)) {
                sb.append(" AND ANSWER_ADMIN = ? ");
                list.add(listShowAnswer);
            }

            replace.put("$REPROC", sb.toString());

            // RE_LEVEL "N" keeps rows whose RE_LEVEL sorts below '1' as text, that is the
            // top-level posts; any other value or absence adds nothing.
            if (replyLevel != null && "N".equals(replyLevel)) {
                replace.put("$RE_LEVEL", " AND RE_LEVEL < '1' ");
            } else {
                replace.put("$RE_LEVEL", "");
            }

            //NOTIFY_YN이 없으면 공지글은 제외한다.
            if (reqs.get("NOTIFY_YN") == null) {
                // With no NOTIFY_YN key at all, notice posts are left out; any value, even "N",
                // keeps them.
                replace.put("$NOTIFY_YN", " AND notify_yn = 'N'");
            } else {
                replace.put("$NOTIFY_YN", "");
            }

            //공지기간 조건
            if (reqs.get("NOTICE_TERM") != null &&
                "Y".equals(reqs.get("NOTICE_TERM"))) {
                // With NOTICE_TERM "Y" only posts whose START_DATE and END_DATE strictly enclose
                // the database's current time, formatted as yyyymmddhh24MIss, are kept.
                replace.put("$TERM_NOTICE",
                        " AND START_DATE < TO_CHAR(SYSDATE,'yyyymmddhh24MIss') AND END_DATE > TO_CHAR(SYSDATE,'yyyymmddhh24MIss') ");
            } else {
                replace.put("$TERM_NOTICE", "");
            }

            //공통
            replace.put("$TABLE_NAME", boardTableName);

            // Values were added in the order the fragments were built (condition, dates, branch,
            // login, reply, answer), and positional binding needs the named query to place its
            // placeholders in that same order.
            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            //cnt Search
            RequestConnection req = new RequestConnection();
            // The count query runs before the page bounds are added, so list holds only the filter
            // values at this point.
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_LIST_COUNT", params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                // If the count returns no row, totalNum keeps whatever an earlier call left in it.
                totalNum = rowSet.getRow(0).getInt("cnt");
            }

            //페이지의 조건
            if (rowSet != null)
                rowSet.clear();
            // params is cleared and refilled below, but list and replace are the same objects, so
            // every filter value and fragment stays and the two page bounds are appended last.
            params.clear();

            //Search
            //여기 params에 set를 다시 새로한다.
            list.add(new Integer(startPage + 1));
            list.add(new Integer(endPage));

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            // CHANGE_SORING is read under that exact key and removed from reqs; "Y" chooses the
            // create-date ordering when no SORT_COLUMN is given.
            boolean sortFlag = ("Y".equals(reqs.remove("CHANGE_SORING"))) ? true : false;

            // MOVIE boards use their own list query with the same PARAM and _REPLACE.
            if ("MOVIE".equals(communityType)) {
                rowSet = (RowSet)req.request(Request.QUERY, "SELECT_MOVIE_LIST",
                        params, dsName);
            } else if ("QNA".equals(communityType)) {
                // QNA runs no page query and returns at once, after totalNum has been set by the
                // count.
                return rowSet;
            } else {
                if (sortColumn != null && !"".equals(sortColumn)) {
                    // Column and direction both pass checkIdentifier, so "TITLE" with "ASC" gives
                    // ORDER BY TITLE ASC, while a value with a space such as "DESC NULLS LAST"
                    // throws and the method returns null.
                    replace.put("$SORTING",
                            "ORDER BY " + checkIdentifier(sortColumn) + " " + checkIdentifier(sortType));
                    rowSet = (RowSet)req.request(Request.QUERY,
                            "SELECT_BOARD_LIST_SORTING_BY", params, dsName);
                } else if (sortFlag == true) { // 등록일자 순으로 정렬
                    rowSet = (RowSet)req.request(Request.QUERY,
                            "SELECT_BOARD_LIST_SORTING_CREATE_DATE", params,
                            dsName);
                } else {
                    rowSet = (RowSet)req.request(Request.QUERY,
                            "SELECT_BOARD_LIST", params, dsName);
                }
            }

        } catch (Exception e) {

            log(" BoardController.selectBoardList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게스트 게시물 리스트 얻기
     * @param reqs parameter
     * @param pageNum 페이지 number
     * @param pageSize 페이지 사이즈
     * @return rowset 결과셋
     */
    public RowSet selectGuestList(Hashtable reqs, int pageNum, int pageSize) {
        // Same count-then-page flow as selectBoardList, with a smaller filter set and totalNum set
        // from SELECT_GUEST_LIST_COUNT.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        String dbVendor = Request.dbVendor;
        int startPage = 0;
        int endPage = 0;

        try {
            startPage = pageSize * (pageNum - 1);
            endPage = startPage + pageSize;

            String searchType = (String)reqs.get("SEARCH_TYPE");
            String searchWord = (String)reqs.get("SEARCH_WORD");

            if ("".equals(searchWord)) {
                searchWord = "%";
            }

            // DBSTS is bound as the first value, as a single value rather than a pasted list, so
            // the named queries must have its ? mark before any search condition.
            list.add(reqs.get("DBSTS"));
            if ("ALL".equals(searchType)) {
                replace.put("$CONDITION", "");
            } else {

                StringBuffer sql = new StringBuffer();

                if ("CONTENTS".equals(searchType)) {
                    // The CONTENTS handling matches selectBoardList except that the column carries
                    // no B. prefix.
                    if (dbVendor.equals("ORACLE")) {
                        if (!"%".equals(searchWord)) {
                            sql.append(" AND ").append(
                                    " DBMS_LOB.INSTR( CONTENTS, ?  ) > 0 ");
                            list.add(searchWord);
                        }
                    } else {
                        sql.append(" AND ").append(
                                " CONTENTS LIKE ? ");
                        list.add("%" + searchWord + "%");
                    }
                } else {
                    // A null SEARCH_TYPE reaches checkIdentifier here and throws, so the method
                    // returns null.
                    sql.append(" AND ").append("UPPER(" + checkIdentifier(searchType) + ")").append(
                            " LIKE ? ");
                    list.add("%" + searchWord.toUpperCase() + "%");
                }

                replace.put("$CONDITION", sql.toString());
            }

            //공통
            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            //cnt Search
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_GUEST_LIST_COUNT", params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                // As in selectBoardList, no count row leaves totalNum at its earlier value.
                totalNum = rowSet.getRow(0).getInt("cnt");
            }

            //페이지의 조건
            if (rowSet != null)
                rowSet.clear();
            params.clear();

            //Search
            //여기 params에 set를 다시 새로한다.
            list.add(new Integer(startPage + 1));
            // The page bounds go after DBSTS and the search value, and the same list serves both
            // queries.
            list.add(new Integer(endPage));

            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_GUEST_LIST",
                    params, dsName);

        } catch (Exception e) {

            log(" BoardController.selectBoardList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게스트 그룹 리스트 얻기
     * @param boardID 게시물 아이디
     * @return rowset 결과셋
     */
    public RowSet selectGuestGroupList(String boardID) {
        // Returns null if the request throws.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            // The status "A" is bound first and the board id second, so only active rows of the
            // group are requested.
            list.add("A");
            list.add(boardID);

            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_GUEST_GROUP_LIST", params, dsName);

        } catch (Exception e) {
            log(" BoardController.selectGuestGroupList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 공지사항 가져오기
     * @param branchID 지사아이디
     * @return rowet 결과셋
     */
    public RowSet selectBoardNotifyList(String branchID) {
        // Returns the notice list for the board, optionally narrowed to one branch; null on any
        // exception.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            // A null, empty or literal "null" branch id adds no branch filter and binds nothing.
            if (branchID != null && !branchID.equals("") &&
                !branchID.equals("null")) {
                replace.put("$BRANCH", " AND BRANCH_ID = ? ");
                list.add(branchID);
            } else {
                replace.put("$BRANCH", "");
            }
            // The notice-period filter is always empty here; selectNotifyListNoticeTerm is the
            // variant that can apply it.
            replace.put("$TERM_NOTICE", "");

            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_NOTIFY_LIST", params, dsName);

        } catch (Exception e) {
            log(" BoardController.selectBoardNotifyList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게시물 정보 얻어오기
     * @param boardID 게시물 아이디
     * @param dbsts dbsts
     * @return rowset 결과셋
     */
    public RowSet selectBoardInfo(String boardID, String dbsts) {
        // Returns null when the request throws.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(boardID);
            replace.put("$TABLE_NAME", boardTableName);
            // dbsts is pasted into an IN list, so it must look like " 'A', 'W' " or checkValueList
            // throws and null is returned.
            replace.put("$DBSTS", " AND DBSTS in (" + checkValueList(dbsts) + ") ");

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            // Tables whose name contains "PHOTO" use the photo query; everything else uses the
            // board query.
            if (boardTableName.indexOf("PHOTO") > -1) {
                rowSet = (RowSet)req.request(Request.QUERY, "SELECT_PHOTO_INFO",
                        params, dsName);
            } else {
                rowSet = (RowSet)req.request(Request.QUERY, "SELECT_BOARD_INFO",
                        params, dsName);
            }
        } catch (Exception e) {
            log(" BoardController.selectBoardInfo Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게시물 정보 얻어오기
     * @param boardID 게시물 아이디
     * @return rowset 결과셋
     */
    public RowSet selectBoardInfo(String boardID) {
        // Same lookup as the two-argument overload, but the empty $DBSTS puts no status filter on
        // the row.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(boardID);
            replace.put("$TABLE_NAME", boardTableName);
            replace.put("$DBSTS", "");

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            if (boardTableName.indexOf("PHOTO") > -1) {
                rowSet = (RowSet)req.request(Request.QUERY, "SELECT_PHOTO_INFO",
                        params, dsName);
            } else {
                rowSet = (RowSet)req.request(Request.QUERY, "SELECT_BOARD_INFO",
                        params, dsName);
            }
        } catch (Exception e) {
            log(" BoardController.selectBoardInfo Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게시물 답변 정보 얻어오기
     * @param boardID 게시물 아이디
     * @return rowset 결과셋
     */
    public RowSet selectBoardReplyInfo(String boardID) {
        // Only the board id is bound; no status filter is applied at this level.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(boardID);
            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_REPLY_INFO", params, dsName);
        } catch (Exception e) {
            log(" BoardController.selectBoardInfo Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 공지것 조회한다.(조회여부 없음)
     * @param reqs parameter
     * @return rowset 결과셋
     */
    public RowSet selectNotifyListNoticeTerm(Hashtable reqs) {
        // Same notice query as selectBoardNotifyList, but the branch and the notice period both
        // come from reqs.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        // Read before the try, so a null reqs throws to the caller rather than being logged.
        String branchID = (String)reqs.get("BRANCH_ID");

        try {
            if (branchID != null && !branchID.equals("") &&
                !branchID.equals("null")) {
                replace.put("$BRANCH", " AND BRANCH_ID = ? ");
                list.add(branchID);
            } else {
                replace.put("$BRANCH", "");
            }

            // Only "Y" turns on the notice window, using the same strictly-inside test as
            // selectBoardList.
            if (reqs.get("NOTICE_TERM") != null &&
                "Y".equals(reqs.get("NOTICE_TERM"))) {
                replace.put("$TERM_NOTICE",
                        " AND START_DATE < TO_CHAR(SYSDATE,'yyyymmddhh24MIss') AND END_DATE > TO_CHAR(SYSDATE,'yyyymmddhh24MIss') ");
            } else {
                replace.put("$TERM_NOTICE", "");
            }
            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_NOTIFY_LIST", params, dsName);

        } catch (Exception e) {

            log(" BoardController.selectBoardNotifyList Exception : " + e);
        }
        return rowSet;
    }

    /**
     * 게시물 카운트 업데이트
     * @param boardID 게시물 아이디
     * @param updateType 어떤 카운트 업데이트
     */
    public void updateCount(String boardID, String updateType) {
        // Raises or lowers one counter column of a post. There is no catch here, so request
        // failures reach the caller.
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        list.add(boardID);

        replace.put("$TABLE_NAME", boardTableName);

        // READ, RECMD, MEMO_ADD, AGREE and DISSENSION each add one to their own column through the
        // $SET fragment.
        if ("READ".equals(updateType)) {
            replace.put("$SET", " read_cnt = read_cnt+1 ");
        } else if ("RECMD".equals(updateType)) {
            replace.put("$SET", " recmd_cnt = recmd_cnt+1 ");
        } else if ("MEMO_ADD".equals(updateType)) {
            replace.put("$SET", " memo_cnt = memo_cnt+1 ");
        } else if ("AGREE".equals(updateType)) {
            replace.put("$SET", " agree_cnt = agree_cnt + 1 ");
        } else if ("DISSENSION".equals(updateType)) {
            replace.put("$SET", " dissension_cnt = dissension_cnt + 1 ");
        } else if ("MEMO_DEL".equals(updateType)) {
            // For MEMO_DEL the current MEMO_CNT is read first through the inherited select, keyed
            // by BOARD_ID on this table.
            params.put("BOARD_ID", boardID);
            params.put("_TABLE", boardTableName);

            RowSet rowSet = select(params);

            int memoCnt = 0;
            if (rowSet != null && rowSet.size() > 0) {
                memoCnt = rowSet.getRow(0).getInt("MEMO_CNT");
            }

            // A count of 3 becomes 2, but a count of 0 or a missing row sets the column to 0, so
            // this path never drives it below zero.
            if (memoCnt > 0) {
                replace.put("$SET", " memo_cnt = memo_cnt-1 ");
            } else {
                replace.put("$SET", " memo_cnt = 0 ");
            }
        }

        // The clear removes the BOARD_ID and _TABLE entries that MEMO_DEL put in, leaving only
        // PARAM and _REPLACE for the update.
        params.clear();

        params.put("PARAM", list);
        params.put("_REPLACE", replace);

        RequestConnection req = new RequestConnection();
        req.request(Request.QUERY, "UPDATE_BOARD_COUNT", params, dsName);
    }

    /**
     * 게시물 삭제
     * @param reqs perameter
     * @param communityKey 커뮤니티 아이디
     * @param mboardTableName 테이블 이름
     * @return true면 성공 false면 실패
     */
    public boolean deleteBoard(Hashtable reqs, String communityKey,
                               String mboardTableName) {
        // Marks a post with a new status instead of removing it, then marks its files and memos
        // and lowers the community count; returns false if any step throws.
        boolean flag = false;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            // Bound in this order: the new DBSTS, UPDATE_DATE, UPDATE_USER_ID and the board id.
            list.add(reqs.get("DBSTS"));
            list.add(reqs.get("UPDATE_DATE"));
            list.add(reqs.get("UPDATE_USER_ID"));
            list.add(reqs.get("BOARD_ID"));

            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "UPDATE_BOARD_STATUS", params, dsName);

            //파일 삭제 업데이트 하기~~
            BoardFileController boardFile = new BoardFileController();
            // The false flag here, against true in deleteBoardList, separates this status-only
            // delete of files from the permanent one.
            boardFile.deleteFileList((String)reqs.get("BOARD_ID"),
                    communityKey, (String)reqs.get("UPDATE_USER_ID"), false);

            //메모삭제
            MemoController memo = new MemoController();
            // Memos are reached through mboardTableName, the argument, not through boardTableName,
            // so the caller must pass the memo table matching this board.
            memo.setMemoTable(mboardTableName);
            memo.setPkName("BOARD_ID");
            memo.updateMemos((String)reqs.get("BOARD_ID"),
                    (String)reqs.get("UPDATE_USER_ID"));

            //해당 커뮤니티의 글수 업데이트 해주기
            CommunityController comm = new CommunityController();
            // The community post count is lowered only after the post, files and memos were all
            // handled.
            comm.updateCount(communityKey, "DELETE");

            flag = true;
        } catch (Exception e) {
            log("BoardController.deleteBoard Exception " + e);
        }
        return flag;
    }

    /**
     * 게시물 복구
     * @param reqs parameter
     * @param attachPath 커뮤니티 아이디
     * @param mboardTableName 게시물 테이블명
     * @return true면 성공 false면 실패
     */
    public boolean recoveryBoardList(Hashtable reqs, String attachPath,
                                     String mboardTableName) {
        // Reverses deleteBoard: restores the row, its files and its memos and raises the community
        // count again; false on any exception.
        boolean flag = false;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(reqs.get("BOARD_ID"));

            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "RECOVERY_BOARD_INFO", params, dsName);

            //파일 복구 업데이트 하기~~
            BoardFileController boardFile = new BoardFileController();
            // attachPath is passed where the file and count helpers take a community key, so
            // callers must pass the community id here.
            boardFile.recoveryFileList((String)reqs.get("BOARD_ID"),
                    attachPath);

            //메모복구
            MemoController memo = new MemoController();
            memo.setMemoTable(mboardTableName);
            memo.setPkName("BOARD_ID");
            memo.recoveryMemos((String)reqs.get("BOARD_ID"));

            //해당 커뮤니티의 글수 업데이트 해주기
            CommunityController comm = new CommunityController();
            comm.updateCount(attachPath, "INSERT");

            flag = true;
        } catch (Exception e) {
            log("BoardController.recoveryBoardList Exception " + e);
        }
        return flag;
    }

    /**
    * 완전삭제
    */
    public boolean deleteBoardList(Hashtable reqs, String communityKey,
                                   String mboardTableName) {
        // Removes the post, its files and its memos for good; unlike deleteBoard it leaves the
        // community post count alone. Returns false on any exception.
        boolean flag = false;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(reqs.get("BOARD_ID"));

            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "DELETE_BOARD_INFO", params, dsName);

            //파일 삭제(완전삭제)
            BoardFileController boardFile = new BoardFileController();
            // true asks BoardFileController for the permanent file removal rather than the status
            // change.
            boardFile.deleteFileList((String)reqs.get("BOARD_ID"),
                    communityKey, (String)reqs.get("UPDATE_USER_ID"), true);

            //메모삭제
            MemoController memo = new MemoController();
            memo.setMemoTable(mboardTableName);
            memo.setPkName("BOARD_ID");
            memo.deleteMemos((String)reqs.get("BOARD_ID"));

            flag = true;
        } catch (Exception e) {
            log("BoardController.deleteBoardList Exception " + e);
        }
        return flag;
    }

    /**
     * 게시물 건수 처리 count별
     * @param boardTable 게시물 테이블
     * @return 건수
     */
    public String selectApproCount(String boardTable) {
        // Works on the table passed in, not on boardTableName, and returns the count as a string,
        // "0" when there is no row or an error.
        String cnt = "0";
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        try {
            replace.put("$TABLE_NAME", boardTable);
            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            RowSet rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_APPRO_COUNT", params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                cnt = rowSet.getRow(0).getString("cnt");
            }
        } catch (Exception e) {
            log(" BoardController.selectApproCount Exception : " + e);
        }
        return cnt;
    }

    /**
     * 답변의 게시물 업데이트를 위해 같은 그룹아이디의 답변 게시물 얻어온다.
     * @param boardID 게시물 아이디
     * @return rowset 결과셋
     */
    public RowSet getBoardListByGroupID(String boardID) {
        // Returns the named query's result directly; there is no catch, so failures reach the
        // caller.
        Hashtable params = new Hashtable();
        Hashtable replace = new Hashtable();
        ArrayList list = new ArrayList();

        list.add(boardID);

        params.put("PARAM", list);

        replace.put("$TABLE_NAME", boardTableName);

        params.put("PARAM", list);
        params.put("_REPLACE", replace);

        RequestConnection req = new RequestConnection();
        return (RowSet)req.request(Request.QUERY, "SELECT_BOARD_LIST_BY_GROUP_ID",
                params, dsName);
    }

    /**
    * 나의 게시뭍 리스트 읽어오기
    * @param reqs
    * @param pageNum
    * @param pageSize
    * @return
    */
    public RowSet selectMyBoardList(Hashtable reqs, int pageNum, int pageSize) {
        // Same count-then-page flow as selectBoardList, narrowed to posts the given login id
        // wrote; the page always comes from SELECT_BOARD_LIST.
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        String dbVendor = Request.dbVendor;
        int startPage = 0;
        int endPage = 0;

        try {
            startPage = pageSize * (pageNum - 1);
            endPage = startPage + pageSize;

            String searchType = (String)reqs.get("SEARCH_TYPE");
            String searchWord = (String)reqs.get("SEARCH_WORD");
            String branchID = (String)reqs.get("BRANCH_ID");
            String loginID = (String)reqs.get("LOGIN_ID");

            if ("".equals(searchWord)) {
                searchWord = "%";
            }

            if ("ALL".equals(searchType)) {
                replace.put("$CONDITION", "");
            } else {

                StringBuffer sql = new StringBuffer();
                if ("CONTENTS".equals(searchType)) {
                    if ("ORACLE".equals(Request.dbVendor)) {
                        if (!"%".equals(searchWord)) {
                            sql.append(" AND ").append(
                                    " DBMS_LOB.INSTR( B.CONTENTS, ?  ) > 0 ");
                            list.add(searchWord);
                        }
                    } else {
                        sql.append(" AND ").append(
                                " B.CONTENTS like ? ");
                        list.add("%" + searchWord + "%");
                    }
                } else if ("KOR_NAME".equals(searchType)) {
                    // The KOR_NAME search matches whole reply groups as in selectBoardList but
                    // adds no OPEN_YN filter.
                    sql.append(" AND ").append(" GROUP_ID IN ");
                    sql.append(" (SELECT GROUP_ID FROM " + boardTableName + " WHERE UPPER(" +
                            searchType + ")").append(
                            " LIKE ? GROUP BY GROUP_ID ) ");

                    list.add("%" + searchWord.toUpperCase() + "%");
                } else {
                    sql.append(" AND ").append("UPPER(B." + checkIdentifier(searchType) + ")").append(
                            " LIKE ? ");

                    list.add("%" + searchWord.toUpperCase() + "%");
                }

                replace.put("$CONDITION", sql.toString());
            }

            // A null, empty or literal "null" branch id leaves only the DBSTS list; there is no
            // child-branch filter in this method.
            if (branchID != null && !branchID.equals("") &&
                !branchID.equals("null")) {
                replace.put("$BRANCH",
                        " AND DBSTS IN ( " + checkValueList(reqs.get("DBSTS")) + " ) AND B.BRANCH_ID = ? ");
                list.add(branchID);
            } else {
                //둘 다 없는 경우는 공조건만 붙인다.
                replace.put("$BRANCH",
                        " AND DBSTS IN ( " + checkValueList(reqs.get("DBSTS")) + " ) ");
            }

            if (loginID != null && !loginID.equals("") &&
                !loginID.equals("null")) {
                StringBuffer sql = new StringBuffer();
                // Unlike selectBoardList, which matches GROUP_ID, this matches BOARD_ID, so only
                // rows the user created are listed, not the rest of their threads.
                sql.append(" AND ").append(" BOARD_ID IN ");
                sql.append(
                        " (SELECT BOARD_ID FROM " + boardTableName + " WHERE CREATE_USER_ID = ? AND DBSTS='A' GROUP BY BOARD_ID ) ");

                list.add(loginID);

                replace.put("$MYBOARD", sql.toString());
            } else {
                replace.put("$MYBOARD", "");
            }
            // the list queries are shared with selectBoardList: its other conditions stay empty here
            replace.put("$REPROC", "");
            replace.put("$RE_LEVEL", "");
            replace.put("$NOTIFY_YN", "");
            replace.put("$TERM_NOTICE", "");

            //공통
            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            //cnt Search
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_LIST_COUNT", params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                // As elsewhere, totalNum keeps its earlier value when the count returns no row.
                totalNum = rowSet.getRow(0).getInt("cnt");
            }

            //페이지의 조건
            if (rowSet != null)
                rowSet.clear();
            params.clear();

            //Search
            //여기 params에 set를 다시 새로한다.
            list.add(new Integer(startPage + 1));
            list.add(new Integer(endPage));

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_BOARD_LIST",
                    params, dsName);

        } catch (Exception e) {

            log(" BoardController.selectMyBoardList Exception : " + e);
        }
        return rowSet;
    }

    /**
    * 게시물 로그 조회
    * @param params
    */
    public RowSet selectBoardLog(Hashtable params) {
        // Returns the log rows for one post, or null after a printed exception.
        RowSet rowset = null;
        ArrayList list = new ArrayList();

        try {
            String communityKey = (String)params.get("COMMUNITY_KEY");
            String boardID = (String)params.get("BOARD_ID");

            list.add(communityKey);
            list.add(boardID);

            // The caller's params map is cleared and reused as the request map, so its other
            // entries are gone after the call.
            params.clear();
            params.put("PARAM", list);
            RequestConnection req = new RequestConnection();
            rowset = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_LOG", params, dsName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowset;
    }

    /**
    * 게시물 로그 등록
    * @param params
    */
    public void insertBoardLog(Hashtable params) {
        // Records a read of a post once per login id: it looks for an existing log row and inserts
        // one only if none is found.
        RowSet readedRowSet = null;
        Hashtable queryParams = new Hashtable();

        try {
            RequestConnection req = new RequestConnection();

            ArrayList list = new ArrayList();
            //1. 기존 테이블에 등록된 로그인 아이디인지 검색하기 위해 로그인 아이디가 필요...
            list.add(params.get("COMMUNITY_KEY"));
            // The lookup binds community key, board id and login id in that order.
            list.add(params.get("BOARD_ID"));
            list.add(params.get("LOGIN_ID"));

            queryParams.put("PARAM", list);
            readedRowSet = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_LOG_FOR_INSERT", queryParams, dsName);
            queryParams.clear();
            // The same list is extended, not rebuilt, so the insert binds six values: the three
            // lookup values, then user name, position and the current time.
            if (readedRowSet == null || readedRowSet.size() == 0) {
                list.add(params.get("USER_NAME"));
                list.add(params.get("POSITION"));
                // The timestamp is formatted as yyyyMMddHHmmss, a 14-character value.
                list.add(DateTime.getFormatString("yyyyMMddHHmmss"));

                queryParams.put("PARAM", list);

                //2. 로그 삽입...
                req.request(Request.QUERY, "INSERT_BOARD_FORM_LOG", queryParams, dsName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 네비게이션의 페이지 리스트를 읽어온다.
     * @param params
     * @return
     */
    public Hashtable naviPage(Hashtable params) {
        // Finds the neighbouring post for previous/next links by building one SQL string with the
        // values quoted inline, and returns its id, title, status, open flag and author in a
        // Hashtable that stays empty when there is no neighbour.
        Search search = new SearchImpl();
        Hashtable data = new Hashtable();

        // Defaults: not a notice, group "0", depth "0", search type ALL, and empty strings for the
        // rest.
        String noticeYN = StringManager.nvl((String)params.get("NOTICE_YN"), "N");
        String sortdate = StringManager.nvl((String)params.get("CREATE_DATE_MOD"),
                "");
        String groupID = StringManager.nvl((String)params.get("GROUP_ID"), "0");
        String reDepth = StringManager.nvl((String)params.get("RE_DEPTH"), "0");
        String boardID = StringManager.nvl((String)params.get("BOARD_ID"), "");
        String searchType = StringManager.nvl((String)params.get("SEARCH_TYPE"),
                "ALL");
        String searchWord = StringManager.nvlnull((String)params.get("SEARCH_WORD"));
        String tableName = StringManager.nvlnull((String)params.get("TABLE_NAME"));
        String type = StringManager.nvlnull((String)params.get("TYPE"));
        String loginID = StringManager.nvlnull((String)params.get("LOGIN_ID"));
        String branchID = StringManager.nvlnull((String)params.get("BRANCH_ID"));
        String branchChildID = StringManager.nvlnull((String)params.get(
                "BRANCH_CHILD_ID"));
        String pkName = "BOARD_ID";
        String groupName = " GROUP_ID ";
        String sortingAdd = " , RE_DEPTH ASC ) ";

        //photo 테이블인 경우는 PHOTO_ID 기준으로 동작한다.
        if (tableName.indexOf("PHOTO") > -1) {
            // Photo tables have no reply groups, so navigation runs on PHOTO_ID, the current id
            // stands in for the group id, and no RE_DEPTH sort is added.
            pkName = "PHOTO_ID";
            groupName = " PHOTO_ID ";
            sortingAdd = " ) ";
            groupID = boardID;
        }

        StringBuffer query = new StringBuffer();
        // The outer SELECT reads from an inline view that the sort tail closes later.
        query.append(" SELECT ").append(pkName);

        if (tableName.indexOf("PHOTO") == -1) {
            query.append(" , GROUP_ID ");
        }
        query.append(
                " , TITLE, DBSTS, OPEN_YN, CREATE_USER_ID FROM ( ");
        // The table name must pass checkIdentifier; a malformed or empty TABLE_NAME throws out of
        // this method, which has no catch.
        query.append(" SELECT * FROM ").append(checkIdentifier(tableName));
        query.append(" WHERE ");

        // PREV looks at rows at or after the current position and NEXT at rows strictly before it;
        // notice posts compare CREATE_DATE_MOD, all others compare the group column.
        if ("PREV".equals(type)) {
            //공지 글 네비게이션
            if ("Y".equals(noticeYN)) {
                query.append(" CREATE_DATE_MOD >= '").append(escapeQuote(sortdate)).append(
                        "' ");
            } else {
                query.append(groupName).append("  >=  '").append(escapeQuote(groupID)).append(
                        "' ");
            }
        } else if ("NEXT".equals(type)) {
            //공지 글 네비게이션
            if ("Y".equals(noticeYN)) {
                query.append(" CREATE_DATE_MOD < '").append(escapeQuote(sortdate)).append(
                        "' ");
            } else {
                query.append(groupName).append(" <  '").append(escapeQuote(groupID)).append(
                        "' ");
            }
        }

        // On board tables only thread roots (re_depth '0') take part, so replies are never a
        // navigation target.
        if (tableName.indexOf("PHOTO") == -1) {
            query.append(" AND re_depth = '0' ");
        }
        query.append(" AND DBSTS = 'A' ");
        // The current post itself is excluded, which is what lets PREV use >= and still move away
        // from a post that shares its group.
        query.append(" AND ").append(pkName).append(" != '").append(escapeQuote(boardID)).
                append("' ");
        // Hidden posts (BLIND neither null nor '0') and notice posts are skipped.
        query.append("  AND ( BLIND IS NULL OR BLIND = '0') ");
        query.append(" AND NOTIFY_YN != 'Y' ");
        // A login id restricts navigation to that user's own posts.
        if (!"".equals(loginID)) {
            query.append(" AND CREATE_USER_ID = '").append(escapeQuote(loginID)).append(
                    "' ");
        } // 자신의 글만 조회

        // Only posts whose display window contains the database's current time are candidates.
        query.append(
                " and start_date <= to_char(sysdate, 'RRRRMMDDHH24MISS') and end_date >= to_char(sysdate, 'RRRRMMDDHH24MISS') ");

        // The search filters mirror selectBoardList's, but with the word quoted inline through
        // escapeQuote rather than bound.
        if (!"ALL".equals(searchType) && !"".equals(searchWord)) {
            StringBuffer sql = new StringBuffer();
            if ("CONTENTS".equals(searchType)) {
                if ("ORACLE".equals(Request.dbVendor)) {
                    query.append(" AND DBMS_LOB.INSTR( CONTENTS, '");
                    query.append(escapeQuote(searchWord)).append("') > 0 ");
                } else {
                    query.append(" AND CONTENTS like  '%").append(escapeQuote(searchWord)).
                            append("%' ");
                }
            } else if ("KOR_NAME".equals(searchType)) {
                query.append(" AND ").append(" GROUP_ID IN ");
                query.append(" (SELECT GROUP_ID FROM ").append(checkIdentifier(tableName)).
                        append(" WHERE UPPER(").append(searchType).append(
                        ") LIKE '%");
                query.append(escapeQuote(searchWord.toUpperCase())).append("%' ").
                        append(" GROUP BY GROUP_ID )");
            } else {
                query.append(" AND ").append("UPPER(").append(checkIdentifier(searchType)).append(
                        ") LIKE ");
                query.append(" '%").append(escapeQuote(searchWord.toUpperCase())).append(
                        "%' ");
            }

        }

        //BRANCH_CHILD_ID
        if ("".equals(branchID) == false && "".equals(branchChildID)) {
            query.append(" AND BRANCH_ID = '").append(escapeQuote(branchID)).append("'");
        } else if ("".equals(branchID) == false &&
                "".equals(branchChildID) == false) {
            query.append(" AND BRANCH_ID = '").append(escapeQuote(branchID)).append(
                    "' AND BRANCH_CHILD_ID = '").append(escapeQuote(branchChildID)).append("'");
        }

        // The sort puts the nearest neighbour first: ascending for PREV and descending for NEXT;
        // sortingAdd then adds RE_DEPTH on board tables and closes the inline view.
        if ("PREV".equals(type)) {
            //공지 글 네비게이션
            if ("Y".equals(noticeYN)) {
                query.append(" ORDER BY CREATE_DATE_MOD ASC ").append(
                        sortingAdd);
            } else {
                query.append(" ORDER BY ").append(groupName).append(
                        " ASC").append(sortingAdd);
            }
        } else if ("NEXT".equals(type)) {
            //공지 글 네비게이션
            if ("Y".equals(noticeYN)) {
                query.append(" ORDER BY CREATE_DATE_MOD DESC ").append(
                        sortingAdd);
            } else {
                query.append(" ORDER BY ").append(groupName).append(
                        " DESC ").append(sortingAdd);
            }
        }

        // Keeping only the first row of the ordered view returns the single closest post; for
        // example PREV from group 50 returns the lowest qualifying group at or above 50 other than
        // the current post.
        query.append(" WHERE ROWNUM < 2 ");

        search.setStatement(query.toString());
        search.setPoolName(dsName);

        RowSet rowset = SearchManager.search(search);

        // With DEBUG "Y" the SQL and the result are printed to the console.
        if ("Y".equals((String)params.get("DEBUG"))) {
            System.out.println("query:::::::" + type + ":::::::" +
                               query.toString());
            System.out.println("rowset::::::" + type + ":::::::::::" + rowset);
        }

        if (rowset != null && rowset.size() > 0) {
            // The id is stored under BOARD_ID even for photo tables, where it holds the PHOTO_ID.
            data.put("BOARD_ID", rowset.getRow(0).getString(pkName));
            data.put("TITLE", rowset.getRow(0).getString("TITLE"));
            data.put("DBSTS", rowset.getRow(0).getString("DBSTS"));
            data.put("OPEN_YN", rowset.getRow(0).getString("OPEN_YN"));
            data.put("CREATE_USER_ID",
                     rowset.getRow(0).getString("CREATE_USER_ID"));
        }

        return data;
    }

    /**
     * 추천, 반대를 관리한다.
     * @param data validation value
     * @return
     */
    public boolean insertValuation(Hashtable data) {
        // Adds one vote to one of five rating columns of a post and writes the row back through
        // the inherited update; returns false after a printed exception.
        boolean result = false;
        Hashtable param = new Hashtable();

        String communityType = (String)data.get("COMMUNITY_TYPE");
        // The id key is built from the community type, so type "BOARD" reads BOARD_ID and the
        // update uses BOARD_ID as its key.
        String dataID = (String)data.get(communityType + "_ID");
        String valuationValue = (String)data.get("VALUATION_VALUE");
        int VG = 0;
        int G = 0;
        int N = 0;
        int B = 0;
        int VB = 0;

        try {
            // The current counts come from selectBoardInfo limited to statuses A and W; if no row
            // is found all five start at 0.
            RowSet rowset = this.selectBoardInfo(dataID, " 'A', 'W' ");

            if (rowset != null && rowset.size() > 0) {
                VG = rowset.getRow(0).getInt("VG");
                G = rowset.getRow(0).getInt("G");
                N = rowset.getRow(0).getInt("N");
                B = rowset.getRow(0).getInt("B");
                VB = rowset.getRow(0).getInt("VB");
            }

            // Values "1" to "5" map to VB, B, N, G and VG; for example "4" with G at 7 writes G =
            // "8". Any other value adds no rating column, and the update then carries only the
            // key.
            if ("1".equals(valuationValue)) {
                param.put("VB", (VB + 1) + "");
            } else if ("2".equals(valuationValue)) {
                param.put("B", (B + 1) + "");
            } else if ("3".equals(valuationValue)) {
                param.put("N", (N + 1) + "");
            } else if ("4".equals(valuationValue)) {
                param.put("G", (G + 1) + "");
            } else if ("5".equals(valuationValue)) {
                param.put("VG", (VG + 1) + "");
            }

            param.put(communityType + "_ID", dataID);
            param.put("PRIMARY_KEY", communityType + "_ID");
            param.put("_TABLE", this.boardTableName);

            super.update(param, dsName);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("param:::::::::::::::::::" + param);
        }

        return result;
    }

    /**
    * 통신원 주제 신청한 게시판의 리스트를 읽어 온다.
    * @param reqs
    * @param pageNum
    * @param pageSize
    * @return
    */
    public Hashtable selectAllValueList(Hashtable reqs, int pageNum,
                                        int pageSize) {
        // Returns a Hashtable with TOTAL_COUNT (always set, as a string) and QUERY_DATA (only when
        // the page has rows), or a partly filled table after an exception.
        RequestConnection req = new RequestConnection();
        RowSet rowSet = null;
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        Hashtable result = new Hashtable();
        ArrayList list = new ArrayList();

        // The request keys here are camelCase (searchType, searchWord, startDate, endDate), unlike
        // the upper-case keys the other list methods read.
        String searchType = StringManager.nvlnull((String)reqs.get("searchType"));
        String searchWord = (String)reqs.get("searchWord");

        String startDate = (String)reqs.get("startDate");
        String endDate = (String)reqs.get("endDate");

        int totalCount = 0;

        if ("".equals(searchWord)) {
            searchWord = "%";
        }

        try {
            int startPage = pageSize * (pageNum - 1);
            int endPage = startPage + pageSize;

            // $PKNAME supplies the key column with its trailing comma, PHOTO_ID for photo tables
            // and BOARD_ID otherwise.
            if (boardTableName.indexOf("PHOTO") > -1) {
                replace.put("$PKNAME", " PHOTO_ID , ");
            } else {
                replace.put("$PKNAME", " BOARD_ID , ");
            }
            replace.put("$TABLE_NAME", boardTableName);

            if (!"".equals(searchType)) {
                // The search column passes checkIdentifier and the word is matched
                // case-sensitively with % on both sides.
                replace.put("$CONDITION", " AND " + checkIdentifier(searchType) + " LIKE ? ");
                list.add("%" + searchWord + "%");
            } else {
                replace.put("$CONDITION", "");
            }

            if (startDate != null && endDate != null &&
                "".equals(startDate) == false && "".equals(endDate) == false) {
                replace.put("$DATE",
                        " AND SUBSTR(create_date, 0, 8) BETWEEN ? AND ? ");
                // Dashes are removed so "YYYY-MM-DD" inputs compare with the first eight
                // characters of create_date as "YYYYMMDD".
                list.add(startDate.replaceAll("-", ""));
                list.add(endDate.replaceAll("-", ""));
            } else {
                replace.put("$DATE", "");
            }
            //Search
            params.put("_REPLACE", replace);

            params.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_VALUE_ALL_COUNT",
                    params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                // CNT is parsed from its string form; a non-numeric value throws into the catch
                // before the page query runs.
                totalCount = Integer.parseInt(rowSet.getRow(0).
                                              getString("CNT"));
            } else {
                totalCount = 0;
            }

            //Search
            list.add(new Integer(startPage + 1));
            // params still holds this list, so appending the bounds changes PARAM for the page
            // query without re-putting it.
            list.add(new Integer(endPage));
            result.put("TOTAL_COUNT", totalCount + "");
            rowSet = null;
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_VALUE_ALL_LIST",
                    params, dsName);
            if (rowSet != null && rowSet.size() > 0) {
                result.put("QUERY_DATA", rowSet);
            }

        } catch (Exception e) {
            log(" BoardController.selectAllValueList Exception : " + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 관련게시물 등록한다.(게시물 등록시 호출)
     * @param params aparameter
     */
    public void insertRelated(Hashtable params) {
        try {
            // The array is removed so the per-row inserts below do not carry it as a column value;
            // each entry has the form "boardId-communityId".
            String[] relateData = (String[])params.remove("RELATED_DATA");
            int cnt = relateData.length;

            if (relateData != null && cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    String data = relateData[i];
                    params.put("_TABLE", "WCM_BOARD_RELATED");
                    // The entry is split at its first dash, so "123-NOTICE" stores board "123" and
                    // community "NOTICE". An entry without a dash throws inside substring, and the
                    // catch prints it and skips the rest.
                    params.put("RELATED_BOARD_ID",
                               data.substring(0, data.indexOf("-")));
                    params.put("RELATED_COMM_ID",
                               data.substring(data.indexOf("-") + 1));
                    // The same params map is reused for every row, with only the two related keys
                    // overwritten each time.
                    super.insert(params);
                }
            }

        } catch (Exception e) {
            System.out.println("insertRelated exception:::::" + e.getMessage());
        }
    }

    /**
    * 관련게시물 등록한다.(게시물 복사시 호출)
    * @param params parameter
    */
    public void insertCopyRelated(Hashtable params) {
        // Copies the related-post links of a source post onto its copy: it reads the source's
        // links and inserts one WCM_BOARD_RELATED row per link under the copy's ids.
        try {
            RowSet rowset = null;
            RequestConnection req = new RequestConnection();
            Hashtable data = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList list = new ArrayList();

            String communityID = (String)params.get("COMMUNITY_ID");
            String boardID = (String)params.get("BOARD_ID");
            String copyCommunityID = (String)params.get("COPY_COMMUNITY_ID");
            String copyBoardID = (String)params.get("COPY_BOARD_ID");

            // Both community ids are pasted in as table names, so each must pass checkIdentifier
            // or the catch prints the exception and nothing is inserted.
            replace.put("$COPY_TABLE", checkIdentifier(copyCommunityID));
            replace.put("$TABLE_NAME", checkIdentifier(communityID));
            list.add(communityID);
            list.add(boardID);

            data.put("PARAM", list);
            data.put("_REPLACE", replace);

            rowset = (RowSet)req.request(Request.QUERY,
                    "SELECT_BOARD_RELATED_FOR_COPY", data);
            data.clear();
            // Every inserted row takes the copy's BOARD_ID and COMMUNITY_ID; only RELATED_BOARD_ID
            // changes per row.
            data.put("BOARD_ID", copyBoardID);
            data.put("COMMUNITY_ID", copyCommunityID);
            if (rowset != null && rowset.size() > 0) {
                for (int i = 0; i < rowset.size(); i++) {
                    data.put("_TABLE", "WCM_BOARD_RELATED");
                    data.put("RELATED_BOARD_ID",
                             rowset.getRow(i).getString("BOARD_ID"));
                    super.insert(data);
                }
            }

        } catch (Exception e) {
            System.out.println("insertCopyRelated exception:::::" +
                               e.getMessage());
        }
    }

    /**
     * 관련게시물 수정한다.
     * @param params parameter
     */
    public void updateRelated(Hashtable params) {
        try {

            // The array is taken out before the delete so the delete sees only the post's own
            // keys, then put back for insertRelated, which removes it again.
            String[] relatedData = (String[])params.remove("RELATED_DATA");

            // All existing links of the post are deleted before the new set is inserted, so the
            // final links are exactly the new array.
            this.deleteRelated(params);

            params.put("RELATED_DATA", relatedData);

            this.insertRelated(params);
        } catch (Exception e) {
            System.out.println("updateRelated exception:::::" + e.getMessage());
        }
    }

    /**
     * 관련게시물 삭제한다.(개시물 삭제).
     * @param params parameter
     */
    public void deleteRelated(Hashtable params) {
        try {
            // Deletes WCM_BOARD_RELATED rows matching whatever other keys params carries, normally
            // the post's COMMUNITY_ID and BOARD_ID.
            params.put("_TABLE", "WCM_BOARD_RELATED");
            super.delete(params);

        } catch (Exception e) {
            System.out.println("deleteRelated exception:::::" + e.getMessage());
        }
    }

    /**
     * 관련 게시물 리스트 보기(개시물 보기에서 보이는...).
     * @param communityID 커뮤니티아이디
     * @param boardID 게시물 아이디
     * @return rowset 결과셋
     */
    public RowSet selectRelated(String communityID, String boardID) {

        // Returns the related posts of one post with each one's community SEARCH_URL; with no
        // links it returns the empty or null link lookup itself.
        RowSet rowset = null;
        RequestConnection req = new RequestConnection();
        StringBuffer subQuery = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        Search search = new SearchImpl();
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList list = new ArrayList();

            replace.put("$TABLE_NAME", communityID);

            params.put("_TABLE", "WCM_BOARD_RELATED");
            params.put("COMMUNITY_ID", communityID);
            params.put("BOARD_ID", boardID);
            // Sorting by COMMUNITY_ID keeps links to the same community next to each other, which
            // the grouping loop below needs.
            params.put("SORTING_COLUMN", "COMMUNITY_ID");
            params.put("SORTING_TYPE", "ASC");

            rowset = super.select(params);

            String sourceQuery = "SELECT B.COMMUNITY_ID, B." + "BOARD_ID, " +
                                 "B.TITLE, B.KOR_NAME, B.POSITION, " +
                                 "B.CREATE_DATE_MOD FROM WCM_BOARD_";
            String previousCommID = "";
            String rCommID = "";
            String rBoardID = "";

            if (rowset != null && rowset.size() > 0) {
                for (int i = 0; i < rowset.size(); i++) {
                    // The related community id becomes the suffix of a WCM_BOARD_ table name, so
                    // it must pass checkIdentifier; board ids are quoted inline with escapeQuote.
                    rCommID = checkIdentifier(rowset.getRow(i).getString("RELATED_COMM_ID"));
                    rBoardID = "'" + escapeQuote(rowset.getRow(i).getString("RELATED_BOARD_ID")) + "'";
                    // Consecutive links to the same community extend the open IN list; a new
                    // community closes the previous one and starts a new SELECT. For example links
                    // (N,1),(N,2),(Q,5) give IN ('1' , '2') on WCM_BOARD_N UNION ALL IN ('5') on
                    // WCM_BOARD_Q.
                    if (previousCommID.equals(rCommID)) {

                        subQuery.append(" , ").append(rBoardID);
                    } else {
                        if (!"".equals(previousCommID)) {
                            subQuery.append(") UNION ALL ");
                        }
                        subQuery.append(sourceQuery).append(rCommID).append(
                                " B ").
                                append(
                                        " WHERE DBSTS='A' AND BOARD_ID IN (").
                                append(rBoardID);
                    }
                    previousCommID = rCommID;
                }

                // Closes the last IN list, which is always open after the loop because at least
                // one row was seen.
                subQuery.append(")");

                sql.append(" SELECT X.*, C.SEARCH_URL FROM (").append(subQuery).
                        append(
                                " ) X,  ");
                sql.append(
                        " WCM_COMMUNITY C WHERE C.COMMUNITY_ID = X.COMMUNITY_ID ");

                search.setStatement(sql.toString());
                search.setPoolName(dsName);
                // The link rows are cleared before the variable is replaced by the joined result.
                rowset.clear();
                rowset = SearchManager.search(search);
            }

        } catch (Exception e) {

            System.out.println("selectRelated exception:::::" + e.getMessage());
        }
        return rowset;
    }

    /**
    * 메인 페이지 Tab별 좌측 게시물 리스트 출력
    * @param reqs
    * @param pageNum
    * @param pageSize
    * @return
    */
    public RowSet selectBoardUnionList(Hashtable reqs, int pageNum,
                                       int pageSize) {
        // Pages over the active posts of several community tables at once and sets totalNum from
        // the same union. There is no catch, so a bad id or search type throws to the caller.
        RequestConnection req = new RequestConnection();
        StringBuffer sql = new StringBuffer();
        StringBuffer countQuery = new StringBuffer();
        StringBuffer query = new StringBuffer();
        Search search = new SearchImpl();

        String communityIDs = (String)reqs.get("IDS");
        String condition = (String)reqs.get("SEARCH_TYPE");
        String keyword = (String)reqs.get("SEARCH_WORD");

        String communityID = "";

        // No IDS returns null at once and leaves totalNum untouched.
        if (communityIDs == null || "".equals(communityIDs)) {
            return null;
        }

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        StringBuffer str = new StringBuffer();

        if (communityIDs.length() > 0) {
            StringTokenizer st = new StringTokenizer(communityIDs, ",");
            int cnt = 0;

            while (st.hasMoreElements()) {
                communityID = (String)st.nextElement();
                // Each comma-separated id is trimmed and must pass checkIdentifier, because it is
                // pasted into WCM_BOARD_<id> and its index hint.
                communityID = checkIdentifier(communityID.trim());

                if (cnt > 0) {
                    sql.append(" UNION ALL ");
                }

                sql.append(" SELECT /*+ INDEX(B WCM_BOARD_"+
                                  communityID+"_IDX02) */ BOARD_ID, GROUP_ID,  POSITION, MOBILE, ORGAN, ");
                sql.append(
                        " ETC_1, ETC_2, ETC_3, ETC_4, ETC_5, ETC_6, ETC_7, ETC_8, ETC_9, ETC_10, ETC_11, ETC_12, ANSWER_ADMIN, ANSWER_SMS, ANSWER_EMAIL, ");
                sql.append(
                        " TO_CHAR(TO_DATE(CREATE_DATE_MOD, 'RRRRMMDDHH24MISS'),'RRRR-MM-DD HH24:MI:SS') CREATE_DATE_MOD, BLIND, ");
                sql.append(
                        " RE_LEVEL, RE_DEPTH, TITLE, READ_CNT, RECMD_CNT, EMAIL, COMMUNITY_ID, REAL_NAME, START_DATE, END_DATE, ");
                sql.append(
                        " SUBSTR(CREATE_DATE,1,8) CREATE_DATE,SUBSTR(UPDATE_DATE,1,8) UPDATE_DATE, SECRET_YN, CREATE_USER_ID, KOR_NAME, ");
                sql.append(
                        " CASE WHEN  SYSDATE-2 < TO_DATE(CREATE_DATE_MOD,'RRRRMMDDHH24MISS') THEN 'NEW' ");
                sql.append(
                        " ELSE 'OLD' END  DATE_CHECK, DBSTS, MEMO_CNT, FILE_COUNT, OPEN_YN, RE_PROC_YN ,UPDATE_USER_ID ");
                sql.append(" FROM WCM_BOARD_" + communityID + " B ");
                // Only active rows with a positive GROUP_ID are taken from each table.
                sql.append(" WHERE GROUP_ID > 0 AND DBSTS='A' ");

                // An empty or ALL search type adds nothing; a null one reaches checkIdentifier in
                // the last branch and throws.
                if ("".equals(condition) || "ALL".equals(condition)) {
                    // 검색 조건 없음
                } else if ("CONTENTS".equals(condition)) {
                    if ("ORACLE".equals(Request.dbVendor)) {
                        if (!"%".equals(keyword)) {
                            sql.append(" AND ").append(
                                    " DBMS_LOB.INSTR( B.CONTENTS, ?  ) > 0 ");
                            // Search values are added to the Search object branch by branch, in
                            // the order their ? marks appear in the union.
                            search.addParameter(keyword);
                        }
                    } else {
                        sql.append(" AND ").append(
                                " B.CONTENTS like ? ");
                        search.addParameter("%" + keyword + "%");
                    }
                } else if ("KOR_NAME".equals(condition)) {
                    sql.append(" AND ").append(" GROUP_ID IN ");
                    sql.append(" (SELECT GROUP_ID FROM WCM_BOARD_" + communityID + " WHERE UPPER(" +
                            condition + ")").append(
                            " LIKE ? GROUP BY GROUP_ID ) ");
                    sql.append(" AND OPEN_YN = 'Y' ");
                    search.addParameter("%" + keyword.toUpperCase() + "%");
                } else {
                    sql.append(" AND ").append("UPPER(B." + checkIdentifier(condition) + ")").append(
                            " LIKE ? ");
                    search.addParameter("%" + keyword.toUpperCase() + "%");
                }
                cnt++;

            }
        }

        // The count wraps the whole union and runs first with only the search values bound.
        countQuery.append(" SELECT nvl(count(*),0) cnt from ( ").append(sql).
                append(" ) ");

        search.setStatement(countQuery.toString());
        search.setPoolName(dsName);
        // The first row of the count is read without a null or size check.
        totalNum = SearchManager.search(search).getRow(0).getInt("cnt");

        query.append(" SELECT * FROM ( ");
        query.append(" SELECT ROWNUM NUM, B.* FROM ( ");
        query.append(" SELECT * FROM  ( ");
        query.append(sql);
        query.append(" ) ORDER BY START_DATE DESC ");
        // The page query orders the union by START_DATE descending, numbers the rows with ROWNUM
        // and keeps NUM between the two bounds appended below.
        query.append(" ) B ) WHERE NUM BETWEEN ? AND ? ");

        int startPage = pageSize * (pageNum - 1);
        int endPage = startPage + pageSize;

        // The bounds are appended to the same Search object after the search values, matching the
        // order of the ? marks in the page query; pageSize 10 and pageNum 2 bind 11 and 20.
        search.addParameter(startPage + 1);
        search.addParameter(endPage);

        search.setStatement(query.toString());

        return SearchManager.search(search);
    }

    /**
     * 게시판 접근 권한을 조회한다.
     * @param community_id 커뮤니티 아이디
     * @param role_type 권한 유형
     * @return
     */
    public RowSet select_board_access(String community_id, String role_type) {
        // Binds the community id and then the role type; returns null after a printed exception.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();
        try {
            list.add(community_id);
            list.add(role_type);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_BOARD_ACCESS", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowSet;
    }

    /**
    * 달력 일정 등록하기
    */
    public void insert_calendar_data(String event_start_date,
                                     String event_title, String event_content,
                                     String event_time, String event_place,
                                     String event_target,
                                     String event_supervision,
                                     String show_yn) {

        // The eight event fields are bound in argument order; the result of the request is not
        // used.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(event_start_date);
            list.add(event_title);
            list.add(event_content);
            list.add(event_time);
            list.add(event_place);
            list.add(event_target);
            list.add(event_supervision);
            list.add(show_yn);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "INSERT_CALENDAR_DATA",
                    hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 달력 일정 등록 건수를 조회한다.
     * @param choiceYearMonth
     * @return
     */
    public RowSet select_register_count(String choiceYearMonth) {
        // Binds only the chosen year-month value.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(choiceYearMonth);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_REGISTER_COUNT", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowSet;
    }

    /**
     * 달력 일정을 삭제한다.
     * @param id
     */
    public void delete_calendar_data(int id) {
        // The int id is boxed into the list as an Integer.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(id);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "DELETE_CALENDAR_DATA",
                    hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 특정 달력 일정을 확인하거나 수정하기 위해서
     * @param choiceYearMonth
     * @return
     */
    public RowSet select_contents_by_event_start_date(String choiceYearMonth) {
        // Binds the chosen value to match entries by event start date.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(choiceYearMonth);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_CONTENTS_BY_EVENT_START_DATE",
                    hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowSet;
    }


    /**
     * 특정 달력 내용을 확인하거나 수정하기 위해서...
     * @param id
     * @return
     */
    public RowSet select_contents_by_calendar_id(int id) {
        // Looks up one calendar entry by its numeric id.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();

        try {
            list.add(id);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_CONTENTS_BY_CALENDAR_ID",
                    hash);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowSet;
    }

    /**
    * 기존에 등록한 달력일정 수정하기
    */
    public void update_calendar_data(String event_start_date, String event_title,
                                     String event_content, String event_time,
                                     String event_place, String event_target,
                                     String event_supervision, String show_yn,
                                     int calendar_id) {

        // Bound in argument order with calendar_id last, so the named query's key marker must be
        // its final ?.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();
        try {
            list.add(event_start_date);
            list.add(event_title);
            list.add(event_content);
            list.add(event_time);
            list.add(event_place);
            list.add(event_target);
            list.add(event_supervision);
            list.add(show_yn);
            list.add(calendar_id);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "UPDATE_CALENDAR_DATA", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * 달력 일정 조회
    * @param choiceYearMonth
    * @return
    */
    public RowSet select_calendar_data(String choiceYearMonth) {

        // Returns the entries for the chosen year-month, or null after a printed exception.
        RowSet rowSet = null;
        RequestConnection req = new RequestConnection();
        Hashtable hash = new Hashtable();
        ArrayList list = new ArrayList();
        try {
            list.add(choiceYearMonth);

            hash.put("PARAM", list);
            rowSet = (RowSet)req.request(Request.QUERY, "SELECT_CALENDAR_DATA", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowSet;
    }

    // SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프한다.
    private static String escapeQuote(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example
        // "it's" becomes "it''s". A null stays null and would be appended as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    // SQL 식별자(테이블명, 컬럼명, 정렬방향)로 쓰일 값의 형식을 확인한다.
    private static String checkIdentifier(String name) {
        // Accepts only one or more letters, digits, underscores, $, # and dots, so "B.TITLE"
        // passes while "TITLE DESC" or an empty string throws IllegalArgumentException.
        if (name == null || !name.matches("[A-Za-z0-9_$#.]+")) {
            throw new IllegalArgumentException("invalid identifier: " + name);
        }
        return name;
    }

    // IN 조건에 쓰일 작은따옴표 값 목록의 형식을 확인한다.
    private static String checkValueList(Object value) {
        String str = (value == null) ? null : value.toString();
        // Accepts one or more single-quoted values separated by commas with optional spaces, such
        // as " 'A', 'W' "; an unquoted value, a quote inside a value or null throws
        // IllegalArgumentException.
        if (str == null || !str.matches("\\s*'[^']*'(\\s*,\\s*'[^']*')*\\s*")) {
            throw new IllegalArgumentException("invalid value list: " + str);
        }
        return str;
    }

    /**
     * 로그를 콘솔에 출력한다.
     * @param str
     */
    private void log(String str) {
        // Writes to standard output only; there is no log level or logger behind it.
        System.out.println(str);
    }
}
