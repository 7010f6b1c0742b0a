/*
 * Holds one site or category row as a tree node and writes it, with its descendants, as nested
 * tags. The builder creates nodes, links them with addChild, then calls toSML on each top node.
 * toSML recurses through the children in the order sortingChild gives. Each child is kept under
 * its ID in childList. Its sort key, its SEQUENCE or else its arrival position, is kept both in
 * _childSequence, in arrival order, and in childData, by ID.
 */
package elletia.beans.sml.category;

import elletia.beans.xml.XMLContentBodyBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.fw.sql.Row;

public class CategoryNode {

	/**
	 * Children by ID; a second child with the same ID replaces the first here.
	 */
	private Hashtable childList = new Hashtable();
	private Hashtable childData = new Hashtable();
	private ArrayList _childSequence = new ArrayList();
	/**
	 * Arrival counter, 1-based, bumped on every addChild call, including calls skipped for an
	 * empty ID.
	 */
	private int num = 1;
	
	private String name   = null;
	private String id     = null;
	private String parent = null;
	private String site   = null;
	private String type   = null;
	private String sequence = null;
	private String folderType = null;
	private String iconType = null;

	public CategoryNode(Row row, String type) {
		
		String desc = row.getString("COMMENT");

		if(desc != null && !desc.equals("")) {
			this.name = row.getString("NAME") + " (" + row.getString("COMMENT") +")";
		} else {
			this.name = row.getString("NAME");
		}

		this.type = type;
		this.id	  = row.getString("ID");

		// For a category, the ID falls back to CATEGORY_ID when it is blank or the text null; a
		// site always takes SITE_ID instead.
		if (type.equals("CATEGORY")) {
			if (this.id == null || this.id.equals("") || this.id.equals("null") ) {
				this.id = row.getString("CATEGORY_ID");
		    }

			this.parent = row.getString("PARENT_ID");
			this.site   = row.getString("SITE_ID");
			this.sequence = row.getString("SEQUENCE");
			this.folderType = row.getString("FOLDER_TYPE");
			this.iconType = row.getString("ICON_TYPE");
		    
		} else 	if (type.equals("SITE")) {
			this.id =  row.getString("SITE_ID");
		}

	}

	public void addChild(CategoryNode child) {
		
		String sequence = child.getSequence();
		String id = child.getID();

		// A child without an ID is not stored, yet num still advances, so later fallback keys keep
		// their position. For example, children with sequences null, 5 and null get keys 1, 5 and
		// 3.
		if(id != null && !id.equals("")) {
			this.childList.put(id,child);

			if(sequence == null || sequence.equals("") || sequence.equals("null")) {
				this._childSequence.add(num+"");
				this.childData.put(id, num+"");
			} else {
				this._childSequence.add(sequence);
				this.childData.put(id, sequence);
			}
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

	public void toSML(StringBuffer buffer) {
		buffer.append("<");
		buffer.append(this.type);
		buffer.append(" NAME=\"");
		// A null field appears as the text null; the name has markup characters escaped.
		buffer.append(XMLContentBodyBuilder.escapeAttribute(this.name));
		buffer.append("\"");
		buffer.append(" ID=\"");
		buffer.append(this.id);
		buffer.append("\"");

		if (this.type.equals("CATEGORY")) {
			buffer.append(" PARENT=\"");
			buffer.append(this.parent);
			buffer.append("\"");
			buffer.append(" SITE=\"");
			buffer.append(this.site);
			buffer.append("\"");
			buffer.append(" SEQUENCE=\"");
			buffer.append(this.sequence);
			buffer.append("\"");
			buffer.append(" FOLDER_TYPE=\"");
			buffer.append(this.folderType);
			buffer.append("\"");
			buffer.append(" ICON_TYPE=\"");
			buffer.append(this.iconType);
			buffer.append("\"");
		}

		buffer.append(" >");

		ArrayList sortedChild = sortingChild();
		
		for(int i=0; sortedChild != null && i<sortedChild.size(); i++) {
			String key = (String)sortedChild.get(i);
			CategoryNode child = (CategoryNode)this.childList.get(key);
			child.toSML(buffer);
		}

		buffer.append("</");
		buffer.append(this.type);
		buffer.append(">");
	}

	/**
	 * Returns child IDs ordered by numeric sort key, built by insertion. Each key from
	 * _childSequence is placed before the first larger value already in sortedList, with equal
	 * values going after. The IDs carrying that key are inserted into sortIdList at the same
	 * index. For example, keys 3, 1 and 2 for a, b and c give [a], then [b, a], then [b, c, a].
	 */
	public ArrayList sortingChild() {
		
		ArrayList sortedList = new ArrayList(this._childSequence.size());
		ArrayList sortIdList = new ArrayList();

		if(this._childSequence == null || this._childSequence.size() <= 0)
			return sortIdList;

		for(int i=0; i<this._childSequence.size(); i++) {
			String value = (String)this._childSequence.get(i);
			if(sortedList.size() == 0) {
				sortedList.add(value);
				
				Enumeration e = this.childData.keys();
				while(e.hasMoreElements()) {
					String key = (String)e.nextElement();
					String childValue = (String)this.childData.get(key);

					if(value.equals(childValue)) {

						boolean check = true;
						for(int k=0; k<sortIdList.size(); k++) {
							if(key.equals((String)sortIdList.get(k)))
								check = false;
						}
						if(check)
							sortIdList.add(key);
					}
				}	
				continue;
			}
			
			boolean isAdd = false;

			for(int j=0; j<sortedList.size(); j++) {
				String compareValue = (String)sortedList.get(j);
				// With two or more children every key must parse as an int, or
				// NumberFormatException is thrown.
				int compareValueInt = Integer.parseInt(compareValue);

				int valueInt = Integer.parseInt(value);

				isAdd = false;

				if(compareValueInt > valueInt) {
					sortedList.add(j,value);

					// IDs that share one key follow Hashtable enumeration order, not arrival
					// order. IDs already listed are skipped, so a repeated key adds no duplicates.
					Enumeration e = this.childData.keys();
					int k = 0;
					while(e.hasMoreElements()) {
						String key = (String)e.nextElement();
						String childValue = (String)this.childData.get(key);

						if(value.equals(childValue)) {

							boolean check = true;
							for(int h=0; h<sortIdList.size(); h++) {
								if(key.equals((String)sortIdList.get(h)))
									check = false;
							}
							if(check)
								sortIdList.add(j+k, key);
							k++;
						}
					}	
					isAdd = true;
					break;
				}
			}
			
			if(!isAdd) {
				sortedList.add(value);

				Enumeration e = this.childData.keys();
				while(e.hasMoreElements()) {
					String key = (String)e.nextElement();
					String childValue = (String)this.childData.get(key);

					if(value.equals(childValue)) {

						boolean check = true;
						for(int k=0; k<sortIdList.size(); k++) {
							if(key.equals((String)sortIdList.get(k)))
								check = false;
						}
						if(check)
							sortIdList.add(key);
					}
				}	
			}
			
		}
		
		return sortIdList;
	}

	
}
