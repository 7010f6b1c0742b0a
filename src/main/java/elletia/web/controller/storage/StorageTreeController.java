/*
 * Builds one delimited text string describing storages, sites and categories from three table
 * selects. treeDataValueOf joins the storage, site and category sections in that order. Each
 * section is a run of records, and each record is a run of KEY delim1 VALUE delim2 pairs that
 * starts with a TYPE pair. The same delim4 separates both records and sections. Storage records
 * also carry a computed USABLE_SIZE and, through getCategoryList, the IDs of the categories
 * selected by that storage ID. A reader must split on the same four single-character separators
 * held in the instance fields.
 */
package elletia.web.controller.storage;

import java.util.Hashtable;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.site.SiteController;

public class StorageTreeController extends ElletiaController {
	/**
	 * Separates a key from its value inside one pair.
	 */
	String delim1 = new String(new byte[]{27});
	/**
	 * Ends each key/value pair; CATEGORY_LIST is the only pair written without it.
	 */
	String delim2 = new String(new byte[]{28});
	/**
	 * Separates the category IDs inside the CATEGORY_LIST value built by getCategoryList.
	 */
	String delim3 = new String(new byte[]{29});
	/**
	 * Separates records within a section and also the three sections in treeDataValueOf, so a
	 * section boundary can only be told from a record boundary by each record's TYPE value.
	 */
	String delim4 = new String(new byte[]{30});
	
	public StorageTreeController() {
		super();
		// Makes the inherited select read STORAGE rows.
		this.tableName = "STORAGE";
	}
	
	public String treeDataValueOf() {
		// An empty section still leaves its separators: for example, no sites gives the storage
		// text, delim4, delim4, then the category text.
		return toStorageArray() + this.delim4 + toSiteArray() + this.delim4 + toCategoryArray();
	}
	
