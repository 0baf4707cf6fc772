// Stand-in for the Corona runtime's activity: it makes the runtime when created, runs the game
// folder's main.lua (the intent's "game" extra) and tells the runtime listeners of its life cycle.
package com.ansca.corona;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

public class CoronaActivity extends Activity {
	private CoronaRuntime fRuntime;
	private boolean fSuspended = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File game = new File(getIntent().getStringExtra("game"));
		LuaState L = new LuaState();
		fRuntime = new CoronaRuntime(L);
		CoronaEnvironment.fActivity = this;
		CoronaEnvironment.fRuntime = fRuntime;
		L.getGlobal("package");
		L.pushString(game.getAbsolutePath() + "/?.lua");
		L.setField(-2, "path");
		// require "plugin.X" constructs plugin.X.LuaLoader, which is called with the name
		L.getField(-1, "searchers");
		L.pushJavaFunction(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				try {
					L.pushJavaFunction((JavaFunction) Class.forName(L.toString(1) + ".LuaLoader").getConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					L.pushString("\n\tno class '" + e.getMessage() + "'");
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e.getCause());
				}
				return 1;
			}
		});
		L.rawSet(-2, L.rawLen(-2) + 1);
		L.setTop(0);
		// The system table here has only an orientation field, while Corona's system library
		// offers many functions and properties.
		L.newTable();
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		L.pushString(landscape ? "landscapeRight" : "portrait");
		L.setField(-2, "orientation");
		L.setGlobal("system");
		tell(listener -> listener.onLoaded(fRuntime));
		try (InputStream main = new FileInputStream(new File(game, "main.lua"))) {
			L.load(main, "main.lua");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		L.call(0, 0);
		tell(listener -> listener.onStarted(fRuntime));
	}

	@Override
	protected void onPause() {
		super.onPause();
		fSuspended = true;
		tell(listener -> listener.onSuspended(fRuntime));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fSuspended) {
			fSuspended = false;
			tell(listener -> listener.onResumed(fRuntime));
		}
	}

	@Override
	protected void onDestroy() {
		tell(listener -> listener.onExiting(fRuntime));
		CoronaEnvironment.fListeners.clear();
		CoronaEnvironment.fActivity = null;
		CoronaEnvironment.fRuntime = null;
		super.onDestroy();
	}

	public CoronaRuntime getRuntime() {
		return fRuntime;
	}

	private void tell(Consumer<CoronaRuntimeListener> event) {
		for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.fListeners)) {
			event.accept(listener);
		}
	}
}
