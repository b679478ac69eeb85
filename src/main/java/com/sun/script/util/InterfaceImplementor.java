package com.sun.script.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.script.Invocable;
import javax.script.ScriptException;

import com.sun.script.invocation.GenericConverter;

/**
 * Implements a Java interface by script functions: each method of the returned object calls
 * the script function of the same name through the engine, with thiz as the receiver, and the
 * result is converted to the method's return type.
 */
public class InterfaceImplementor {

    private Invocable engine;

    public InterfaceImplementor(Invocable engine) {
	this.engine = engine;
    }

    public Object getInterface(final Object thiz, Class iface) throws ScriptException {
	// Proxy accepts only interfaces. A class is rejected here with a ScriptException instead of
	// the proxy's IllegalArgumentException.
	if (iface == null || !iface.isInterface()) {
	    throw new ScriptException("Not an interface: " + iface);
	}
	final GenericConverter converter = new GenericConverter();
	return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface },
	    new InvocationHandler() {
		public Object invoke(Object proxy, Method method, Object[] args)
		    throws Throwable {
		    // A method without parameters arrives with args as null, so the script always gets an
		    // array. toString, equals and hashCode are also routed to script functions of those
		    // names.
		    Object result = engine.call(method.getName(), thiz,
						(args == null) ? new Object[0] : args);
		    Class type = method.getReturnType();
		    // Void methods drop the script result without converting it.
		    return (type == Void.TYPE) ? null : converter.convert(result, type);
		}
	    });
    }
}
