package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the platform's YFCElement: a wrapper of a DOM element.
 */
public class YFCElement extends YFCNode {

	private final Element element;

	YFCElement(Element element) {
		super(element);
		this.element = element;
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		element.setAttribute(name, value);
	}

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	/** First direct child element of that name, or null. */
	public YFCElement getChildElement(String name) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && child.getNodeName().equals(name))
				return new YFCElement((Element) child);
		return null;
	}

	/** First direct child element of that name, created when missing and bCreate is set. */
	public YFCElement getChildElement(String name, boolean bCreate) {
		YFCElement child = getChildElement(name);
		return child == null && bCreate ? createChild(name) : child;
	}

	public YFCElement getFirstChildElement() {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				return new YFCElement((Element) child);
		return null;
	}

	public YFCIterable<YFCElement> getChildren(String name) {
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && child.getNodeName().equals(name))
				children.add(new YFCElement((Element) child));
		return new YFCIterable<YFCElement>(children);
	}

	/** Live list of the descendant elements of that name. */
	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		return new YFCNodeList<YFCElement>(element.getElementsByTagName(name));
	}

	public YFCElement getParentElement() {
		Node parent = element.getParentNode();
		return parent instanceof Element ? new YFCElement((Element) parent) : null;
	}

	public YFCElement createChild(String name) {
		return new YFCElement((Element) element.appendChild(element.getOwnerDocument().createElement(name)));
	}

	/** Appends a deep copy of the node, from any document, as the last child. */
	public YFCNode importNode(YFCNode source) {
		return wrap(element.appendChild(element.getOwnerDocument().importNode(source.node, true)));
	}

	/** The element's own text: its direct text and CDATA children. */
	public String getNodeValue() {
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		return text.toString();
	}

	public void setNodeValue(String value) {
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				element.removeChild(child);
			child = next;
		}
		element.appendChild(element.getOwnerDocument().createTextNode(value));
	}

	@Override
	public String toString() {
		return YFCDocument.serialize(element);
	}
}
