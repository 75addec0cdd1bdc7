/*
 * Stand-in for the Cocos2d-x Lua bridge, which isn't rebuilt here: a call to a Lua function is
 * printed and kept as "id string"; the retained function ids are kept.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<>();
    public static final Set<Integer> retained = new HashSet<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua function " + luaFunctionId + " <- " + value);
        calls.add(luaFunctionId + " " + value);
        return 0;
    }

    public static int retainLuaFunction(int luaFunctionId) {
        retained.add(luaFunctionId);
        return luaFunctionId;
    }

    /**
     * The engine keeps a retain count for each id and returns that count; here a set holds the ids
     * and the id itself is returned, so one release drops an id that was retained twice.
     */
    public static int releaseLuaFunction(int luaFunctionId) {
        retained.remove(luaFunctionId);
        return luaFunctionId;
    }
}
