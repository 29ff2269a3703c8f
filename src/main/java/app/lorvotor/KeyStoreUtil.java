/*
 * Creates an RSA key pair in the Android keystore under the alias given by the caller and returns
 * only the encoded public key. The private key stays in the keystore. The keystore is loaded
 * first, then a generator spec is built with a self-signed certificate valid for thirty years from
 * the current time.
 */
package app.lorvotor;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreUtil {
    public static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Certificate lifetime in calendar years, added to the start date to get the end date.
     */
    private static final int CERTIFICATE_YEARS = 30;

    public static byte[] generateRsaPublicKey(Context context, String id) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        {
            // The instance goes out of scope after the block, so the block's only effects are the
            // load and any exception it raises before generation starts.
            final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
            keyStore.load(null);
        }

        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        // If the key is generated in year Y, the certificate ends on the same day and time in year
        // Y plus 30.
        end.add(Calendar.YEAR, CERTIFICATE_YEARS);
        // The alias and the subject common name both come from id, so the same id names both the
        // keystore entry and the certificate. The serial number is fixed at one for every key.
        final KeyPairGeneratorSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(id)
                .setSubject(new X500Principal("CN=" + id))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(keySpec);
        final KeyPair keyPair = keyPairGenerator.generateKeyPair();

        // For RSA public keys, getEncoded gives the standard X.509 SubjectPublicKeyInfo DER bytes.
        return keyPair.getPublic().getEncoded();
    }
}
