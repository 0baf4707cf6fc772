// Stand-in for the Corona runtime's task dispatcher. The Lua thread here is the main looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final LuaState fLuaState;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
		fLuaState = L;
	}

	/**
	 * Runs the task later on the Lua thread; it is dropped if that runtime has exited by then.
	 */
	public void send(final CoronaRuntimeTask task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				CoronaRuntime runtime = CoronaEnvironment.fRuntime;
				if (runtime != null && runtime.getLuaState() == fLuaState) {
					task.executeUsing(runtime);
				}
			}
		});
	}
}
