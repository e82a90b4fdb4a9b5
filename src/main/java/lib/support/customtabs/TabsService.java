/*
 * Client binding for a Custom Tabs service over Binder, with two calls: warmup and newSession.
 * asInterface returns the local object when the binder lives in this process. Otherwise it wraps
 * the binder in a Proxy. The Proxy writes each call into a Parcel under the service descriptor,
 * calls transact with a fixed code and rethrows any remote exception. It then reads an int from
 * the reply, where nonzero means true.
 */
package lib.support.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

public interface TabsService extends IInterface {

    boolean warmup(long flags) throws RemoteException;

    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements TabsService {

        public static TabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // This returns a non-null value only for a local Binder registered under this
            // descriptor. For a remote binder it returns null, and a Proxy is built.
            IInterface iface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if ((iface != null) && (iface instanceof TabsService)) {
                return (TabsService) iface;
            }

            return new Proxy(binder);
        }

        private static class Proxy implements TabsService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);

                    // The codes 2 and 3 must match the service's onTransact codes. Flag 0 makes
                    // the call synchronous, so it blocks until the reply arrives.
                    remote.transact(2, data, reply, 0);
                    // This must run before readInt, so that an exception written by the service is
                    // thrown instead of being read as the result.
                    reply.readException();

                    return (reply.readInt() != 0);
                } finally {
                    // The finally block returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    remote.transact(3, data, reply, 0);
                    reply.readException();

                    return (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
