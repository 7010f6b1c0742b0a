/*
 * Manages categories stored in the CATEGORY table. It creates, renames, moves, disables and
 * deploys them, and keeps their extensions, access groups and folder maps in step. Row writes go
 * through the inherited select/insert/update or through Request.request calls keyed by a table
 * name or a named query. Tree-wide changes follow PARENT_ID downward: full paths and folder types
 * recurse into children, disable and deleteChildCategory call each other to cover a subtree, and
 * deployCategory recurses into active children. A category is removed by setting its STATUS to "D"
 * and then closing the gap in its siblings' SEQUENCE numbers.
 */
package elletia.web.controller.category;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.template.EntryTemplateController;
import elletia.web.controller.user.GroupUserController;

/**
 * Controller for category rows; the hierarchy must be acyclic, because the recursive methods
 * follow PARENT_ID with no visited set.
 */
public class CategoryController extends ElletiaController {
	public CategoryController() {
		// Every inherited select, insert and update on this controller targets this table.
		this.tableName = "CATEGORY";
	}

	/**
	 * Creates the category and returns the generated ID, which updateFullPath and the extension
	 * insert both need, so they must run after the base insert.
	 */
	public String insert(Hashtable params) {		
		String parentID = (String)params.get("PARENT_ID");
		String today = null;

		// If either date is missing, both are overwritten with the same system date, so a
		// caller-supplied CREATE_DATE is lost when UPDATE_DATE is absent.
		if(params.get("CREATE_DATE") == null || params.get("UPDATE_DATE") == null) {
			today = (String)Request.request(Request.SYSTEM, "DATE", null);				
			params.put("CREATE_DATE", today);
			params.put("UPDATE_DATE", today);
		}

		// The nested extension table is taken out of params before the base insert, so it is not
		// written as a CATEGORY column.
		Hashtable extension = (Hashtable)params.remove("EXTENSION");
		String categoryID = super.insert(params);
		
		String categoryName = (String)params.get("NAME");
		
		// Builds FULL_PATH from the parent's stored path; a parent of "0" with no matching row
		// yields just the name.
		updateFullPath(categoryID, categoryName, parentID);

		if(extension != null) {
			extension.put("CATEGORY_ID", categoryID);

			CategoryExtensionController extensionController = new CategoryExtensionController();
			extensionController.insert(extension);
		}

		return categoryID;
	}
	
