/*
 * Holds a salt and iteration count for PBE; the salt array is stored and returned by reference,
 * and DEFAULT_ITERATION_COUNT (12) is what PbeWithSha3DesCipher uses when it generates parameters
 * itself.
 */
package oracle.security.misc;

import java.security.spec.AlgorithmParameterSpec;

public class PbeParameterSpec
    implements AlgorithmParameterSpec
{

    public byte[] getSalt()
    {
        return salt;
    }

    public PbeParameterSpec(byte salt[], int iterationCount)
    {
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public int getIterationCount()
    {
        return iterationCount;
    }

    private int iterationCount;
    private byte salt[];
    protected static final int DEFAULT_ITERATION_COUNT = 12;
}
