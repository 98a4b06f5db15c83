/*
 * Checks that Log hands messages to an installed Sink tagged with level and module, and delivers
 * nothing after removeSink.
 */
package org.valtedor.mlsj.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogTest {

    @Test
    void sinkGetsEachLevelUntilRemoved() {
        List<String> seen = new ArrayList<>();
        Log.setSink(new Sink() {
            public void fatal(String mod, String msg) { seen.add("fatal " + mod + " " + msg); }
            public void error(String mod, String msg) { seen.add("error " + mod + " " + msg); }
            public void info(String mod, String msg) { seen.add("info " + mod + " " + msg); }
            public void warn(String mod, String msg) { seen.add("warn " + mod + " " + msg); }
            public void debug(String mod, String msg) { seen.add("debug " + mod + " " + msg); }
            public void crypto(String mod, String msg) { seen.add("crypto " + mod + " " + msg); }
        });
        // Each message part is followed by a newline, so parts a and b reach the sink as a,
        // newline, b, newline.
        Log.fatal("m", "a", "b");
        Log.error("m", "a", "b");
        Log.warn("m", "a", "b");
        Log.debug("m", "a", "b");
        // The expected list has no crypto entry, so this call must not reach the sink.
        Log.crypto("m", "a", "b");
        Log.removeSink();
        // Sent after removeSink, this must leave the list unchanged.
        Log.error("m", "after");
        assertEquals(List.of("fatal m a\nb\n", "error m a\nb\n", "warn m a\nb\n", "debug m a\nb\n"), seen);
    }
}
