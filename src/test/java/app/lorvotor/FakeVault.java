package app.lorvotor;

import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * A vault for tests: it answers GET DATA of the endpoint parameters and server metadata in plain,
 * the list-ADF command with {@link #adfList} when that is set, 6D00 to instruction FF, "0102 9000"
 * to other commands, and records what it was sent.
 */
public class FakeVault implements SecureElementConnection {
    public final List<String> sent = new ArrayList<>();
    final long seosId;
    final Environment environment;
    /** The list-ADF answer's data in hex. */
    String adfList;
    private boolean open;

    public FakeVault(long seosId, Environment environment) {
        this.seosId = seosId;
        this.environment = environment;
    }

    @Override
    public ApduResult select(byte[] aid) {
        return new ApduResult(HexUtils.toBytes("9000"));
    }

    @Override
    public ApduResult select(byte[] aid, boolean firstOrOnly) {
        return select(aid);
    }

    @Override
    public ApduResult send(ApduCommand command) {
        String hex = command.toHexString();
        sent.add(hex);
        if (command.isSelectAid()) {
            return new ApduResult(HexUtils.toBytes("9000"));
        }
        if (hex.startsWith("00CB3FFF045C02FF02")) {
            return new ApduResult(HexUtils.toBytes(String.format("FF0208%016X9000", seosId)));
        }
        if (hex.startsWith("00CB3FFF045C02FF01")) {
            try {
                ASN1EncodableVector metadata = new ASN1EncodableVector();
                metadata.add(new ASN1Integer(1));
                metadata.add(new ASN1Integer(7));
                metadata.add(new ASN1Integer(environment.getCode()));
                byte[] der = new DERSequence(metadata).getEncoded();
                return new ApduResult(HexUtils.toBytes(String.format("FF01%02X%s9000", der.length, HexUtils.toHex(der))));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (adfList != null && hex.startsWith("80A6")) {
            return new ApduResult(HexUtils.toBytes(adfList + "9000"));
        }
        if ((command.getHeader()[1] & 0xFF) == 0xFF) {
            return new ApduResult(HexUtils.toBytes("6D00"));
        }
        return new ApduResult(HexUtils.toBytes("01029000"));
    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        return UninstallResult.OK;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public String getName() {
        return "fake";
    }

    @Override
    public void registerListener(SecureElementListener listener) {
    }

    @Override
    public void unregisterListener(SecureElementListener listener) {
    }

    @Override
    public boolean isConnectionOpen() {
        return open;
    }

    @Override
    public boolean isSessionReady() {
        return open;
    }

    @Override
    public boolean requiresSelectAid() {
        return false;
    }

    @Override
    public boolean removeVault() {
        return true;
    }
}
