/*
 * Static helpers that each hand an algorithm name plus the caller's key and data to
 * HashUtil.digest; MD2 and MD4 pass the IV before the data, SHA passes null after the data, and
 * MD5 passes only key and data.
 */
package oracle.security.misc;

public class Checksum
{

    public Checksum()
    {
    }

    public static byte[] MD2(byte key[], byte data[], byte iv[])
        throws Exception
    {
        return HashUtil.digest("MD2", key, iv, data);
    }

    public static byte[] MD5(byte key[], byte data[])
        throws Exception
    {
        return HashUtil.digest("MD5", key, data);
    }

    public static byte[] SHA(byte key[], byte data[])
        throws Exception
    {
        return HashUtil.digest("SHA", key, data, null);
    }

    public static byte[] MD4(byte key[], byte data[], byte iv[])
        throws Exception
    {
        return HashUtil.digest("MD4", key, iv, data);
    }

    static native byte[] opd(int selector, byte data[]);

    static native int obc();
}
