/*
 * Runs an XSLT stylesheet over an XML document and writes the result to a caller-supplied stream.
 * One overload parses the XML from a file, with external general and parameter entities switched
 * off, and loads the stylesheet from a file. The other takes an already built Document and the
 * stylesheet as a string. Both pick the output encoding the same way and report failure by
 * returning false instead of throwing.
 */
package elletia.web.controller.menu.menuxml;

import deploy.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import elletia.beans.repository.Request;

import org.w3c.dom.Document;

public class Transformer {
	public boolean transform(File xmlFile, File xslFile, OutputStream output) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		FileInputStream input = null;
		try {
			// keep external entities out of the parsed document
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			input = new FileInputStream(xmlFile);
			db = dbf.newDocumentBuilder();
			Document document = db.parse(input);

			javax.xml.transform.TransformerFactory factory =
				javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.stream.StreamSource xslSource =
				new javax.xml.transform.stream.StreamSource(xslFile);
			javax.xml.transform.Transformer transformer = factory.newTransformer(xslSource);
			String encoding = "EUC-KR";
			// Output is EUC-KR unless the SERVER_CHARSET property equals exactly "UTF-8"; the
			// comparison is case-sensitive, so "utf-8" still gives EUC-KR.
			if("UTF-8".equals(Request.getProperty("SERVER_CHARSET"))) encoding = "UTF-8";
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, encoding);
			javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(document);
			javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(output);
			transformer.transform(source, result);
		} catch (Exception e) {
			// Any parse, stylesheet or transform error is printed to the Logger writer and turns
			// into false; the output stream may already hold part of the result.
			e.printStackTrace(Logger.getInstance().getWriter());
			return false;
		} finally {
			// Runs on success and failure alike, so the XML file stream is closed either way; an
			// error from close is ignored.
			try {
				if (input != null) input.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	public boolean transform(Document document, String xslStr, OutputStream output) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			javax.xml.transform.TransformerFactory factory =
				javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.stream.StreamSource xslSource =
				new javax.xml.transform.stream.StreamSource(new ByteArrayInputStream(xslStr.getBytes()) );
			javax.xml.transform.Transformer transformer = factory.newTransformer(xslSource);
			String encoding = "EUC-KR";
			if("UTF-8".equals(Request.getProperty("SERVER_CHARSET"))) encoding = "UTF-8";
			transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, encoding);
			javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(document);
			javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(output);
			transformer.transform(source, result);
		} catch (Exception e) {
			// Unlike the file overload, errors here go to standard error.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
