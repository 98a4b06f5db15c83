/*
 * Static logging front end that formats values and forwards them to one shared Sink; while no sink
 * is set, every message is dropped.
 */
package org.valtedor.mlsj.log;

public class Log {

    private static Sink sink = null;
    /**
     * Starts false and only the private setter changes it, so crypto messages stay suppressed by
     * default.
     */
    private static boolean enableCryptoLog = false;

    /**
     * Appends each value's string form, null as "null", followed by a newline, e.g. ("a", 1) gives
     * "a\n1\n".
     */
    private static String print(Object... vals) {
        StringBuilder sb = new StringBuilder();
        for (Object obj: vals) {
            sb.append(obj).append("\n");
        }
        return sb.toString();
    }

    private static boolean getCryptoLogEnabled() {
        return enableCryptoLog;
    }

    private static void setCryptoLogEnabled(boolean enable) {
        enableCryptoLog = enable;
    }

    public static void setSink(Sink sinkIn) {
        sink = sinkIn;
    }

    public static void removeSink() {
        sink = null;
    }

    public static void fatal(String mod, Object... vals) {
        if (sink != null) {
            sink.fatal(mod, print(vals));
        }
    }

    public static void error(String mod, Object... vals) {
        if (sink != null) {
            sink.error(mod, print(vals));
        }
    }

    public static void warn(String mod, Object... vals) {
        if (sink != null) {
            sink.warn(mod, print(vals));
        }
    }

    public static void debug(String mod, Object... vals) {
        if (sink != null) {
            sink.debug(mod, print(vals));
        }
    }

    public static void crypto(String mod, Object... vals) {
        // Crypto output needs both this flag and a sink.
        if (enableCryptoLog) {
            if (sink != null) {
                sink.crypto(mod, print(vals));
            }
        }
    }
}
