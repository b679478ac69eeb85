/*
 * Drives the PHP engine through the javax.script API. It checks factory metadata, eval output,
 * calls to functions and object methods defined by earlier evals, error reporting, and what
 * resetRequest keeps. setUp gives each test a fresh engine, resets its request and points its
 * writer at a StringWriter, so output checks see only that test's echo.
 */
package com.sun.script.php;

import static org.junit.Assert.*;

import java.io.StringWriter;

import javax.script.Invocable;
import javax.script.Namespace;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.junit.Before;
import org.junit.Test;

public class PHPScriptEngineTest {

    /**
     * getInterface implements Calc with the PHP functions add and greet.
     */
    public interface Calc {
        int add(int a, int b);
        String greet(String name);
    }

    private PHPScriptEngineFactory factory = new PHPScriptEngineFactory();
    private PHPScriptEngine engine;
    private StringWriter out = new StringWriter();

    @Before
    public void setUp() throws Exception {
        engine = (PHPScriptEngine) factory.getScriptEngine();
        engine.resetRequest();
        engine.getContext().setWriter(out);
    }

    @Test
    public void factoryDescribesPhpAndGivesWorkingEngine() throws Exception {
        assertArrayEquals(new String[] {"php"}, factory.getNames());
        assertArrayEquals(new String[] {"php"}, factory.getExtensions());
        assertEquals("php", factory.getName());
        assertEquals("PHP", factory.getEngineName());
        assertEquals("1.0", factory.getEngineVersion());
        assertEquals("PHP", factory.getLanguageName());
        assertEquals("5.01", factory.getLanguageVersion());
        assertEquals("THREAD-ISOLATED", factory.getParameter("THREADING"));
        try {
            // Unknown parameter keys throw IllegalArgumentException.
            factory.getParameter("nope");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertSame(engine.getFactory().getClass(), factory.getClass());
        // getProgram wraps the output statement for 6*7 into a runnable script, so the writer
        // receives "42".
        engine.eval(factory.getProgram(new String[] {factory.getOutputStatement("6*7")}));
        assertEquals("42", out.toString());
    }

    @Test
    public void evalWritesToContextWriterWithNamespaceValues() throws Exception {
        engine.eval("<?php echo 6*7; ?>");
        engine.put("who", "it's me");
        engine.put("n", 5);
        // Values put in the engine namespace appear as $who and $n, so the output joins "42", "
        // it's me " and "6".
        engine.eval("<?php echo \" $who \", $n + 1;");
        assertEquals("42 it's me 6", out.toString());
    }

    @Test
    public void callsFunctionsOfEarlierEvalDirectlyAndThroughInterface() throws Exception {
        engine.eval("<?php function add($a, $b) { return $a + $b; }\n"
                    + "function greet($n) { return \"hi $n\"; }");
        // A PHP integer comes back as a Long (5L). Through Calc the same kind of result is
        // converted to int 9.
        assertEquals(5L, engine.call("add", new Object[] {2, 3}));
        Calc calc = (Calc) engine.getInterface(Calc.class);
        assertEquals(9, calc.add(4, 5));
        assertEquals("hi Bo", calc.greet("Bo"));
        // A class that is not an interface gives null instead of a proxy.
        assertNull(engine.getInterface(String.class));
    }

    @Test
    public void phpErrorsBecomeScriptExceptions() throws Exception {
        try {
            engine.eval("<?php echo 1 +; ?>");
            fail();
        } catch (ScriptException e) {
            // The exception message carries PHP's own error text.
            assertTrue(e.getMessage(), e.getMessage().contains("syntax error"));
        }
        try {
            engine.call("no_such_function", new Object[0]);
            fail();
        } catch (ScriptException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("undefined function"));
        }
    }

    @Test
    public void objectsKeepStateUntilResetRequestDropsThem() throws Exception {
        engine.eval("<?php class Counter { public $n = 0; function inc() { return ++$this->n; } }\n"
                    + "function counter() { return new Counter(); }");
        // A returned PHP object arrives as a PhpZvalProxy. Passing it as the receiver calls inc on
        // the same object, so its counter goes from 1 to 2.
        Object counter = engine.call("counter", new Object[0]);
        assertTrue(counter instanceof PhpZvalProxy);
        assertEquals(1L, engine.call("inc", counter, new Object[0]));
        assertEquals(2L, engine.call("inc", counter, new Object[0]));
        engine.put("counter", counter);
        engine.put("kept", "yes");
        // resetRequest drops the proxy from the namespace but keeps plain values. It also forgets
        // the functions defined by earlier evals, so calling counter now fails.
        engine.resetRequest();
        Namespace n = engine.getNamespace(ScriptContext.ENGINE_SCOPE);
        assertFalse(n.containsKey("counter"));
        assertEquals("yes", n.get("kept"));
        try {
            engine.call("counter", new Object[0]);
            fail();
        } catch (ScriptException forgotten) {
        }
    }
}
