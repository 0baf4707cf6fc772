// Stand-in for JNLua's JavaFunction: a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
	/**
	 * Called with the arguments on the stack; returns how many values from the top are returned.
	 */
	int invoke(LuaState L);
}
