package com.sun.script.util;

import java.util.Set;

import javax.script.Namespace;

/**
 * Support class that implements most of the tedious operations needed
 * for a fully functional Namespace implementation.  The methods
 * <code>get(String)</code>, <code>put(String, Object)</code>,
 * <code>remove(String)</code> and <code>getNames()</code>
 * must be implemented.
 */

public abstract class NamespaceImpl extends NamespaceBase {
    
    protected Namespace global = null;
    protected Namespace local = null;

    /**
     * Chain to search if key not found in this
     *
     * @param n namespace to chain to
     */
    public void setGlobal(Namespace n) {
	global = n;
    }
    
    /**
     * Take priority over contents
     *
     * @param n namespace for preference
     */
    public void setLocal(Namespace n) {
	local = n;
    }
    
    public Set entrySet() {
	// Entries of the global and local namespaces are not included.
	return new NamespaceEntrySet(this);
    }

    public Object put(Object key, Object value) {
	if (!(key instanceof String)) {
	    throw new IllegalArgumentException("Namespace keys must be Strings");
	}

	// As Map.put, returns the value this namespace held before.
	Object previous = get((String)key);
	put((String)key, value);
	return previous;
    }

    /**
     * The lookup order is local first, then this namespace, then global. A null value counts as
     * "not found" and falls through to the next level.
     */
    public Object get(Object key) {
	if (!(key instanceof String)) {
	    throw new IllegalArgumentException("Namespace keys must be Strings");
	}

	Object result = null;
	
	if (local != null) {
	    if ((result = local.get(key)) != null) {
		return result;
	    }
	}

	if ((result = get((String)key)) != null) {
	    return result;
	}

	if (global != null) {
	    return global.get(key);
	}

	return null;
    }

    /**
     * The returned value comes from the chained lookup, but only this namespace's own entry is
     * removed. If the value came from local or global, it remains there, and a local or global
     * value can trigger removal of an own entry that holds a different value.
     */
    public Object remove(Object key) {
	if (!(key instanceof String)) {
	    throw new IllegalArgumentException("Namespace keys must be Strings");
	}

	Object result = null;

	if ((result = get(key)) != null) {
	    remove((String)key);
	}

	return result;
    }
}
