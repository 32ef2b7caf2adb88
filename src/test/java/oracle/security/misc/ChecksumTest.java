/*
 * Checks Checksum's MD2, MD4, MD5 and SHA against the well-known digests of "abc" with empty key
 * and IV.
 */
package oracle.security.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class ChecksumTest
{

    @Test
    void eachHashGivesItsPublishedValueAndCountsKeyIvAndData() throws Exception
    {
        byte empty[] = new byte[0];
        byte abc[] = "abc".getBytes();
        HexFormat hex = HexFormat.of();
        assertEquals("da853b0d3f88d99b30283a69e6ded6bb", hex.formatHex(Checksum.MD2(empty, abc, empty)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex.formatHex(Checksum.MD4(empty, abc, empty)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex.formatHex(Checksum.MD5(empty, abc)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex.formatHex(Checksum.SHA(empty, abc)));

        byte key[] = "key".getBytes();
        byte iv[] = "iv".getBytes();
        // MD4 of key "key", data "abc" and IV "iv" must equal a plain hash of "keyivabc", so key
        // then IV come before the data.
        assertEquals(hex.formatHex(Checksum.MD4(empty, "keyivabc".getBytes(), empty)), hex.formatHex(Checksum.MD4(key, abc, iv)));
    }
}
