/*
 * Parcelable that carries a result callback across processes as a Binder. On the sending side,
 * writeToParcel creates a CallbackStub the first time and writes its binder. On the receiving
 * side, the Parcel constructor turns that binder back into an IResultCallback proxy. A result sent
 * to the stub reaches onReceiveResult, which is empty in this class.
 */
package parcel.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class CallbackReceiver implements Parcelable {
    final Handler handler = null;
    IResultCallback callbackBinder;

    // CTOR METHODS ===============================================================================
    CallbackReceiver(Parcel in) {
        // In the unparcelled copy, callbackBinder already refers to the remote stub, so writing
        // that copy out again forwards the same binder instead of creating a new stub.
        callbackBinder = IResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {/* Do nothing */}

    @Override public int describeContents() { return 0; }

    public static final Parcelable.Creator<CallbackReceiver> CREATOR = new Parcelable.Creator<CallbackReceiver>() {
        @Override public CallbackReceiver createFromParcel(Parcel in) {
            return new CallbackReceiver(in);
        }

        @Override public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };

    @Override public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes create only one stub, so every parcel carries the same
        // binder.
        synchronized (this) {
            if (callbackBinder == null) {
                callbackBinder = new CallbackStub();
            }
            dest.writeStrongBinder(callbackBinder.asBinder());
        }
    }

    class DeliverResult implements Runnable {
        final int resultCode;
        final Bundle resultData;

        DeliverResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class CallbackStub extends IResultCallback.Stub {
        @Override public void onResult(int resultCode, Bundle resultData) {
            // handler is a final field set to null, so onReceiveResult runs directly on the Binder
            // thread that received the call.
            if (handler != null) {
                handler.post(new DeliverResult(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }
}
