/*
 * Password-based engine that derives a DESede key and IV from the password, salt and iteration
 * count with an iterated HMAC-SHA1 chain. It then sets up an inner OracleCipher for
 * "3DES/CBC/PKCS5Padding" and forwards update and final calls to it. The mode and padding from the
 * outer algorithm string are ignored. Every method except getIv and getParameters dereferences the
 * inner cipher, so it needs a prior init. SHA digests are shared across all instances through a
 * static pool.
 */
package oracle.security.misc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;

public class PbeWithSha3DesCipher extends AbstractCipher
{

    public PbeWithSha3DesCipher()
    {
    }

    protected void setPadding(String padding)
    {
    }

    protected void setMode(String mode)
    {
    }

    /**
     * Takes the first 24 derived bytes; with a 24-byte array DesEdeKey keeps all of them.
     */
    private DesEdeKey toDesEdeKey(byte key[])
    {
        byte desEdeKeyBytes[] = new byte[DESEDE_KEY_SIZE];
        System.arraycopy(key, 0, desEdeKeyBytes, 0, DESEDE_KEY_SIZE);
        return new DesEdeKey(desEdeKeyBytes);
    }

    protected byte[] getIv()
    {
        return cipher == null ? null : cipher.getIv();
    }

    // HMAC-SHA1 of text under key; digest instances are pooled for reuse.
    static byte[] hmacSha1(byte key[], byte text[])
        throws NoSuchAlgorithmException
    {

        MessageDigest digest = null;
        try
        {
            // Stack operations are synchronized individually, so another thread may empty the pool
            // between empty() and pop(); the catch covers that and a new digest is made instead.
            if(!digestPool.empty())
                digest = digestPool.pop();
        }
        catch(EmptyStackException emptyStackException) { }
        if(digest == null)
            digest = MessageDigest.getInstance("SHA");
        else
            digest.reset();
        // The inner buffer is the 64-byte padded key followed by the text; the outer buffer is the
        // 64-byte padded key followed by the 20-byte inner hash.
        byte ikpad[] = new byte[64 + text.length];
        byte okpad[] = new byte[64 + DIGEST_SIZE];
        // Keys over 64 bytes are first replaced by their 20-byte SHA-1 hash; shorter keys are
        // padded with the bare 0x36/0x5C constants below.
        if(key.length > 64)
        {
            digest.reset();
            key = digest.digest(key);
        }
        for(int i = 0; i < key.length; i++)
        {
            ikpad[i] = (byte)(key[i] ^ 0x36);
            okpad[i] = (byte)(key[i] ^ 0x5c);
        }

        for(int i = key.length; i < 64; i++)
        {
            ikpad[i] = 0x36;
            okpad[i] = 0x5c;
        }

        for(int i = 0; i < text.length; i++)
            ikpad[i + 64] = text[i];

        digest.reset();
        byte hash[] = digest.digest(ikpad);
        for(int i = 0; i < DIGEST_SIZE; i++)
            okpad[i + 64] = hash[i];

        digest.reset();
        byte outputDigest[] = digest.digest(okpad);
        // The digest goes back to the pool only after a normal return.
        digestPool.push(digest);
        return outputDigest;
    }

    protected byte[] update(byte input[], int offset, int length)
    {
        return cipher.update(input, offset, length);
    }

    protected void initWithSpec(int opMode, Key key, AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(key == null)
            throw new InvalidKeyException("Missing password");
        if(params != null && !(params instanceof PbeParameterSpec))
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");
        try
        {
            cipher = OracleCipher.getInstance("3DES/CBC/PKCS5Padding");
            // Without parameters, decryption cannot recover the salt and is refused. Encryption
            // instead draws a random salt as long as the inner cipher's IV and uses 12 iterations.
            if(params == null)
            {
                if(opMode == OracleCipher.DECRYPT_MODE)
                    throw new InvalidAlgorithmParameterException("Missing PBE parameters for decryption");
                if(random == null)
                    random = new Random();
                byte salt[] = new byte[cipher.getIvLength()];
                random.nextBytes(salt);
                params = new PbeParameterSpec(salt, PbeParameterSpec.DEFAULT_ITERATION_COUNT);
            }
            byte derivedKey[] = deriveKey(key, (PbeParameterSpec)params);
            // Set only after key derivation succeeds; any exception in this block, including ones
            // from the inner cipher's init, becomes InvalidAlgorithmParameterException carrying
            // its message.
            this.params = PbeParameters.of((PbeParameterSpec)params);
            IvSpec ivParam = extractIv(derivedKey);
            DesEdeKey desedeKey = toDesEdeKey(derivedKey);
            cipher.init(opMode, desedeKey, ivParam, random);
        }
        catch(Exception e)
        {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    protected int doFinalInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return cipher.doFinalInto(input, inputOffset, inputLen, output, outOffset);
    }

    protected byte[] doFinal(byte input[], int offset, int length)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return cipher.doFinal(input, offset, length);
    }

