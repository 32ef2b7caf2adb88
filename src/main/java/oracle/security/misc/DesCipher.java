/*
 * Adapts a JDK javax.crypto Cipher to the AbstractCipher hooks for DES, and through subclasses for
 * DESede and PBE. The JDK cipher is looked up by "algorithm/mode/padding". It is rebuilt whenever
 * setMode or setPadding changes one part, which drops any earlier init, so those setters must run
 * before init. keyBytes, which subclasses override, cuts each key down to raw bytes, and JDK
 * exceptions are rethrown as this package's checked types with their message.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher extends AbstractCipher
{

    public DesCipher()
    {
        this("DES", "ECB");
    }

    protected DesCipher(String algorithm, String mode)
    {
        // algorithm must be set before engine() runs, because engine() builds the transformation
        // name from it; padding already holds its PKCS5Padding initializer at this point.
        this.algorithm = algorithm;
        this.mode = mode;
        try
        {
            cipher = engine(mode, padding);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new InternalError(e.getMessage());
        }
    }

    private Cipher engine(String mode, String padding)
        throws NoSuchAlgorithmException
    {
        try
        {
            return Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        }
        catch(javax.crypto.NoSuchPaddingException e)
        {
            // An unknown padding also surfaces as NoSuchAlgorithmException, which setMode relies
            // on to retry and setPadding turns back into NoSuchPaddingException.
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    protected void setMode(String mode)
        throws NoSuchAlgorithmException
    {
        // cipher and mode change only after a lookup succeeds. If the NoPadding retry fails too,
        // its exception propagates and the old cipher and mode stay.
        try
        {
            cipher = engine(mode, padding);
        }
        catch(NoSuchAlgorithmException e)
        {
            // A mode such as CTR takes no padding.
            cipher = engine(mode, "NoPadding");
            // The field keeps NoPadding afterwards, so a later switch to CBC tries CBC/NoPadding.
            padding = "NoPadding";
        }
        this.mode = mode;
    }

    protected void setPadding(String padding)
        throws NoSuchPaddingException
    {
        try
        {
            cipher = engine(mode, padding);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new NoSuchPaddingException(e.getMessage());
        }
        this.padding = padding;
    }

    // The key material that the JDK's cipher takes, from the key's encoded bytes.
    protected byte[] keyBytes(byte key[])
        throws InvalidKeyException
    {
        // Bytes past the first 8 are ignored; for example, the 24-byte key
        // 0123456789abcdefghijklmn yields 01234567.
        if(key.length < 8)
            throw new InvalidKeyException("DES key must be 8 bytes");
        byte desKey[] = new byte[8];
        System.arraycopy(key, 0, desKey, 0, 8);
        return desKey;
    }

    private SecretKeySpec toSecretKey(Key key)
        throws InvalidKeyException
    {
        return new SecretKeySpec(keyBytes(key.getEncoded()), algorithm);
    }

    protected void init(int opMode, Key key, Random random)
        throws InvalidKeyException
    {
        // Only the message carries over when the parameter error is rethrown as
        // InvalidKeyException, the one type this form declares.
        try
        {
            initWithSpec(opMode, key, null, random);
        }
        catch(InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void initWithSpec(int opMode, Key key, AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Only this package's IvSpec is accepted, not the JDK's IvParameterSpec.
        if(params != null && !(params instanceof IvSpec))
            throw new InvalidAlgorithmParameterException("parameter is not IvSpec");
        byte iv[] = params == null ? null : ((IvSpec)params).getIv();
        // Only encryption in a non-ECB mode draws a fresh IV, from the caller's random, which must
        // then be non-null. Decryption without an IvSpec hands the JDK cipher no IV.
        if(iv == null && opMode == OracleCipher.ENCRYPT_MODE && getIvLength() > 0)
        {
            iv = new byte[getIvLength()];
            random.nextBytes(iv);
        }
        cipher.init(opMode, toSecretKey(key), iv == null ? null : new IvParameterSpec(iv));
    }

    protected void initWithParams(int opMode, Key key, AlgorithmParameters params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Parameters such as another cipher's getParameters() give the JDK cipher its IV directly.
        // Null follows the IvSpec path, including a random IV when encrypting.
        if(params == null)
            initWithSpec(opMode, key, null, random);
        else
            cipher.init(opMode, toSecretKey(key), params);
    }

    protected AlgorithmParameters getParameters()
    {
        return cipher.getParameters();
    }

    protected byte[] getIv()
    {
        return cipher.getIV();
    }

    protected int getIvLength()
    {
        // ECB gives 0 and any other mode gives 8, the DES block size; the result comes from the
        // mode string, not from the JDK cipher.
        return mode.equalsIgnoreCase("ECB") ? 0 : 8;
    }

    protected byte[] update(byte input[], int inputOffset, int inputLen)
    {
        return cipher.update(input, inputOffset, inputLen);
    }

    protected int updateInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException
    {
        try
        {
            return cipher.update(input, inputOffset, inputLen, output, outOffset);
        }
        catch(javax.crypto.ShortBufferException e)
        {
            throw new ShortBufferException(e.getMessage());
        }
    }

    protected byte[] doFinal(byte input[], int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            // A null input finishes with only the bytes buffered by earlier update calls.
            return input == null ? cipher.doFinal() : cipher.doFinal(input, inputOffset, inputLen);
        }
        catch(javax.crypto.IllegalBlockSizeException e)
        {
            throw new IllegalBlockSizeException(e.getMessage());
        }
        catch(javax.crypto.BadPaddingException e)
        {
            throw new BadPaddingException(e.getMessage());
        }
    }

    protected int doFinalInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        try
        {
            if(input == null)
                return cipher.doFinal(output, outOffset);
            return cipher.doFinal(input, inputOffset, inputLen, output, outOffset);
        }
        catch(javax.crypto.ShortBufferException e)
        {
            throw new ShortBufferException(e.getMessage());
        }
        catch(javax.crypto.IllegalBlockSizeException e)
        {
            throw new IllegalBlockSizeException(e.getMessage());
        }
        catch(javax.crypto.BadPaddingException e)
        {
            throw new BadPaddingException(e.getMessage());
        }
    }

    protected int getOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen);
    }

    private final String algorithm;
    private String mode;
    private String padding = "PKCS5Padding";
    /**
     * Replaced by each successful setMode or setPadding, and each replacement starts
     * uninitialized.
     */
    private Cipher cipher;
}
