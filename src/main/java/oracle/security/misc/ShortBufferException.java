/*
 * Mirrors javax.crypto.ShortBufferException as a GeneralSecurityException carrying only a message.
 */
package oracle.security.misc;

import java.security.GeneralSecurityException;

public class ShortBufferException extends GeneralSecurityException
{

    public ShortBufferException(String message)
    {
        super(message);
    }
}
