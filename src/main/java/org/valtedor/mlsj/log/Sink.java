/*
 * Receives messages already joined by Log, each tagged with a module name and a severity method.
 */
package org.valtedor.mlsj.log;

public interface Sink {

    void fatal(String mod, String msg);

    void error(String mod, String msg);

    void info(String mod, String msg);

    void warn(String mod, String msg);

    void debug(String mod, String msg);

    void crypto(String mod, String msg);
}
