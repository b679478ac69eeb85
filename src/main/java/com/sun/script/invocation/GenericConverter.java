/*
 * Converts values coming from scripts into requested Java types, and scores how well such a
 * conversion would fit without performing it. convert dispatches on the target type. Array targets
 * go through convertArray, which calls convert again for each element. Number sources go through
 * convertNumber, which checks range and truncation. A one-character String can become a Character,
 * any object can become a String, and a Boolean only unboxes to boolean. convertPenalty follows
 * the same cases, helped by convertNumberPenalty and convertArrayPenalty, and returns 0 for cases
 * it treats as not convertible. No state is kept between calls.
 */
package com.sun.script.invocation;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A generic converter between script values and Java types.
 * 
 */
public class GenericConverter implements TypeConverter {

    /**
     * 
     * 
     * Convert an object to a specified type.
     * 
     * @param source
     *            The Object to convert
     * @param target
     *            The type to convert the Object to.
     * @return The converted object.
     * @throws ConversionException
     *             occurs if the object can not be converted to the target type.
     */
    @Override
    public Object convert(Object source, Class target) throws ConversionException
    {
        // If source is null and we are asked for an object of
        // primitive type throw an error.
        //
        if (source == null && target.isPrimitive()) {
            // A primitive target cannot hold null, so a null source is refused here. The message
            // text reads "Cannot convert null to ...".
            throw new ConversionException("Cannot convert " + source + " to " + target);
        }
        //
        // if source is null we default to an Object = null of the appropriate
        // type.
        //
        else if (source == null)
        {
            // Null passes through as null for any reference target except numeric wrappers,
            // Boolean and Character; those refuse it.
            if (!Number.class.isAssignableFrom(target) &&
                    !target.equals(Boolean.class) &&
                    !target.equals(Character.class))
            {

                return null;
            }
            throw new ConversionException("Cannot convert " + source + " to " + target);
        }
        // A source already assignable to the target is returned unchanged. A primitive target such
        // as int.class is never assignable from a boxed class like Integer, so boxed values still
        // go through the branches below.
        if (!target.isAssignableFrom(source.getClass()))
        {
            if (target.isArray())
            {
                // The source must itself be an array, and a new array of the target's element type
                // is built from it.
                source = convertArray(source, target);
            }
            else
            {
                // if we want a string just use the object's toString() method,
                // that's as good a job as we're going to do anyway.
                //
            	if (target.equals(String.class))
            	{
                    // Any object becomes its toString text, so Integer 7 turns into "7". This
                    // branch comes first, so the number and Boolean rules below never apply to
                    // String targets.
                    source = source.toString();
            	}
                // If the target class is Character and the source is a String
                // of one character convert


                else if ((target.equals(Character.class) ||
                		target.equals(Character.TYPE))
                        && source instanceof String) {
                    String str = (String) source;
                    // The String must be exactly one character long. Both "" and "ab" reach the
                    // exception.
                    if (str.length() != 1)
                        throw new ConversionException("Cannot convert " +
                                "String with more than one character to " +
                        "Character");
                    else
                        source = new Character(str.charAt(0));
                }

                else if (target.equals(Double.class) ||
                        target.equals(Double.TYPE))
                {

                    // The Double branch comes before the isNumber test, so BigDecimal and
                    // BigInteger sources, which isNumber excludes, can still become a Double
                    // through doubleValue.
                    if (source instanceof java.lang.Number) {
                        source = new Double(((Number) source).doubleValue());
                    }  else {
                        throw new ConversionException("Cannot convert " + source +
                                " to " + target);
                    }



                } else if (isNumber(source))
                {
                    // For example, Integer 5 with target int.class reaches this call, passes the
                    // integral and range checks, and comes back as Integer 5.
                    source = convertNumber((Number) source, target);
                } else if (source instanceof java.lang.Boolean)
                {
                    // A Boolean source with target Boolean.class was already returned by the
                    // assignability test, so only primitive boolean can succeed here.
                    if (!target.equals(Boolean.TYPE))
                    {
                        throw new ConversionException("Cannot convert " +
                                source + " to " + target + ".");
                    } else
                    {
                        source = new Boolean(((Boolean) source).booleanValue());
                    }
                } else
                {
                    // Any other pairing ends here, for example a BigInteger to Integer or a String
                    // to int.
                    throw new ConversionException("Cannot convert " + source +
                            " to " + target + ".");
                }
            }
        }

        return source;
    }
    /**
     * A "penalty" value for this conversion
     * @param source
     * @param target
     * @return The conversion penalty
     */
    @Override
    public int convertPenalty(Object source, Class target)
    {
        // A null source converts to null for any type other than
        // numbers, Boolean and Character.
        //
        if (source == null)
        {
            // A null source scores 1 for any reference target that convert would map to null.
            if (!target.isPrimitive() && !Number.class.isAssignableFrom(target) &&
                    !target.equals(Boolean.class) &&
                    !target.equals(Character.class)) {
                Invoker.dbgPrint("source = null.. converting to " + target);
                return 1;
            }
            // Primitives, numeric wrappers, Boolean and Character refuse null, as convert does.
            return 0;
        }

        // Array targets are scored element by element before the class comparison, so even an
        // array of the exact target class gets its score from its elements.
        if (target.isArray())
        {
            Invoker.dbgPrint("converting array.. source = " + source + " target = " + target);
            return convertArrayPenalty(source, target);
        }
        Invoker.dbgPrint("source class = " + source.getClass() +
                " target = " + target + " class Name = " + target.getName());

        // An exact class match scores 1.
        if (source.getClass().equals(target))
        {
            return 1;

        }
        Invoker.dbgPrint(" convertPenalty : not equal ");

        if (target.isAssignableFrom(source.getClass()))
        {
            Invoker.dbgPrint(" convertPenalty : Is assignable from true ");

            // An assignable source scores 1 for an interface target and 2 for a class target, such
            // as Integer to Number.
            return target.isInterface() ? 1 : 2;
        }

        // if the target class is Character and the source is a String
        // of one character convert
        if ((target.equals(Character.class) ||
        		target.equals(Character.TYPE))
                && source instanceof String)
{
String str = (String) source;
// This matches convert: a String of length 1 scores 1, and any other length scores 0.
return str.length() == 1 ? 1 : 0;
}

     if (target.equals(String.class))
     {
         // Any non-null object can be turned into a String, and that turning scores 1000. This is
         // well above the other nonzero scores returned in this class.
         return 1000;
     }


        if (isNumber(source))
        {
            Invoker.dbgPrint(" convertPenalty : Is Number ");
            // Numeric sources other than BigDecimal and BigInteger are scored by the target's
            // number kind.
            return convertNumberPenalty((Number) source, target);
        } else if (source instanceof Boolean) {
            Invoker.dbgPrint("source class is Boolean");

            if (target.equals(Boolean.TYPE)) {
                Invoker.dbgPrint("target is a boolean class : returning 0");
                return 1;
            }
        }
        // This covers a Boolean source with any target other than boolean, and every other
        // unmatched pairing.
        return 0;
    }


