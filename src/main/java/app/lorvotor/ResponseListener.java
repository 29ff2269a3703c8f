/*
 * Callback that receives a response's bytes, its status and SW2 byte.
 */
package app.lorvotor;

public interface ResponseListener {
    void onResponse(byte[] response, Short status, Byte sw2);
}
