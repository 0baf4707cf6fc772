// Stand-in for the Corona runtime's task: work to run on the Lua thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
