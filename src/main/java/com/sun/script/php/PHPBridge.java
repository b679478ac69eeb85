/*
 * Connects Java to the native PHP runtime from the "php5" library: native methods start and stop
 * the runtime, run a script with its reader, writer, servlet objects and namespace, call a PHP
 * function or method, and get or put values. Static Java helpers carry out servlet work for one
 * request: setting status and headers, reading posted bytes, building the server-variable array,
 * and reading or changing session attributes. The library is loaded when the class initializes, so
 * no native method here can be linked before that.
 */
package com.sun.script.php;

import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.script.Namespace;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PHPBridge {

    /**
     * Operation codes for sessionHelper; any other value, such as 0, only reads the attribute, and
     * it still creates a session if none exists.
     */
    private static final int ADD_SESSION_VAR = 1;
    private static final int REMOVE_SESSION_VAR = 2;

    public static native void init();
    
    static {
	// The name is mapped per platform by System.mapLibraryName, for example libphp5.so on Unix or
	// php5.dll on Windows.
	System.loadLibrary("php5");
    }

    // Waits the number of seconds given by the system property
    // com.sun.php.pause, if it is set.
    public static void pause() {
	// Integer.getInteger yields null when the property is unset or is not a valid integer, so no
	// pause happens then.
	Integer ig = Integer.getInteger("com.sun.php.pause");
	if (ig != null) {
	    int interval = ig.intValue();
	    sleep();
	    try {
		// A value of 5 sleeps 5000 ms; an interrupt or any other exception is swallowed and simply
		// ends the pause early.
		Thread.sleep(interval * 1000);
	    } catch (Exception e) { }
	}
    }

    public static native void sleep();

    public static native void execute(Reader reader, Writer out, 
				      HttpServletRequest req,
				      HttpServletResponse res,
				      Servlet servlet,
				      Namespace n,
				      boolean checkHttpHeaders) throws Throwable;

    public static native Object invokeMethod(Writer out, long zvalObject, 
					     String name, Object[] args) throws Throwable;

    public static native void pushArrayElem(String name, String value,
					    long arrayPtr);

    public static native Object getValue(String name);

    public static native void putValue(String name, Object value);

    public static native void term();

    public static native void resetRequest() throws Throwable;

    /**
     * The array is sized from n.size() and filled in key-set order; an empty namespace gives a
     * zero-length array, and a key that is not a String throws ClassCastException.
     */
    public static String[] getNames(Namespace n) {
	
	int size = n.size();
	String[] ret = new String[size];
	if (size != 0) {
	    int i = 0;
	    Iterator it = n.keySet().iterator();
	    while(it.hasNext()) {
		ret[i++] = (String)it.next();
	    }
	}

	return ret;
    }

    /**
     * Does nothing when res is null, not even checking the header. A status line such as "HTTP/1.1
     * 404 Not Found" is split at its first two spaces into code 404 and message "Not Found";
     * "HTTP/1.1 404" has no second space and is rejected.
     */
    public static void headerHelper(HttpServletResponse res, String header,
				    boolean replace) throws Exception {
	String errorMessage = 
            "Malformed argument passed to header - " + header;

	if (res != null) {
	    if (header.startsWith("HTTP/1")) {
		int space = header.indexOf(" ");
		if (space == -1) {
		    throw new IllegalArgumentException(errorMessage);
		}
		String s = header.substring(space + 1);
		space = s.indexOf(" ");
		if (space == -1) {
		    throw new IllegalArgumentException(errorMessage);
		}
		String num = s.substring(0, space);
		String message = s.substring(space + 1).trim();
		int code;
		try {
		    code = Integer.parseInt(num);
		} catch (NumberFormatException e) {
		    throw new IllegalArgumentException(errorMessage);
		}

		// Statuses 200 and 302 are left to the response as they are; an error status (400 and
		// up) sends the error page, any other only sets the status.
		if (code != 200 && code != 302) {
		    if (code >= 400) {
			res.sendError(code, message);
		    } else {
			res.setStatus(code);
		    }
		}
	    } else {
		int colon = header.indexOf(":");
		if (colon == -1) {
		    throw new IllegalArgumentException(errorMessage);
		}
		String name = header.substring(0, colon);
		colon++;
		// Skips the spaces after the colon, so "X-Foo:  bar" gives the name "X-Foo" and the value
		// "bar".
		while (colon < header.length() && header.charAt(colon) == ' ') {
		    colon++;
		}
		String value = header.substring(colon).trim();
		// The names are matched case-sensitively: "Content-Type" does not match here and is set as
		// an ordinary header.
		if (name.equals("Content-type")) {
		    res.setContentType(value);
		} else if (name.equals("Location")) {
		    res.sendRedirect(value);
		} else {
		    if (replace) {
			res.setHeader(name, value);
		    } else {
			res.addHeader(name, value);
		    }
		}
	    }
	}
    }

    /**
     * The length argument is ignored; reads until bytes.length bytes are in or the stream ends,
     * however many reads the posted data takes. The count returned is -1 at end of stream.
     */
    public static int readPostHelper(HttpServletRequest req, byte[] bytes, 
		   int length) throws Exception {
	// With a 10-byte array and a stream that has 6 bytes left, the loop reads those 6, sees -1 and
	// returns 6. It returns -1 only when the stream ends before any byte is read, and 0 for a
	// zero-length array.
	int total = 0, count = 0;
	while (total < bytes.length
	       && (count = req.getInputStream().read(bytes, total, bytes.length - total)) != -1) {
	    total += count;
	}
	return (total == 0 && count == -1) ? -1 : total;
    }

    /**
     * Any value may be null, for example REMOTE_USER without an authenticated user or a missing
     * Accept header; HashMap keeps null values, so they reach pushArrayElem as null. PHP_SELF,
     * REQUEST_URI and SCRIPT_NAME all get the request URI.
     */
    private static HashMap getServerVariableHash(HttpServlet servlet,
						 HttpServletRequest req) {

	HashMap hashMap = new HashMap();
	servlet.getServletContext();
	String strMethod = req.getMethod();
	hashMap.put("REQUEST_METHOD", strMethod);
	String strProtocol = req.getProtocol();
	hashMap.put("SERVER_PROTOCOL", strProtocol);
	String strURI = req.getRequestURI();
	hashMap.put("PHP_SELF", strURI);
	hashMap.put("REQUEST_URI", strURI);
	hashMap.put("SCRIPT_NAME", strURI);
	String strVal = String.valueOf(req.getServerPort());
	hashMap.put("SERVER_PORT", strVal);
	strVal = req.getServerName();
	hashMap.put("SERVER_NAME", strVal);
	strVal = req.getRemoteAddr();
	hashMap.put("REMOTE_ADDR", strVal);
	strVal = req.getRemoteHost();
	hashMap.put("REMOTE_HOST", strVal);
	strVal = req.getRemoteUser();
	hashMap.put("REMOTE_USER", strVal);
	strVal = req.getHeader("Accept-Language");
	hashMap.put("HTTP_ACCEPT_LANGUAGE", strVal);
	strVal = req.getHeader("User-Agent");
	hashMap.put("HTTP_USER_AGENT", strVal);
	strVal = req.getHeader("Accept");
	hashMap.put("HTTP_ACCEPT", strVal);
	strVal = req.getPathTranslated();
	hashMap.put("SCRIPT_FILENAME", strVal);

        return hashMap;
    }

    /**
     * Each entry goes to the native array at arrayPtr through pushArrayElem, in HashMap order,
     * which is unspecified.
     */
    public static void makeServerVariableArray(HttpServlet servlet,
					       HttpServletRequest req,
					       long arrayPtr) {
	HashMap hashMap = PHPBridge.getServerVariableHash(servlet, req);
	Iterator it = hashMap.keySet().iterator();
	while(it.hasNext()) {
	    Object key = it.next();
	    Object val = hashMap.get(key);
	    String strKey = (String)key;
	    String strVal = (String)val;
	    pushArrayElem(strKey, strVal, arrayPtr);
	}
    }

    /**
     * Returns the attribute's value from before the operation. Removing never creates a session
     * and returns null if none exists, while adding or reading creates one.
     */
    public static Object sessionHelper(HttpServletRequest req, 
				       String strSessionKey,
				       Object objectValue,
				       int operation) {

	HttpSession session;
	if (operation == REMOVE_SESSION_VAR) {
            session = req.getSession(false);
            if (session == null) {
                return null;
            }
        } else {
            session = req.getSession(true);
        }
	Object value = session.getAttribute(strSessionKey);
	if (operation == ADD_SESSION_VAR) {
	    session.setAttribute(strSessionKey, objectValue);
	}

        // Removing an attribute may invalidate the session,
        // as per the next section of code
        if (operation == REMOVE_SESSION_VAR) {

            if(value != null) {
                session.removeAttribute(strSessionKey);
            }

            // Count the number of attributes remaining in the session
	    Enumeration enumNames = session.getAttributeNames();

	    int nCount = 0;
	    while(enumNames.hasMoreElements()) {
		enumNames.nextElement();
		nCount++;
	    }

            // When the last attribute has been removed, the whole session is dropped.
            if (nCount == 0) {
                session.invalidate();
            }
        }

        return value;
    }
}
