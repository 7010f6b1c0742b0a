/*
 * Applies an XSLT stylesheet to XML and writes the result to a caller-owned stream that neither
 * method closes. The file overload parses the XML itself with external entities off, logs any
 * failure and returns false. The Document overload compiles the stylesheet from a string and lets
 * failures propagate.
 */
package com.alvirio.elletia.listpage.pagexml;

import deploy.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class Transformer {
	public boolean transform(File xmlFile,File xslFile,OutputStream output){
		boolean isSuccess = true;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		FileInputStream       input  = null;
		Document              document;
		DocumentBuilder       builder;
		
		try{
			// Opened first so the finally block can close it on every path, including parse and
			// transform errors.
			input = new FileInputStream(xmlFile);
			// do not resolve external entities from the parsed file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references stay as reference nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			document = builder.parse(input);
			TransformerFactory tf = TransformerFactory.newInstance();
			// A File source records its location, so relative imports and includes in the
			// stylesheet resolve against it.
			StreamSource stylesource = new StreamSource(xslFile);
			javax.xml.transform.Transformer tran = tf.newTransformer(stylesource);
			DOMSource source = new DOMSource(document);
			StreamResult resultStream = new StreamResult(output);
			tran.transform(source, resultStream);
		}catch(Exception e){
			// A missing file, malformed XML and a bad stylesheet all end here; only the logged
			// trace tells them apart.
			isSuccess = false;
			e.printStackTrace(Logger.getInstance().getWriter());
		}finally{
			if(input != null){
				try{
					input.close();
				}catch(IOException e){
					e.printStackTrace(Logger.getInstance().getWriter());
				}
			}
		}
		
		return isSuccess;
	}
	public boolean transform(Document  document, String  xslData,OutputStream output) throws Exception{
		boolean isSuccess = true;
		DocumentBuilderFactory.newInstance();
		 
		try{ 
			TransformerFactory tf = TransformerFactory.newInstance();
			// getBytes uses the platform default charset, which must match the encoding the
			// stylesheet declares.
			StreamSource stylesource = new StreamSource(new ByteArrayInputStream(xslData.getBytes()));
			javax.xml.transform.Transformer tran = tf.newTransformer(stylesource);
			DOMSource source = new DOMSource(document);
			StreamResult resultStream = new StreamResult(output);
			tran.transform(source, resultStream);
		}catch(Exception e){
			 
			// Rethrown unchanged, so this method returns true or throws.
			throw e;
		}
		
		return isSuccess;
	}
}
