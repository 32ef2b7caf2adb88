/*
 * Holds an IV copied from a slice of the caller's array, so later writes to that array leave it
 * unchanged.
 */
package oracle.security.misc;

import java.security.spec.AlgorithmParameterSpec;

public class IvSpec
    implements AlgorithmParameterSpec
{

    public IvSpec(byte iv[], int offset, int length)
    {
        this.iv = new byte[length];
        System.arraycopy(iv, offset, this.iv, 0, length);
    }

    public byte[] getIv()
    {
        return iv;
    }

    private byte iv[];
}
