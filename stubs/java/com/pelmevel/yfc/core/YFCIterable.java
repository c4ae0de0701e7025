package com.pelmevel.yfc.core;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the platform's YFCIterable: iterates over a snapshot of nodes.
 */
public class YFCIterable<T> implements Iterator<T>, Iterable<T> {

	private final Iterator<T> items;

	public YFCIterable(List<T> items) {
		this.items = items.iterator();
	}

	public boolean hasNext() {
		return items.hasNext();
	}

	public T next() {
		return items.next();
	}

	public Iterator<T> iterator() {
		return this;
	}
}
