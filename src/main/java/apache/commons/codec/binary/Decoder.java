package apache.commons.codec.binary;

import org.apache.commons.codec.DecoderException;

/**
 * Generic decoding contract on untyped objects; failures surface as DecoderException.
 */
public abstract interface Decoder
{
  public abstract Object decode(Object paramObject)
    throws DecoderException;
}
