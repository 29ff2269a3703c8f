package app.lorvotor;

import java.security.SecureRandom;

import javacard.security.AESKey;
import javacard.security.CryptoException;
import javacard.security.DESKey;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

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
  public CipherParameters getParams() {
    if (!delegate.isValueSet()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    return new KeyParameter(delegate.toNewArray((byte) 1));
  }

  @Override
  public void setParams(CipherParameters key) {
    delegate.setBytes(((KeyParameter) key).getKey());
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

  public BlockCipher createCipher() {
    if (!delegate.isValueSet()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    switch (keyType) {
      case 1:
      case 2:
      case 3:
        return keySize == 64 ? new DESEngine() : keySize == 128 || keySize == 192 ? new DESedeEngine() : null;
      case 13:
      case 14:
      case 15:
        return new AESEngine();
    }
    return null;
  }

  @Override
  public KeyGenerationParameters getKeyGenerationParameters(SecureRandom rng) {
    return null;
  }

}
