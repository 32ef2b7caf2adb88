/*
 * Triple-DES variant of DesCipher, defaulting to ECB, that differs only in turning the encoded key
 * into 24 bytes of DESede key material.
 */
package oracle.security.misc;

import java.security.InvalidKeyException;

public class DesEdeCipher extends DesCipher
{

    public DesEdeCipher()
    {
        super("DESede", "ECB");
    }

    // A 24-byte key is K1 K2 K3; a 14-byte key holds K1 and K2 without parity bits, and K3 is K1.
    protected byte[] keyBytes(byte key[])
        throws InvalidKeyException
    {
        if(key.length < DesEdeKey.SHORT_KEY_SIZE)
            throw new InvalidKeyException("DESede key must be 14 or 24 bytes");
        byte desEdeKey[] = new byte[DesEdeKey.KEY_SIZE];
        if(key.length >= DesEdeKey.KEY_SIZE)
            System.arraycopy(key, 0, desEdeKey, 0, DesEdeKey.KEY_SIZE);
        else
        {
            expandKey(key, 0, desEdeKey, 0);
            expandKey(key, 7, desEdeKey, 8);
            expandKey(key, 0, desEdeKey, 16);
        }
        return desEdeKey;
    }

    /**
     * Packs 7 bytes into the low 56 bits of a long, then fills 8 output bytes from the last
     * backward. Each byte takes the next 7 bits into its top bits and leaves bit 0 zero, so 01 23
     * 45 ... starts 00 90.
     */
    private static void expandKey(byte key[], int offset, byte output[], int outOffset)
    {
        long bits = 0;
        for(int i = 0; i < 7; i++)
            bits = bits << 8 | key[offset + i] & 0xff;
        for(int i = 7; i >= 0; i--)
        {
            output[outOffset + i] = (byte)(bits << 1);
            bits >>>= 7;
        }
    }
}
