/*
 * One menu entry, main or sub, read from a row and written as a MAIN_MENU or SUB_MENU element with
 * escaped attributes. Children are grouped by an ordering key, which is the child's SEQUENCE when
 * present and otherwise a running counter. toSML writes this node's attributes, then the child
 * groups in ascending numeric key order from sortingChild, recursing into each child, and then the
 * closing tag.
 */
package elletia.beans.sml.menu;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.fw.sql.Row;

/**
 * 메뉴 정보 Row를 SML 문서의 Node로 만드는 클래스
 */
public class MenuNode {

    /**
     * Maps each ordering key to the list of children that share it; childSequence records each
     * distinct key once, in first-seen order, as input to sortingChild.
     */
    private Hashtable childList = new Hashtable();
    private ArrayList childSequence = new ArrayList();
    /**
     * Key for children without a sequence. It starts at 1 and goes up on every addChild, with or
     * without a sequence. Example: children with sequence "5", none, then "2" get keys "5", "2"
     * and "2", so the last two share one group, which is written before the "5" group.
     */
    private int num = 1;

    private String name = null;
    private String id = null;
    private String parent = null;
    private String mainID = null;
    private String type = null;
    private String sequence = null;

    // 링크 메뉴일때 띄울 URL
    private String targetURL = null;
    
    private String mainIcon = null;    

    /**
     * 생성자
     */
    public MenuNode(Row row, String type) {
    	row.getString("DESCRIPTION");
        // Main menu columns are read for every row; for SUB_MENU the name and ID are then replaced
        // from the SUB_ columns, and MAIN_ID is kept as mainID.
        name = row.getString("MAIN_MENU_NAME");
        this.type = type;
        this.id = row.getString("MAIN_ID");

        // 링크 메뉴일때 띄울 URL을 저장
        targetURL = row.getString("TARGET_URL") == null ? "" : row.getString("TARGET_URL");
        
        mainIcon = row.getString("MAIN_ICON");
        
        // Main nodes leave parent, mainID and sequence null; Menu2SML relies on parent and mainID
        // only for sub nodes.
        if (type.equals("SUB_MENU")) {
            name = row.getString("SUB_MENU_NAME");
            this.id = row.getString("SUB_ID");
            this.parent = row.getString("PARENT_ID");
            this.mainID = row.getString("MAIN_ID");
            this.sequence = row.getString("SEQUENCE");
        }
    }

    /**
     * Sub Node 추가
     */
    public void addChild(MenuNode child) {
    	String sequence = child.getSequence();
    	// An empty SEQUENCE counts as missing and falls back to the counter.
    	if(sequence != null && !sequence.equals("")) {
    		putChild(sequence, child);
    	}
    	else { 
    		putChild(String.valueOf(num), child);
    	}       
        num = num + 1;
    }

    private void putChild(String key, MenuNode child) {
        // The first child under a key creates its list and records the key once; later children
        // with the same key are appended in arrival order.
        ArrayList nodes = (ArrayList) childList.get(key);
        if (nodes == null) {
            nodes = new ArrayList();
            childList.put(key, nodes);
            childSequence.add(key);
        }
        nodes.add(child);
    }

    /**
     * Menu ID 리턴
     */
    public String getID() {
        return id;
    }

    /**
     * Main Menu ID 리턴
     */
    public String getMainID() {
        return mainID;
    }

    /**
     * Parent ID 리턴
     */
    public String getParentID() {
        return parent;
    }

    /**
     * sequence 리턴
     */
    public String getSequence() {
    	return sequence;
    }
    
    /**
     * Replaces the five XML special characters with entities; null becomes "", so a missing column
     * gives an empty attribute.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * SML 생성
     */
    public void toSML(StringBuffer buffer) {
        MenuNode child;
        buffer.append("<");
        buffer.append(type);
        buffer.append(" NAME=\"");
        buffer.append(escapeXml(name));
        buffer.append("\"");
        buffer.append(" ID=\"");
        buffer.append(escapeXml(id));
        buffer.append("\"");

        buffer.append(" TARGET_URL=\"");
        buffer.append(escapeXml(targetURL));
        buffer.append("\"");
        
        buffer.append(" MAIN_ICON=\"");
        buffer.append(escapeXml(mainIcon));
        buffer.append("\"");
        
        // Only sub menus carry the PARENT, MAIN_ID and SEQUENCE attributes.
        if (type.equals("SUB_MENU")) {
            buffer.append(" PARENT=\"");
            buffer.append(escapeXml(parent));
            buffer.append("\"");
            buffer.append(" MAIN_ID=\"");
            buffer.append(escapeXml(mainID));
            buffer.append("\"");
            buffer.append(" SEQUENCE=\"");
            buffer.append(escapeXml(sequence));
            buffer.append("\"");
        }
        buffer.append(" >");

        ArrayList sortedChild = sortingChild();
        String key;
        for (int i=0; i<sortedChild.size(); i++) {
        	key = (String) sortedChild.get(i);
            // Children that share a key are written in the order they were added.
            ArrayList nodes = (ArrayList) childList.get(key);
            for (int k=0; k<nodes.size(); k++) {
                child = (MenuNode) nodes.get(k);
                child.toSML(buffer);
            }
        }

        buffer.append("</");
        buffer.append(type);
        buffer.append(">");
    }
    
    
    /**
     * Child sequence를 숫자 오름차순으로 정렬한 List 리턴
     */
    public ArrayList sortingChild() {
    	// Insertion sort of the keys by integer value: each key goes before the first sorted key
    	// that is greater, otherwise at the end, and equal values keep first-seen order. Example:
    	// "10", "2", "7" gives ["10"], then ["2","10"], then ["2","7","10"]. Keys must be decimal
    	// integers, or Integer.parseInt throws NumberFormatException.
    	ArrayList sortedList = new ArrayList(childSequence.size());
    	if(childSequence != null && childSequence.size() > 0) {        	
        	String value, compareValue;
        	int compareValueInt, valueInt;
        	boolean isAdd;
        	for(int i=0; i<childSequence.size(); i++) {
        		value = (String) childSequence.get(i);                     		
        		if(!(sortedList.size() == 0)) {
        			isAdd = false;
            		for(int j=0; j<sortedList.size(); j++) {            			
            			compareValue = (String) sortedList.get(j);
            			compareValueInt = Integer.parseInt(compareValue);
            			valueInt = Integer.parseInt(value);
                        // 비교하려는 값이 Sorted List에 추가하려는 값보다 큰 경우 그 앞에 추가
        				isAdd = false;
            			if(compareValueInt > valueInt) {
            				sortedList.add(j, value);
            				isAdd = true;
            				break;
            			}            			
            		}         
            		// 위 for문에서 Sorted List에 추가하려는 값이 모두 List값보다 큰 경우 제일 뒤에 추가
            		if(isAdd == false) {
            			sortedList.add(value);
            		}	
        		}
        		else {
        			sortedList.add(value); 
        		}
        	}
        	return sortedList;
        }   
    	return sortedList;
    }
}
