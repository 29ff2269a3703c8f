package app.lorvotor;

import java.math.BigInteger;
import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.ECKey;
import javacard.security.KeyBuilder;
import javacard.security.KeyPair;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

/**
 * EC key whose curve is held in separate parameter fields. A prime-field curve is marked by fieldP
 * being set, a binary-field curve by fieldM and fieldK1/fieldK2 with a nonzero cofactor.
 */
abstract public class EcDomainKey extends KeyBase implements ECKey {
  public SecureNumber coefA;
  public SecureNumber coefB;
  public SecureNumber generator;
  public short fieldK1;
  public short fieldK2;
  public short fieldM;
  public SecureNumber order;
  public SecureNumber fieldP;
  public boolean hasCofactor;
  public short cofactor;

  /**
   * Constructor to represent a key with named curve
   *
   * @param keyType one of the EC key types of KeyBuilder
   * @param keySize for TYPE_EC_FP_PUBLIC or TYPE_EC_FP_PRIVATE size can be either
   *                112, 128, 160, 192 or 256,
   *                for TYPE_EC_F2M_PUBLIC or TYPE_EC_F2M_PRIVATE size can be
   *                either 113, 131, 163 or 193
   */
  public EcDomainKey(final byte keyType, final short keySize) {
    // create the empty curve parameter holders
    coefA = new SecureNumber();
    coefB = new SecureNumber();
    generator = new SecureNumber();
    order = new SecureNumber();
    fieldP = new SecureNumber();

    this.keySize = keySize;
    this.keyType = keyType;

    // A key built from type and size is filled straight away with the matching named curve, so it
    // is complete on return.
    setDomainParams(buildCurveParams(keyType, keySize));
  }

  /**
   * Constructor to represent a key from given domain parameters
   *
   * @param domainParams domain parameters represented in ECKeyParameters
   */
  public EcDomainKey(final ECKeyParameters domainParams) {
    // create the empty curve parameter holders
    coefA = new SecureNumber();
    coefB = new SecureNumber();
    generator = new SecureNumber();
    order = new SecureNumber();
    fieldP = new SecureNumber();

    boolean isPrivate = domainParams.isPrivate();
    // The field kind is taken from the curve class: ECCurve.F2m means binary field, anything else is
    // treated as a prime field.
    boolean isF2m =
        (domainParams.getParameters().getCurve() instanceof ECCurve.F2m);
    keyType =
        isPrivate ?
            (isF2m ?
                KeyBuilder.TYPE_EC_F2M_PRIVATE :
                KeyBuilder.TYPE_EC_FP_PRIVATE) :
            (isF2m
                ? KeyBuilder.TYPE_EC_F2M_PUBLIC :
                KeyBuilder.TYPE_EC_FP_PUBLIC);
    // The key size is read from the curve itself rather than passed in, so it always agrees with
    // the domain parameters.
    keySize = (short) domainParams.getParameters().getCurve().getFieldSize();

    setDomainParams(domainParams.getParameters());
  }

  /**
   * Create the key generation parameters for a named curve.
   *
   * @param type KeyPair algorithm; ALG_EC_FP selects a prime field curve, anything else a binary field curve
   * @param size curve size in bits
   * @param random random number generator
   * @return key generation parameters for the named curve
   */
  static public KeyGenerationParameters createKeyPairGenerator(final byte type, final short size, final SecureRandom random) {
    // Any algorithm other than ALG_EC_FP selects a binary-field curve, so an unexpected algorithm
    // value falls to F2M and is then checked only by size.
    return new ECKeyGenerationParameters(buildCurveParams(type == KeyPair.ALG_EC_FP ? KeyBuilder.TYPE_EC_FP_PUBLIC : KeyBuilder.TYPE_EC_F2M_PUBLIC,
        size),
        random);
  }

  /**
   * Construct a EC curve parameters represented by ECDomainParameters from the named
   * curve matching the key type and size.
   * @param keyType EC key type
   * @param keySize curve size in bits
   * @return domain parameters of the named curve
   */
  static public ECDomainParameters buildCurveParams(final byte keyType, final short keySize) {
    String nistCurveName = "";
    switch (keySize) {
      case 112:
      case 128:
      case 160:
      case 192:
      case 256:
        // Prime-field sizes are accepted only for the FP key types; an F2M type with one of these
        // sizes is rejected with ILLEGAL_VALUE.
        if (keyType != KeyBuilder.TYPE_EC_FP_PRIVATE & keyType != KeyBuilder.TYPE_EC_FP_PUBLIC) {
          CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        } else {
          // The prime-field name is built from the size, so 256 gives "secp256r1".
          nistCurveName = "secp" + keySize + "r1";
        }
        break;
      case 113:
      case 131:
      case 163:
      case 193:
        // Binary-field sizes are accepted only for the F2M key types; an FP type with one of these
        // sizes is rejected.
        if (keyType != KeyBuilder.TYPE_EC_F2M_PRIVATE & keyType != KeyBuilder.TYPE_EC_F2M_PUBLIC) {
          CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        } else {
          // The binary-field name is built the same way, so 163 gives "sect163r1".
          nistCurveName = "sect" + keySize + "r1";
        }
        break;
      default:
        // Any other size is rejected, so the lookup below is reached only with a name built above.
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        break;
    }
    // look up the domain parameters of the named curve
    X9ECParameters curve = SECNamedCurves.getByName(nistCurveName);
    return new ECDomainParameters(
        curve.getCurve(),
        curve.getG(),
        curve.getN(),
        curve.getH(),
        curve.getSeed()
    );
  }

