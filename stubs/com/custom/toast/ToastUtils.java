package com.custom.toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the toast library (com.custom.toast is not served by any registry): a toast is
 * printed as "Toast: <text>" and kept for a reader (the host example, a test).
 */
public class ToastUtils {

    private static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());

    public static void show(CharSequence text) {
        String line = String.valueOf(text);
        SHOWN.add(line);
        System.out.println("Toast: " + line);
    }

    /** Every toast shown so far. */
    public static List<String> shown() {
        return SHOWN;
    }
}
