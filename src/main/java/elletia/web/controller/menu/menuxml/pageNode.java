/*
 * Declares a package-private abstract DOM Node type with no members.
 */
package elletia.web.controller.menu.menuxml;

import org.w3c.dom.Node;

abstract class pageNode implements Node {
	
}
