package elletia.beans.xml;

import java.io.File;

import elletia.fw.xml.XMLReader;

/**
 * DOM reader for content, workflow, updater and maxpage XML files. The parsing is done by
 * elletia.fw.xml.XMLReader (external entities off); a file that cannot be read is printed and
 * leaves getDocument() null.
 */
public class DOMReader extends XMLReader {

	public DOMReader() {
	}

	public void readXML(File file) {
		read(file);
	}
}
