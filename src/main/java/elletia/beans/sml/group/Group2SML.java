/*
 * Builds a nested tag document from a flat RowSet of group rows, each holding GROUP_ID and
 * PARENT_ID. The constructor does all the work. The first pass wraps each row in a GroupNode,
 * indexes it by GROUP_ID and collects rows whose PARENT_ID is "0" as roots. The second pass hangs
 * every other node under the node whose ID matches its parent. The roots are then written
 * recursively inside an element named after the product title, and the text is URL-encoded when a
 * system APPLET_CHARSET is set.
 */
package elletia.beans.sml.group;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.URLEncoder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class Group2SML {
    /**
     * Remains null if the charset lookup or the encoding throws, because the assignment is
     * skipped.
     */
    private String sml = null;

    /**
     * 생성자
     */
    public Group2SML(RowSet rs) {
        this(null, null, rs);
    }

    /**
     * 생성자
     */
    public Group2SML(String productName, String productVersion, RowSet rs) {
        Hashtable data = new Hashtable();
        ArrayList list = new ArrayList();
        ArrayList rootList = new ArrayList();
        Row row;
        GroupNode node;
        String id, parent;

        if (productName == null) {
            productName = "ELLETIA";
        }
        if (productVersion == null) {
            productVersion = "";
        }
        String title = productName + " " + productVersion;

        // Node List를 생성하고 최상위 Node는 rootList에 추가한다.
        for (int i=0; i<rs.size(); i++) {
            row = rs.getRow(i);
            node = new GroupNode(row);
            id = row.getString("GROUP_ID");
            parent = row.getString("PARENT_ID");
            // A later row with the same GROUP_ID replaces the earlier one in this table, so
            // children attach to the later node.
            data.put(id, node);
            list.add(node);
            if (parent.equals("0")) {
                rootList.add(node);
            }
        }

        // Child Node를 Parent에 추가한다.
        Enumeration e = data.keys();
        GroupNode pNode;
        String key;
        // Keys come in Hashtable order, not row order, so the order of siblings in the output does
        // not follow the RowSet.
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            node = (GroupNode) data.get(key);
            parent = node.getParentID();

            pNode = (GroupNode) data.get(parent);
            // A node whose parent ID is not in the set is attached nowhere, and unless it is a
            // root it never reaches the output.
            if (!parent.equals("0") && pNode != null) {
                pNode.addChild(node);
            }
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<" + title + " TYPE=\"ROOT\" ID=\"0\">");
        for (int i=0; i<rootList.size(); i++) {
            node = (GroupNode) rootList.get(i);
            node.toSML(buffer);
        }
        buffer.append("</" + title + ">");

        try {
            String charSet = (String) Request.request(Request.SYSTEM, "APPLET_CHARSET", null);
            // When the charset is missing or blank, the text is kept as built; otherwise it is
            // URL-encoded with that charset.
            if (charSet == null || charSet.trim().length() == 0) {
                sml = buffer.toString();     
            } else {
                sml = URLEncoder.encode(buffer.toString(), charSet);
            }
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
