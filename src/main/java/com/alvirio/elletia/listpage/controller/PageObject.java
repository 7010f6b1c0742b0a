/*
 * Carries a page ID, category ID and name; because it extends ListPageController, creating one
 * first runs the controller's static setup.
 */
package com.alvirio.elletia.listpage.controller;

public class PageObject extends ListPageController {
	public String m_pageID = null;
	public String m_categoryID = null;
	public String m_name = null;

	PageObject(String pageID, String categoryID, String name) {
		m_pageID = pageID;
		m_name = name;
		m_categoryID = categoryID;
	}
}
