/*
 * Holds a category id with its full path, both in public mutable fields.
 */
package elletia.web.controller.content;

public class CategoryNode {
	public String id;
	public String fullPath;
	public CategoryNode(String id, String fullPath) {
		this.id = id;
		this.fullPath = fullPath;
	}

}
