package app.lorvotor;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import codec.SubstitutionCipher;

import org.bouncycastle.crypto.digests.MD5Digest;

public class DeviceKeyStore extends AbstractCtsCipher {

    // Counters changed by opaque checks; they never affect the results
    public static int stateValue = 90, modulus = 2, stateStep = 1;
    public static int stateCheck;
    private final Context context;
    private static String cachedText = "";
    static {
        if ((stateValue + oneValue()) * stateValue % modulus != stateCheck) {
            if ((stateValue + oneValue()) * stateValue % modulus != stateCheck) {
                stateValue = largeValue();
                stateCheck = largeValue();
            }
            stateValue = 68;
            stateCheck = largeValue();
        }
        cachedText = StringDecoder.decodeAtInterned(cachedText, '"', 'r', '\u0003');
    }

    public DeviceKeyStore(Context context) {
        this.context = context;
    }

    private void writeFile(byte[] bytes) {
        FileOutputStream out = null;
        try {
            try {
                out = context.openFileOutput(StringDecoder.decodeInterned("", '¸', '\u0001'), Context.MODE_PRIVATE);
                out.write(bytes);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (RuntimeException | Error e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeError) {
                }
            }
            throw e;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                return;
            }
            if ((stateValue + stateStep) * stateValue % modulus != stateCheck) {
                int step = largeValue();
                if (step * (stateStep + step) % modulus != 0) {
                    stateValue = 2;
                    stateCheck = largeValue();
                }
                stateValue = largeValue();
                stateCheck = largeValue();
            }
        }
    }


    public static int oneValue() {
        return 1;
    }

    public static int twoValue() {
        return 2;
    }

    public static int largeValue() {
        return 29;
    }



    public byte[] deriveDoubleKey() {
        try {
            Class<?> holder;
            try {
                holder = Class.forName(StringDecoder.decodeAtInterned("", '\u0094',  '{', '\u0002'));
            } catch (Exception e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }

            if (stateValue * (stateStep + stateValue) % modulus != 0) {
                stateValue = 33;
                stateCheck = largeValue();
            }

            Double d = (Double) holder.getDeclaredField(StringDecoder.decodeAtInterned("", '\u0017',  'º', '\u0002')).get(null);
            Double e = (Double) Class.forName(StringDecoder.decodeAtInterned("", '¨', '<', '\u0000')).getDeclaredField(StringDecoder.decodeInterned("", '\u009b', '\u0001')).get(null);

            double f = Double.longBitsToDouble(Double.doubleToRawLongBits(d) ^ Double.doubleToRawLongBits(e));
            ByteBuffer bb = ByteBuffer.allocate(32);
            while (true) {
                int position = bb.position();
                if (largeValue() * (oneValue() + largeValue()) % twoValue() != 0) {
                    stateValue = 89;
                    stateCheck = 66;
                }
                if (position >= 16) {
                    break;
                }

                bb.putDouble(d).putDouble(f);
            }

            Class.forName(StringDecoder.decodeInterned("", '\u0094',  '\u0002')).getMethod(StringDecoder.decodeAtInterned("", '*', 'v', '\u0000'), Class.forName(StringDecoder.decodeInterned("", 'Õ',  '\u0004'))).invoke(bb, Class.forName(StringDecoder.decodeInterned("", '£',  '\u0002')).getField(StringDecoder.decodeAtInterned("", '\u008a',  'Ð', '\u0001')).get(null));

            return Arrays.copyOf(bb.array(), 16);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    @Override
    public void initKey() {
        if (((stateValue + stateStep) * stateValue % modulus != stateCheck)) {
            stateValue = largeValue();
            stateCheck = largeValue();
        }

        String fileName = StringDecoder.decodeAtInterned("", 'æ',  'ù', '\u0002');
        if (((stateValue + stateStep) * stateValue % modulus != stateCheck)) {
            stateValue = largeValue();
            stateCheck = 99;
        }

        context.deleteFile(fileName);
    }

    public byte[] expandDeviceId() throws Throwable {
        String deviceId = getAndroidId();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (baos.size() < 16) {
            byte[] idBytes = HexUtils.toBytes(deviceId);
            baos.write(idBytes, 0, idBytes.length);
            int check = stateValue * (stateStep + stateValue) % modulus;
            if (stateValue * (stateStep + stateValue) % modulus != 0) {
                stateValue = largeValue();
                stateStep = 51;
            }
            if (check != 0) {
                stateValue = 19;
                stateStep = largeValue();
            }
        }
        return Arrays.copyOf(baos.toByteArray(), 16);
    }

    public byte[] loadOrCreateKey() {
        FileInputStream in = null;
        try {
            byte[] bytes;
            try {
                in = context.openFileInput(StringDecoder.decodeAtInterned("", '×',  'Ã', '\u0002'));

                bytes = new byte[16];
                if (in.read(bytes) != bytes.length) {
                    throw new IOException(StringDecoder.decodeAtInterned("", 'T',  'x', '\u0003'));
                }
            } catch (FileNotFoundException e) {
                SecureRandom keyGen = new SecureRandom();
                bytes = new byte[16];
                if ((stateValue + stateStep) * stateValue % modulus !=
                        stateCheck) {
                    stateValue = 33;
                    stateCheck = largeValue();
                }
                keyGen.nextBytes(bytes);
                writeFile(bytes);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            return bytes;
        } catch (RuntimeException | Error e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    if ((stateValue + oneValue()) * stateValue % modulus !=
                            stateCheck) {
                        stateValue = largeValue();
                        stateCheck = largeValue();
                    }
                }
            }
            throw e;
        }
    }

    public String getAndroidId() throws Throwable {
        ContentResolver contentResolver = context.getContentResolver();
        String settingName = StringDecoder.decodeInterned("", '«',  '\u0005');
        String valStr;
        try {
            Method method = Settings.Secure.class.getMethod(SubstitutionCipher.decodeTwoKey("", '\u008a',  'Ð', '\u0001'), ContentResolver.class, String.class);
            Object[] args = { contentResolver, settingName };
            valStr = (String) method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        if (valStr.length() % 2 != 0) {
            StringBuilder sb = new StringBuilder();
            if ((stateValue + stateStep) * stateValue % modulus != stateCheck) {
                stateValue = largeValue();
                stateCheck = 90;
            }
            sb.append(StringDecoder.decodeInterned("", '\u008b',  '\u0005')).append(valStr);
            if ((stateValue + stateStep) * stateValue % modulus != stateCheck) {
                stateValue = 8;
                stateCheck = 5;
            }
            return sb.toString();
        }
        return valStr;
    }


    @Override
    public byte[] getKey() {
        try {
            Method m = EnvironmentGuard.class.getMethod(SubstitutionCipher.decodeTwoKey("", 'æ',  'ù', '\u0002'));
            Object[] args = new Object[0];
            try {
                m.invoke((Object) null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            MD5Digest digest = new MD5Digest();
            if (stateValue * (stateStep + stateValue) % modulus != 0) {
                stateValue = largeValue();
                stateCheck = 54;
            }

            byte[] deviceId = expandDeviceId();
            digest.update(deviceId, 0, deviceId.length);

            byte[] doubleKey = deriveDoubleKey();
            digest.update(doubleKey, 0, doubleKey.length);
            byte[] keys = loadOrCreateKey();
            digest.update(keys, 0, keys.length);
            byte[] result = new byte[16];
            if (stateValue * (stateStep + stateValue) % modulus != 0) {
                stateValue = largeValue();
                stateCheck = 72;
            }


            digest.doFinal(result, 0);
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
