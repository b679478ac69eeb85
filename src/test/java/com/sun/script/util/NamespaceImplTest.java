/*
 * Exercises NamespaceImpl through a small HashMap-backed subclass. The tests check that the Map
 * methods of NamespaceImpl and the String-named methods of the subclass share one set of entries,
 * and that entry-set iteration removes through the namespace. They also check the lookup order:
 * local first, then the namespace's own entries, then global.
 */
package com.sun.script.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.script.SimpleNamespace;

import org.junit.Test;

public class NamespaceImplTest {

    /** The String-keyed part a caller supplies, kept in a HashMap. */
    static class MapNamespace extends NamespaceImpl {
        /**
         * This is a raw HashMap, so the order of getNames follows the map and is unspecified.
         */
        private final Map values = new HashMap();

        public Object get(String name) {
            return values.get(name);
        }

        public void put(String name, Object value) {
            values.put(name, value);
        }

        public void remove(String name) {
            values.remove(name);
        }

        public String[] getNames() {
            // Copies the keys into a new array; an empty map gives a zero-length array.
            return (String[]) values.keySet().toArray(new String[0]);
        }
    }

    @Test
    public void mapAndStringViewsShareContents() {
        MapNamespace n = new MapNamespace();
        // The cast picks the Object-keyed put of Map, which returns null because "a" had no
        // earlier value.
        assertNull(((Map) n).put((Object) "a", 1));
        n.put("b", "two");
        assertEquals(1, n.get((Object) "a"));
        assertEquals("two", n.get("b"));
        assertEquals(2, n.size());
        assertTrue(n.containsKey("b"));
        assertEquals("two", n.remove((Object) "b"));
        assertNull(n.get("b"));
        n.remove("a");
        assertTrue(n.isEmpty());
        try {
            // An Object key that is not a String is refused with IllegalArgumentException.
            n.put((Object) 3, "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void entrySetIteratesAndRemovesThroughNamespace() {
        MapNamespace n = new MapNamespace();
        n.put("a", 1);
        n.put("b", 2);
        Iterator it = n.entrySet().iterator();
        try {
            // Calling remove before any next follows the Iterator contract and throws
            // IllegalStateException.
            it.remove();
            fail();
        } catch (IllegalStateException expected) {
        }
        int sum = 0;
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            sum += (Integer) e.getValue();
            if (e.getKey().equals("a")) {
                it.remove();
            }
        }
        // A sum of 1 + 2 = 3 proves both entries were visited even though "a" was removed during
        // the loop.
        assertEquals(3, sum);
        assertArrayEquals(new String[] {"b"}, n.getNames());
    }

    @Test
    public void localComesFirstAndGlobalLast() {
        MapNamespace n = new MapNamespace();
        SimpleNamespace local = new SimpleNamespace(), global = new SimpleNamespace();
        local.put("x", "local");
        global.put("x", "global");
        global.put("y", "global");
        n.put("x", "own");
        n.put("y", "own");
        n.setGlobal(global);
        // With only a global namespace set, the own entry still wins.
        assertEquals("own", n.get((Object) "x"));
        n.setLocal(local);
        assertEquals("local", n.get((Object) "x"));
        n.remove("y");
        // Once the own "y" is gone, lookup falls through to the global value.
        assertEquals("global", n.get((Object) "y"));
    }
}
