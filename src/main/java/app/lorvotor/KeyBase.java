/*
 * Holds the size and type that getSize and getType report for subclass keys.
 */
package app.lorvotor;

import javacard.security.Key;

public abstract class KeyBase implements Key, ParameterizedKey {
  public short keySize;
  public byte keyType;

  @Override
  public short getSize() {
    return keySize;
  }

  @Override
  public byte getType() {
    return keyType;
  }
}
