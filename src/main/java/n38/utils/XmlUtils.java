/*
 * Two static helpers turn XML into DOM: one parses a stream as it is, the other parses a string
 * and then evaluates an XPath over it, returning the matching node set. A new
 * DocumentBuilderFactory is created on each call.
 */
package n38.utils;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {

	/**
	 * Parses the stream into a DOM document.
	 */
	public static Document fncCrearDoc(InputStream stream) throws Exception {
		// Parser and configuration exceptions reach the caller unwrapped here, unlike in
		// selectNodeList.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
	}

	/**
	 * Parses the XML text and returns the nodes that the XPath selects.
	 */
	public static NodeList selectNodeList(String xml, String xpath) throws TransformerException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
		} catch (Exception e) {
			// Every failure (builder setup, malformed XML or a bad XPath expression) is wrapped in
			// TransformerException, so callers handle only one checked type.
			throw new TransformerException(e);
		}
	}
}
