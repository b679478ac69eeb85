/*
 * Answers each name and version accessor by looking up a fixed javax.script key through
 * getParameter, which the subclass provides, and casting the result to String; a non-String value
 * throws ClassCastException.
 */
package com.sun.script.util;

import javax.script.ScriptEngineInfo;

public abstract class ScriptEngineInfoBase
    implements	ScriptEngineInfo
{
    public String getName() {
	return (String)getParameter("javax.script.name");
    }

    public String getEngineName() {
	return (String)getParameter("javax.script.engine");
    }

    public String getEngineVersion() {
	return (String)getParameter("javax.script.engine_version");
    }

    public String getLanguageName() {
	return (String)getParameter("javax.script.language");
    }

    public String getLanguageVersion() {
	return (String)getParameter("javax.script.language_version");
    }    
}
