package app.connectivity;

/**
 * Contract for converting between byte arrays and their string form.
 */
public interface ByteCodec {

  public byte[] decode(String data);
  public String encode(byte[] data);

}
