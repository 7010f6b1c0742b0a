/*
 * One node of the group tree. It keeps a row's name, ID, parent ID and status, collects children
 * added by Group2SML, and writes itself and its subtree depth-first into a shared StringBuffer.
 */
package elletia.beans.sml.group;

import java.util.ArrayList;

import elletia.fw.sql.Row;

public class GroupNode {

    private ArrayList list = null;
    /**
     * Counts the children added and bounds the loop in toSML; list is created on the first
     * addChild, so a leaf keeps list null and num 0, and the loop never touches it.
     */
    private int num = 0;

    private String name = null;
    private String id = null;
    private String parent = null;
    private String type = null;

    /**
     * 생성자
     */
    public GroupNode(Row row) {
        name = row.getString("NAME");
        id = row.getString("GROUP_ID");
        parent = row.getString("PARENT_ID");
        type = row.getString("STATUS");
    }

    /**
     * Child 추가
     */
    public void addChild(GroupNode child) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(child);
        num = num + 1;
    }

    /**
     * Node ID 리턴
     */
    public String getID() {
        return id;
    }

    /**
     * Parent ID 리턴
     */
    public String getParentID() {
        return parent;
    }

    /**
     * SML 생성
     */
    public void toSML(StringBuffer buffer) {
        GroupNode child;
        // The NAME column becomes the element name itself, with no escaping.
        buffer.append("<");
        buffer.append(name);
        buffer.append(" TYPE=\"");
        // A STATUS of "A" in any letter case gives ACTIVE; every other value gives INACTIVE.
        if (type.equalsIgnoreCase("A")) {
            buffer.append("ACTIVE\"");
        } else {
            buffer.append("INACTIVE\"");
        }
        buffer.append(" ID=\"");
        buffer.append(id);
        buffer.append("\">");

        for (int i=0; i<num; i++) {
            child = (GroupNode) list.get(i);
            child.toSML(buffer);
        }
        buffer.append("</");
        buffer.append(name);
        buffer.append(">");
    }
}
