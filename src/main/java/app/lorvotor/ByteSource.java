package app.lorvotor;

public interface ByteSource {
    byte[] getBytes();

}
