package app.lorvotor;

import javacardx.crypto.Cipher;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;

/**
 * Single-block RSA cipher. All input must fit into one buffer of engine.getInputBlockSize() bytes, which
 * is then processed in one call in doFinal.
 */
public class RsaCipher extends Cipher {
  public AsymmetricBlockCipher engine;
  public BlockCipherPadding padding;
  /**
   * Selected algorithm
   */
  public byte   algorithm;

  // buffer for holding input data
  public short  bufferedLength;
  public byte[] buffer;

  /**
   * Flag indicating if cipher has been initialized.
   */
  public boolean initialized;

  /**
   * Creates the cipher for the given algorithm; only algorithm 12 is supported.
   */
  public RsaCipher(final byte algorithm) {
    this.algorithm = algorithm;
    switch (algorithm) {
      // Only algorithm 12 is supported, and it has no padding, so doFinal needs a full buffer.
      case 12:
        engine = new RSAEngine();
        padding = null;
        return;
    }
    CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
  }

  /**
   * Processes the buffered input together with the given data and writes the result.
   */
  @Override
  public short doFinal(
      byte[] inBuff, short inOffset, short inLength,
      byte[] outBuff, short outOffset
  ) {
    byte[] r;

    if (!initialized) {
      CryptoException.throwIt(CryptoException.INVALID_INIT);
    }
    // The output space is checked before any input is taken, so a too-small output buffer leaves
    // the buffered data unchanged.
    if (outBuff.length - outOffset < engine.getOutputBlockSize()) {
      CryptoException.throwIt(CryptoException.ILLEGAL_USE);
    }

    update(inBuff, inOffset, inLength, outBuff, outOffset);

    // Without padding, a partly filled buffer is rejected; with one, the padding fills up the rest
    // of the block.
    if (bufferedLength < engine.getInputBlockSize() && padding == null) {
      CryptoException.throwIt(CryptoException.ILLEGAL_USE);
    } else if (bufferedLength < engine.getInputBlockSize()) {
      padding.addPadding(buffer, bufferedLength);
    }
    try {
      // The whole buffer is processed, not just bufferedLength, so it must be full at this point.
      r = engine.processBlock(buffer, (short) 0, (short) buffer.length);
      Util.arrayCopyNonAtomic(r, (short) 0, outBuff, outOffset, (short) r.length);
      bufferedLength = 0;
      return (short) r.length;
    } catch (InvalidCipherTextException e) {
      CryptoException.throwIt(CryptoException.ILLEGAL_USE);
    }
    // Only reached if throwIt returns, which it never does.
    return -1;
  }

  /**
   * Return the cipher's algorithm.
   *
   * @return algorithm
   */
  @Override
  public byte getAlgorithm() {
    return algorithm;
  }

  @Override
  public void init(
      final Key theKey,
      final byte opMode
  ) {
    if (theKey == null) {
      CryptoException
          .throwIt(CryptoException.UNINITIALIZED_KEY);
    } else if (!theKey.isInitialized()) {
      CryptoException
          .throwIt(CryptoException.UNINITIALIZED_KEY);
    }

    // Only keys that can supply engine parameters are accepted.
    if (!(theKey instanceof ParameterizedKey)) {
      CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }
    ParameterizedKey key = (ParameterizedKey) theKey;

    // opMode 2 selects the true mode of the engine; any other mode gives false.
    engine.init(
        (opMode == 2) ? true : false,
        key.getParams()
    );

    // allocate buffer for one input block
    buffer = JCSystem.makeTransientByteArray((short) engine.getInputBlockSize(), JCSystem.CLEAR_ON_DESELECT);

    // reset buffer status
    bufferedLength = 0;

    // mark initialized flag
    initialized = true;

  };

  @Override
  public void init(
      final Key theKey,
      final byte theOpMode,
      final byte[] bArray,
      final short bOff,
      final short bLen
  ) {
    // Initialization with extra data is not supported.
    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
  };

  @Override
  public short update(final byte[] inBuff, final short inOffset, final short inLength, final byte[] outBuff, final short outOffset) {
    if (!initialized) {
      CryptoException.throwIt(CryptoException.INVALID_INIT);
    }
    // Input that would overflow the single block is rejected rather than split.
    if (inLength > buffer.length - bufferedLength) {
      CryptoException.throwIt(CryptoException.ILLEGAL_USE);
    }

    // write plaintext into the buffer; the copy returns the new end offset
    bufferedLength =
        Util.arrayCopyNonAtomic(
            inBuff,
            inOffset,
            buffer, bufferedLength,
            inLength
        );

    // Input is only buffered; nothing is written to the output until doFinal.
    return 0;
  }

}
