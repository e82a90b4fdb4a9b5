/*
 * Defines a one-method Binder interface, with the usual Stub and Proxy pair, that passes a result
 * code and an optional Bundle between processes. A receiver subclasses Stub and implements
 * onResult. A sender turns the IBinder it was given into an IResultCallback with asInterface and
 * calls onResult. The Proxy writes the arguments into a Parcel and transacts them one-way, so the
 * caller never waits and gets no reply. Stub.onTransact reads the same layout back in the same
 * order.
 */
package parcel.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written Binder interface that carries one result (a code and a Bundle) back to the side
 * that sent the callback. Calls are one-way.
 */
public interface IResultCallback extends IInterface {

    void onResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultCallback {
        /**
         * Must match on both sides: the Proxy writes it as the interface token and onTransact
         * enforces it, so with a mismatch the call is rejected and onResult never runs.
         */
        private static final String DESCRIPTOR = "parcel.receiver.IResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process the local object is returned directly, with no parceling.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IResultCallback) {
                return (IResultCallback) iface;
            }
            return new Proxy(binder);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                // The int before the Bundle is a presence flag written by the Proxy: 0 means null,
                // and any other value means a Bundle follows.
                Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResult(resultCode, resultData);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void onResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Passes no reply Parcel because of FLAG_ONEWAY; transact returns once the
                    // call is queued, not after onResult runs.
                    remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back to the pool even when
                    // transact throws.
                    data.recycle();
                }
            }
        }
    }
}