	/**
	 * Links the entry template to the category, copies access groups from the user's groups
	 * (top-level) or from the parent category, and for folder type "P" copies the entry template's
	 * non-DB folder mappings.
	 */
	public void insertCategoryRelatedInfo(String userID, String categoryID, String folderType, String entryID){		
		Hashtable data = new Hashtable();
		RowSet cateList = null;
		String parentID = null;
		RowSet rs = null;
		RowSet rowset = null;
		String wgroupList = "";
		String rgroupList = "";
		String vgroupList = "";
		String accessType = "";

		String[] entryList = new String[1];
		entryList[0] = entryID;
		data.put("CATEGORY_ID", categoryID);
		data.put("ENTRY_LIST", entryList);
		EntryTemplateController entryTemplateController = new EntryTemplateController();
		entryTemplateController.insertCategoryEntryTemplate(data);

		data.clear();
		data.put("CATEGORY_ID", categoryID);
		cateList = select(data);
		// The category row must already exist, since row 0 is read without a size check.
		parentID = cateList.getRow(0).getString("PARENT_ID");
		
		rs = null;
		// A top-level category, marked by parent "0", takes its groups from the user's group
		// memberships rather than from a parent's access rows.
		if(parentID != null && parentID.equals("0")) {
			GroupUserController groupUserController = new GroupUserController();
			data.clear();
			data.put("USER_ID", userID);
			rs = groupUserController.select(data);
		}
		else {
			AccessController accessController = new AccessController();
			data.clear();
			data.put("DATA_TYPE", "CATEGORY");
			data.put("DATA_ID", parentID);
			rs = accessController.select(data);
		}

		// With no source rows, no access controls are written for the new category.
		if(rs != null && rs.size() > 0) {
			wgroupList = "";
			rgroupList = "";
			vgroupList = "";

			// Builds "|"-terminated group lists; for example rows G1 WRITE, G2 READ and G3 with no
			// type give WRITE_GROUP "G1|G3|", READ_GROUP "G2|" and VIEW_GROUP "".
			for(int i=0; i<rs.size(); i++) {
				accessType = rs.getRow(i).getString("ACCESS_TYPE");
				if(accessType != null && accessType.equals("WRITE")) {
					wgroupList += rs.getRow(i).getString("GROUP_ID") + "|";
				}
				else if(accessType != null && accessType.equals("READ")) {
					rgroupList += rs.getRow(i).getString("GROUP_ID") + "|";
				}
				else if(accessType != null && accessType.equals("VIEW")) {
					vgroupList += rs.getRow(i).getString("GROUP_ID") + "|";
				}
				else {
					wgroupList += rs.getRow(i).getString("GROUP_ID") + "|";
				}
			}

			data.clear();
			data.put("WRITE_GROUP", wgroupList);
			data.put("READ_GROUP", rgroupList);
			data.put("VIEW_GROUP", vgroupList);
			data.put("DATA_ID", categoryID);
			data.put("DATA_TYPE", "CATEGORY");
			data.put("RANGE", "C");
			AccessController accessController = new AccessController();
			accessController.updateAccessControls(data);
		}

		// Folder maps are copied only for folder type "P".
		if(folderType != null && folderType.equals("P")) {
			FolderMapController folderMapController = new FolderMapController();
			rowset = folderMapController.selectList(categoryID, entryID);
			if (rowset != null && rowset.size() > 0) {
				data.clear();
				for (int i = 0; i < rowset.size(); i++) {
					// Rows whose SERVER_TYPE is "DB" are skipped; for the others, each insert
					// overwrites the same four keys in the reused map.
					if(!"DB".equals(rowset.getRow(i).getString("SERVER_TYPE"))){
						data.put("ENTRY_TEMPLATE_ID", entryID);
						data.put("CATEGORY_ID", categoryID);
						data.put("SERVER_ID", rowset.getRow(i).getString("SERVER_ID"));
						data.put("TARGET_PATH", rowset.getRow(i).getString("FULL_PATH"));
						folderMapController.insert(data);
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the category's FOLDER_TYPE is "P". Otherwise it returns false as soon as
	 * an existing content's entry template has no FOLDER_MAP row in this category.
	 */
	public boolean checkDeployInfo(String categoryID, String[] contentIDs) {
		Hashtable param = new Hashtable();
		RowSet rowSet = null;
		
		param.put("CATEGORY_ID", categoryID);
		rowSet = (RowSet)Request.request(Request.SELECT, "CATEGORY", param);
		
		if(rowSet != null && rowSet.size() > 0 && rowSet.getRow(0).getString("FOLDER_TYPE").equals("P")) {
			return true;
		}

		// A null or empty content list, and any content ID with no CONTENT row, leave the result
		// true.
		if (contentIDs != null && contentIDs.length > 0) {
			for (int i=0; i<contentIDs.length; i++) {
				param.clear();
				param.put("CONTENT_ID", contentIDs[i]);
				rowSet = (RowSet)Request.request(Request.SELECT, "CONTENT", param);
				
				if(rowSet != null && rowSet.size() > 0) {
					param.clear();
					param.put("ENTRY_TEMPLATE_ID", rowSet.getRow(0).getString("ENTRY_TEMPLATE_ID"));
					param.put("CATEGORY_ID", categoryID);
					RowSet r = (RowSet)Request.request(Request.SELECT, "FOLDER_MAP", param);
					
					if(r == null || r.size() <= 0) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Next sibling number is the stored maximum plus one, for example 4 gives "5". Top-level
	 * categories are numbered per site. The result is "1" when no row comes back or when the
	 * maximum is null.
	 */
	public String getNextSequence(String parentID, String siteID) {
		String sequence = "1";
		Hashtable param = new Hashtable();		


		// Only top-level siblings are narrowed by site; deeper levels are numbered by PARENT_ID
		// alone.
		if (parentID != null && parentID.equals("0")) {
			param.put("SITE_ID", siteID);
		}
		param.put("PARENT_ID", parentID);
		// Asks the select for the aggregate column, which is read back under the same literal name
		// below.
		param.put("_COLUMNS", "MAX(SEQUENCE)");

		RowSet rowSet = select(param);

		if(rowSet != null && rowSet.size() > 0) {
			Row row = null;
			row = rowSet.getRow(0);

			sequence = row.getString("MAX(SEQUENCE)");

			int num = 1;

			if(sequence != null) {
				// A non-numeric stored maximum makes parseInt throw NumberFormatException.
				num = Integer.parseInt(sequence) + 1;
				sequence = (new Integer(num)).toString();
			}
			else {
				sequence = "1";
			}
		}

		return sequence;
	}

	/**
	 * Runs a named query with the category and entry template IDs as positional parameters in that
	 * order; a null category prints a message and returns null, while a null entry template ID is
	 * passed on as is.
	 */
	public RowSet selectServerList(String categoryID, String entryTemplateID) {
		Hashtable params = null;
		RowSet serverList = null;		
		ArrayList temp = null;

		if(categoryID == null) {
			System.out.println("Usage: CategoryController.java selectServerList() NullPointerException categoryID");
			return null;
		}
		params = new Hashtable();
		temp = new ArrayList();
		temp.add(categoryID);
		temp.add(entryTemplateID);
		params.put("PARAM", temp);

		serverList = (RowSet)Request.request(Request.QUERY, "SELECT_SERVER_LIST_IN_CATEGORY", params);

		return serverList;
	}

	/**
	 * Runs a named query with the category ID as its only positional parameter; a null ID prints a
	 * message and returns null.
	 */
	public RowSet selectEntryTemplateList(String categoryID) {
		Hashtable params = null;		
		ArrayList temp = null;
		RowSet entryTemplateList = null;

		if(categoryID == null) {
			System.out.println("Usage: CategoryController.java selectEntryTemplateList() NullPointerException categoryID");
			return null;
		}
		params = new Hashtable();
		temp = new ArrayList();
		temp.add(categoryID);
		params.put("PARAM", temp);
		
		entryTemplateList = (RowSet)Request.request(Request.QUERY, "SELECT_ENTRY_TEMPLATE_LIST_IN_CATEGORY", params);

		return entryTemplateList;
	}
	

	/**
	 * Same pattern as selectEntryTemplateList, but uses the menu-specific named query.
	 */
	public RowSet selectMenuEntryTemplateList(String categoryID) {
		Hashtable params = null;		
		ArrayList temp = null;
		RowSet entryTemplateList = null;

		if(categoryID == null) {
			System.out.println("Usage: CategoryController.java selectMenuEntryTemplateList() NullPointerException categoryID");
			return null;
		}
		params = new Hashtable();
		temp = new ArrayList();
		temp.add(categoryID);
		params.put("PARAM", temp);

		entryTemplateList = (RowSet)Request.request(Request.QUERY, "SELECT_MENU_ENTRY_TEMPLATE_LIST_IN_CATEGORY", params);

		return entryTemplateList;
	}
	

	/**
	 * Reads the stored row first, because the old name, parent and folder type are needed after
	 * super.update overwrites them; an unknown category ID leaves everything untouched.
	 */
	public void update(Hashtable params) {
		String categoryID = (String)params.get("CATEGORY_ID");
		Hashtable temp = new Hashtable();
		temp.put("CATEGORY_ID", categoryID);
		RowSet categoryInfo = super.select(temp);
		if(categoryInfo != null && categoryInfo.size() > 0) {
			String oldName = categoryInfo.getRow(0).getString("NAME");
			String parentID = categoryInfo.getRow(0).getString("PARENT_ID");
			String oldFolderType = categoryInfo.getRow(0).getString("FOLDER_TYPE");		

			String newName = (String)params.get("NAME");
			String folderType = (String)params.get("FOLDER_TYPE");
			String newParentID = (String)params.get("PARENT_ID");
			String today = null;

			if(params.get("UPDATE_DATE") == null) {
				today = (String)Request.request(Request.SYSTEM, "DATE", null);
				params.put("UPDATE_DATE", today);
			}

			super.update(params);

			// A rename recomputes the path under the stored parent.
			if(newName != null && !oldName.equals(newName)) {
				updateFullPath(categoryID, newName, parentID);
			}

			// A move recomputes the path again under the new parent, so when both change the
			// second call wins; for example, renaming to "Press" and moving under a parent with
			// path "Site/Top" ends with "Site/Top/Press".
			if(newParentID != null) {
				updateFullPath(categoryID, (newName != null) ? newName : oldName, newParentID);
			}

			// Folder type cascades only from a category whose stored parent is "0", and only when
			// the type actually changes.
			if(folderType != null && parentID.equals("0") && !oldFolderType.equals(folderType)) {
				updateFolderType(categoryID, folderType);
			}
		}
	}

	/**
	 * Sets the folder type on this category and then depth-first on every descendant, whatever
	 * their status.
	 */
	public void updateFolderType(String categoryID, String folderType) {
		Hashtable params = new Hashtable();

		params.put("CATEGORY_ID", categoryID);
		params.put("FOLDER_TYPE", folderType);

		super.update(params);

		params.clear();
		params.put("PARENT_ID", categoryID);
		RowSet childCategoryList = super.select(params);

		if(childCategoryList != null) {
			for(int i=0; i<childCategoryList.size(); i++) {
				String childCategoryID = childCategoryList.getRow(i).getString("CATEGORY_ID");

				updateFolderType(childCategoryID, folderType);
			}
		}
	}

	/**
	 * Sets FULL_PATH from the parent's path plus "/" plus name, then rebuilds each child's path
	 * from this one; for example, parent "Home/News" and name "Sports" give "Home/News/Sports".
	 */
	public void updateFullPath(String categoryID, String name, String parentID) {
		String fullPath	= "";
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", parentID);

		RowSet parentCategory = super.select(params);
		// A parent ID that matches no row, such as the top-level "0", makes the path just the
		// name.
		if(parentCategory == null || parentCategory.size() == 0) {
			fullPath = name;
		}
		else {
			fullPath = parentCategory.getRow(0).getString("FULL_PATH") + "/" + name;
		}

		params.clear();
		params.put("CATEGORY_ID", categoryID);
		params.put("FULL_PATH", fullPath);
		// This category must be written before its children are visited, because each child reads
		// this row's FULL_PATH through its own select.
		super.update(params);

		params.clear();
		params.put("PARENT_ID", categoryID);
		RowSet childCategoryList = super.select(params);

		if(childCategoryList != null) {
			for(int i=0; i<childCategoryList.size(); i++) {
				String childCategoryID = childCategoryList.getRow(i).getString("CATEGORY_ID");
				String childCategoryName = childCategoryList.getRow(i).getString("NAME");

				updateFullPath(childCategoryID, childCategoryName, categoryID);
			}
		}
	}


	/**
	 * Marks the category "D", renumbers its siblings, removes its extension, entry, folder map and
	 * access rows, and marks its active contents "D". When isRecursive is set, its children are
	 * handled through disable rather than through this method.
	 */
	public void delete(String categoryID, String parentID, String sequence, boolean isRecursive, String updateUserID) {
		Hashtable params = null;

		params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);

		updateCategoryStatus(categoryID, "D", updateUserID);

		// A null sequence skips renumbering.
		if(sequence != null) {
			updateSequence(parentID, sequence);
		}

		CategoryExtensionController extensionController = new CategoryExtensionController();
		extensionController.delete(params);

		CategoryEntryController entryController = new CategoryEntryController();
		entryController.delete(params);

		FolderMapController folderMapController = new FolderMapController();
		folderMapController.delete(params);

		AccessController accessController = new AccessController();
		// A new map is used because access rows are keyed by DATA_TYPE and DATA_ID, not
		// CATEGORY_ID.
		params = new Hashtable();
		params.put("DATA_TYPE", "CATEGORY");
		params.put("DATA_ID", categoryID);
		accessController.delete(params);

		deleteContent(categoryID);

		if(isRecursive) {
			deleteChildCategory(categoryID, updateUserID);
		}
	}

	/**
	 * Removes the contents first and proceeds only if that returns "S". Otherwise the returned
	 * reason is passed back and the category stays unchanged; on success the children are always
	 * processed.
	 */
	public String disable(String categoryID, String parentID, String sequence, boolean isRecursive, String updateUserID) {
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		String reason = "S";
		ContentController contentController = new ContentController();
		reason = contentController.deleteContentByCategory(categoryID, updateUserID);


		// A null reason is treated like any failure.
		if (reason != null && reason.equals("S")) {
			updateCategoryStatus(categoryID, "D", updateUserID);
		
			if(sequence != null) {
				updateSequence(parentID, sequence);
			}			
			deleteChildCategory(categoryID, updateUserID);
		}
		
		return reason;
	}

	/**
	 * Stamps the acting user and the system date together with the new status.
	 */
	public void updateCategoryStatus(String categoryID, String status, String updateUserID) {
		Hashtable params = new Hashtable();
		params.put("UPDATE_USER_ID", updateUserID);
		params.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", null));
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", status);
		super.update(params);
	}

	/**
	 * Disables every category of the site in the order returned. Because disable also descends
	 * into children, a nested category is reached both directly and through its parent.
	 */
	public void updateSiteCategoryStatus(String siteID, String status, String updateUserID) {
		Hashtable params = new Hashtable();
		params.put("SITE_ID", siteID);
		RowSet categoryList = (RowSet)Request.request(Request.SELECT, "CATEGORY", params);

		if (categoryList != null && categoryList.size() > 0) {
			for(int i=0; i<categoryList.size(); i++) {			
				String categoryID = categoryList.getRow(i).getString("CATEGORY_ID");
				String parentID = categoryList.getRow(i).getString("PARENT_ID");
				String sequence = categoryList.getRow(i).getString("SEQUENCE");

				disable(categoryID, parentID, sequence, true, updateUserID);
			}
		}
	}

	/**
	 * Shifts each row returned for the parent and removed position down by one; if the query
	 * yields siblings 4 and 5 after 3 is removed, they become 3 and 4.
	 */
	public void updateSequence(String parentID, String deletedSequence) {
		if(parentID == null) return ;

		Hashtable param = new Hashtable();
		ArrayList list = new ArrayList();

		list.add(parentID);
		list.add(deletedSequence);
		param.put("PARAM", list);
		
		RowSet rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_OVER_SEQUENCE", param);

		Row row = null;
		if(rowSet != null && rowSet.size() > 0) {
			// The map is cleared once, and each update overwrites both keys.
			param.clear();
			for(int i=0; i<rowSet.size(); i++) {
				row = rowSet.getRow(i);

				String categoryID = row.getString("CATEGORY_ID");
				String sequence = row.getString("SEQUENCE");

				int num = Integer.parseInt(sequence) - 1;
				param.put("CATEGORY_ID", categoryID);
				param.put("SEQUENCE", (new Integer(num)).toString());
				super.update(param);
			}
		}
	}

	/**
	 * Disables each direct child; each child's own disable call continues further down, so the two
	 * methods together cover the whole subtree.
	 */
	public void deleteChildCategory(String parentID, String updateUserID) {
		Hashtable params = new Hashtable();
		params.put("PARENT_ID", parentID);
		RowSet categoryList = super.select(params);

		if(categoryList != null) {
			for(int i=0; i<categoryList.size(); i++) {
				String categoryID = categoryList.getRow(i).getString("CATEGORY_ID");
				String sequence = categoryList.getRow(i).getString("SEQUENCE");

				disable(categoryID, parentID, sequence, true, updateUserID);
			}
		}
	}

	/**
	 * Only contents with STATUS "A" are switched to "D"; contents already in another status are
	 * left alone.
	 */
	public void deleteContent(String categoryID) {
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", "A");
		RowSet contentList = (RowSet)Request.request(Request.SELECT, "CONTENT", params);

		if(contentList != null && contentList.size() > 0) {
			Hashtable tmp = new Hashtable();
			tmp.put("CATEGORY_ID", categoryID);
			tmp.put("STATUS", "D");


			for(int i=0; i<contentList.size(); i++) {
				String contentID = contentList.getRow(i).getString("CONTENT_ID");
				tmp.put("CONTENT_ID", contentID);
				Request.request(Request.UPDATE, "CONTENT", tmp);
			}
		}
	}

	
	/**
	 * Returns the repository name list supplied by the system request.
	 */
	public ArrayList selectContentRootName() {
		
		return (ArrayList) Request.request(Request.SYSTEM, "REPOSITORY_NAME_LIST", null);

	}
	
	/**
	 * Replaces all stored extension rows with the MP_ and ME_ attributes of the given map, and
	 * drops other keys. It takes CATEGORY_ID out of the caller's map. Null values are stored as
	 * "".
	 */
	public void updateCategoryExtension(Hashtable extension) {
		String categoryID = (String)extension.remove("CATEGORY_ID");
		Hashtable mpItem = new Hashtable();

		Hashtable data = new Hashtable();
		data.put("CATEGORY_ID", categoryID);

		if(extension != null) {
			Request.request(Request.DELETE, "CATEGORY_EXTENSION", data);

			Enumeration e = extension.keys();
			while(e.hasMoreElements()) {
				String attribute = (String)e.nextElement();
				String value = (String)extension.get(attribute);
				RowSet rs = null;
				String str = null;
				if(value == null) {
					value = "";
				}
				data.clear();
				data.put("CATEGORY_ID", categoryID);


				// Recognised MP_ suffixes are also collected for a column update on every content;
				// an unrecognised MP_ suffix is stored only as an extension row.
				if(attribute.startsWith("MP_")) {
					String contentColumnName = attribute.substring("MP_".length());
					if (contentColumnName.equals("NAME")) {
						mpItem.put("NAME", value);
					}
					else if (contentColumnName.equals("DESCRIPTION")) {
						mpItem.put("DESCRIPTION", value);
					}
					else if (contentColumnName.equals("KEYWORD")) {
						mpItem.put("KEYWORD", value);
					}
					else if (contentColumnName.equals("DEPLOY_TYPE")) {
						mpItem.put("DEPLOY_TYPE", value);
					}
					else if (contentColumnName.equals("DEPLOY_DATE")) {
						mpItem.put("DEPLOY_DATE", value);
					}
					else if (contentColumnName.equals("DEPLOY_DATE_HOUR")) {
						mpItem.put("DEPLOY_DATE_HOUR", value);
					}
					else if (contentColumnName.equals("DEPLOY_DATE_MINUTES")) {
						mpItem.put("DEPLOY_DATE_MINUTES", value);
					}
					else if (contentColumnName.equals("EXPIRE_DATE")) {
						mpItem.put("EXPIRE_DATE", value);
					}
					else if (contentColumnName.equals("EXPIRE_DATE_HOUR")) {
						mpItem.put("EXPIRE_DATE_HOUR", value);
					}
					else if (contentColumnName.equals("EXPIRE_DATE_MINUTES")) {
						mpItem.put("EXPIRE_DATE_MINUTES", value);
					}
					else if(contentColumnName.equals("DEFAULT_PARAMS")){
						mpItem.put("DEFAULT_PARAMS", value);
					}
					data.put("ATTRIBUTE", attribute);
					data.put("VALUE", value);
					Request.request(Request.INSERT, "CATEGORY_EXTENSION", data);
				} else if(attribute.startsWith("ME_")) {
					data.put("ATTRIBUTE", attribute);
					data.put("VALUE", value);

					Request.request(Request.INSERT, "CATEGORY_EXTENSION", data);

					data.clear();
					data.put("CATEGORY_ID", categoryID);
					RowSet contentList = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
					if(contentList != null && contentList.size() > 0) {
						data.clear();
						data.put("ATTRIBUTE", attribute);
						for(int i=0; i<contentList.size(); i++) {
							String contentID = contentList.getRow(i).getString("CONTENT_ID");
							data.put("CONTENT_ID", contentID);
							// VALUE is removed so the lookup matches on CONTENT_ID and ATTRIBUTE
							// only.
							data.remove("VALUE");
							rs = (RowSet)Request.request(Request.SELECT, "CONTENT_EXTENSION", data);
							if(rs == null || rs.size() == 0) {
								data.put("VALUE", value);
								Request.request(Request.INSERT, "CONTENT_EXTENSION", data);
								continue;
							}
							else {
								str = rs.getRow(0).getString("VALUE");

								if(!value.equals(str)) {
									data.put("VALUE", value);
									Request.request(Request.UPDATE, "CONTENT_EXTENSION", data);
								}
							}
							
						}
					}
				}
			}
			// Applies the collected MP_ columns to every content of the category, whatever its
			// status; with no MP_ keys the map holds only CONTENT_ID.
			data.clear();
			data.put("CATEGORY_ID", categoryID);
			RowSet contentList = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
			if(contentList != null && contentList.size() > 0) {
				for(int i=0; i<contentList.size(); i++) {
					String contentID = contentList.getRow(i).getString("CONTENT_ID");
					mpItem.put("CONTENT_ID", contentID);
					Request.request(Request.UPDATE, "CONTENT", mpItem);
				}
			}
		}
	}

	/**
	 * Returns an attribute-to-value map, which is empty when the category has no extension rows.
	 * Null values become "", and for a repeated attribute the later row wins.
	 */
	public Hashtable selectCategoryExtension(String categoryID) {
		Hashtable extension = new Hashtable();
		Hashtable params = null;
		RowSet rs = null;

		params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		rs = (RowSet)Request.request(Request.SELECT, "CATEGORY_EXTENSION", params);

		if(rs != null && rs.size() != 0) {
			for(int i=0; i<rs.size(); i++) {
				Row row = rs.getRow(i);
				String key = row.getString("ATTRIBUTE");
				String val = row.getString("VALUE");

				if(val == null)
					val = "";

				if(key!= null&&val!=null)
					extension.put(key, val);
			}
		}

		return extension;
	}
	
	/**
	 * Returns "" when the category is missing; a stored null column is returned as null.
	 */
	public String getCategoryTemplateID(String categoryID) {
		Hashtable param = new Hashtable();
		param.put("CATEGORY_ID", categoryID);
		RowSet rowSet = select(param);

		if(rowSet != null && rowSet.size() != 0) {
			Row row = rowSet.getRow(0);
			return row.getString("ENTRY_TEMPLATE_ID");			
		}
		return "";
	}

	/**
	 * Defaults to "" when no category row is found.
	 */
	public String getStorageID(String categoryID) {
		String storageID = "";

		Hashtable param = new Hashtable();
		param.put("CATEGORY_ID", categoryID);
		RowSet rowSet = super.select(param);

		if(rowSet != null && rowSet.size() > 0) {
			storageID = rowSet.getRow(0).getString("STORAGE_ID");
		}

		return storageID;
	}

	/**
	 * "PLUS" adds the file's length and one file; any other action subtracts them. A missing row
	 * or a blank count is taken as 0, and there is no lower bound on the result.
	 */
	public void updateSizeAndFileCount(String categoryID, String action, File contentFile) {
		Hashtable param = new Hashtable();
		param.put("CATEGORY_ID", categoryID);
		RowSet rowSet = super.select(param);

		String totalSizeStr = "0";
		String fileCountStr = "0";

		if(rowSet != null && rowSet.size() > 0) {
			totalSizeStr = rowSet.getRow(0).getString("TOTAL_SIZE");
			fileCountStr = rowSet.getRow(0).getString("FILE_COUNT");
		}

		// File.length() returns 0 for a file that does not exist, so only the count changes then.
		long fileSize = contentFile.length();
		long totalSize = 0L;
		if(totalSizeStr != null && !totalSizeStr.equals("")) {
			totalSize = Long.parseLong(totalSizeStr);
		}
		long fileCount = 0L;
		if(fileCountStr != null && !fileCountStr.equals("")) {
			fileCount = Long.parseLong(fileCountStr);
		}

		// For example, TOTAL_SIZE "1000" and FILE_COUNT "2" with a 250-byte file and "PLUS" store
		// "1250" and "3".
		if(action.equals("PLUS")) {
			totalSize += fileSize;
			fileCount += 1;
		}
		else {
			totalSize -= fileSize;
			fileCount -= 1;
		}

		param.put("TOTAL_SIZE", (new Long(totalSize)).toString());
		param.put("FILE_COUNT", (new Long(fileCount)).toString());
		super.update(param);
	}

	/**
	 * Looks up categories by name with status "A" as the first positional parameter; any exception
	 * is printed and null is returned, so callers must check for null.
	 */
	public RowSet getCategoryID(String categoryName) {
		RowSet rs = null;
		ArrayList param = new ArrayList();
		Hashtable data = new Hashtable();

		try {
			param.add("A");
			param.add(categoryName);
			data.put("PARAM", param);

			rs = (RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_NAME", data);

		} catch(Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Sends this category's active contents to the test server, then recurses into active children
	 * only, so an inactive child's whole subtree is skipped.
	 */
	public void deployCategory(String userID, String categoryID) {
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", "A");

		ContentController contentController = new ContentController();
		RowSet rowset = contentController.select(params);

		if(rowset != null && rowset.size() > 0) {
			String[] contentList = new String[rowset.size()];
			for(int i=0; i<rowset.size(); i++) {	
				contentList[i] = rowset.getRow(i).getString("CONTENT_ID");
			}
			contentController.deployContentToTestServer(userID, contentList);
		}

		params.clear();
		params.put("PARENT_ID", categoryID);
		params.put("STATUS", "A");
		rowset = select(params);
		if(rowset != null && rowset.size() > 0) {
			for(int i=0; i<rowset.size(); i++) {
				deployCategory(userID, rowset.getRow(i).getString("CATEGORY_ID"));
			}
		}
	}

	/**
	 * Lists categories through a named query keyed by the given ID and sends each category's
	 * active contents to the real server in one call per category; it does not recurse itself.
	 */
	public void deploySite(String userID, String categoryID) {
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();

		ContentController contentController = new ContentController();
		
		
		list.add(categoryID);
		params.put("PARAM", list);
		
		RowSet categoryRowSet = (RowSet)Request.request(Request.QUERY, "SELECT_{CATEGORY}_IN_SITE_LIST", params);
		params.clear();
		if(categoryRowSet != null && categoryRowSet.size() > 0) {
			for(int i=0; i<categoryRowSet.size(); i++) {							
				// Both keys are overwritten on each pass, so the reused map carries no stale
				// filter.
				params.put("CATEGORY_ID", categoryRowSet.getRow(i).getString("CATEGORY_ID"));
				params.put("STATUS", "A");

				RowSet rowset = contentController.select(params);

				if(rowset != null && rowset.size() > 0) {
					String[] contentList = new String[rowset.size()];
					for(int c=0; c<rowset.size(); c++) {	
						contentList[c] = rowset.getRow(c).getString("CONTENT_ID");
					}
					contentController.deployContentToRealServer(userID, contentList);
				}
			}
		}
	}

	/**
	 * Same per-category pattern as deploySite, using a query ordered by category ID, so deployment
	 * follows that order.
	 */
	public void deployCategoryToRealServer(String userID, String categoryID) {
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();

		ContentController contentController = new ContentController();
		
		
		list.add(categoryID);
		params.put("PARAM", list);
		
		RowSet categoryRowSet = (RowSet)Request.request(Request.QUERY, "SELECT_{CATEGORY}_CATEGORY_ID_ASC", params);
		params.clear();
		if(categoryRowSet != null && categoryRowSet.size() > 0) {
			for(int i=0; i<categoryRowSet.size(); i++) {
				params.put("CATEGORY_ID", categoryRowSet.getRow(i).getString("CATEGORY_ID"));
				params.put("STATUS", "A");

				RowSet rowset = contentController.select(params);
				if(rowset != null && rowset.size() > 0) {
					String[] contentList = new String[rowset.size()];
					for(int c=0; c<rowset.size(); c++) {	
						contentList[c] = rowset.getRow(c).getString("CONTENT_ID");
					}
					contentController.deployContentToRealServer(userID, contentList);
				}
			}
		}
	}
	
	/**
	 * Passes the caller's map straight to the named query, so the caller must supply the PARAM
	 * entry it expects.
	 */
	public RowSet isDuplicated(Hashtable data){
		RowSet rs = null;
		
		rs = (RowSet)Request.request(Request.QUERY, "SELECT_{CATEGORY}_IN_IS_DUPLICATED", data);	
		
		return rs;
	}

	/**
	 * Also forwards the caller's map unchanged as the query parameters.
	 */
	public RowSet selectContentInfo(Hashtable data){
		RowSet rs = null;

		rs = (RowSet)Request.request(Request.QUERY, "SELECT_[CATEGORY,SITE]_CATEGORY_INFO", data);

		return rs;
	}

	/**
	 * Runs a named query with the category ID as its single positional parameter.
	 */
	public RowSet selectLogicalChildCategoryList(String categoryID) {
		ArrayList list = new ArrayList();
		Hashtable params = new Hashtable();
		
		
		list.add(categoryID);
		params.put("PARAM", list);
		
		return (RowSet)Request.request(Request.QUERY, "SELECT_LOGICAL_SUB_CATEGORY_IN_CATEGORY", params);
	}

	/**
	 * The positional order, category then content, must match the named query's placeholders.
	 */
	public RowSet selectNotUseChildCategoryList(String categoryID, String contentID) {
		ArrayList list = new ArrayList();
		Hashtable params = new Hashtable();
		
		
		list.add(categoryID);
		list.add(contentID);
		params.put("PARAM", list);
		
		return (RowSet)Request.request(Request.QUERY, "SELECT_NOT_USE_SUB_CATEGORY_IN_CATEGORY", params);
	}


}
