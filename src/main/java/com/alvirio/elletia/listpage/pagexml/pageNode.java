/*
 * An abstract, package-private DOM Node type with no members of its own.
 */
package com.alvirio.elletia.listpage.pagexml;

import org.w3c.dom.Node;

abstract class pageNode implements Node{
}
