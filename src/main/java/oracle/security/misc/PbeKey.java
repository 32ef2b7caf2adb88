package oracle.security.misc;

import java.security.Key;

public class PbeKey
    implements Key
{

    public PbeKey(byte keyBytes[])
    {
        // Keeps the caller's array itself, so later changes to it alter this key.
        this.keyBytes = keyBytes;
    }

    public PbeKey(char keyBytes[])
    {
        this.keyBytes = new byte[keyBytes.length];
        for(int i = 0; i < keyBytes.length; i++)
            this.keyBytes[i] = (byte)keyBytes[i];

    }

    public String getAlgorithm()
    {
        return "PBE";
    }

    public String getFormat()
    {
        return "RAW";
    }

    public byte[] getEncoded()
    {
        if(keyBytes == null)
            return null;
        byte encoded[] = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, encoded, 0, keyBytes.length);
        return encoded;
    }

    private byte keyBytes[];
}
