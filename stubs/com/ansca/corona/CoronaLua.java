// Stand-in for the Corona runtime's Lua helpers: listener references and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {
	/**
	 * A function, or a table with a function under the event's name.
	 */
	public static boolean isListener(LuaState L, int index, String eventName) {
		if (!L.isTable(index)) {
			return L.isFunction(index);
		}
		L.getField(index, eventName);
		boolean isListener = L.isFunction(-1);
		L.pop(1);
		return isListener;
	}

	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	/**
	 * A negative ref names no listener and is ignored.
	 */
	public static void deleteRef(LuaState L, int ref) {
		if (ref > 0) {
			L.unref(LuaState.REGISTRYINDEX, ref);
		}
	}

	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/**
	 * Calls the listener with the event on top of the stack, a table listener through its method
	 * named after the event's name, and pops the event. Results are dropped.
	 */
	public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
		int event = L.getTop();
		L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
		int nargs = 1;
		if (L.isTable(-1)) {
			L.getField(event, "name");
			L.getTable(-2);
			L.pushValue(-2);
			nargs = 2;
		}
		L.pushValue(event);
		L.call(nargs, nresults);
		L.setTop(event - 1);
	}
}
