package app.lorvotor;

import java.security.SecureRandom;

import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;

import org.a.b.d.a_2;
import org.a.b.d.b_2;
import org.a.b.d.c_2;
import org.a.b.e_2;
import org.a.b.g_2;
import org.a.b.j.n;

public class GenericSecureKey extends KeyBase implements AESKey, DESKey {

  private static final byte MEMORY_PERSISTENT = 0;
  private static final byte MEMORY_TRANSIENT_RESET = 1;
  private static final byte MEMORY_TRANSIENT_DESELECT = 2;
  public SecureNumber delegate;

  public GenericSecureKey(byte keyType, short keySize) {
    this.keySize = keySize;
    this.keyType = keyType;
    // key types 1-3 are DES, 13-15 are AES; the value picks the storage kind
    switch (keyType) {
      case 1:
      case 13:
        delegate = new SecureNumber(MEMORY_TRANSIENT_RESET);
        break;
      case 2:
      case 14:
        delegate = new SecureNumber(MEMORY_TRANSIENT_DESELECT);
        break;
      case 3:
      case 15:
        delegate = new SecureNumber(MEMORY_PERSISTENT);
        break;

    }
  }

  @Override
  public void setKey(byte[] keyData, short offset) {
    delegate.setBytes(keyData, offset, (short) (keySize / 8));
  }

  @Override
  public byte getKey(byte[] buffer, short offset) {
    return (byte) delegate.copyTo(buffer, offset);
  }

  @Override
  public g_2 getParams() {
    if (!delegate.isValueSet()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    return new n(delegate.toNewArray((byte) 1));
  }

  @Override
  public void setParams(g_2 key) {
    delegate.setBytes(((n) key).a());
  }

  @Override
  public void clearKey() {
    delegate.clear();
  }

  @Override
  public boolean isInitialized() {
    return delegate.isValueSet();
  }

  public void update(byte[] source, short offset, short length) {
    delegate.setBytes(source, offset, length);
  }

  public e_2 createCipher() {
    if (!delegate.isValueSet()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    switch (keyType) {
      case 1:
      case 2:
      case 3:
        return keySize == 64 ? new b_2() : keySize == 128 || keySize == 192 ? new c_2() : null;
      case 13:
      case 14:
      case 15:
        return new a_2();
    }
    return null;
  }

  @Override
  public org.a.b.n generateKeyPair(SecureRandom rng) {
    return null;
  }

}
