// Stand-in for the Corona runtime: the Lua state that a CoronaActivity runs its game in.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState fLuaState;

	CoronaRuntime(LuaState L) {
		fLuaState = L;
	}

	public LuaState getLuaState() {
		return fLuaState;
	}
}
