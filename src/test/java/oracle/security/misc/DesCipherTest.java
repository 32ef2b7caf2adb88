/*
 * Checks the DES family of OracleCipher against the JDK's own ciphers. Each ciphertext must equal
 * what the JDK produces for the same key, IV and text, and must decrypt back. Further tests cover
 * the 14-byte triple-DES key expansion and IV generation from a caller's Random, including its
 * return through getParameters. They also cover exceptions for bad names, state, keys, buffers and
 * padding, and a certificate whose key usage is encipherOnly.
 */
package oracle.security.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class DesCipherTest
{

    static final byte TEXT[] = "attack at dawn".getBytes();
    static final byte IV[] = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * 24 bytes, a full triple-DES key, of which the single-DES case gives the JDK only the first
     * 8.
     */
    static final byte KEY[] = "0123456789abcdefghijklmn".getBytes();

    static void assertMatchesJdk(String name, String jdkName, Key key, byte jdkKey[], byte iv[]) throws Exception
    {
        Cipher jdk = Cipher.getInstance(jdkName);
        // The JDK key type is the name before the first slash, for example DESede from
        // DESede/CBC/PKCS5Padding.
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkKey, jdkName.split("/")[0]), iv == null ? null : new IvParameterSpec(iv));
        IvSpec spec = iv == null ? null : new IvSpec(iv, 0, iv.length);
        OracleCipher cipher = OracleCipher.getInstance(name);
        // The same IvSpec serves encryption and decryption; it is null only with the ECB
        // comparisons.
        cipher.init(OracleCipher.ENCRYPT_MODE, key, spec);
        byte encrypted[] = cipher.doFinal(TEXT);
        assertArrayEquals(jdk.doFinal(TEXT), encrypted);
        cipher.init(OracleCipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(TEXT, cipher.doFinal(encrypted));
    }

    @Test
    void desAndTripleDesMatchTheJdk() throws Exception
    {
        assertMatchesJdk("DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", new PbeKey(KEY), java.util.Arrays.copyOf(KEY, 8), IV);
        assertMatchesJdk("3DES/CBC/PKCS5Padding", "DESede/CBC/PKCS5Padding", new DesEdeKey(KEY), KEY, IV);
        assertMatchesJdk("TripleDES", "DESede/ECB/PKCS5Padding", new DesEdeKey(KEY), KEY, null);
    }

    @Test
    void shortTripleDesKeyIsTwoKeysWithoutParityBits() throws Exception
    {
        // Expected keys come from 7-bit groups with bit 0 left zero: 01 23 45 67 89 ab cd becomes
        // 00 90 d0 ac 78 4c ae 9a, and K3 repeats K1.
        byte shortKey[] = {0x01, 0x23, 0x45, 0x67, (byte)0x89, (byte)0xab, (byte)0xcd,
            (byte)0xfe, (byte)0xdc, (byte)0xba, (byte)0x98, 0x76, 0x54, 0x32};
        byte k1[] = {0x00, (byte)0x90, (byte)0xd0, (byte)0xac, 0x78, 0x4c, (byte)0xae, (byte)0x9a};
        byte k2[] = {(byte)0xfe, 0x6e, 0x2e, 0x52, (byte)0x86, (byte)0xb2, 0x50, 0x64};
        byte expanded[] = new byte[24];
        System.arraycopy(k1, 0, expanded, 0, 8);
        System.arraycopy(k2, 0, expanded, 8, 8);
        System.arraycopy(k1, 0, expanded, 16, 8);
        assertMatchesJdk("DESede", "DESede", new DesEdeKey(shortKey), expanded, null);
    }

    @Test
    void cbcIvFromTheCallersRandomIsHandedOverByGetParameters() throws Exception
    {
        OracleCipher cipher = OracleCipher.getInstance("DES/CBC/PKCS5Padding");
        assertEquals(8, cipher.getIvLength());
        // Random(5) is seeded, so a second Random(5) reproduces the 8-byte IV the cipher draws for
        // CBC.
        cipher.init(OracleCipher.ENCRYPT_MODE, new DesEdeKey(KEY), new Random(5));
        byte iv[] = new byte[8];
        new Random(5).nextBytes(iv);
        assertArrayEquals(iv, cipher.getIv());
        // A DesCipher built directly and switched to CBC by setMode must draw the same IV.
        DesCipher des = new DesCipher();
        des.setMode("CBC");
        des.init(OracleCipher.ENCRYPT_MODE, new DesEdeKey(KEY), new Random(5));
        assertArrayEquals(iv, des.getIv());
        byte encrypted[] = cipher.doFinal(TEXT);
        // getParameters carries the random IV to the decrypting init, and the output is split
        // across update and a no-argument doFinal.
        cipher.init(OracleCipher.DECRYPT_MODE, new DesEdeKey(KEY), cipher.getParameters());
        assertEquals("attack at dawn", new String(cipher.update(encrypted)) + new String(cipher.doFinal()));

        OracleCipher ecb = OracleCipher.getInstance("DES");
        ecb.init(OracleCipher.ENCRYPT_MODE, new DesEdeKey(KEY));
        assertEquals(0, ecb.getIvLength());
        assertNull(ecb.getIv());
    }

    @Test
    void errorPaths() throws Exception
    {
        assertThrows(NoSuchAlgorithmException.class, () -> OracleCipher.getInstance("AES"));
        // An unknown mode and an unknown padding both fail at getInstance, before any key is
        // given.
        assertThrows(NoSuchAlgorithmException.class, () -> OracleCipher.getInstance("DES/XYZ/PKCS5Padding"));
        NoSuchAlgorithmException padding = assertThrows(NoSuchAlgorithmException.class,
            () -> OracleCipher.getInstance("DES/CBC/XYZPadding"));
        assertTrue(padding.getMessage().startsWith("Unknown padding from"));

        OracleCipher cipher = OracleCipher.getInstance("DES/ECB/NoPadding");
        assertThrows(IllegalStateException.class, () -> cipher.doFinal(TEXT));
        // 7 key bytes are one short of the 8 that DES takes.
        assertThrows(InvalidKeyException.class, () -> cipher.init(OracleCipher.ENCRYPT_MODE, new PbeKey(new byte[7])));
        cipher.init(OracleCipher.ENCRYPT_MODE, new PbeKey(KEY));
        // NoPadding rejects the 14-byte text, which is not a multiple of 8, and the JDK's error
        // arrives as this package's type.
        assertThrows(IllegalBlockSizeException.class, () -> cipher.doFinal(TEXT));
        // 8 input bytes make 8 output bytes, which a 4-byte buffer cannot hold.
        assertThrows(ShortBufferException.class, () -> cipher.doFinalInto(TEXT, 0, 8, new byte[4]));

        OracleCipher des = OracleCipher.getInstance("DES");
        des.init(OracleCipher.ENCRYPT_MODE, new PbeKey(KEY));
        byte encrypted[] = des.doFinal(TEXT);
        // Under this other key, the last block of this fixed text decrypts to padding that fails
        // the check.
        des.init(OracleCipher.DECRYPT_MODE, new PbeKey("another key".getBytes()));
        assertThrows(BadPaddingException.class, () -> des.doFinal(encrypted));
    }

    @Test
    void encipherOnlyCertificateRefusesDecryption() throws Exception
    {
        Certificate certificate;
        try(InputStream in = getClass().getResourceAsStream("/encipher-only.pem"))
        {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        OracleCipher cipher = OracleCipher.getInstance("DES");
        // The expected refusal names the encipherOnly key usage of the certificate read from the
        // test resource.
        InvalidKeyException e = assertThrows(InvalidKeyException.class,
            () -> cipher.init(OracleCipher.DECRYPT_MODE, certificate));
        assertEquals("Certificate key usage is encipherOnly", e.getMessage());
    }
}
