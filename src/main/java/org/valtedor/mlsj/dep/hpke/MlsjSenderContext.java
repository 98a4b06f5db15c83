/*
 * Encrypts outgoing messages: seal uses the nonce for the current seq and then advances seq, so
 * the receiver must open ciphertexts in the order they were sealed.
 */
package org.valtedor.mlsj.dep.hpke;

import org.valtedor.mlsj.errors.InvalidArgument;

public class MlsjSenderContext extends MlsjContext{
    public MlsjSenderContext(MlsjContext context){
        super(context.suite, context.key, context.nonce, context.exporter_secret, context.kdf, context.aead);
    }
    
    public byte[] seal(byte[] aad, byte[] pt) throws InvalidArgument{
        byte[] ct = this.aead.seal(this.key, this.currentNonce(), aad, pt);
        this.increment_seq();
        return ct;
    }
}