    protected Object convertNumber(Number n, Class target) throws ConversionException
    {

        if (target.equals(Double.class) ||
        		target.equals(Double.TYPE))
        {
            return new Double(n.doubleValue());
        }

        if (target.equals(Float.class) ||
        		target.equals(Float.TYPE))
        {
            double v = n.doubleValue();
            // The range is tested on the double value, so 1e39, which lies beyond Float.MAX_VALUE,
            // is refused instead of becoming Infinity. NaN is refused as well, because overflows
            // returns true for it.
            if ( overflows(v, -Float.MAX_VALUE,Float.MAX_VALUE) )
            {
                throw new ConversionException("Cannot convert " +
                        n.floatValue() + " to Float (overflow.)");
            }
            return new Float(n.floatValue());
        }

        // Every target below is integral, so fractional values are refused before any range test.
        // For example, 2.5 is rejected for long, while 3.0 passes.
        if (!isIntegral(n))
        {
            throw new ConversionException("Cannot convert " + n.doubleValue() +
                    " to " + target + " (truncation.)");
        }

        if (target.equals(Long.class) ||
        		target.equals(Long.TYPE))
        {
            double v = n.doubleValue();
            if ( overflows(v, Long.MIN_VALUE, Long.MAX_VALUE) )
                throw new ConversionException("Cannot convert " +
                        n.doubleValue() + " to Long (overflow.)");
            return new Long(n.longValue());
        }

        if (target.equals(Integer.class) ||
        		target.equals(Integer.TYPE))
        {
            double v = n.doubleValue();
            if ( overflows(v, Integer.MIN_VALUE, Integer.MAX_VALUE) )
                throw new ConversionException("Cannot convert " +
                        n.doubleValue() + " to Integer (overflow.)");
            return new Integer(n.intValue());
        }

        if (target.equals(Short.class) ||
        		target.equals(Short.TYPE))
        {
            double v = n.doubleValue();
            if ( overflows(v, Short.MIN_VALUE, Short.MAX_VALUE) )
                throw new ConversionException("Cannot convert " +
                        n.doubleValue() + " to Short (overflow.)");
            return new Short(n.shortValue());
        }

        if (target.equals(Byte.class) ||
        		target.equals(Byte.TYPE))
        {
            double v = n.doubleValue();
            // For example, 200 exceeds Byte.MAX_VALUE of 127, so it throws instead of wrapping
            // around to -56.
            if ( overflows(v, Byte.MIN_VALUE, Byte.MAX_VALUE) )
                throw new ConversionException("Cannot convert " +
                        n.doubleValue() + " to Byte (overflow.)");
            return new Byte(n.byteValue());
        }

        // A number whose target is not a numeric type, for example Boolean, ends here.
        throw new ConversionException("Cannot convert " + n.doubleValue() +
                " to non-numeric type " + target + ".");
    }

