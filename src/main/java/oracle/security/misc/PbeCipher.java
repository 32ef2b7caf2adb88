/*
 * Turns a password into a DES key and IV, then runs DES/CBC through the DesCipher machinery.
 * initWithSpec derives both from the password and a PbeParameterSpec, inventing a salt when
 * encrypting without one. It records the spec as "PBE" AlgorithmParameters, so getParameters can
 * hand the spec to a later decrypt through initWithParams.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Random;
import javax.crypto.spec.SecretKeySpec;

// PKCS #5 v1.5 PBES1 with MD5 and DES (the JDK's PBEWithMD5AndDES).
public class PbeCipher extends DesCipher
{

    public PbeCipher()
    {
        super("DES", "CBC");
    }

    /**
     * Mode and padding are fixed here; requests are ignored, so CBC with the default PKCS5 padding
     * stays.
     */
    protected void setPadding(String padding)
    {
    }

    protected void setMode(String mode)
    {
    }

    protected void initWithSpec(int opMode, Key key, AlgorithmParameterSpec params, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(key == null)
            throw new InvalidKeyException("Missing password");
        if(params != null && !(params instanceof PbeParameterSpec))
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");
        // Only encryption may invent parameters, because decryption needs the salt and count used
        // to encrypt.
        if(params == null)
        {
            if(opMode == OracleCipher.DECRYPT_MODE)
                throw new InvalidAlgorithmParameterException("Missing PBE parameters for decryption");
            byte salt[] = new byte[8];
            random.nextBytes(salt);
            params = new PbeParameterSpec(salt, PbeParameterSpec.DEFAULT_ITERATION_COUNT);
        }
        byte derivedKey[] = deriveKey(key.getEncoded(), (PbeParameterSpec)params);
        this.params = PbeParameters.of((PbeParameterSpec)params);
        // DesCipher gets an 8-byte key and an explicit IV, so it never draws a random IV here.
        super.initWithSpec(opMode, new SecretKeySpec(derivedKey, 0, 8, "DES"), new IvSpec(derivedKey, 8, 8), random);
    }

    // MD5 of the password then the salt, hashed again count - 1 times: the DES key, then the IV.
    private static byte[] deriveKey(byte password[], PbeParameterSpec params)
        throws InvalidAlgorithmParameterException
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password);
            byte derivedKey[] = md5.digest(params.getSalt());
            // With a count of 1000 this makes 1 + 999 MD5 calls; a count of 1 or less keeps just
            // the first hash.
            for(int i = 1; i < params.getIterationCount(); i++)
                derivedKey = md5.digest(derivedKey);
            return derivedKey;
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /**
     * Returns the salt and count from the last init, not the DES cipher's IV parameters, and null
     * before any init.
     */
    protected AlgorithmParameters getParameters()
    {
        return params;
    }

    protected void initWithParams(int opMode, Key key, AlgorithmParameters param, Random random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if(param != null && !param.getAlgorithm().equals("PBE"))
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        try
        {
            initWithSpec(opMode, key, param == null ? null : param.getParameterSpec(PbeParameterSpec.class), random);
        }
        catch(InvalidParameterSpecException e)
        {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        }
    }

    private AlgorithmParameters params;
}
