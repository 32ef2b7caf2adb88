/*
 * Hashes several byte arrays as one message. Each call makes a fresh MessageDigest, so calls share
 * no digest state.
 */
package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

class HashUtil
{

    // The named hash over the parts in order, null parts skipped.
    static byte[] digest(String algorithm, byte[]... parts)
        throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance(algorithm, PROVIDER);
        for(byte part[] : parts)
            if(part != null)
                digest.update(part);
        return digest.digest();
    }

    /**
     * Built once and passed directly to getInstance, so it need not be registered with Security.
     */
    private static final Provider PROVIDER = new BouncyCastleProvider();
}
