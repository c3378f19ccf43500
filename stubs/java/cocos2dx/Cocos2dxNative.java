/*
 * Stand-in for a Cocos2d-x game's native (C++) side: the Robolectric shadows of the bridge
 * classes' native methods hand each call here, where it is recorded and printed.
 */
package cocos2dx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cocos2dxNative {
    private static final List<String> calls = new ArrayList<>();

    public static synchronized void record(String method, Object... args) {
        String call = method + Arrays.toString(args).replace('[', '(').replace(']', ')');
        System.out.println("[cocos2dx native] " + call);
        calls.add(call);
    }

    /** Every call so far, as "Method(arg, arg)". */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
