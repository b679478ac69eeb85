/*
 * Tests GenericConverter in three parts: values that convert and what they become, values that
 * convert refuses with ConversionException, and the penalties from convertPenalty. Lower penalties
 * rank better, and the refused cases get a penalty of 0.
 */
package com.sun.script.invocation;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GenericConverterTest {

    private final GenericConverter converter = new GenericConverter();

    @Test
    public void convertsNumbersStringsCharactersBooleansArraysAndNull() throws Exception {
        // Numbers cross between wrappers and primitives when the value fits: 7L becomes int 7, and
        // 7.0 becomes short 7.
        assertEquals(7, converter.convert(7L, Integer.TYPE));
        assertEquals((short) 7, converter.convert(7.0, Short.class));
        assertEquals((byte) -3, converter.convert(-3, Byte.TYPE));
        assertEquals(2.5f, converter.convert(2.5, Float.TYPE));
        // A BigInteger of 10^20 becomes the double 1e20.
        assertEquals(1e20, converter.convert(BigInteger.TEN.pow(20), Double.class));
        assertEquals("42", converter.convert(42, String.class));
        // A one-character string becomes a char.
        assertEquals('x', converter.convert("x", Character.TYPE));
        assertEquals(Boolean.TRUE, converter.convert(Boolean.TRUE, Boolean.TYPE));
        // Arrays convert element by element: 1L and 2.0 give int[]{1, 2}, and for String[] each
        // element is turned into its text.
        assertArrayEquals(new int[] {1, 2}, (int[]) converter.convert(new Object[] {1L, 2.0}, int[].class));
        assertArrayEquals(new String[] {"1", "a"}, (String[]) converter.convert(new Object[] {1, 'a'}, String[].class));
        assertNull(converter.convert(null, String.class));
        List list = new ArrayList();
        assertSame(list, converter.convert(list, List.class));
    }

    @Test
    public void refusesWhatCannotBeConverted() {
        // Refused: null to Integer.TYPE or Integer.class, lost fractions (2.5 to int),
        // out-of-range values (1e12, 300 to byte, 1e39 to float), strings parsed as numbers,
        // booleans against numbers, a string as an array, one bad array element, and an object
        // lacking the interface.
        Object[][] cases = {
            {null, Integer.TYPE}, {"ab", Character.class}, {"", Character.TYPE}, {2.5, Integer.TYPE},
            {1e12, Integer.class}, {300, Byte.TYPE}, {1e39, Float.TYPE}, {"7", Integer.class},
            {"7", Double.TYPE}, {Boolean.TRUE, Integer.TYPE}, {1, Boolean.TYPE}, {"a", int[].class},
            {new Object[] {1, "x"}, int[].class}, {new Object(), Runnable.class}, {null, Integer.class},
        };
        for (Object[] c : cases) {
            try {
                converter.convert(c[0], (Class) c[1]);
                fail(c[0] + " -> " + c[1]);
            } catch (ConversionException expected) {
            }
        }
    }

    @Test
    public void penaltiesRankConversionsAndAgreeWithRefusals() {
        // An exact wrapper or an interface it implements costs 1, and the superclass Number costs
        // 2.
        assertEquals(1, converter.convertPenalty(5, Integer.class));
        assertEquals(1, converter.convertPenalty(5, Comparable.class));
        assertEquals(2, converter.convertPenalty(5, Number.class));
        assertEquals(1, converter.convertPenalty(5L, Integer.TYPE));
        // Widening into floating point costs 6 from an Integer but 2 from a Long. Text costs 1000,
        // so a string target ranks last.
        assertEquals(6, converter.convertPenalty(5, Double.TYPE));
        assertEquals(6, converter.convertPenalty(5, Float.TYPE));
        assertEquals(2, converter.convertPenalty(5L, Float.TYPE));
        assertEquals(1000, converter.convertPenalty(5, String.class));
        assertEquals(1, converter.convertPenalty("c", Character.TYPE));
        assertEquals(1, converter.convertPenalty(Boolean.FALSE, Boolean.TYPE));
        // null costs 1 for any reference or array target.
        assertEquals(1, converter.convertPenalty(null, String.class));
        assertEquals(1, converter.convertPenalty(null, int[].class));
        assertEquals(6, converter.convertPenalty(new Object[] {1, 2L}, double[].class));
        Object[][] refused = {
            {"cd", Character.TYPE}, {2.5, Long.TYPE}, {300, Byte.TYPE}, {40000, Short.class},
            {1e12, Integer.TYPE}, {1e19, Long.TYPE}, {1e39, Float.TYPE}, {Boolean.TRUE, Integer.TYPE},
            {"7", Integer.TYPE}, {new Object[] {1, 2.5}, int[].class}, {"a", int[].class},
            {null, Integer.TYPE}, {null, Integer.class},
        };
        // Each listed case must cost 0, meaning the conversion is not possible.
        for (Object[] c : refused) {
            assertEquals(c[0] + " -> " + c[1], 0, converter.convertPenalty(c[0], (Class) c[1]));
        }
    }
}
