package javacard.security;

/** The domain parameters of an elliptic curve key. */
public interface ECKey {
    void setFieldFP(byte[] buffer, short offset, short length);

    void setFieldF2M(short e);

    void setFieldF2M(short e1, short e2, short e3);

    void setA(byte[] buffer, short offset, short length);

    void setB(byte[] buffer, short offset, short length);

    void setG(byte[] buffer, short offset, short length);

    void setR(byte[] buffer, short offset, short length);

    void setK(short k);

    short getField(byte[] buffer, short offset);

    short getA(byte[] buffer, short offset);

    short getB(byte[] buffer, short offset);

    short getG(byte[] buffer, short offset);

    short getR(byte[] buffer, short offset);

    short getK();
}
