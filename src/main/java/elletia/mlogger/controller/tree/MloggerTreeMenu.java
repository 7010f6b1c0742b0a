package elletia.mlogger.controller.tree;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mlogger.controller.MloggerController;

public class MloggerTreeMenu extends MloggerController
{

    /**
     * @param params
     * @return RowSet 웹로그 메인 메뉴 트리 목록 조회
     */
    public RowSet selectWebLogMainMenuList(Hashtable params) {
        // params is not passed on; the request always gets null, so the argument has no effect on
        // the result.
        return (RowSet) Request.request(Request.QUERY, "SELECT_WEB_LOG_MAIN_MENU_TREE",
                null);
    }

    /**
     * @param params
     * @return RowSet 웹로그 서브 메뉴 트리 목록 조회
     */
    public RowSet selectWebLogSubMenuList(Hashtable params) {
        // As with the main menu, params is ignored and null is sent.
        return (RowSet) Request.request(Request.QUERY, "SELECT_WEB_LOG_SUB_MENU_TREE",
                null);
    }
}
