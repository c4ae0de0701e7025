package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.util.YFCException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the platform's YFCDocument: a wrapper of a DOM document.
 */
public class YFCDocument extends YFCNode {

	private final Document document;

	YFCDocument(Document document) {
		super(document);
		this.document = document;
	}

	/** Wraps the same DOM: changes made through the wrapper show in the document. */
	public static YFCDocument getDocumentFor(Document document) {
		return document == null ? null : new YFCDocument(document);
	}

	public static YFCDocument getDocumentFor(String xml) {
		try {
			return new YFCDocument(newBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument createDocument(String rootName) {
		try {
			Document document = newBuilderFactory().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(rootName));
			return new YFCDocument(document);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	private static DocumentBuilderFactory newBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}

	public Document getDocument() {
		return document;
	}

	public YFCElement getDocumentElement() {
		return document.getDocumentElement() == null ? null : new YFCElement(document.getDocumentElement());
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(document.getElementsByTagName(name));
	}

	/** A deep copy in a new document. */
	public YFCDocument getCopy() {
		return new YFCDocument((Document) document.cloneNode(true));
	}

	public String getString() {
		return serialize(document);
	}

	@Override
	public String toString() {
		return getString();
	}

	static String serialize(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
