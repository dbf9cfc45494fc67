/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served): how a login ended. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Pairs a response code with a credential, which may be null.
 */
public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential credential;

    LineLoginResult(LineApiResponseCode responseCode, LineCredential credential) {
        this.responseCode = responseCode;
        this.credential = credential;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return credential;
    }
}
