/*
 * Checked exception that carries only a caller-supplied message.
 */
package org.valtedor.mlsj.errors;

public class InvalidArgument extends Exception {

    public InvalidArgument(String message) {
        super(message);
    }

}
