/*
 * Runs one password round trip from the command line, where args[0] is the password and args[1]
 * the text. A fresh random 8-byte salt and 1000 iterations configure PBEwSHA1and3DES. The same
 * cipher object encrypts, is then reinitialized to decrypt, and the ciphertext and its MD5
 * checksum print as hex.
 */
import java.security.SecureRandom;
import java.util.HexFormat;
import oracle.security.misc.Checksum;
import oracle.security.misc.OracleCipher;
import oracle.security.misc.PbeKey;
import oracle.security.misc.PbeParameterSpec;

// Encrypts and decrypts a text under a password, and prints its keyed MD5 checksum.
public class Example
{

    public static void main(String args[])
        throws Exception
    {
        PbeKey password = new PbeKey(args[0].toCharArray());
        byte text[] = args[1].getBytes();
        byte salt[] = new byte[8];
        new SecureRandom().nextBytes(salt);
        PbeParameterSpec params = new PbeParameterSpec(salt, 1000);

        OracleCipher cipher = OracleCipher.getInstance("PBEwSHA1and3DES");
        cipher.init(OracleCipher.ENCRYPT_MODE, password, params);
        byte encrypted[] = cipher.doFinal(text);
        // Decryption reuses params, the salt and count from encryption, because a different salt
        // would derive a different key.
        cipher.init(OracleCipher.DECRYPT_MODE, password, params);
        byte decrypted[] = cipher.doFinal(encrypted);

        System.out.println("ciphertext: " + HexFormat.of().formatHex(encrypted));
        System.out.println("decrypted:  " + new String(decrypted));
        System.out.println("MD5:        " + HexFormat.of().formatHex(Checksum.MD5(password.getEncoded(), text)));
    }
}
