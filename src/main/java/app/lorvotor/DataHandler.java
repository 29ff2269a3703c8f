package app.lorvotor;

public interface DataHandler
{
    public ByteArrayPair getKeyHandle();
    public boolean verify(byte[][] bytes);
    public void close();

}
