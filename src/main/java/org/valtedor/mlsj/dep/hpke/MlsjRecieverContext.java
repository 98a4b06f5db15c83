package org.valtedor.mlsj.dep.hpke;

import java.util.Optional;

import org.valtedor.mlsj.errors.InvalidArgument;

public class MlsjRecieverContext extends MlsjContext{
    
    public MlsjRecieverContext(MlsjContext context){
        super(context.suite, context.key, context.nonce, context.exporter_secret, context.kdf, context.aead);
    }
    
    public Optional<byte[]> open(byte[] aad, byte[] ct) throws InvalidArgument{
        // Opens with the current seq and advances it only when the ciphertext opens, so
        // ciphertexts must be opened in the order they were sealed.
        Optional<byte[]> maybe_pt = this.aead.open(this.key, this.currentNonce(), aad, ct);
        if (maybe_pt.isPresent()) {
            this.increment_seq();
        }
        return maybe_pt;
    }
}
