/*
 * Defines the engine contract that OracleCipher forwards every call to. Subclasses supply
 * initialization from a key, a parameter spec or AlgorithmParameters, along with mode and padding
 * selection. They also supply incremental update and final processing, each in an allocating form
 * and a form that writes into the caller's buffer. Key wrapping, unwrapping and key-size queries
 * have default bodies that throw, so an engine supports them only by overriding.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public abstract class AbstractCipher
{

    protected AbstractCipher()
    {
    }

    /**
     * Each init variant receives the Random picked by OracleCipher, which creates a new one when
     * its own caller passes none.
     */
    protected abstract void init(int opMode, Key key, Random random)
        throws InvalidKeyException;

    protected abstract void initWithSpec(int opMode, Key key, AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract void initWithParams(int opMode, Key key, AlgorithmParameters params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException;

    /**
     * OracleCipher.createCipher calls setMode first and then this with the text after the second
     * slash; an engine may accept any value, as PbeWithSha3DesCipher does.
     */
    protected abstract void setPadding(String padding)
        throws NoSuchPaddingException;

    protected abstract void setMode(String mode)
        throws NoSuchAlgorithmException;

    protected abstract AlgorithmParameters getParameters();

    protected abstract byte[] getIv();

    protected abstract int getIvLength();

    protected abstract byte[] update(byte input[], int inputOffset, int inputLen);

    /**
     * OracleCipher passes outOffset 0 when its caller gives no offset, and calls doFinal and
     * doFinalInto with null input and zero length for a bare final step, so implementations must
     * accept that.
     */
    protected abstract int updateInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException;

    protected abstract byte[] doFinal(byte input[], int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException;

    protected abstract int doFinalInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException;

    /**
     * Rejects wrapping by default; unwrap and getKeySize below likewise throw unless a subclass
     * overrides them.
     */
    protected byte[] wrap(Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        throw new InvalidKeyException("KeyWrap is not supported");
    }

    protected Key unwrap(byte wrappedKey[], String wrappedKeyAlgorithm, int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException
    {
        throw new NoSuchAlgorithmException("KeyUnwrap is not supported");
    }

    protected abstract int getOutputSize(int inputLen);

    protected int getKeySize(Key key)
        throws InvalidKeyException
    {
        throw new InvalidKeyException("GetKeySize is not supported");
    }
}
