// Stand-in for JNLua's LuaState: its stack API (1-based and negative indexes), handing the Lua
// work on to LuaJ. Each Java function call gets its own stack frame holding its arguments.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;
	public static final int MULTRET = -1;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private int lastRef = 0;
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size();
	}

	public void setTop(int index) {
		int top = index < 0 ? stack.size() + index + 1 : index;
		while (stack.size() > top) {
			popValue();
		}
		while (stack.size() < top) {
			push(LuaValue.NIL);
		}
	}

	public void pop(int count) {
		setTop(-count - 1);
	}

	public void pushValue(int index) {
		push(get(index));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String s) {
		push(LuaValue.valueOf(s));
	}

	public void pushString(byte[] bytes) {
		push(LuaString.valueOf(bytes.clone()));
	}

	public void newTable() {
		push(new LuaTable());
	}

	/**
	 * A Java exception thrown by the function becomes a Lua error, which pcall can catch.
	 */
	public void pushJavaFunction(final JavaFunction function) {
		push(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				ArrayList<LuaValue> caller = stack;
				stack = new ArrayList<LuaValue>();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int n = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
				} catch (RuntimeException e) {
					throw e instanceof LuaError ? e : new LuaError(e);
				} finally {
					stack = caller;
				}
			}
		});
	}

	/**
	 * Makes the module table of the functions and leaves it on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		// moduleName is ignored: the table is only left on the stack, not stored as a global or in
		// package.loaded as JNLua's register does.
		newTable();
		for (NamedJavaFunction function : functions) {
			pushJavaFunction(function);
			setField(-2, function.getName());
		}
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	public boolean isString(int index) {
		return get(index).isstring();
	}

	public boolean isFunction(int index) {
		return get(index).isfunction();
	}

	/**
	 * Null for a value that is neither a string nor a number.
	 */
	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public byte[] toByteArray(int index) {
		LuaValue value = get(index);
		if (!value.isstring()) {
			return null;
		}
		LuaString s = value.strvalue();
		return Arrays.copyOfRange(s.m_bytes, s.m_offset, s.m_offset + s.m_length);
	}

	public long toInteger(int index) {
		return get(index).tolong();
	}

	public double toNumber(int index) {
		return get(index).todouble();
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, popValue());
	}

	/**
	 * Pops the key and pushes the value the table holds under it.
	 */
	public void getTable(int index) {
		LuaValue table = get(index);
		push(table.get(popValue()));
	}

	public void rawGet(int index, int key) {
		push(get(index).rawget(key));
	}

	public void rawSet(int index, int key) {
		LuaValue table = get(index);
		table.rawset(key, popValue());
	}

	public int rawLen(int index) {
		return get(index).rawlen();
	}

	/**
	 * Pops the key and pushes the next key and value; false, with nothing pushed, at the end.
	 */
	public boolean next(int index) {
		LuaValue table = get(index);
		Varargs entry = table.next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	/**
	 * Pops the value into the table and returns its new key.
	 */
	public int ref(int index) {
		// Refs come from a counter and are never reused, and a nil value still gets a new ref,
		// unlike the luaL_ref behind JNLua, which reuses freed refs and gives REFNIL for nil.
		rawSet(index, ++lastRef);
		return lastRef;
	}

	public void unref(int index, int ref) {
		get(index).rawset(ref, LuaValue.NIL);
	}

	public void load(InputStream in, String chunkname) {
		push(globals.load(in, chunkname, "bt", globals));
	}

	public void load(String chunk, String chunkname) {
		push(globals.load(chunk, chunkname));
	}

	/**
	 * Calls the function below the nargs arguments; nresults MULTRET keeps all results.
	 */
	public void call(int nargs, int nresults) {
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		// A Lua error leaves here as LuaJ's LuaError, not as the LuaRuntimeException that JNLua
		// throws.
		Varargs results = popValue().invoke(args);
		int n = nresults == MULTRET ? results.narg() : nresults;
		for (int i = 1; i <= n; i++) {
			push(results.arg(i));
		}
	}
}
