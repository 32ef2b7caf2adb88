/*
 * Cipher facade that maps an algorithm string to an AbstractCipher engine and then forwards every
 * operation to it. createEngine picks the engine by name prefix, and createCipher applies any
 * "/mode/padding" suffix. Any init variant forwards to the engine and then sets the initialized
 * flag. update, doFinal and getOutputSize refuse to run until that flag is set, while the IV,
 * parameter, wrap and unwrap calls go straight to the engine.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public class OracleCipher
{

    protected OracleCipher(AbstractCipher primitive, String algorithm)
    {
        initialized = false;
        primitiveCipher = primitive;
        algorithmName = algorithm;
    }

    /**
     * Uses the fixed provider name; a NoSuchProviderException is reported as
     * NoSuchAlgorithmException naming the requested cipher.
     */
    public static OracleCipher getInstance(String algorithm)
        throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        try
        {
            return getInstance(algorithm, PROVIDER_NAME);
        }
        catch(NoSuchProviderException e)
        {
            throw new NoSuchAlgorithmException("Algorithm not found. [Cipher." + algorithm + "]");
        }
    }

    /**
     * The engine depends only on the algorithm string; createCipher throws itself for unknown
     * names or a transformation with one slash.
     */
    public static OracleCipher getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        AbstractCipher primitive = createCipher(algorithm);
        if(primitive != null)
            return new OracleCipher(primitive, algorithm);
        else
            throw new NoSuchAlgorithmException("Unknown algorithm");
    }

    public String getAlgorithm()
    {
        return algorithmName;
    }

    public String getProvider()
    {
        return PROVIDER_NAME;
    }

    public final void init(int mode, Key key)
        throws InvalidKeyException
    {
        // The flag is set only after the engine's init returns normally, and it is never reset, so
        // a failed re-init keeps an earlier initialized state.
        primitiveCipher.init(mode, key, new Random());
        initialized = true;
    }

    public final void init(int mode, Certificate certificate)
        throws InvalidKeyException
    {
        initWithCertificate(mode, certificate, new Random());
        initialized = true;
    }

    /**
     * For X.509 certificates the key-usage bits are checked first: bit 7 (encipherOnly) forbids
     * DECRYPT_MODE and bit 8 (decipherOnly) forbids ENCRYPT_MODE. getKeyUsage returns null when
     * the extension is absent, and other certificate types skip the check.
     */
    public final void initWithCertificate(int mode, Certificate certificate, Random random)
        throws InvalidKeyException
    {
        if(certificate instanceof X509Certificate)
        {
            X509Certificate x509 = (X509Certificate)certificate;
            boolean ku[] = x509.getKeyUsage();
            if(ku != null)
            {
                if(ku[7] && mode == DECRYPT_MODE)
                    throw new InvalidKeyException("Certificate key usage is encipherOnly");
                if(ku[8] && mode == ENCRYPT_MODE)
                    throw new InvalidKeyException("Certificate key usage is decipherOnly");
            }
        }
        // The engine is initialized with the certificate's public key, not the certificate itself.
        primitiveCipher.init(mode, certificate.getPublicKey(), random);
        initialized = true;
    }

    public final void init(int mode, Key key, Random random)
        throws InvalidKeyException
    {
        primitiveCipher.init(mode, key, random);
        initialized = true;
    }

    public final void init(int mode, Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        primitiveCipher.initWithSpec(mode, key, params, new Random());
        initialized = true;
    }

    public final void init(int mode, Key key, AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        primitiveCipher.initWithSpec(mode, key, params, random);
        initialized = true;
    }

    public final void init(int mode, Key key, AlgorithmParameters param)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        primitiveCipher.initWithParams(mode, key, param, new Random());
        initialized = true;
    }

    public final void init(int mode, Key key, AlgorithmParameters param, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        primitiveCipher.initWithParams(mode, key, param, random);
        initialized = true;
    }

    public final int getIvLength()
    {
        return primitiveCipher.getIvLength();
    }

    public final byte[] getIv()
    {
        return primitiveCipher.getIv();
    }

    public final AlgorithmParameters getParameters()
    {
        return primitiveCipher.getParameters();
    }

    public final byte[] update(byte input[])
        throws IllegalStateException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.update(input, 0, input.length);
    }

    public final byte[] update(byte input[], int inputOffset, int inputLen)
        throws IllegalStateException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.update(input, inputOffset, inputLen);
    }

    /**
     * Writes from the start of output, the same as calling the five-argument form with offset 0.
     */
    public final int updateInto(byte input[], int inputOffset, int inputLen, byte output[])
        throws IllegalStateException, ShortBufferException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.updateInto(input, inputOffset, inputLen, output, 0);
    }

    public final int updateInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws IllegalStateException, ShortBufferException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.updateInto(input, inputOffset, inputLen, output, outOffset);
    }

    /**
     * Finishes with no new input by passing null and zero length to the engine.
     */
    public final byte[] doFinal()
        throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinal(null, 0, 0);
    }

    public final byte[] doFinal(byte input[])
        throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinal(input, 0, input.length);
    }

    public final byte[] doFinal(byte input[], int inputOffset, int inputLen)
        throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinal(input, inputOffset, inputLen);
    }

    public final int doFinalInto(byte output[], int outOffset)
        throws IllegalStateException, IllegalBlockSizeException, ShortBufferException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinalInto(null, 0, 0, output, outOffset);
    }

    public final int doFinalInto(byte input[], int inputOffset, int inputLen, byte output[])
        throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinalInto(input, inputOffset, inputLen, output, 0);
    }

    public final int doFinalInto(byte input[], int inputOffset, int inputLen, byte output[], int outOffset)
        throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        if(!initialized)
            throw new IllegalStateException("Cipher has not been initialized.");
        else
            return primitiveCipher.doFinalInto(input, inputOffset, inputLen, output, outOffset);
    }

    /**
     * No initialized check here: whether wrapping works depends on the engine, and the
     * AbstractCipher default throws InvalidKeyException.
     */
    public final byte[] wrap(Key key)
        throws IllegalStateException, IllegalBlockSizeException, InvalidKeyException
    {
        return primitiveCipher.wrap(key);
    }

    public final Key unwrap(byte edek[], String targetKeyAlgorithm, int targetKeyType)
        throws IllegalStateException, InvalidKeyException, NoSuchAlgorithmException
    {
        return primitiveCipher.unwrap(edek, targetKeyAlgorithm, targetKeyType);
    }

    public final int getOutputSize(int inputLen)
        throws IllegalStateException
    {
        // The initialized check comes before the size check, so an uninitialized object reports
        // IllegalStateException even for a negative size.
        if(!initialized)
            throw new IllegalStateException("Object has not been initialized");
        if(inputLen < 0)
            throw new IllegalArgumentException("Input size must be >= 0");
        else
            return primitiveCipher.getOutputSize(inputLen);
    }

    public String toString()
    {
        // No separator is added, e.g. "DES/CBC/PKCS5Padding" gives "Cipher
        // object:DES/CBC/PKCS5Padding".
        StringBuffer desc = new StringBuffer("Cipher object:");
        desc.append(algorithmName);
        return desc.toString();
    }

    /**
     * Reported by getProvider and passed by the one-argument getInstance.
     */
    private static final String PROVIDER_NAME = "Oracle";
    private final AbstractCipher primitiveCipher;
    private String algorithmName;
    /**
     * Gates update, doFinal, updateInto, doFinalInto and getOutputSize.
     */
    private boolean initialized;
    /**
     * ENCRYPT_MODE and DECRYPT_MODE are the values compared in initWithCertificate; mode values
     * reach the engine unchanged.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    public static final int WRAP_MODE = 3;
    public static final int UNWRAP_MODE = 4;
    public static final int PUBLIC_KEY = 5;
    public static final int PRIVATE_KEY = 6;
    public static final int SECRET_KEY = 7;

    /**
     * Prefix order matters because startsWith also matches longer names: "PBEwSH…" must be tested
     * before "PBE", and "DESede…" before "DES", or they would get PbeCipher and DesCipher.
     * Matching is case-sensitive, and "hash…" also selects the SHA-based PBE engine.
     */
    private static AbstractCipher createEngine(String algorithm)
    {
        if(algorithm.startsWith("PBEwSH") || algorithm.startsWith("hash"))
            return new PbeWithSha3DesCipher();
        if(algorithm.startsWith("PBE"))
            return new PbeCipher();
        if(algorithm.startsWith("DESede") || algorithm.startsWith("TripleDES") || algorithm.startsWith("3DES"))
            return new DesEdeCipher();
        if(algorithm.startsWith("DES"))
            return new DesCipher();
        else
            return null;
    }

    private static AbstractCipher createCipher(String algorithm)
        throws NoSuchAlgorithmException, NoSuchProviderException
    {
        // A bare name such as "DES" returns the engine untouched. For "3DES/CBC/PKCS5Padding", i =
        // 4 and j = 8, giving mode "CBC" and padding "PKCS5Padding". "DES/CBC" has no second slash
        // and is rejected. Any further slashes stay inside the padding text.
        AbstractCipher result = createEngine(algorithm);
        if(result == null)
            throw new NoSuchAlgorithmException("Only DES, DESede, PBE are supported");
        int i = algorithm.indexOf('/');
        if(i == -1)
            return result;
        int j = algorithm.indexOf('/', i + 1);
        if(j == -1)
            throw new NoSuchAlgorithmException(algorithm + "is not supported");
        try
        {
            String mode = algorithm.substring(i + 1, j);
            String padding = algorithm.substring(j + 1);
            // setMode's NoSuchAlgorithmException propagates as is; only a padding failure is
            // rewritten with the full algorithm string.
            result.setMode(mode);
            result.setPadding(padding);
        }
        catch(NoSuchPaddingException e)
        {
            throw new NoSuchAlgorithmException("Unknown padding from " + algorithm);
        }
        return result;
    }

}