    protected int convertNumberPenalty(Number n, Class target)
    {
        int result;

        if (target.equals(Double.class) ||
        		target.equals(Double.TYPE))
        {
            // Every numeric source scores 6 for a double target, with no range test.
            result = 6;
        }
        else if (target.equals(Float.class) ||
        		target.equals(Float.TYPE))
        {
            // floatValue turns a value beyond float range into Infinity, which overflows then
            // reports, giving a score of 0.
            double v = n.floatValue();
            if (overflows(v, -Float.MAX_VALUE, Float.MAX_VALUE))
                result = 0;
            else {
                Class sc = n.getClass();
                // An Integer source scores 6 for a float target, and other in-range numbers score
                // 2.
                result =
                    sc.equals(Integer.class) || n.getClass().equals(Integer.TYPE) ? 6 : 2;
            }
        }
        else if (! isIntegral(n) ) result = 0;
        else if ( target.equals(Long.class) ||
        		target.equals(Long.TYPE))
        {
            // The range is tested on the double value, as convertNumber does, so values it rejects
            // score 0.
            double v = n.doubleValue();
            // An integral value in the target's range scores 1. For example, 100 for int scores 1,
            // and 3e9 for int scores 0.
            result = overflows(v, Long.MIN_VALUE, Long.MAX_VALUE) ? 0 : 1;
        }
        else if ( target.equals(Integer.class) ||
        		target.equals(Integer.TYPE))
        {
            // As for long, values out of the target's range score 0, as convertNumber rejects them.
            double v = n.doubleValue();
            result = overflows(v, Integer.MIN_VALUE, Integer.MAX_VALUE) ? 0 : 1;
        }
        else if ( target.equals(Short.class) ||
        		target.equals(Short.TYPE))
        {
            double v = n.doubleValue();
            result = overflows(v, Short.MIN_VALUE, Short.MAX_VALUE) ? 0 : 1;
        }
        else if ( target.equals(Byte.class) ||
        		target.equals(Byte.TYPE))
        {
            double v = n.doubleValue();
            result = overflows(v, Byte.MIN_VALUE, Byte.MAX_VALUE) ? 0 : 1;
        }
        else result = 0;

        return result;

    }

    /**
     * Convert an array element by element.
     * @param array
     * @param arrayClass
     * @return a Converted array
     * @throws ConversionException if the array cannot be converted to the
     * specified class.
     */
    protected Object convertArray(Object array, Class arrayClass) throws ConversionException
    {
        Object ret = null;
        if (array==null) return null;
        if (!array.getClass().isArray())
        {
            throw new ConversionException("Cannon convert non-array " + array +
            " to array type.");

        }
        // The element class comes from the target array class, for example int for int[].
        Class clasz = getArrayType(arrayClass);
        int size = Array.getLength(array);
        ret = Array.newInstance(clasz, size);
        for (int i = 0; i < size; i++)
        {
            Object obj = Array.get(array,i);
            Object element = convert(obj, clasz);
            // Each element is converted on its own, so the first element that fails throws and no
            // partial array is returned. Nested array targets recurse through convert.
            setArrayElement(ret, i, element, clasz);
        }
        return ret;
    }

