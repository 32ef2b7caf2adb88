/*
 * Wraps a PbeParameterSpec in a JCA AlgorithmParameters object with no registered provider. of()
 * builds an anonymous AlgorithmParameters subclass around a new instance of this SPI and
 * initializes it with the spec. Callers read the spec back through getParameterSpec, and encoding
 * or decoding bytes always fails with IOException.
 */
package oracle.security.misc;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

// The "PBE" parameters that a PBE cipher hands back, holding its PbeParameterSpec.
class PbeParameters extends AlgorithmParametersSpi
{

    static AlgorithmParameters of(PbeParameterSpec spec)
    {
        // The empty subclass body is needed because AlgorithmParameters' constructor is protected;
        // the provider passed is null.
        AlgorithmParameters params = new AlgorithmParameters(new PbeParameters(), null, "PBE") {};
        try
        {
            params.init(spec);
        }
        catch(InvalidParameterSpecException e)
        {
            // engineInit here declares no checked exception, so this catch only satisfies the
            // compiler's checked-exception rule.
            throw new InternalError(e.getMessage());
        }
        return params;
    }

    protected void engineInit(AlgorithmParameterSpec spec)
    {
        this.spec = (PbeParameterSpec)spec;
    }

    protected void engineInit(byte params[])
        throws IOException
    {
        throw new IOException("Encoded PBE parameters are not supported");
    }

    protected void engineInit(byte params[], String format)
        throws IOException
    {
        engineInit(params);
    }

    protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> type)
        throws InvalidParameterSpecException
    {
        // Any type the stored spec is an instance of is accepted, such as PbeParameterSpec.class
        // as PbeCipher asks.
        if(!type.isInstance(spec))
            throw new InvalidParameterSpecException("parameter is not " + type.getName());
        return type.cast(spec);
    }

    protected byte[] engineGetEncoded()
        throws IOException
    {
        return engineGetEncoded(null);
    }

    protected byte[] engineGetEncoded(String format)
        throws IOException
    {
        throw new IOException("Encoded PBE parameters are not supported");
    }

    protected String engineToString()
    {
        // Only the iteration count appears in the text, not the salt.
        return "PBE parameters: iteration count " + spec.getIterationCount();
    }

    private PbeParameterSpec spec;
}
