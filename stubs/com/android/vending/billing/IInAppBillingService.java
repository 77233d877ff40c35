// Stand-in for the Play Store's in-app billing AIDL interface (IInAppBillingService, API 3),
// written as plain Java: only the methods IabHelperImpl calls, and an in-process Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * ストアの課金サービスのインタフェースです。
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    /**
     * サービス側の実装の基底クラスです。同じプロセス内でだけ使えます。
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * Unlike generated AIDL stubs, no onTransact is overridden, so binder calls from other
         * processes never reach these methods.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * バインダーからインタフェースを取り出します。
         * @param obj サービスのバインダー
         * @return インタフェース (同じプロセスの実装でなければ null)
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // There is no proxy for another process: only a local Stub is returned.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
