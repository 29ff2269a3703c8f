package com.assaabloy.mobilekeys.common.invitation;

import java.util.regex.Pattern;

/**
 * An invitation code is four groups of four upper-case letters or digits, with or without a dash
 * between the groups, e.g. "2ABC-DEFG-HJKL-MNPQ". Its first character is a hex digit: the code of
 * the server environment that issued it.
 */
public final class InvitationCode {
    private static final Pattern FORMAT =
            Pattern.compile("[0-9A-F][0-9A-Z]{3}(-?[0-9A-Z]{4}){3}");

    private InvitationCode() {
    }

    public static boolean validateCodeFormat(String code) {
        return code != null && FORMAT.matcher(code).matches();
    }

    /**
     * @throws IllegalArgumentException if the code is not in the invitation code format
     */
    public static int environmentFromCode(String code) {
        if (!validateCodeFormat(code)) {
            throw new IllegalArgumentException("Not an invitation code: " + code);
        }
        return Character.digit(code.charAt(0), 16);
    }
}
