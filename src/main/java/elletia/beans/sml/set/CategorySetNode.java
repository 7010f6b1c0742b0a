/*
 * Models one node of a category-set tree, built from a database Row as a ROOT, SITE or CATEGORY
 * node. Children are stored in a map keyed by their sequence and in a list of those keys. toSML
 * writes the node as an element and then recurses into its children in numeric key order, which it
 * gets from sortingChild.
 */
package elletia.beans.sml.set;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.fw.sql.Row;

/**
 * 카테고리 셋 SML 노드
 */
public class CategorySetNode {
	/**
	 * Maps each sequence key to its child node. childSequence keeps the keys in insertion order,
	 * and both collections are filled together in addChild.
	 */
	private Hashtable childList = new Hashtable();
	private ArrayList childSequence = new ArrayList();
	/**
	 * Counts every child added, starting at 1. It supplies the key for a child that has no
	 * sequence.
	 */
	private int num = 1;
	private String name = null;
	private String id = null;
	private String parent = null;
	private String site = null;
	private String type = null;
	private String sequence = null;
	private String folderType = null;

	/**
	 * 카테고리 셋 SML 노드
	 *
	 * @param row 노드 정보 행
	 * @param type 노드 구분 (ROOT, SITE, CATEGORY)
	 */
	public CategorySetNode(Row row, String type) {
		String desc = row.getString("DESCRIPTION");
		// A non-empty DESCRIPTION is appended in parentheses, so NAME "News" with DESCRIPTION
		// "Main" gives "News (Main)".
		if (desc != null && !desc.equals("")) name = row.getString("NAME") + " (" + row.getString("DESCRIPTION") + ")";
		else name = row.getString("NAME");
		this.type = type;
		id = row.getString("SET_CATEGORY_ID");

		if (type.equals("CATEGORY")) {
			parent = row.getString("PARENT_ID");
			site = row.getString("ROOT_ID");
			sequence = row.getString("SORT_ID");
			// Every CATEGORY node gets the fixed FOLDER_TYPE "M". Other types leave it null and
			// never write it.
			folderType = "M";
		} else if (type.equals("ROOT")) {
			// A ROOT node takes its ID from ROOT_ID, replacing the SET_CATEGORY_ID read above.
			id = row.getString("ROOT_ID");
		}
	}

	public void addChild(CategorySetNode child) {
		String sequence = child.getSequence();
		// If two children share a sequence, the map keeps only the later node while the key is
		// listed twice, so that node is written twice. A child with no sequence is keyed by the
		// running count: after one sequenced child, it gets "2", which can match a real sequence.
		if (sequence != null && !sequence.equals("")) {
			childList.put(sequence, child);
			childSequence.add(sequence);
		} else {
			childList.put(num + "", child);
			childSequence.add(num + "");
		}
		num++;
	}

	public String getID() {
		return this.id;
	}

	public String getSiteID() {
		return this.site;
	}

	public String getParentID() {
		return this.parent;
	}

	public String getSequence() {
		return this.sequence;
	}

	/**
	 * 이 노드와 정렬된 하위 노드를 SML 로 buffer 에 쓴다.
	 * 
	 * @param buffer 출력 버퍼
	 */
	public void toSML(StringBuffer buffer) {
		buffer.append("<");
		buffer.append(type);
		buffer.append(" NAME=\"");
		buffer.append(name);
		buffer.append("\"");
		buffer.append(" ID=\"");
		buffer.append(id);
		buffer.append("\"");

		// Only CATEGORY elements carry the parent, site, sequence and folder-type attributes.
		if (type.equals("CATEGORY")) {
			buffer.append(" PARENT=\"");
			buffer.append(parent);
			buffer.append("\"");
			buffer.append(" SITE=\"");
			buffer.append(site);
			buffer.append("\"");
			buffer.append(" SEQUENCE=\"");
			buffer.append(sequence);
			buffer.append("\"");
			buffer.append(" FOLDER_TYPE=\"");
			buffer.append(folderType);
			buffer.append("\"");
		}

		buffer.append(" >");

		// Children are written in ascending numeric key order, not in the order they were added.
		ArrayList sortedChild = sortingChild();

		for (int i = 0; i < sortedChild.size(); i++) {
			String key = (String) sortedChild.get(i);
			CategorySetNode child = (CategorySetNode) childList.get(key);
			child.toSML(buffer);
		}

		buffer.append("</");
		buffer.append(type);
		buffer.append(">");
	}

	// 하위 노드 순번을 숫자 오름차순으로 삽입 정렬한다.
	public ArrayList sortingChild() {
		ArrayList sortedList = new ArrayList(childSequence.size());
		if (childSequence != null && childSequence.size() > 0) {
			for (int i = 0; i < childSequence.size(); i++) {
				String value = (String) childSequence.get(i);
				if (sortedList.size() != 0) {
					boolean isAdd = false;
					for (int j = 0; j < sortedList.size(); j++) {
						String compareValue = (String) sortedList.get(j);
						// Every key must parse as an int, so a non-numeric sequence throws
						// NumberFormatException. A value goes before the first strictly greater
						// entry, so equal values keep their arrival order. Keys "3", "1", "2"
						// build [3], then [1,3], then [1,2,3].
						int compareValueInt = Integer.parseInt(compareValue);
						int valueInt = Integer.parseInt(value);
						isAdd = false;
						if (compareValueInt > valueInt) {
							sortedList.add(j, value);
							isAdd = true;
							break;
						}
					}
					if (!isAdd) sortedList.add(value);
				} else sortedList.add(value);
			}
			return sortedList;
		} else return sortedList;
	}
}
