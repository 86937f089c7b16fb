package com.centit.support.extend;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import javax.script.Compilable;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import java.util.List;

/**
 * Runs JavaScript (ES6 as far as Nashorn supports it) in a Nashorn engine of its own.
 */
public class JSRuntimeContext {
    private final ScriptEngine scriptEngine;

    public JSRuntimeContext() {
        scriptEngine = new NashornScriptEngineFactory().getScriptEngine("--language=es6");
    }

    public void compileScript(String js) throws ScriptException {
        ((Compilable) scriptEngine).compile(js).eval();
    }

    /**
     * Java Lists among the arguments are passed as JS arrays, so the script can use length,
     * indexes and the Array methods on them.
     */
    public Object callFunc(String funcName, Object[] args) throws ScriptException, NoSuchMethodException {
        Invocable invocable = (Invocable) scriptEngine;
        Object javaObject = scriptEngine.eval("Java");
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            jsArgs[i] = args[i] instanceof List ? invocable.invokeMethod(javaObject, "from", args[i]) : args[i];
        }
        return invocable.invokeFunction(funcName, jsArgs);
    }
}
