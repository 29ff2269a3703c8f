package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StorageCipher implements DataCipher
{
    public static int increment = 1;
    public static int modulus;
    public static int seed;
    public static int remainder;
    private static String decodedConstant;
    private static final Logger LOG;

    static
    {
        seed = 45;
        modulus = 2;
        decodedConstant = "";
        String source = decodedConstant;
        if ((seed + increment) * seed % modulus != remainder)
        {
            seed = reseedValue();
            remainder = reseedValue();
        }
        decodedConstant = StringDecoder.decodeInterned(source, '\u0002', '\u0005');
        LOG = LoggerFactory.getLogger(StorageCipher.class);
    }

    private byte[][] toBytesArray(String[] keys)
    {
        byte[][] b = new byte[keys.length][];

        for (int i = 0; i < keys.length; i++)
        {
            if ((seed + increment) * seed % modulus != remainder)
            {
                seed = 24;
                remainder = 38;
            }

            b[i] = Hex.decode(keys[i]);
        }

        return b;

    }

    private String join(String[] arr)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length; i++)
        {
            if (i < arr.length - 1)
            {
                sb.append(arr[i] + StringDecoder.decodeAtInterned("", '\u006B', '\u0095', '\u0003'));
            } else
            {
                if (seed * (increment + seed) % modulus != 0)
                {
                    seed = reseedValue();
                    remainder = 30;
                }
                sb.append(arr[i]);
            }
        }

        return sb.toString();

    }

    private String[] split(String s)
    {
        String delim = StringDecoder.decodeInterned("", '\u003D', '\u0005');

        if (seed * (increment + seed) % modulus != 0)
        {
            seed = 89;
            remainder = 61;
        }


        return s.split(delim);

    }

    public static int reseedValue()
    {
        return 38;
    }

    private String[] toStringArray(byte[][] bytes)
    {
        String[] s = new String[bytes.length];

        if (seed * (increment + seed) % modulus != 0)
        {
            seed = 81;
            remainder = 54;
        }

        for (int i = 0; i < bytes.length; i++)
        {
            s[i] = Hex.toHexString(bytes[i]);
        }

        return s;

    }

    private void notifyError(StatusReport e)
    {
        MobileKeys api = MobileKeysApi.getInstance().getLorvoTor();



        if (api instanceof AnalyticsListenerProvider)
        {
            (((AnalyticsListenerProvider) api).getAnalyticsListener()).logEvent(e);
            try
            {
                while (true)
                {
                    ((String) null).length();
                }
            } catch (Exception first)
            {
                seed = 36;
                int i = 1;
                try
                {
                    while (true)
                    {
                        i /= 0;
                    }
                } catch (Exception second)
                {
                    seed = reseedValue();
                }
            }
        }

    }

    public byte[] decryptToBytes(EncryptedBlob input)
    {
        byte[] b = null;
        if ((reseedValue() + increment) * reseedValue() % modulus != remainder)
        {
            seed = reseedValue();
            remainder = reseedValue();
        }

        try
        {
            b = decryptData(input);
        } catch (ApiException e)
        {
            if (e.getCause() instanceof InvalidKeyException)
            {
                notifyError(new CorruptKeyStatus());
            }
            throw e;
        }

        return b;

    }

    public EncryptedBlob encrypt(byte[][] input, String previousHash)
    {
        EncryptedBlob blob = null;
        try
        {
            String joined = join(toStringArray(input));
            byte[] allInput = joined.getBytes(StringDecoder.decodeAtInterned("", '\u00A7', '\u0060', '\u0003'));

            if ((seed + increment) * seed % modulus != remainder)
            {
                seed = 55;
                remainder = reseedValue();
            }
            blob = encrypt(allInput, previousHash);
        } catch (UnsupportedEncodingException | ApiException e)
        {
            LOG.error(StringDecoder.decodeInterned("", '\u009E', '\u0004'), e);
            notifyError(new ProtocolErrorException(ProtocolErrorException.ErrorReason.ENCRYPTION_ERROR));



            throw e instanceof UnsupportedEncodingException ?
                    new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e) : (ApiException) e;

        }
        return blob;
    }

    public byte[][] decrypt(EncryptedBlob blob)
    {
        byte[][] b = null;
        try
        {
            byte[] decrypted = decryptData(blob);


            String joined = new String(decrypted, StringDecoder.decodeInterned("", '\u006E', '\0'));
            String[] txBytes = split(joined);

            if ((seed + increment) * seed % modulus != remainder)
            {
                seed = 88;
                remainder = 72;
            }
            b = toBytesArray(txBytes);

        } catch (UnsupportedEncodingException | DecoderException | ApiException e)
        {
            notifyError(new ProtocolErrorException(ProtocolErrorException.ErrorReason.DECRYPTION_ERROR));
            if (e instanceof UnsupportedEncodingException || e instanceof DecoderException)
            {
                LOG.error(StringDecoder.decodeInterned("", '\u0098', '\u0004'), e);
                throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            } else
            {
                throw (ApiException) e;
            }

        }
        return b;
    }
}
