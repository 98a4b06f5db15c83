/*
 * Static byte-array helpers: concatenation, equal-length XOR and ASCII encoding of labels, used to
 * build KDF labels and contexts.
 */
package org.valtedor.mlsj.dep.bytes;

import java.nio.charset.StandardCharsets;

import org.valtedor.mlsj.errors.InvalidArgument;

public class BytesOperator {

    /**
     * Concatenates the parts in order; a null part throws InvalidArgument.
     */
    public static byte[] sum(byte[]... parts) throws InvalidArgument {
        // The first pass sums the lengths and rejects nulls before anything is allocated; sum({1},
        // {2, 3}) gives {1, 2, 3} and sum() gives an empty array.
        int size = 0;
        for (byte[] part : parts) {
            if (part == null) {
                throw new InvalidArgument("Null part");
            }
            size += part.length;
        }
        byte[] out = new byte[size];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    /**
     * Byte by byte; arrays of different lengths throw InvalidArgument.
     */
    public static byte[] xor(byte[] a, byte[] b) throws InvalidArgument {
        if (a.length != b.length) {
            throw new InvalidArgument("Length mismatch");
        }
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    public static byte[] fromAscii(String s) {
        // Characters outside US-ASCII are encoded as the charset's replacement byte '?', with no
        // exception.
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
