package jp.gr.java_conf.myoshii.android.framework.iab;

import android.support.annotation.Nullable;
import android.util.SparseArray;

/**
 * In-app Billing API に関する結果
 *
 */
public enum IabResponse {
    /**
     * Success
     */
    BILLING_RESPONSE_RESULT_OK(0, "0:OK"),
    /**
     * User pressed back or canceled a dialog
     */
    BILLING_RESPONSE_RESULT_USER_CANCELED(1, "1:User Canceled"),
    /**
     * Network connection is down
     */
    BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE(2, "2:Network down"),
    /**
     * Billing API version is not supported for the type requested
     */
    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3, "3:Billing Unavailable"),
    /**
     * Requested product is not available for purchase
     */
    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4, "4:Item unavailable"),
    /**
     * Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or
     * properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
     */
    BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5, "5:Developer Error"),
    /**
     * Fatal error during the API action
     */
    BILLING_RESPONSE_RESULT_ERROR(6, "6:Error"),
    /**
     * Failure to purchase since item is already owned
     */
    BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7, "7:Item Already Owned"),
    /**
     * Failure to consume since item is not owned
     */
    BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8, "8:Item not owned"),

    /**
     * Codes below zero are this helper's own. Codes 0 to 8 follow the billing service's response
     * codes.
     */
    IABHELPER_REMOTE_EXCEPTION(-1001, "Remote exception during initialization"),
    IABHELPER_BAD_RESPONSE(-1002, "Bad response received"),
    /**
     * The public key doesn't match.
     */
    IABHELPER_VERIFICATION_FAILED(-1003, "Purchase signature verification failed"),
    IABHELPER_SEND_INTENT_FAILED(-1004, "Send intent failed"),
    IABHELPER_USER_CANCELLED(-1005, "User cancelled"),
    IABHELPER_UNKNOWN_PURCHASE_RESPONSE(-1006, "Unknown purchase response"),
    /**
     * The purchase token is missed.
     */
    IABHELPER_MISSING_TOKEN(-1007, "Missing token"),
    IABHELPER_UNKNOWN_ERROR(-1008, "Unknown error"),
    /**
     * The {@link ItemType#SUBSCRIPTION} is not supported.
     */
    IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE(-1009, "Subscriptions not available"),
    /**
     * The purchased item is not owned by this user.
     */
    IABHELPER_INVALID_CONSUMPTION(-1010, "Invalid consumption attempt"),
    /**
     * {@link InterruptedException}
     */
    IABHELPER_INTERRUPTED_EXCEPTION(-1011, "InterruptedException"),
    /**
     * JSONException
     */
    IABHELPER_JSON_EXCEPTION(-1012, "JSONException"),
    /**
     * Service bind failed
     */
    IABHELPER_SERVICE_BIND_FAILURE(-1013, "Service Bind Failure"),

    IABHELPER_OTHER_ERROR(-1014, "Other error");

    /**
     * Maps each numeric code to its constant. It is filled once, in the static block below.
     */
    private static final SparseArray<IabResponse> RESPONSE_TABLE;

    static {
        final int size = IabResponse.values().length;
        RESPONSE_TABLE = new SparseArray<>(size);

        // The codes do not ascend (0 to 8, then -1001 downward). For a key not above the last one,
        // SparseArray.append falls back to an ordered insert, so lookups still work. Every code
        // must be unique, or a later constant replaces an earlier one.
        for (IabResponse response : IabResponse.values()) {
            RESPONSE_TABLE.append(response.mRespCode, response);
        }
    }

    /**
     * Returns null for a code not listed here, such as 9 or -1015.
     */
    @Nullable
    public static IabResponse fromRespCode(int respCode) {
        return RESPONSE_TABLE.get(respCode);
    }

    private final int mRespCode;
    private final String mMessage;

    IabResponse(int respCode, String message) {
        mRespCode = respCode;
        mMessage = message;
    }

    /**
     * Gives the short message, for example "7:Item Already Owned", not the constant name.
     */
    @Override
    public String toString() {
        return mMessage;
    }

    public boolean isSuccess() {
        return this == BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * response が成功か
     * @param response
     * @return {@code true} 成功
     */
    public static boolean isOk(int response) {
        return response == IabResponse.BILLING_RESPONSE_RESULT_OK.mRespCode;
    }
}
