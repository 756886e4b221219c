/*
 * Keeps recent log lines in one shared synchronized in-memory list, each stored as "prefix>
 * message". isEnabled always returns true, and isTagFiltered always returns false.
 */
package app.elrerex.com.libsaf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogBuffer {
    private static List<String> entries = Collections.synchronizedList(new ArrayList());

    public static boolean isEnabled() {
        return true;
    }

    public static void addEntry(String prefix, String log) {
        if (isTagFiltered(prefix)) {
            return;
        }
        // With 501 entries, dropping the oldest 100 and adding one leaves 402. After the first
        // trim the list therefore stays between 402 and 501 entries.
        if (entries.size() > 500) {
            for (int i = 0; i < 100; i++) {
                entries.remove(0);
            }
        }
        entries.add(prefix + "> " + log);
    }

    private static boolean isTagFiltered(String tag) {
        return false;
    }
}
