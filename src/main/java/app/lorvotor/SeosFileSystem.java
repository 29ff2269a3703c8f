package app.lorvotor;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

import javacard.framework.AID;

import lorvotor.ByteArrayApdu;
import sdk.DefaultCardRuntime;

/*
 * Provides access to the SEOS file system.
 */
public class SeosFileSystem {

    // Obfuscated initializations for SeosFileSystem
    public static int opaqueC = 94;
    public static int opaqueB = 1;
    public static int opaqueD = 0;
    public static int opaqueDivisor = 2;

    public static int constantTwo() {
        return 2;
    }

    public static int constantFifteen() {
        return 15;
    }

    public static int constantOne() {
        return 1;
    }

    private static final AID seosAppletAid = new AID(
        SeosConstants.getSeosAppletAid(),
        (short) 0,
        (byte) SeosConstants.getSeosAppletAid().length
    );

    static {
        // Opaque predicate; only touches the static counters
        if ((opaqueC + constantOne()) * opaqueC % opaqueDivisor != opaqueD) {
            opaqueC = 47;
            opaqueD = 86;
        }
    }

    private static final AID fileSystemAid = new AID(
        SeosConstants.getSeosFileSystemAppletAid(),
        (short) 0,
        (byte) SeosConstants.getSeosFileSystemAppletAid().length
    );

    private final AppletRuntime runtime;

    private final AbstractCtsCipher keyProvider;

    private boolean loaded;

    private static final AppletInstallCallback seosAppletInstaller = new SeosAppletInstaller();

    public static final class SeosAppletInstaller implements AppletInstallCallback {

        // Constants for SeosAppletInstaller
        public static int constantThree() {
            return 3;
        }

        // Obfuscated initializations for SeosAppletInstaller
        public static int opaqueA = 2;
        public static int opaqueB = 70;
        public static int opaqueC = 1;

        @Override
        public void install(byte[] bArray, Short bOffset, Byte bLength) {
            short shortOffset = bOffset;
            byte byteLength = bLength;

            // Opaque predicate; only touches the static counters
            int obfuscationCheck = opaqueB * (opaqueC + opaqueB);
            if (obfuscationCheck % opaqueA != 0) {
                opaqueB = constantThree();
                opaqueC = constantThree();
            }

            SeosApplet.install(bArray, shortOffset, byteLength);
        }
    }

    private static final AppletInstallCallback fileSystemAppletInstaller = new FileSystemAppletInstaller();

    public static final class FileSystemAppletInstaller implements AppletInstallCallback {

        // Obfuscated initializations for FileSystemAppletInstaller
        public static int opaqueA = 2;
        public static int opaqueB = 0;
        public static int opaqueC = 1;
        public static int opaqueD = 33;

        @Override
        public void install(byte[] bArray, Short bOffset, Byte bLength) {
            // Opaque predicate; only touches the static counters
            int obfuscationCheck = (opaqueD + opaqueC) * opaqueD;
            if (obfuscationCheck % opaqueA != opaqueB) {
                opaqueD = 97;
                opaqueB = 95;
            }

            AppletInstaller.install(bArray, bOffset, bLength);
        }
    }

    public SeosFileSystem(AppletRuntime runtime, AbstractCtsCipher keyProvider) {
        this.runtime = runtime;
        this.keyProvider = keyProvider;
    }

    public SeosFileSystem(AbstractCtsCipher keyProvider) {
        this(new DefaultCardRuntime(), keyProvider);
    }

    public void writeKeyFile(KeyMaterial keyMaterial, ByteArrayPair masterKey) {
        runtime.createApplet(
            fileSystemAid,
            fileSystemAppletInstaller,
            keyMaterial.getCheckBlock(),
            (short) 0,
            (byte) keyMaterial.getCheckBlock().length
        );

        AID fileSystemAid = runtime.toAid(
            SeosConstants.getSeosFileSystemAppletAid(),
            (short) 0,
            (byte) SeosConstants.getSeosFileSystemAppletAid().length
        );

        AppletInstaller installer = (AppletInstaller) runtime.getAppletObject(fileSystemAid);

        installer.initialize(masterKey, keyProvider);

        boolean payload = masterKey.hasBlocks();
        byte[] keyFile = keyMaterial.getSecret(payload);

        runtime.createApplet(seosAppletAid, seosAppletInstaller, keyFile, (short) 0, (byte) keyFile.length);

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = opaqueC * (opaqueB + opaqueC);
        if (obfuscationCheck % opaqueDivisor != 0) {
            opaqueC = constantFifteen();
            opaqueB = constantFifteen();
        }

        this.loaded = true;
    }

