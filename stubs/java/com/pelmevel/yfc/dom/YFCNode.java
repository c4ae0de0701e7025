package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the platform's YFCNode: a thin wrapper of a DOM node.
 */
public abstract class YFCNode extends YFCObject {

	protected final Node node;

	protected YFCNode(Node node) {
		this.node = node;
	}

	static YFCNode wrap(Node node) {
		if (node == null)
			return null;
		if (node instanceof Document)
			return new YFCDocument((Document) node);
		if (node instanceof Element)
			return new YFCElement((Element) node);
		return new YFCNode(node) {
		};
	}

	public String getNodeName() {
		return node.getNodeName();
	}

	public YFCDocument getOwnerDocument() {
		return node instanceof Document ? (YFCDocument) this : new YFCDocument(node.getOwnerDocument());
	}

	public YFCNode getParentNode() {
		return wrap(node.getParentNode());
	}

	public YFCNode getFirstChild() {
		return wrap(node.getFirstChild());
	}

	public YFCNode removeChild(YFCNode child) {
		node.removeChild(child.node);
		return child;
	}
}