	public String toStorageArray() {
		// Selects with an empty parameter table; a null or empty result gives the empty string.
		RowSet rowSet = this.select(new Hashtable());
		
		String result = "";
		String value = "";
		String totalSize = "";
		String usedSize = "";
		String totalSizeUnit = "";
		
		String storageID = "";
		
		if (rowSet != null && rowSet.size() > 0) {
			Row row = null;
			
			for (int i=0; i<rowSet.size(); i++) {
				row = rowSet.getRow(i);
				
				// Each record opens with the TYPE pair. Optional fields follow only when they are
				// non-null and non-empty, so readers must not assume a fixed field count.
				result += "TYPE" + this.delim1 + "STORAGE" + this.delim2;
				
				// storageID is kept even when it is null or empty, because it is still passed to
				// getCategoryList below.
				storageID = row.getString("STORAGE_ID");
				if (storageID != null && !storageID.equals("")) {
					result += "ID" + this.delim1 + storageID + this.delim2;
				}
				
				value = row.getString("NAME");
				if (value != null && !value.equals("")) {
					result += "NAME" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("IP");
				if (value != null && !value.equals("")) {
					result += "IP" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("PORT");
				if (value != null && !value.equals("")) {
					result += "PORT" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("DOCBASE");
				if (value != null && !value.equals("")) {
					result += "DOCBASE" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("STORAGE_TYPE");
				if (value != null && !value.equals("")) {
					result += "STORAGE_TYPE" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("WARN_SIZE");
				if (value != null && !value.equals("")) {
					result += "WARN_SIZE" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("WARN_SIZE_UNIT");
				if (value != null && !value.equals("")) {
					result += "WARN_SIZE_UNIT" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("DESCRIPTION");
				if (value != null && !value.equals("")) {
					result += "DESCRIPTION" + this.delim1 + value + this.delim2;
				}
				
				
				// The size fields get their own variables rather than reusing value, because
				// USABLE_SIZE is computed from them after all the pairs are written.
				totalSize = row.getString("TOTAL_SIZE");
				if (totalSize != null && !totalSize.equals("")) {
					result += "TOTAL_SIZE" + this.delim1 + totalSize + this.delim2;
				}
				
				
				totalSizeUnit = row.getString("TOTAL_SIZE_UNIT");
				if (totalSizeUnit != null && !totalSizeUnit.equals("")) {
					result += "TOTAL_SIZE_UNIT" + this.delim1 + totalSizeUnit + this.delim2;
				}
			
				
				usedSize = row.getString("USED_SIZE");
				if (usedSize != null && !usedSize.equals("")) {
					result += "USED_SIZE" + this.delim1 + usedSize + this.delim2;
				}
				
				
				// This runs even when TOTAL_SIZE or its unit was skipped above. A missing size
				// counts as 0 and a missing unit is counted as KB. USED_SIZE is subtracted as
				// stored, without unit scaling.
				long usableSize = 0;
				if (totalSize != null && !totalSize.equals("")) {
					// A null unit becomes "" because calculateSize calls equals on it. For
					// example, TOTAL_SIZE 2 with TOTAL_SIZE_UNIT GB gives 2*1024^3 = 2147483648.
					usableSize = calculateSize(totalSize, totalSizeUnit == null ? "" : totalSizeUnit);
				}
				if (usedSize != null && !usedSize.equals("")) {
					// A non-numeric TOTAL_SIZE or USED_SIZE throws NumberFormatException out of
					// this method and loses the whole string. For example, 1 MB total with
					// USED_SIZE 48576 gives 1048576 - 48576 = 1000000.
					usableSize = usableSize - Long.parseLong(usedSize);
				}
				result += "USABLE_SIZE" + this.delim1 + usableSize + this.delim2;
				
				// Appended with no trailing delim2, so when present CATEGORY_LIST is the last item
				// of the record.
				result += getCategoryList(storageID);
				
				// No delim4 follows the last record; treeDataValueOf adds the separator between
				// sections.
				if (i != rowSet.size()-1) {
					result += this.delim4;
				}
			}			
			return result;
		} else {
			return result;
		}
	}
	
	
	/**
	 * Returns the size as if the number were in KB. The first factor of 1024 always applies, and
	 * MB, GB and TB add one, two or three more. Any other unit, including "" or lowercase "gb", is
	 * treated as KB. Long arithmetic wraps without an error for TB values above 8388607.
	 */
	public long calculateSize(String totalSize, String totalSizeUnit) {
		long size = 0;
		
		size = Long.parseLong(totalSize);
		
		size = size * 1024;
		
		if (totalSizeUnit.equals("MB")) {
			size = size * 1024;
		} else if (totalSizeUnit.equals("GB")) {
			size = size * 1024 * 1024;
		} else if (totalSizeUnit.equals("TB")) {
			size = size * 1024 * 1024 * 1024;
		}
		
		
		return size;
	}
	
	
	/**
	 * Unlike the storage fields, site fields are written whenever they are non-null, even when
	 * empty, which gives a key with an empty value.
	 */
	public String toSiteArray() {
		SiteController siteController = new SiteController();
		RowSet rowSet = siteController.select(new Hashtable());
		
		String result = "";

		if (rowSet != null && rowSet.size() > 0) {
			Row row = null;
			
			for (int i=0; i<rowSet.size(); i++) {
				row = rowSet.getRow(i);
				
				result += "TYPE" + this.delim1 + "SITE" + this.delim2;
				
				String value = row.getString("SITE_ID");				
				if (value != null) {
					result += "ID" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("NAME");
				if (value != null) {
					result += "NAME" + this.delim1 + value + this.delim2;
				}
				
				if (i != rowSet.size()-1) {
					result += this.delim4;
				}
			}			
			return result;
		} else {
			return result;
		}
	}
	
	
	/**
	 * Uses the same record layout as toSiteArray, with an empty parameter table, so it reads
	 * categories independently of any storage.
	 */
	public String toCategoryArray() {
		CategoryController categoryController = new CategoryController();
		RowSet rowSet = categoryController.select(new Hashtable());
		
		String result = "";

		if (rowSet != null && rowSet.size() > 0) {
			Row row = null;
			
			for (int i=0; i<rowSet.size(); i++) {
				row = rowSet.getRow(i);
				
				result += "TYPE" + this.delim1 + "CATEGORY" + this.delim2;
				
				String value = row.getString("CATEGORY_ID");				
				if (value != null) {
					result += "ID" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("NAME");
				if (value != null) {
					result += "NAME" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("PARENT_ID");
				if (value != null) {
					result += "PARENT_ID" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("SITE_ID");
				if (value != null) {
					result += "SITE_ID" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("FILE_COUNT");
				if (value != null) {
					result += "FILE_COUNT" + this.delim1 + value + this.delim2;
				}
				
				value = row.getString("TOTAL_SIZE");
				if (value != null) {
					result += "TOTAL_SIZE" + this.delim1 + value + this.delim2;
				}
				
				if (i != rowSet.size()-1) {
					result += this.delim4;
				}
			}			
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Returns CATEGORY_LIST, delim1, then the matching category IDs joined by delim3. For example,
	 * IDs 3 and 7 give CATEGORY_LIST delim1 3 delim3 7, and no match gives "" with no key at all.
	 * Hashtable rejects a null value, so a null storageID throws NullPointerException at the put.
	 * A null CATEGORY_ID is appended as the text null. This runs one select for each storage row.
	 */
	public String getCategoryList(String storageID) {
		Hashtable param = new Hashtable();
		CategoryController categoryController = new CategoryController();
		param.put("STORAGE_ID", storageID);
		
		RowSet categoryList = categoryController.select(param);
		
		String result = "";
		String categoryID = "";
		
		if (categoryList != null && categoryList.size() > 0) {
			result += "CATEGORY_LIST" + this.delim1;

			for (int i=0; i<categoryList.size(); i++) {
				Row row = categoryList.getRow(i);
				categoryID = row.getString("CATEGORY_ID");

				result += categoryID;
				if (i != categoryList.size()-1) {
					result += this.delim3;
				}
			}
			
			return result;

			
		} else {
			return result;
		}
	}
	
	public String getUsedSize(String docBase) {
		String size = "";
		
		
		return size;
	}
}
