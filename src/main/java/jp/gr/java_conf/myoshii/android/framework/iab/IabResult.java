/*
 * Immutable holder for a billing response code and a readable message built from it; isSuccess
 * compares the stored code with the OK code.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

import android.support.annotation.Nullable;

/**
 * IabHelper のレスポンスを外部に通知するための結果
 *
 */
public final class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, @Nullable String message) {
        mResponse = response;
        final IabResponse resp = IabResponse.fromRespCode(response);
        String respDesc = resp.toString();
        // Example: code 7 with message "Owned" gives "Owned (response: 7:Item Already Owned)"; a
        // null or blank message leaves just "7:Item Already Owned".
        if (message == null || message.trim().isEmpty()) {
            mMessage = respDesc;
        } else {
            mMessage = message + " (response: " + respDesc +")";
        }
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return IabResponse.isOk(mResponse);
    }
}