    protected int convertArrayPenalty(Object array, Class arrayClass) {
       if (array==null) return 1;
        // A non-array source cannot fill an array target.
        if (!array.getClass().isArray()) return 0;
        Class clasz = getArrayType(arrayClass);
        int penalty = 1 ;
        int size = Array.getLength(array);
        for (int i = 0; i < size; i++)
        {
            Object obj = Array.get(array,i);
            int p = convertPenalty(obj, clasz);
            if (p==0) return 0;
            else if (p>penalty) penalty = p;
        }
        // The result is the largest element score, starting from 1. For example, elements scoring
        // 1 and 6 give 6, any element scoring 0 gives 0, and an empty array gives 1.
        return penalty;
    }

    protected void setArrayElement(Object arr, int index, Object element, Class clasz) {
        // Object element types take the element as is. Primitive element types fall to the chain
        // below, which unboxes the converted wrapper.
        if ( ! clasz.isPrimitive() ) Array.set(arr, index, element);
        if ( clasz.equals(Byte.TYPE) ) Array.setByte(arr, index, ((Byte)element).byteValue());
        else if ( clasz.equals(Integer.TYPE) ) Array.setInt(arr, index, ((Integer)element).intValue());
        else if ( clasz.equals(Short.TYPE) ) Array.setShort(arr, index, ((Short)element).shortValue());
        else if ( clasz.equals(Long.TYPE) ) Array.setLong(arr, index, ((Long)element).longValue());
        else if ( clasz.equals(Float.TYPE) ) Array.setFloat(arr, index, ((Float)element).floatValue());
        else if ( clasz.equals(Double.TYPE) ) Array.setDouble(arr, index, ((Double)element).doubleValue());
        else if ( clasz.equals(Boolean.TYPE) ) Array.setBoolean(arr, index, ((Boolean)element).booleanValue());
        else if ( clasz.equals(Character.TYPE) ) Array.setChar(arr, index, ((Character)element).charValue());
    }

    protected boolean isNumber(Object o) {
        // BigDecimal and BigInteger are excluded, so in convert they can only reach String or
        // Double targets.
        return ( o instanceof java.lang.Number ) &&
        !(o instanceof BigDecimal) &&
        !(o instanceof BigInteger);
    }

    protected boolean overflows(double d, double min, double max) {
        // The test is written as a negated in-range check, so NaN, which fails both comparisons,
        // counts as overflowing.
        return !((d >= min) && (d <= max));
    }


    protected boolean isIntegral(java.lang.Number n){
        double d = n.doubleValue();
        // Math.rint rounds to the nearest whole value. So 4.0 counts as integral, and 4.5, which
        // rounds to 4.0, does not. NaN is never equal to itself, so it is not integral.
        return d == Math.rint(d);

    }

    /**
     * Return the type of the array element as a class.
     * @param clsType
     * @return the element type, or null if it cannot be loaded
     */
    protected Class getArrayType(Class clsType)
    {
        Class componentType = null;
        try {
            // This exception is not caught below, so a non-array class reaches the caller.
            if (!clsType.isArray()) throw new IllegalArgumentException("Class is not an array type.");
            String clsName = clsType.getName();
            // Class.getName gives JVM names such as "[I" for int[] and "[[I" for int[][]. A second
            // '[' means the element is itself an array, so one leading bracket is dropped and the
            // rest is loaded by name.
            if ( clsName.charAt(1) == '[' ) {
                componentType = Class.forName(clsName.substring(1));
            } else {
                      int len = clsName.length();

                      switch(clsName.charAt(1)) {
                      case 'Z':
                          componentType = Boolean.TYPE;
                          break;
                      case 'B':
                          componentType = Byte.TYPE;
                          break;
                      case 'C':
                          componentType = Character.TYPE;
                          break;
                      case 'S':
                          componentType = Short.TYPE;
                          break;
                      case 'I':
                          componentType = Integer.TYPE;
                          break;
                      case 'F':
                          componentType = Float.TYPE;
                          break;
                      case 'D':
                          componentType = Double.TYPE;
                          break;
                      case 'J':
                          componentType = Long.TYPE;
                          break;
                      case 'L':
                          // For an object array such as "[Ljava.lang.String;", this strips the
                          // "[L" prefix and the trailing ";" to get the element class name.
                          componentType = Class.forName(clsName.substring(2, len-1));
                          break;
                      }
            }


    } catch (ClassNotFoundException e) {
    }

         // The result is null when the element class cannot be loaded, because
         // ClassNotFoundException is ignored above.
         return componentType;
    }

};
