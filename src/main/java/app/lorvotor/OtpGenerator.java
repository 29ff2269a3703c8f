package app.lorvotor;

import lorvotor.StatusChecks;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpGenerator {

    private final SeosSecureElement sessionOpener;

    private final MobileKey mobileKey;

    public OtpGenerator(SeosSecureElement sessionOpener, MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    public long getOtpCounter() {
        Session session = null;

        try {

            SessionParameters sessionParameters =
                new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                    .build();

            session = sessionOpener.openSession(sessionParameters);

            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            StatusChecks.checkStatus(result, "");

            if (!result.hasResponseData()) {
                throw new SecureElementException(
                    "Permission denied for generating OTP for key " + mobileKey
                );
            }

            OtpCounter otpCounter = (OtpCounter) result.responseData();
            return otpCounter.counter();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    public String getOtpValue() {
        Session session = null;

        try {

            SessionParameters sessionParameters =
                new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0))
                    .build();

            session = sessionOpener.openSession(sessionParameters);
            CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));

            StatusChecks.checkStatus(result, "");

            if (!result.hasResponseData()) {
                throw new SecureElementException(
                    "Permission denied for generating OTP for key " + mobileKey
                );
            }

            OtpValue otpValue = (OtpValue) result.responseData();
            return otpValue.formatted();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
