/*
 * Turns Seos C-APDUs and R-APDUs into one-line log text, and never lets a parsing or formatting
 * failure escape to the caller. Raw bytes enter through describeRawCommand or describeResponse,
 * which parse them and then pass them on to describeCommand or describeResult.
 * describeCommandDetails builds a template command for each known Seos instruction and checks the
 * incoming command against each in turn with matchesCommand or headerMatches. The first template
 * that matches picks the text. Small parsers read the data field of a command into OIDs, a data
 * object or an authentication template to add detail.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.crypto.AuthenticationTemplate;
import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.assaabloy.mobilekeys.common.tools.HexUtils.toHex;

public class ApduDescriber {
    /**
     * Used only as an argument when building the matching templates; only headers are compared, so
     * a command sent with another value can still match.
     */
    private static final byte SELECT_P1 = 0x01;
    private static final int EXTENDED_HEADER_TAG = 0x4D;
    private static final int TAG_LIST_TAG = 0x5C;
    private static final Logger LOG = LoggerFactory.getLogger(ApduDescriber.class);
    /**
     * The OIDs and data of templates built with these constants are never compared, because both
     * matchers look only at the header.
     */
    private static final byte[][] EMPTY_OID_LIST = new byte[0][];
    private static final Oid SEOS_ADF_OID = new Oid(new byte[]{ 0x2b, (byte) 0x86, (byte) 0x80, (byte) 0x91, 0x2e, 0x20 });

    private static boolean hasData(ApduCommand command) {
        return command.getData() != null && command.getData().length > 0;
    }

    /**
     * Any exception thrown while describing, such as one from a substring on short authentication
     * content, becomes a message naming the exception type and the command hex.
     */
    public static String describeCommand(ApduCommand command) {
        try {
            return ApduDescriber.describeCommandDetails(command);
        } catch(Exception e) {
            LOG.error("Error while describing C-APDU ({})", command.toHexString(), e);
            return String.format("Encountered %s while processing %s for log", e.getClass().getSimpleName(), command.toHexString());
        }
    }

    public static String describeResponse(byte[] response) {
        ApduResult resp;

        try {
            // A response that ApduResult rejects is logged and reported as text, so a bad R-APDU
            // never reaches describeResult.
            resp = new ApduResult(response);
        } catch(Exception e) {
            LOG.error("Error while parsing R-APDU ({}) into ApduResult", toHex(response), e);
            return String.format("Encountered %s while parsing %s for log", e.getClass().getSimpleName(), toHex(response));
        }

        return describeResult(resp);
    }

    private static String oidToString(Oid oid) {
        // Re-encodes the OID as TLV so BouncyCastle can parse it and give dotted-decimal notation.
        return ASN1ObjectIdentifier.getInstance(oid.tlvEncode()).getId();
    }

    private static String describePutData(ApduCommand command) {
        String putData = "";
        // A null object, from an empty data field or an IOException, gives an empty string, and
        // the caller then drops the " to ..." part.
        SeosObject dataObject = parseDataObject(command);
        if (dataObject != null) {
            putData = String.format("tag %02X data: %s", dataObject.seosTag().tag(), HexUtils.toHex(dataObject.seosData()));
        }
        return putData;
    }


    private static String describeCommandDetails(ApduCommand command) {
        // The prefix reports secure messaging and chaining, so these flags stay in the text even
        // though the matchers ignore them.
        String chained = "";
        if (command.usesSecureMessaging() && command.isChained()) {
            chained = "(Secured and chained) ";
        } else if (command.isChained()) {
            chained = "(Chained) ";
        } else if (command.usesSecureMessaging()) {
            chained = "(Secured) ";
        }

        // The branches are tried in order and the first match wins, so a later template that
        // shares its first three header bytes with an earlier matchesCommand template is never
        // chosen; keep this order in mind when adding or moving branches.
        if (matchesCommand(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()), command)) {
            return String.format("%sSelect by AID %s", chained, toHex(command.getData()));
        } else if (matchesCommand(SeosApduFactory.selectAdfCommand(SELECT_P1, ApduDescriber.EMPTY_OID_LIST), command)) {
            return String.format("%sSelect ADF by OIDs %s", chained, describeOids(command.getData()));
        } else if (matchesCommand(SeosApduFactory.listAdfCommand(false, false), command)) {
            // Header byte 3 carries the List ADF option bits; bit 0 asks for metadata and bit 1
            // for changed ADFs only, as BitOperation.isBitSet tests them.
            byte p1 = command.getHeader()[3];
            boolean includeDetails = BitOperation.isBitSet(p1, 0);
            boolean changedOnly = BitOperation.isBitSet(p1, 1);

            String postfix = "";
            if (includeDetails && changedOnly) {
                postfix = " including metadata & only changed ADFs";
            } else if (includeDetails) {
                postfix = " including metadata";
            } else if (changedOnly) {
                postfix = " only changed ADFs";
            }
            return String.format("%sList ADF%s", chained, postfix);
        } else if (matchesCommand(SeosApduFactory.selectGlobalAdfWithResponseCommand(SELECT_P1), command)) {
            return String.format("%sSelect GDF with response. KeyRef: %02X", chained, command.getHeader()[3]);
        } else if (matchesCommand(SeosApduFactory.selectGlobalAdfCommand(), command)) {
            return String.format("%sSelect GDF", chained);
        } else if (matchesCommand(SeosApduFactory.getChallengeCommand(SELECT_P1, new byte[]{}), command)) {
            String authState = "";
            // Whether the template holds the challenge tag or the response tag decides the step of
            // the two-step exchange; a body that cannot be parsed leaves the step out.
            AuthenticationTemplate auth = parseAuthTemplate(command);
            if (auth != null) {
                if (auth.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    authState = " (1/2): Get challenge,";
                } else if (auth.containsTag(AuthenticationTemplate.RESPONSE_TAG)) {
                    authState = " (2/2): Mutual authentication,";
                }
            }
            return String.format("%sGeneral authenticate%s KeyRef: %02X Body: %s", chained, authState, command.getHeader()[3], toHex(command.getData()));
        } else if (matchesCommand(SeosApduFactory.getDataCommand(EMPTY_BYTES), command)) {
            String getData = "";
            if (hasData(command)) {
                byte[] data = command.getData();
                // For a tag list the first two bytes are skipped, so data 5C 02 FF 00 logs "from
                // tag FF00"; an extended header list skips only its first byte.
                if (data[0] == TAG_LIST_TAG) {
                    getData = String.format("from tag %s", toHex(Arrays.copyOfRange(data, 2, data.length)));
                } else if (data[0] == EXTENDED_HEADER_TAG) {
                    getData = String.format("with extended header list %s", toHex(Arrays.copyOfRange(data, 1, data.length)));
                }
            }
            return String.format("%sGet data %s", chained, getData);
        } else if (matchesCommand(SeosApduFactory.putDataCommand(), command)) {
            String putData = describePutData(command);
            String putDataOuter = "";
            if (!putData.isEmpty()) {
                putDataOuter = String.format(" to %s", putData);
            }
            return String.format("%sPut data%s", chained, putDataOuter);
        } else if (matchesCommand(SeosApduFactory.amrCommand(), command)) {
            return String.format("%sAMR with payload %s", chained, toHex(command.getData()));
        } else if (matchesCommand(SeosApduFactory.removeApplicationCommand(SEOS_ADF_OID), command)) {
            return String.format("%sRemove ADF with OID: %s", chained, describeOids(command.getData()));
        } else if (matchesCommand(SeosApduFactory.getResponseCommand(StatusWord.BYTES_REMAINING), command)) {
            String bytesRemaining = "";
            // Le is boxed and may be null when the command carries none, and then the remaining
            // count is left out.
            if (command.getLe() != null) {
                bytesRemaining = String.format(". Bytes remaining: %d", command.getLe());
            }
            return String.format("%sGet response%s", chained, bytesRemaining);
        } else if (headerMatches(SeosApduFactory.activateAdfCommand(SEOS_ADF_OID.seosData(), false), command)) {
            return String.format("%sActivate ADF with OID: %s", chained, describeOids(command.getData()));
        } else if (headerMatches(SeosApduFactory.activateGlobal(), command)) {
            return String.format("%sActivate GDF", chained);
        } else if (headerMatches(SeosApduFactory.activateGlobalOneTime(), command)) {
            return String.format("%sActivate GDF one time", chained);
        } else if (headerMatches(SeosApduFactory.deactivateAdfCommand(SEOS_ADF_OID.seosData(), false), command)) {
            return String.format("%sDeactivate ADF with OID: %s", chained, describeOids(command.getData()));
        } else if (headerMatches(SeosApduFactory.deactivateGlobalCommand(), command)) {
            return String.format("%sDeactivate GDF", chained);
        } else if (matchesCommand(SeosApduFactory.akeCommand(SELECT_P1), command)) {
            String certAndKey = "";
            AuthenticationTemplate exchange = parseAuthTemplate(command);
            // Both the 0xA0 tag and the challenge tag must be present, or only the key reference
            // is logged.
            if (exchange != null
                && exchange.containsTag(new SeosTag(0xA0))
                    && exchange.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                byte[] certificate = exchange.getContent(new SeosTag(0xA0));
                byte[] ephKey = exchange.getContent(AuthenticationTemplate.CHALLENGE_TAG);
                // Only the first 16 hex characters (8 bytes) are kept; content shorter than that
                // makes substring throw, and describeCommand catches it.
                certAndKey = String.format(
                        " Certificate %s public key: %s",
                        toHex(certificate).substring(0, 16) + "...",
                        toHex(ephKey).substring(0, 16) + "...");
            }
            return String.format("%sGeneral Authenticate AKE (no privacy):%s KeyRef: %02X", chained, certAndKey, command.getHeader()[3]);
        } else if (matchesCommand(SeosApduFactory.generalAuthenticateEcc(SELECT_P1), command)) {
            String authState = "";
            AuthenticationTemplate template = parseAuthTemplate(command);
            if (template != null) {
                if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    authState = String.format(
                            " (1/2): Ephemeral public key: %s",
                            toHex(template.getContent(AuthenticationTemplate.CHALLENGE_TAG)).substring(0, 16) + "...");
                } else if (template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    authState = String.format(
                            " (2/2): Encrypted certificate: %s",
                            toHex(template.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)).substring(0, 16) + "...");
                }
            }
            return String.format("%sGeneral Authenticate AKE%s KeyRef: %02X", chained, authState, command.getHeader()[3]);
        } else if (matchesCommand(SeosApduFactory.generalAuthenticateEccTerminalMode(SELECT_P1), command)) {
            String authState = "";
            AuthenticationTemplate template = parseAuthTemplate(command);
            if (template != null) {
                // The whole body is compared as hex text before the tag checks, so this exact body
                // is reported as step 1 even if it also contains the challenge tag.
                if ("7C028100".equals(toHex(command.getData()))) {
                    authState = " (1/3): Create ephemeral keypair";
                } else if (template.containsTag(AuthenticationTemplate.CHALLENGE_TAG)) {
                    authState = String.format(
                            " (2/3): Card ephemeral public key: %s",
                            toHex(template.getContent(AuthenticationTemplate.CHALLENGE_TAG)).substring(0, 16) + "...");
                } else if (template.containsTag(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)) {
                    authState = String.format(
                            " (3/3): Encrypted card certificate: %s",
                            toHex(template.getContent(AuthenticationTemplate.ENCRYPTED_CERTIFICATE)).substring(0, 16) + "...");
                }
            }
            return String.format("%sGeneral Authenticate Terminal AKE%s KeyRef: %02X", chained, authState, command.getHeader()[3]);
        } else if (matchesCommand(SeosApduFactory.adminSelectAdfCommand(ApduDescriber.EMPTY_OID_LIST), command)) {
            return String.format("%sAdmin Select ADF by OID's %s", chained, describeOids(command.getData()));
        } else if (matchesCommand(SeosApduFactory.clearFileSystemCommand(), command)) {
            return String.format("%sClear filesystem", chained);
        } else if (matchesCommand(SeosApduFactory.initializeFileSystemCommand(new byte[0]), command)) {
            return String.format("%sInitialize filesystem. Parameters: %s", chained, toHex(command.getData()));
        } else {
            // A command that no template matches is logged in full as hex.
            return String.format("%sUnknown command: %s", chained, command.toHexString());
        }
    }

    private static String describeOids(byte[] oids) {
        // Reads OIDs one after another until readObject returns null; empty input gives an empty
        // string.
        SeosInputStream is = new SeosInputStream(oids);
        List<String> describedOids = new ArrayList<>();
        try {
            Oid oid;
            // The cast assumes every object is an Oid; a ClassCastException is not caught here and
            // reaches describeCommand.
            while ((oid = (Oid)is.readObject()) != null) {
                describedOids.add(oidToString(oid));
            }
        } catch (IOException e) {
            // An IOException partway through drops any OIDs already read and returns only this
            // marker.
            return "unable to parse";
        }

        return join("|", describedOids);
    }

    private static SeosObject parseDataObject(ApduCommand command) {
        SeosObject dataObject = null;
        try {
            if (hasData(command)) {
                dataObject = new SeosInputStream(command.getData()).readObject();
            }
        } catch (IOException e) { }
        return dataObject;
    }

    private static AuthenticationTemplate parseAuthTemplate(ApduCommand command) {
        AuthenticationTemplate auth = null;
        try {
            if (hasData(command)) {
                auth = AuthenticationTemplate.parse(command.getData());
            }
        } catch (Exception e) { }
        return auth;
    }

    public static String describeResult(ApduResult result) {
        try {
            return ApduDescriber.formatResult(result);
        } catch (Exception e) {
            LOG.error("Error while describing R-APDU ({})", e);
            return String.format("Encountered %s while processing R-APDU for log", e.getClass().getSimpleName());
        }
    }

    /**
     * The first parameter receives the factory-built template and the second the command being
     * described; the template is copied with the command's secure-messaging and chained flags so
     * those flags never block a match.
     */
    private static boolean matchesCommand(ApduCommand command, ApduCommand expected) {
        ApduCommand copy = command.copyWithoutData(expected.usesSecureMessaging(), expected.isChained());
        byte[] copyHeader = copy.getHeader();
        byte[] expHeader = expected.getHeader();

        // When the full headers differ, only bytes 0 to 2 are compared, so byte 3, which holds key
        // references and option bits here, does not affect the match.
        if (Arrays.equals(expHeader, copyHeader)) {
            return true;
        } else {
            byte[] copyCla = new byte[]{copyHeader[0], copyHeader[1], copyHeader[2]};
            byte[] expCla = new byte[]{expHeader[0], expHeader[1], expHeader[2]};
            return Arrays.equals(expCla, copyCla);
        }
    }

    private static String formatResult(ApduResult result) {
        String resultLog;
        if (result.hasData()) {
            // Only the payload length is logged, never its content.
            resultLog = String.format(" (payload: %d bytes)", result.data().length);
        } else {
            resultLog = "";
        }
        String status = result.status().toString();
        // Keeps the text between the first "(" and the first ")"; a status text without both
        // parentheses makes substring throw, and describeResult catches it.
        status = status.substring(status.indexOf("("), status.indexOf(")"));
        status = status.replace("(", "").replace(")", "");
        status = status.replace("No Error", "OK");
        // The result reads as the status text, then its hex in parentheses, then the payload
        // length if there is one.
        resultLog = status + " (" + result.status().toHexString() + ")" + resultLog;
        return resultLog;
    }

    private static boolean headerMatches(ApduCommand command, ApduCommand expected) {
        byte[] copyHeader = command.copyWithoutData(expected.usesSecureMessaging(), expected.isChained()).getHeader();
        return Arrays.equals(expected.getHeader(), copyHeader);
    }

    /**
     * Gives the empty data used to build the Get data template.
     */
    private static final byte[] EMPTY_BYTES = new byte[]{};
    /**
     *  Parses a raw C-APDU and returns a string describing the command.
     */
    public static String describeRawCommand(byte[] rawCommand) {
        ApduCommand cmd;
        try {
            // Parse failures are logged and returned as text here; a parsed command then goes
            // through describeCommand, which catches its own failures.
            cmd = ApduCommand.parse(rawCommand);
        } catch (Exception e) {
            LOG.error("Error while parsing C-APDU ({}) into ApduCommand", toHex(rawCommand), e);
            return String.format("Encountered %s while parsing %s for log", e.getClass().getSimpleName(), toHex(rawCommand));
        }
        return describeCommand(cmd);
    }

    /**
     * Puts the separator only between items, so one item gives no separator and an empty list
     * gives "".
     */
    private static String join(CharSequence separator, Iterable<?> items) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = items.iterator();
        if (iterator.hasNext()) {
            while (true) {
                builder.append(iterator.next());
                if (!iterator.hasNext()) {
                    break;
                }
                builder.append(separator);
            }
        }
        return builder.toString();
    }
}
