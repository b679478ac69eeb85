/*
 * An unchecked exception that adds no fields or constructors of its own.
 */
package com.talvefen.ree;

public class AllowedException extends RuntimeException
{
}
