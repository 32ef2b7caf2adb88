/*
 * Mirrors javax.crypto.IllegalBlockSizeException as a GeneralSecurityException carrying only a
 * message.
 */
package oracle.security.misc;

import java.security.GeneralSecurityException;

public class IllegalBlockSizeException extends GeneralSecurityException
{

    public IllegalBlockSizeException(String message)
    {
        super(message);
    }
}
