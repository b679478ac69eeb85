/*
 * Presents a NamespaceBase as a Map entry set. The key names are copied once at construction, so
 * size and iteration reflect that moment. Each entry reads its value from the base when asked, and
 * removal through the iterator deletes the key from the base.
 */
package com.sun.script.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class NamespaceEntrySet
    extends AbstractSet
{
    private NamespaceBase base;
    private String[] keys;

    public NamespaceEntrySet(NamespaceBase base) {
	this.base = base;
	keys = base.getNames();
    }

    public int size() {
	return keys.length;
    }

    public Iterator iterator() {
	return new NamespaceIterator();
    }

    public class NamespaceIterator implements Iterator {
	private int current = 0;
	private boolean stale = false;

	public NamespaceIterator() {
	}

	public boolean hasNext() {
	    return (current < keys.length);
	}

	public Object next() {
	    stale = false;
	    return new NamespaceEntry(keys[current++]);
	}	

	/**
	 * Allowed once per call to next; calling it before any next, or a second time, throws
	 * IllegalStateException.
	 */
	public void remove() {
	    if (stale || (current == 0)) {
		throw new IllegalStateException();
	    }
	    stale = true;
	    base.remove(keys[current-1]);
	}
    }

    public class NamespaceEntry implements Map.Entry {
	private String key;

	public NamespaceEntry(String key) {
	    this.key = key;
	}

	public Object setValue(Object value) {
	    throw new UnsupportedOperationException();
	}

	public Object getKey() {
	    return key;
	}

	/**
	 * Looked up on each call, so the value reflects later puts and removals.
	 */
	public Object getValue() {
	    return base.get(key);
	}

	// Equal and hashed by key and value, as Map.Entry requires, so maps compare by contents.
	public boolean equals(Object o) {
	    return o instanceof Map.Entry && key.equals(((Map.Entry) o).getKey())
		&& Objects.equals(getValue(), ((Map.Entry) o).getValue());
	}

	public int hashCode() {
	    return key.hashCode() ^ Objects.hashCode(getValue());
	}
    }
}
