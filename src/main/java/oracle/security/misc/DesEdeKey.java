/*
 * Holds raw DESede key bytes in a buffer of either 24 or 14 bytes, copying input into it and
 * truncating or zero-padding to fit; getEncoded returns a fresh copy.
 */
package oracle.security.misc;

import java.security.Key;

public class DesEdeKey
    implements Key
{

    public DesEdeKey(byte key[])
    {
        if(key.length >= KEY_SIZE)
            setKey(key, KEY_SIZE);
        else
            setKey(key, SHORT_KEY_SIZE);
    }

    /**
     * The flag acts only as a size: 24 or more selects the 24-byte buffer, anything less the
     * 14-byte one. For example, a 16-byte key given to the one-argument constructor lands in a
     * 14-byte buffer and only its first 14 bytes are kept, while a 10-byte key leaves 4 trailing
     * zeros.
     */
    public void setKey(byte key[], int pkcs11flag)
    {
        if(pkcs11flag >= KEY_SIZE)
            this.key = new byte[KEY_SIZE];
        else
            this.key = new byte[SHORT_KEY_SIZE];
        if(key.length <= this.key.length)
            System.arraycopy(key, 0, this.key, 0, key.length);
        else
            System.arraycopy(key, 0, this.key, 0, this.key.length);
    }

    public DesEdeKey(byte key[], int pkcs11flag)
    {
        setKey(key, pkcs11flag);
    }

    public String getAlgorithm()
    {
        return "DESede";
    }

    public String getFormat()
    {
        return "RAW";
    }

    public byte[] getEncoded()
    {
        if(key == null)
            return null;
        byte encoded[] = new byte[key.length];
        System.arraycopy(key, 0, encoded, 0, key.length);
        return encoded;
    }

    private byte key[];
    protected static final int KEY_SIZE = 24;
    protected static final int SHORT_KEY_SIZE = 14;
}
