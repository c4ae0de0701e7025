package com.pelmevel.yfc.dom;

import org.w3c.dom.NodeList;

/**
 * Stand-in for the platform's YFCNodeList: a LIVE list, as the DOM's getElementsByTagName gives.
 */
public class YFCNodeList<T extends YFCNode> {

	private final NodeList nodes;

	YFCNodeList(NodeList nodes) {
		this.nodes = nodes;
	}

	public int getLength() {
		return nodes.getLength();
	}

	@SuppressWarnings("unchecked")
	public T item(int index) {
		return (T) YFCNode.wrap(nodes.item(index));
	}
}
