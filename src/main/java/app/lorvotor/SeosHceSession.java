package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosHceSession implements ProcessorProvider, FragmentCodec {

    private static final Logger log = LoggerFactory.getLogger(SeosHceSession.class);

    private final MobileKeys lorvoTor;
    private ReaderSession readerSession;

    public static class ApduResponse {
        private StatusWord status;
        private byte[] responseBytes;


        public ApduResponse(byte[] responseBytes, StatusWord responseStatusWord) {
            this.responseBytes = responseBytes;
            this.status = responseStatusWord;
        }

        public byte[] getResponseBytes() {
            return responseBytes;
        }

        public void setResponseBytes(byte[] responseBytes) {
            this.responseBytes = responseBytes;
        }


        public void setStatus(StatusWord status) {
            this.status = status;
        }

        public StatusWord getStatus() {
            return status;
        }

    }

    public SeosHceSession(MobileKeys lorvoTor) {
        this.lorvoTor = lorvoTor;
    }

    @Override
    public byte[] getPayload() {
        try {
            openSession();
            return null;
        } catch (SeosException e) {
            throw new FragmentException(e.getMessage());
        }

    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean isReady() {
        return !isComplete();
    }

    @Override
    public FragmentCodec getProcessor() {
        return this;
    }
    public void scheduleReadback() {
        lorvoTor.scheduleReadback();
    }

    private ApduResult transmit(ApduCommand command) {
        return readerSession.process(command);
    }

    public void closeSession() {
        if (readerSession != null) {
            log.debug("closeSeosSession()");
            readerSession.close();
            readerSession = null;
        }
    }

    @Override
    public boolean isComplete() {
        return readerSession != null && readerSession.isSessionOpen();
    }

    @Override
    public void reset() {
        closeSession();
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public byte[] encode(byte[] bytes) {
        try {
            return processApdu(bytes).getResponseBytes();
        } catch (SeosException e) {
            throw new FragmentException(e.getMessage());
        }
    }

    public ApduResponse processApdu(byte[] commandBytes) throws SeosException {
        log.debug("Received apdu: " + HexUtils.toHex(commandBytes));

        if (readerSession == null) {
            throw new SeosException("No valid Seos session", StatusWord.FILE_NOT_FOUND);
        }

        ApduResult apduResult;
        try {
            ApduCommand command = ApduCommand.parse(commandBytes);
            if(command.isSelectAid()){
                byte[] aid = command.getData();
                if(SeosApdus.isSeosAid(aid)) {
                    ApduCommand defaultSeosAidSelect = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid());
                    apduResult = transmit(defaultSeosAidSelect);
                    if(apduResult.status()==StatusWord.NO_ERROR){
                        apduResult  = SeosApdus.wrapFciResponse(aid);
                    }
                }
                else {
                    log.warn("Select with invalid AID: {}, not in the Seos HCE AID range", HexUtils.toHex(aid));
                    StatusWord failStatusWord = StatusWord.FILE_NOT_FOUND;
                    return new ApduResponse(failStatusWord.toBytes(), failStatusWord);
                }
            }
            else {
                apduResult = transmit(command);
            }
            String responseData = apduResult.toHexString();
            log.debug("Response: {}", responseData);
            byte[] responseBytes = HexUtils.toBytes(responseData);
            return new ApduResponse(responseBytes, apduResult.status());
        } catch (RuntimeException e) {
            log.error("Failed to process command: {}", HexUtils.toHex(commandBytes), e);
            StatusWord failStatusWord = StatusWord.WRONG_LENGTH;
            return new ApduResponse(failStatusWord.toBytes(), failStatusWord);
        }

    }

    public void openSession() throws SeosException {
        try {
            if (readerSession == null) {
                log.debug("openSeosSession()");
                readerSession = lorvoTor.openReaderSession();
            }
        } catch (MobileKeysException e) {
            throw new SeosException("Failed to open reader APDU session", e, StatusWord.UNKNOWN);
        } catch (RuntimeException e) {
            throw new SeosException("Runtime exception, failed to open reader APDU session", e, StatusWord.UNKNOWN);
        }
    }
}
