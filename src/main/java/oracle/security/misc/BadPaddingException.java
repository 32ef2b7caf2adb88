/*
 * Mirrors javax.crypto.BadPaddingException as a GeneralSecurityException carrying only a message.
 */
package oracle.security.misc;

import java.security.GeneralSecurityException;

public class BadPaddingException extends GeneralSecurityException
{

    public BadPaddingException(String message)
    {
        super(message);
    }
}
