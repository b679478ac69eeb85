package com.sun.script.php;

/**
 * The Java face of a PHP object: holds the native handle of the object, which PHPBridge hands
 * back when a called PHP function returns an object, and which call() passes back to call a
 * method on it. The handle is valid until the request is reset.
 */
public class PhpZvalProxy {

    /**
     * The Java side never uses this value as a pointer. It only passes it back.
     */
    private long zvalPtr;

    public PhpZvalProxy(long zvalPtr) {
	this.zvalPtr = zvalPtr;
    }

    public long getZvalPtr() {
	return zvalPtr;
    }
}
