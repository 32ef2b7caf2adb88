/*
 * Mirrors javax.crypto.NoSuchPaddingException as a GeneralSecurityException carrying only a
 * message.
 */
package oracle.security.misc;

import java.security.GeneralSecurityException;

public class NoSuchPaddingException extends GeneralSecurityException
{

    public NoSuchPaddingException(String message)
    {
        super(message);
    }
}
