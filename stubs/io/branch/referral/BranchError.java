// Stand-in for the Branch deep-link SDK's error (io.branch.referral.BranchError): the code and
// message of a deep link that could not be resolved.
package io.branch.referral;

public class BranchError {

    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
