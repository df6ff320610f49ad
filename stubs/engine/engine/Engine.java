package engine;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game engine's native side, which is not rebuilt: the shadows beside this class
 * take the place of the native methods of com.netease.neox, and each call is appended here, its
 * name first and then its arguments (an array argument as a copy of its values), in the order of
 * the calls. It keeps nothing else and answers nothing.
 */
public class Engine {
    private static final List<Object[]> s_calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg != null && arg.getClass().isArray()) {
                Object copy = Array.newInstance(arg.getClass().getComponentType(), Array.getLength(arg));
                System.arraycopy(arg, 0, copy, 0, Array.getLength(arg));
                arg = copy;
            }
            call[i + 1] = arg;
        }
        s_calls.add(call);
    }

    /**
     * Every call so far, oldest first.
     */
    public static synchronized List<Object[]> calls() {
        return new ArrayList<>(s_calls);
    }

    public static synchronized void clear() {
        s_calls.clear();
    }

    public static String toString(Object[] call) {
        return Arrays.deepToString(call);
    }
}