  /**
   * Returns EC curve parameters represented by ECDomainParameters if all
   * required parameters are set.
   *
   * @return EC curve parameters represented by ECDomainParameters
   */
  public ECDomainParameters getDomainParams() {
    // Fails with UNINITIALIZED_KEY rather than building a curve from missing values.
    if (!isComplete()) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    ECCurve curve;
    // A set fieldP decides the field kind; the binary-field branch is used only when no prime was
    // set.
    if (fieldP.isValueSet()) {
      curve =
          new ECCurve.Fp(
              fieldP.toBigInteger(),
              coefA.toBigInteger(),
              coefB.toBigInteger()
          );
    } else {
      curve =
          new ECCurve.F2m(
              keySize,
              fieldM,
              fieldK1,
              fieldK2,
              coefA.toBigInteger(),
              coefB.toBigInteger(),
              order.toBigInteger(),
              BigInteger.valueOf(cofactor)
          );
    }
    return new ECDomainParameters(
        curve,
        curve.decodePoint(generator.toNewArray((byte) 1)),
        order.toBigInteger(),
        BigInteger.valueOf(cofactor)
    );
  }

  /**
   * Set the curve parameters with the given domain parameters
   *
   * @param domainParams is the new domain parameters to the curve
   */
  public final void setDomainParams(final ECDomainParameters domainParams) {
    coefA.setBigInteger(domainParams.getCurve().getA().toBigInteger());
    coefB.setBigInteger(domainParams.getCurve().getB().toBigInteger());
    generator.setBytes(domainParams.getG().getEncoded(false));
    order.setBigInteger(domainParams.getN());
    // Sets hasCofactor as well, which isComplete requires.
    setK(domainParams.getH().shortValue());

    // Only Fp and F2m curves are expected; any other curve class fails the cast below.
    if (domainParams.getCurve() instanceof ECCurve.Fp) {
      ECCurve.Fp curve = (ECCurve.Fp) domainParams.getCurve();
      fieldP.setBigInteger(curve.getQ());
    } else {
      ECCurve.F2m curve = (ECCurve.F2m) domainParams.getCurve();
      setFieldF2M(
          (short) curve.getK1(),
          (short) curve.getK2(),
          (short) curve.getK3());
    }
  }

  /**
   * Build the key generation parameters, from this key's domain parameters
   * if they are complete, else from the named curve for its type and size
   *
   * @param random random number generator
   * @return an instance of n holding the key generation parameters
   */
  @Override
  public KeyGenerationParameters getKeyGenerationParameters(final SecureRandom random) {
    // An incomplete key falls back to the named curve for its type and size, so partly set
    // parameters are ignored rather than rejected.
    if (isComplete()) {
      return new ECKeyGenerationParameters(getDomainParams(), random);
    } else {
      return new ECKeyGenerationParameters(buildCurveParams(keyType, keySize), random);
    }
  }

  /**
   * Check if the required parameters are set and ready to use
   *
   * @return true if required fields are set to values
   */
  public boolean isComplete() {
    // A binary-field key counts as complete only when its field is set and the cofactor is
    // nonzero; a prime-field key may have a zero cofactor.
    return (coefA.isValueSet() &&
        coefB.isValueSet() &&
        generator.isValueSet() &&
        order.isValueSet() &&
        hasCofactor &&
        (fieldP.isValueSet() || (fieldM != 0 && cofactor != 0)));
  }

  @Override
  public void clearKey() {
    coefA.clear();
    coefB.clear();
    generator.clear();
    order.clear();
    fieldP.clear();
    hasCofactor = false;
    cofactor = 0;
    fieldM = 0;
    fieldK1 = 0;
    fieldK2 = 0;
  }

  @Override
  public short getA(final byte[] buffer, final short offset) {
    return coefA.copyTo(buffer, offset);
  }

  @Override
  public short getB(final byte[] buffer, final short offset) {
    return coefB.copyTo(buffer, offset);
  }

  @Override
  public short getField(final byte[] buffer, final short offset) {
    return fieldP.copyTo(buffer, offset);
  }

  @Override
  public short getG(final byte[] buffer, final short offset) {
    return generator.copyTo(buffer, offset);
  }

  @Override
  public short getK() {
    // A cofactor of 0 is a valid stored value, so the flag, not the value, marks whether it was
    // set.
    if (!hasCofactor) {
      CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
    }
    return cofactor;
  }

  @Override
  public short getR(final byte[] buffer, final short offset) {
    return order.copyTo(buffer, offset);
  }

  @Override
  public void setA(final byte[] buffer, final short offset, final short length) {
    coefA.setBytes(buffer, offset, length);
  }

  @Override
  public void setB(final byte[] buffer, final short offset, final short length) {
    coefB.setBytes(buffer, offset, length);
  }

  @Override
  public void setFieldF2M(final short sizeF2M) {
    // A single size with both k values at 0 stands for a trinomial or simple binary field.
    setFieldF2M(sizeF2M, (short) 0, (short) 0);
  }

  @Override
  public void setFieldF2M(final short fieldM, final short fieldK1, final short fieldK2) {
    this.fieldM = fieldM;
    this.fieldK1 = fieldK1;
    this.fieldK2 = fieldK2;
  }

  @Override
  public void setFieldFP(final byte[] buffer, final short offset, final short length) {
    fieldP.setBytes(buffer, offset, length);
  }

  @Override
  public void setG(final byte[] buffer, final short offset, final short length) {
    generator.setBytes(buffer, offset, length);
  }

  @Override
  public void setK(final short value) {
    cofactor = value;
    // Sets the flag even for 0, so isComplete depends on the prime field or a nonzero value.
    hasCofactor = true;
  }

  @Override
  public void setR(final byte[] buffer, final short offset, final short length) {
    order.setBytes(buffer, offset, length);
  }
}