    protected AlgorithmParameters getParameters()
    {
        return params;
    }

    /**
     * Passes no parameters, so only encryption can succeed here; a decrypt attempt's error is
     * re-thrown as InvalidKeyException.
     */
    protected void init(int mode, Key key, Random random)
        throws InvalidKeyException
    {
        try
        {
            initWithSpec(mode, key, null, random);
        }
        catch(InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Uses the last IV_SIZE bytes of the derived output; the key comes from the first 24 bytes.
     */
    private IvSpec extractIv(byte key[])
    {
        return new IvSpec(key, key.length - IV_SIZE, IV_SIZE);
    }

    protected int getIvLength()
    {
        return IV_SIZE;
    }

    protected int getOutputSize(int inputLen)
    {
        return cipher.getOutputSize(inputLen);
    }

    // Derives the DESede key followed by the IV from the password and salt by iterated HMAC-SHA1.
    private byte[] deriveKey(Key key, PbeParameterSpec params)
        throws NoSuchAlgorithmException, IOException, InvalidKeyException
    {
        byte salt[] = params.getSalt();
        byte encoded[] = key.getEncoded();
        int count = params.getIterationCount();
        int length = DESEDE_KEY_SIZE + cipher.getIvLength();
        int loop = (int)Math.ceil((double)length / DIGEST_SIZE);
        int last = length - (loop - 1) * DIGEST_SIZE;
        byte result[] = new byte[length];
        byte T[][] = new byte[loop][DIGEST_SIZE];
        byte U[][] = new byte[count][DIGEST_SIZE];
        byte saltAndIndex[] = new byte[salt.length + 4];
        for(int i1 = 0; i1 < salt.length; i1++)
            saltAndIndex[i1] = salt[i1];

        for(int i2 = 0; i2 < loop; i2++)
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream(4);
            DataOutputStream dOut = new DataOutputStream(bOut);
            dOut.writeInt(i2);
            byte convert[] = bOut.toByteArray();
            for(int i3 = 0; i3 < 4; i3++)
                saltAndIndex[salt.length + i3] = convert[i3];

            U[0] = hmacSha1(encoded, saltAndIndex);
            for(int i3 = 1; i3 < count; i3++)
                U[i3] = hmacSha1(encoded, U[i3 - 1]);

            for(int i3 = 0; i3 < DIGEST_SIZE; i3++)
                T[i2][i3] = U[0][i3];

            for(int i3 = 1; i3 < count; i3++)
            {
                for(int i4 = 0; i4 < DIGEST_SIZE; i4++)
                    T[i2][i4] ^= U[i3][i4];

            }

        }

        // From here loop is the index of the final block, of which only last bytes are copied.
        loop--;
        int j = 0;
        for(int i6 = 0; i6 < loop; i6++)
        {
            for(int i5 = 0; i5 < DIGEST_SIZE; i5++)
                result[j++] = T[i6][i5];

        }

        for(int i4 = 0; i4 < last; i4++)
            result[j++] = T[loop][i4];

        return result;
    }

    protected int updateInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws ShortBufferException
    {
        return cipher.updateInto(input, inputOffset, inputLen, output, outOffset);
    }

    protected void initWithParams(int opMode, Key key, AlgorithmParameters param, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // A non-null AlgorithmParameters must report algorithm "PBE", and getParameterSpec throws
        // InvalidParameterSpecException if it cannot supply a PbeParameterSpec.
        if(param != null && !param.getAlgorithm().equals("PBE"))
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        try
        {
            // Stored first but replaced by initWithSpec once key derivation succeeds.
            params = param;
            AlgorithmParameterSpec pbeSpec = null;
            if(param != null)
                pbeSpec = param.getParameterSpec(PbeParameterSpec.class);
            initWithSpec(opMode, key, pbeSpec, random);
        }
        catch(InvalidParameterSpecException e)
        {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        }
    }

    private OracleCipher cipher;
    private AlgorithmParameters params;
    private static final int IV_SIZE = 8;
    private static final int DIGEST_SIZE = 20;
    private static final int DESEDE_KEY_SIZE = 24;
    /**
     * Shared by every instance and thread; hmacSha1 pops a digest if one is available and pushes
     * it back after use.
     */
    static Stack<MessageDigest> digestPool = new Stack<MessageDigest>();

}
