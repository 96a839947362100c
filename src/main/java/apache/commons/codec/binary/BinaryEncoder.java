package apache.commons.codec.binary;

import org.apache.commons.codec.EncoderException;

/**
 * Byte-array encoder that narrows the generic Encoder contract to raw bytes.
 */
public abstract interface BinaryEncoder
  extends Encoder
{
  public abstract byte[] encode(byte[] paramArrayOfByte)
    throws EncoderException;
}
