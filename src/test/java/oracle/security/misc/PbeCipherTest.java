/*
 * Checks both password ciphers, PBE and PBEwSHA1and3DES, with a fixed password, an 8-byte salt and
 * 1000 iterations. PBE must equal the JDK's PBEWithMD5AndDES, and the triple-DES one must equal
 * DESede/CBC under a key and IV derived by hand. Salt drawn from a caller's Random must come back
 * through getParameters, and bad keys, parameter types and passwords must be refused.
 */
package oracle.security.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class PbeCipherTest
{

    static final byte TEXT[] = "attack at dawn".getBytes();
    static final byte SALT[] = {1, 2, 3, 4, 5, 6, 7, 8};
    static final PbeKey PASSWORD = new PbeKey("correct horse".toCharArray());
    static final PbeParameterSpec SPEC = new PbeParameterSpec(SALT, 1000);
    static final String NAMES[] = {"PBE", "PBEwSHA1and3DES"};

    static byte[] encrypt(String name, PbeParameterSpec spec) throws Exception
    {
        OracleCipher cipher = OracleCipher.getInstance(name);
        cipher.init(OracleCipher.ENCRYPT_MODE, PASSWORD, spec);
        return cipher.doFinal(TEXT);
    }

    static byte[] decrypt(String name, PbeKey password, PbeParameterSpec spec, byte encrypted[]) throws Exception
    {
        OracleCipher cipher = OracleCipher.getInstance(name);
        cipher.init(OracleCipher.DECRYPT_MODE, password, spec);
        return cipher.doFinal(encrypted);
    }

    @Test
    void pbeMatchesTheJdksPbeWithMd5AndDes() throws Exception
    {
        Cipher jdk = Cipher.getInstance("PBEWithMD5AndDES");
        // The JDK derives its key from the same password characters, salt and count, so equal
        // output shows the MD5 derivation agrees.
        jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES")
            .generateSecret(new PBEKeySpec("correct horse".toCharArray())), new PBEParameterSpec(SALT, 1000));
        byte encrypted[] = encrypt("PBE", SPEC);
        assertArrayEquals(jdk.doFinal(TEXT), encrypted);
        assertArrayEquals(TEXT, decrypt("PBE", PASSWORD, SPEC, encrypted));
    }

    @Test
    void pbeWithSha3DesMatchesItsKeyDerivation() throws Exception
    {
        // Each 20-byte block starts from HMAC-SHA1 of the salt followed by a 4-byte block number,
        // here 0 then 1. It then XORs in 999 further chained HMAC outputs.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(PASSWORD.getEncoded(), "HmacSHA1"));
        // 40 bytes make 2 blocks of 20: the first 24 bytes form the DESede key, the next 8 the IV,
        // and the last 8 go unused.
        byte derived[] = new byte[40];
        for(int block = 0; block < 2; block++)
        {
            byte saltAndIndex[] = java.util.Arrays.copyOf(SALT, 12);
            // Only the last of the four index bytes is set, which is enough for block numbers 0
            // and 1.
            saltAndIndex[11] = (byte)block;
            byte u[] = mac.doFinal(saltAndIndex);
            byte t[] = u.clone();
            for(int i = 1; i < 1000; i++)
            {
                u = mac.doFinal(u);
                for(int j = 0; j < 20; j++)
                    t[j] ^= u[j];
            }
            System.arraycopy(t, 0, derived, block * 20, 20);
        }
        Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derived, 0, 24, "DESede"), new IvParameterSpec(derived, 24, 8));
        byte encrypted[] = encrypt("PBEwSHA1and3DES", SPEC);
        assertArrayEquals(jdk.doFinal(TEXT), encrypted);
        assertArrayEquals(TEXT, decrypt("PBEwSHA1and3DES", PASSWORD, SPEC, encrypted));
    }

    @Test
    void saltFromTheCallersRandomIsHandedOverByGetParameters() throws Exception
    {
        byte salt[] = new byte[8];
        // Random(5) is seeded, so this yields the salt each cipher draws from its own Random(5).
        new Random(5).nextBytes(salt);
        for(String name : NAMES)
        {
            OracleCipher cipher = OracleCipher.getInstance(name);
            cipher.init(OracleCipher.ENCRYPT_MODE, PASSWORD, new Random(5));
            byte encrypted[] = cipher.doFinal(TEXT);
            AlgorithmParameters params = cipher.getParameters();
            assertArrayEquals(salt, params.getParameterSpec(PbeParameterSpec.class).getSalt());
            // Decrypting without parameters has no salt, so both names must refuse init with
            // InvalidKeyException.
            assertThrows(InvalidKeyException.class, () -> cipher.init(OracleCipher.DECRYPT_MODE, PASSWORD));
            cipher.init(OracleCipher.DECRYPT_MODE, PASSWORD, params);
            assertArrayEquals(TEXT, cipher.doFinal(encrypted));
        }
    }

    @Test
    void errorPaths() throws Exception
    {
        // This DES cipher's getParameters supply IV parameters, used below as parameters of the
        // wrong kind.
        OracleCipher des = OracleCipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(OracleCipher.ENCRYPT_MODE, PASSWORD);
        for(String name : NAMES)
        {
            OracleCipher cipher = OracleCipher.getInstance(name);
            // Before init the IV length is already 8, yet getIv gives null.
            assertEquals(8, cipher.getIvLength());
            assertNull(cipher.getIv());
            // A missing password, an IvSpec in place of a PbeParameterSpec, and non-PBE
            // AlgorithmParameters are each refused.
            assertThrows(InvalidKeyException.class, () -> cipher.init(OracleCipher.ENCRYPT_MODE, null, SPEC));
            assertThrows(InvalidAlgorithmParameterException.class,
                () -> cipher.init(OracleCipher.ENCRYPT_MODE, PASSWORD, new IvSpec(SALT, 0, 8)));
            assertThrows(InvalidAlgorithmParameterException.class,
                () -> cipher.init(OracleCipher.ENCRYPT_MODE, PASSWORD, des.getParameters()));
            byte encrypted[] = encrypt(name, SPEC);
            // "wrong horse" derives a different key, and the decrypted padding fails the check.
            assertThrows(BadPaddingException.class,
                () -> decrypt(name, new PbeKey("wrong horse".toCharArray()), SPEC, encrypted));
        }
    }
}
