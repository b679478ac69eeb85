/*
 * Pairs AbstractMap with the javax.script Namespace interface and redeclares each map operation,
 * together with its String-keyed counterpart, as abstract, so a concrete subclass must supply both
 * forms.
 */
package com.sun.script.util;

import java.util.AbstractMap;
import java.util.Set;

import javax.script.Namespace;

public abstract class NamespaceBase
    extends AbstractMap
    implements Namespace
{

    abstract public Set entrySet();

    abstract public Object get(Object key);

    abstract public Object get(String name);

    abstract public String[] getNames();

    abstract public Object put(Object key, Object value);

    abstract public void put(String name, Object value);

    abstract public Object remove(Object key);

    abstract public void remove(String name);
}
