package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import org.junit.Test;

public class ErrorsAndInvitationCodeTest {

    @Test
    public void invitationCodesCarryTheirEnvironment() {
        assertTrue(InvitationCode.validateCodeFormat("1ABC-DEFG-HJKL-MNPQ"));
        assertTrue(InvitationCode.validateCodeFormat("FABCDEFGHJKLMNPQ"));
        assertEquals(1, InvitationCode.environmentFromCode("1ABC-DEFG-HJKL-MNPQ"));
        assertEquals(15, InvitationCode.environmentFromCode("FABCDEFGHJKLMNPQ"));

        assertFalse(InvitationCode.validateCodeFormat("GABC-DEFG-HJKL-MNPQ"));
        assertFalse(InvitationCode.validateCodeFormat("1abc-defg-hjkl-mnpq"));
        assertFalse(InvitationCode.validateCodeFormat("1ABC-DEFG-HJKL"));
        assertFalse(InvitationCode.validateCodeFormat(null));
        assertThrows(IllegalArgumentException.class, () -> InvitationCode.environmentFromCode("short"));
    }

    @Test
    public void internalErrorsMapToApiErrors() {
        MobileKeysException corrupt = new MobileKeysException(
                InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, null, "bad tag");
        assertEquals(MobileKeysApiErrorCode.VAULT_CORRUPT, corrupt.getErrorCode());
        assertTrue(corrupt.getMessage().contains("bad tag"));
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE,
                InternalErrorCode.UNKNOWN_INVITATION_CODE.getApiErrorCode());
        assertEquals(InternalErrorCode.SERVER_COMMUNICATION_FAILED, InternalErrorCode.fromStatusCode(502));
        assertEquals(InternalErrorCode.ENDPOINT_ERROR, InternalErrorCode.fromStatusCode(404));
    }

}
