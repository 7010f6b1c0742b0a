/*
 * Turns a site, category or admin menu row into a tree node and writes it, with its children, as
 * short-named tags that carry an icon attribute. Linking, child ordering by SEQUENCE or arrival
 * position, and recursive output follow the same scheme as CategoryNode. The icon argument selects
 * the row's shape: AD2D marks a main menu row, SUB_MENU a sub menu row, and an empty string a
 * plain category whose icon comes from its folder type.
 */
package elletia.beans.sml.category;

import elletia.beans.xml.XMLContentBodyBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.fw.sql.Row;
import elletia.fw.util.StringManager;

public class CategoryNodeFLEX {

	private Hashtable childList = new Hashtable();
	private Hashtable childData = new Hashtable();
	private ArrayList _childSequence = new ArrayList();
	private int num = 1;
	
	private String name   = null;
	private String id     = null;
	private String parent = null;
	private String site   = null;
	private String type   = null;
	private String sequence = null;
	private String folderType = null;
	private String iconType = null;

	public CategoryNodeFLEX(Row row, String type, String icon) {
		
		String desc = row.getString("COMMENT");

		if(desc != null && !desc.equals("")) {
			this.name = row.getString("NAME") + " (" + row.getString("COMMENT") +")";
		} else {
			this.name = row.getString("NAME");
		}

		this.type = type;
		this.id = StringManager.nvlnull(row.getString("ID"));

		if (type.equals("CA")) {
			if (this.id == null || this.id.equals("") || this.id.equals("null") ) {
				this.id = row.getString("CATEGORY_ID");
		    }

			this.parent = row.getString("PARENT_ID");
			this.site   = row.getString("SITE_ID");
			this.sequence = row.getString("SEQUENCE");
			this.folderType = row.getString("FOLDER_TYPE");
			this.iconType = row.getString("ICON_TYPE");
			
			// For a plain category the icon comes from the row: folder type L gives CA, P gives
			// Fi, and otherwise ICON_TYPE is kept, with board_icon shortened to B.
			if("".equals(icon)){
				if("L".equals(folderType)){
					this.iconType = "CA";
				}else if("P".equals(folderType)){
					this.iconType = "Fi";
				}
				
				if("board_icon".equals(this.iconType)){
					this.iconType = "B";
				}
			}else{
				this.iconType = icon;
			}
		    
		} else if (type.equals("SI")) {
			// Site and main menu nodes both have type SI, so their icon is the argument: NM2D for
			// sites, AD2D for main menus.
			this.id =  row.getString("SITE_ID");
			this.iconType = icon;
		}
		
		// Menu rows run the type branch above first, then these fields replace what it read. A
		// main menu takes MAIN_ID and MAIN_MENU_NAME and ignores COMMENT.
		if("AD2D".equals(icon)){//상위 메뉴일경우
			this.id = row.getString("MAIN_ID");
			desc = row.getString("DESCRIPTION");
			this.name = row.getString("MAIN_MENU_NAME");
			this.type = type;
		}else if("SUB_MENU".equals(icon)){//하위 메뉴일경우 
			// A sub menu stores MAIN_ID as its site, so the builder can hang a top-level sub menu
			// under its main menu. Its icon Fi replaces the SUB_MENU value set above.
			this.id = row.getString("SUB_ID");
			this.name = row.getString("SUB_MENU_NAME");
			this.site =  row.getString("MAIN_ID");
			this.parent = row.getString("PARENT_ID");
			this.sequence = row.getString("SEQUENCE");  	
			this.iconType = "Fi"; 
		}

	}

	public void addChild(CategoryNodeFLEX child) {
		String sequence = child.getSequence();
		String id = child.getID();

		if(id != null && !id.equals("")) {
			this.childList.put(id,child);

			if(sequence == null || sequence.equals("") || sequence.equals("null")) {
				// The fallback key is the 1-based count of addChild calls so far. For example, a
				// third child with no SEQUENCE gets 3, even if an earlier call was skipped for an
				// empty ID.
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
		buffer.append(" NA=\"");
		buffer.append(XMLContentBodyBuilder.escapeAttribute(this.name));
		buffer.append("\"");
		buffer.append(" ID=\"");
		buffer.append(this.id);
		buffer.append("\"");

		if (this.type.equals("CA")) {
			buffer.append(" PA=\"");
			buffer.append(this.parent);
			buffer.append("\"");
			buffer.append(" SI=\"");
			buffer.append(this.site);
			buffer.append("\"");
			buffer.append(" SE=\"");
			buffer.append(this.sequence);
			buffer.append("\"");
			buffer.append(" FTY=\"");
			buffer.append(this.folderType);
			buffer.append("\"");
		}

		buffer.append(" icon=\"");
		buffer.append(this.iconType);
		buffer.append("\"");
		buffer.append(" >");

		ArrayList sortedChild = sortingChild();
		
		for(int i=0; sortedChild != null && i<sortedChild.size(); i++) {
			String key = (String)sortedChild.get(i);
			CategoryNodeFLEX child = (CategoryNodeFLEX)this.childList.get(key);
			child.toSML(buffer);
		}

		buffer.append("</");
		buffer.append(this.type);
		buffer.append(">");
	}

	/**
	 * Orders child IDs by numeric sort key in an insertion pass: a key goes before the first
	 * larger key already placed and after equal ones, and the matching IDs go in at that index.
	 * For example, keys 2, 2 and 1 for x, y and z: the first 2 lists x and y in Hashtable order,
	 * the second 2 adds nothing new, and 1 then puts z first.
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
				// Parsing starts only once a second key arrives, so a lone child may have any
				// sequence text; with more children, a non-integer key throws
				// NumberFormatException.
				int compareValueInt = Integer.parseInt(compareValue);

				int valueInt = Integer.parseInt(value);

				isAdd = false;

				if(compareValueInt > valueInt) {
					sortedList.add(j,value);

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
