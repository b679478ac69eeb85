package com.sun.script.invocation;

/**
 * An exception class to wrap method invocation.
 *
 */
public class InvocationException extends Exception {

    private boolean isStatic=false;
    private boolean isConstructor=false;
    private Object[] params;
    private Object thiz;
    private String message;

    /**
     *  Create an InvocationException.
     */
    public InvocationException() {
        super();
    }

    public InvocationException(String msg) {
        // The message is held in a field rather than passed to super, and getMessage is overridden
        // to return it.
        this.message = msg;
    }


    /**
     *  Create an InvocationException with the specified parameters.
     *  @param message The detail message.
     *  @param thiz target of the IVM invocation.
     *  @param params Paramters of the IVM invocation
     *  @param isStatic If the IVM call was invoked on a static method
     *         (Called by a static method.)
     *  @param isConstructor If the IVM call was to invoke a constructor.
     */

    public InvocationException(String message,
                               Object thiz,
                               Object[] params,
                               boolean isStatic,
                               boolean isConstructor)
    {
        super();
        this.message = message;
        this.thiz = thiz;
        this.params = params;
        this.isStatic = isStatic;
        this.isConstructor = isConstructor;
    }

    public InvocationException(Throwable t) {
        super(t);
        // Wrapping a Throwable prints the stack trace immediately, at construction time.
        this.printStackTrace();
    }
    @Override
    public String getMessage() {
        // The message field takes precedence; when it is null, the message of any wrapped cause is
        // used instead.
        return (message != null) ? message : super.getMessage();
    }
}
