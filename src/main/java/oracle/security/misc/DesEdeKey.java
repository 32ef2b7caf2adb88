package oracle.security.misc;

import java.security.Key;

public class DesEdeKey
    implements Key
{

    public DesEdeKey(byte key[])
    {
        if(key.length >= 24)
            setKey(key, 24);
        else
            setKey(key, 14);
    }

    public void setKey(byte key[], int pkcs11flag)
    {
        if(pkcs11flag >= 24)
            this.key = new byte[24];
        else
            this.key = new byte[14];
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
        return new String("DESede");
    }

    public String getFormat()
    {
        return new String("RAW");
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
