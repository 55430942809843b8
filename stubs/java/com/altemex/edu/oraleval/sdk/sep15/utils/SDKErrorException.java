// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// an SDKError thrown as an exception.
package com.altemex.edu.oraleval.sdk.sep15.utils;

import com.altemex.edu.oraleval.sdk.sep15.SDKError;

public class SDKErrorException extends Exception {
    public final SDKError error;

    public SDKError sdkError() {
        return error;
    }

    public SDKErrorException(SDKError error) {
        super(String.valueOf(error), error == null ? null : error.exp);
        this.error = error;
    }
}
