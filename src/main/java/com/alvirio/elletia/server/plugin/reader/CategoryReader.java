/*
 * Hands the XML string to the inherited readXML and keeps the Document that getDocument returns.
 */
package com.alvirio.elletia.server.plugin.reader;

import org.w3c.dom.Document;

public class CategoryReader extends DomReader{

	Document document;

	CategoryReader(String xml){
		super.readXML(xml);
		document = super.getDocument();
	}

	
	
	
}
