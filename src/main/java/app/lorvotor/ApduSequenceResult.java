/*
 * Holds the APDU responses gathered while running a sequence of commands, plus an optional failing
 * status word and error type. The three-argument constructor, which the other two call, derives an
 * error type from the status word when none is given, so hasError and isConnectionError read the
 * same state. toString and getHexResults render each response as hex.
 */
package app.lorvotor;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores the APDU results of a given sequence of commands.
 */
public class ApduSequenceResult {

    public enum ErrorType {

        SECURE_ELEMENT_ERROR,

        CONNECTION_ERROR;

        /**
         * Enum.valueOf needs the exact constant name, so an unknown name throws
         * IllegalArgumentException and null throws NullPointerException.
         */
        public static ErrorType parse(String s) {
            return Enum.valueOf(ErrorType.class, s);
        }

    }

    private final List<ApduResult> results;
    private final StatusWord failureWord;
    private final ErrorType errorType;

    public ApduSequenceResult(List<ApduResult> results) {
        this(results, null, null);
    }

    public ApduSequenceResult(List<ApduResult> results, StatusWord failureWord) {
        this(results, failureWord, null);
    }

    /**
     * For example, a status word other than NO_ERROR with a null type gives SECURE_ELEMENT_ERROR,
     * CONNECTION_ERROR is kept whatever the word is, and NO_ERROR or null with a null type leaves
     * errorType null.
     */
    public ApduSequenceResult(List<ApduResult> results, StatusWord failureWord, ErrorType errorType) {
        this.results = results;
        this.failureWord = failureWord;
        // Without an explicit error type, a failure word other than NO_ERROR means a secure
        // element error
        if (errorType == null && (failureWord != null && failureWord != StatusWord.NO_ERROR)) {
            this.errorType = ErrorType.SECURE_ELEMENT_ERROR;
        } else {
            this.errorType = errorType;
        }
    }

    /**
     * Each hex value is followed by a comma, and the last comma is cut when the list is non-empty,
     * so two results give "[a,b]" and none give "[]".
     */
    private String formatResults(List<ApduResult> values) {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (final ApduResult apduResult : values) {
            sb.append(apduResult.toHexString());
            sb.append(',');
        }
        if (!values.isEmpty()) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(']');

        return sb.toString();
    }

    public boolean isConnectionError() {
        return errorType != null && (errorType == ErrorType.CONNECTION_ERROR);
    }

    /**
     * Builds a new list on each call, with one hex string per response in sequence order.
     */
    public List<String> getHexResults() {
        final List<String> hexResults = new ArrayList<>();
        for (final ApduResult result : results) {
            hexResults.add(result.toHexString());
        }
        return hexResults;
    }

    /**
     * Check if the sequence ended with an error
     */
    public boolean hasError() {
        // An explicit error type counts as an error even when the status word is NO_ERROR.
        return errorType != null
                || (failureWord != null && failureWord != StatusWord.NO_ERROR);
    }

    @Override
    public String toString() {
        return "ApduSequenceResult{"
                + "apduResults=" + formatResults(results)
                + ", failureWord=" + failureWord
                + ", errorType=" + errorType
                + '}';
    }
}
