/*
 * Turns a RowSet of main menu rows and a RowSet of sub menu rows into one nested menu document.
 * Each row becomes a MenuNode. Main nodes are indexed by MAIN_ID and sub nodes by SUB_ID, so each
 * sub node can be hung under its parent. Only main nodes are written at the top of MENU_ROOT, so
 * sub nodes reach the output only through the tree that this linking builds.
 */
package elletia.beans.sml.menu;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

/**
 * parameter 로 전달된 메뉴 정보 RowSet을 SML 문서로 만드는 클래스
 */
public class Menu2SML {

    /**
     * Remains null if the charset lookup throws, since the assignment follows it inside the try.
     */
    private String sml = null;

    /**
     * 생성자
     */
    public Menu2SML(RowSet site, RowSet category) {
        this(null, null, site, category);
    }

    /**
     * 생성자
     */
    public Menu2SML(String productName, String productVersion, RowSet main, RowSet sub) {
        Hashtable mainData = new Hashtable();
        Hashtable subData = new Hashtable();
        ArrayList mainList = new ArrayList();
        ArrayList subList = new ArrayList();

        Row row;
        MenuNode node;
        String parent;

        if (productName == null) {
            productName = "Elletia";
        }
        if (productVersion == null) {
            productVersion = "";
        }
        String title = productName + " " + productVersion;

        // A null RowSet adds no nodes, the same as an empty one.
        if (main != null) {
            for (int i=0; i<main.size(); i++) {
                row = main.getRow(i);
                node = new MenuNode(row, "MAIN_MENU");
                mainList.add(node);
                mainData.put(node.getID(), node);
            }
        }

        if (sub != null) {
            for (int i=0; i<sub.size(); i++) {
                row = sub.getRow(i);
                node = new MenuNode(row, "SUB_MENU");
                subList.add(node);
                subData.put(node.getID(), node);
            }
        }

        // Sub Menu를 Parent(Main Menu 또는 Sub Menu)에 추가한다.
        MenuNode pNode;
        // Both tables are filled before this loop, so a child may come before its parent in the
        // sub RowSet and still be linked.
        for (int i=0; i<subList.size(); i++) {
            node = (MenuNode) subList.get(i);
            pNode = null;
            parent = node.getParentID();
            // A parent of "0" marks a first-level sub menu, which goes under the main menu with
            // the same MAIN_ID; any other value names another sub menu's SUB_ID.
            if (parent.equals("0")) {
                String mainID = node.getMainID();
                pNode = (MenuNode) mainData.get(mainID);
            } else {
                pNode = (MenuNode) subData.get(parent);
            }
            // A sub menu whose parent is not found is dropped from the document, together with its
            // own children.
            if (pNode != null) {
                pNode.addChild(node);
            }
        }

        StringBuffer buffer = new StringBuffer();
        // The title goes into a NAME attribute here, not into the element name as in the group
        // document.
        buffer.append("<MENU_ROOT NAME=\"" + title + "\">");
        for (int i=0; i<mainList.size(); i++) {
             node = (MenuNode) mainList.get(i);
             node.toSML(buffer);
        }
        buffer.append("</MENU_ROOT>");

        try {
            String charSet = (String) Request.request(Request.SYSTEM, "APPLET_CHARSET", null);
            sml = buffer.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 결과
     */
    public String getSML() {
        return sml;
    }
}
