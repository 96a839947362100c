package apache.commons.codec.binary;

import org.apache.commons.codec.EncoderException;

/**
 * Generic encoding contract on untyped objects; failures surface as EncoderException.
 */
public abstract interface Encoder
{
  public abstract Object encode(Object paramObject)
    throws EncoderException;
}