    public void sendByte(byte state) {
        try {
            String s = null;
            int len = s.length(); // Throws NPE
        } catch (Exception ex) {
            opaqueC = constantFifteen();
            try {
                String s = null;
                int len = s.length(); // Throws NPE
            } catch (Exception ex2) {
                opaqueC = 40;
                try {
                    int[] arr = null;
                    int len = arr.length; // Throws NPE
                } catch (Exception ex3) {
                    opaqueC = constantFifteen();
                    runtime.setStatusByte(state);
                }
            }
        }
    }

    public void resetChannel() {
        // Opaque predicate; only touches the static counters
        int obfuscationCheck = opaqueC * (opaqueB + opaqueC);
        if (obfuscationCheck % constantTwo() != 0) {
            opaqueC = constantFifteen();
            opaqueD = constantFifteen();
        }

        runtime.flushState();
    }

    public void formatFileSystem() throws IOException {
        if (!loaded) {
            throw new SecureElementException(StringDecoder.decodeAtInterned("", '\u00a8', '=', '\u0003'));
        }

        readFileSystem();

        ApduCommand clearFileSystemCommand = SeosApduFactory.clearFileSystemCommand();
        transmit(clearFileSystemCommand);

        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (opaqueC + opaqueB) * opaqueC;
        if (obfuscationCheck % constantTwo() != opaqueD) {
            opaqueC = 20;
            opaqueD = 36;
        }

        ApduCommand initFsCommand =
            SeosApduFactory.initializeFileSystemCommand(KeyMaterial.getThirdKey().getData());
        transmit(initFsCommand);

        runtime.flushState();
    }

    public AppletInstaller getFileSystemApplet() {
        if (!loaded) {
            SecureElementException ex = new SecureElementException(
                StringDecoder.decodeAtInterned("", '\u0018', 'u', '\u0001'));

            // Opaque predicate; only touches the static counters
            int obfuscationCheck = opaqueC * (opaqueB + opaqueC);
            if (obfuscationCheck % opaqueDivisor != 0) {
                opaqueC = constantFifteen();
                opaqueD = constantFifteen();
            }

            throw ex;
        }

        AID fileSystemAid = runtime.toAid(
            SeosConstants.getSeosFileSystemAppletAid(),
            (short) 0,
            (byte) SeosConstants.getSeosFileSystemAppletAid().length
        );

        return (AppletInstaller) runtime.getAppletObject(fileSystemAid);
    }

    public ApduResult readFileSystem() {
        if (!loaded) {
            SecureElementException ex = new SecureElementException(
                StringDecoder.decodeInterned("", '\u00c2', '\u0004'));

            // Opaque predicate; only touches the static counters
            int obfuscationCheck = (constantFifteen() + opaqueB) * constantFifteen();
            if (obfuscationCheck % opaqueDivisor != opaqueD) {
                opaqueC = constantFifteen();
                opaqueD = 81;
            }

            throw ex;
        }

        ByteSource readFsResponse = runtime.selectApplet(seosAppletAid);
        return new ApduResult(readFsResponse.getBytes());
    }

    public ApduResult transmit(ApduCommand command) {
        if (!loaded) {
            try {
                int x = 3;
                while (true) {
                    int result = x / 0;
                    x--;
                    if (x == 0) break;
                }
            } catch (Exception ex) {
                opaqueC = 83;
                throw new SecureElementException(StringDecoder.decodeInterned("", '\u00fc', '\u0005'));
            }
        }

        ByteArrayApdu request = new ByteArrayApdu(command.toBytes());
        ByteSource response = runtime.processCommand(request);
        return new ApduResult(response.getBytes());
    }

    public void close() {
        // Opaque predicate; only touches the static counters
        int obfuscationCheck = (opaqueC + opaqueB) * opaqueC;
        if (obfuscationCheck % opaqueDivisor != opaqueD) {
            opaqueC = 67;
            opaqueD = 5;
        }

        runtime.flushState();
        runtime.reset();
        loaded = false;
    }

    public boolean isOpen() {
        // Opaque predicate; only touches the static counters
        int obfuscationCheck = opaqueC * (opaqueB + opaqueC);
        if (obfuscationCheck % opaqueDivisor != 0) {
            opaqueC = 95;
            opaqueB = 89;
        }

        return loaded;
    }
}
