package apache.commons.codec.binary;

import org.apache.commons.codec.DecoderException;

/**
 * Byte-array decoder that narrows the generic Decoder contract to raw bytes.
 */
public abstract interface BinaryDecoder
  extends Decoder
{
  public abstract byte[] decode(byte[] paramArrayOfByte)
    throws DecoderException;
}
