/*
 * Kinds of billing items, each paired with the type string returned by getTypeString.
 */
package jp.gr.java_conf.myoshii.android.framework.iab;

public enum ItemType {
    INAPP("inapp"),
    SUBSCRIPTION("subs");

    private final String mTypeString;

    ItemType(String typeString) {
        mTypeString = typeString;
    }

    public String getTypeString() {
        return mTypeString;
    }
}
