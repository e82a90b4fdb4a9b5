/*
 * Checks the client side of a Custom Tabs service binder: TabsService.Stub.asInterface wraps a
 * foreign Binder in a proxy that turns warmup and newSession into transactions, and returns a
 * local Stub as it is. The fake Service checks each parcel's interface token, records the decoded
 * call and answers with whatever its answer field holds at that moment. Because of that, the first
 * test can switch the answer between calls and see both values come back. The second test covers
 * the in-process and null cases of asInterface.
 */
package lib.support.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.support.customtabs.ICustomTabsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Custom Tabs binder client. */
@RunWith(RobolectricTestRunner.class)
public class TabsServiceTest {
    /**
     * Must equal the token the proxy writes into each request, or enforceInterface in the fake
     * service rejects the call.
     */
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** A service on the other side: checks the descriptor, records each call, answers as told. */
    static class Service extends Binder {
        final List<String> calls = new ArrayList<>();
        boolean answer;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws on a parcel that carries another interface token, so a proxy using a
            // different descriptor fails the test here.
            data.enforceInterface(DESCRIPTOR);
            // Code 2 is read as warmup's long and any other code as newSession's binder, so the
            // recorded strings show exactly what crossed the binder.
            calls.add(code == 2 ? "warmup " + data.readLong() : "newSession " + data.readStrongBinder());
            // The reply is an exception header followed by an int, which the proxy reads back as
            // the boolean result.
            reply.writeNoException();
            reply.writeInt(answer ? 1 : 0);
            return true;
        }
    }

    @Test
    public void remoteServiceGetsWarmupAndNewSessionAndItsAnswerComesBack() throws Exception {
        Service service = new Service();
        TabsService tabs = TabsService.Stub.asInterface(service);
        // Set to true before warmup and to false before newSession, so a proxy that returned a
        // constant would fail one of the two asserts.
        service.answer = true;
        assertTrue(tabs.warmup(7L));
        ICustomTabsCallback callback = new ICustomTabsCallback.Stub() {
            @Override public void onNavigationEvent(int navigationEvent, android.os.Bundle extras) { }
            @Override public void extraCallback(String callbackName, android.os.Bundle args) { }
            @Override public void onMessageChannelReady(android.os.Bundle extras) { }
            @Override public void onPostMessage(String message, android.os.Bundle extras) { }
            @Override public void onRelationshipValidationResult(int relation, android.net.Uri origin, boolean result, android.os.Bundle extras) { }
        };
        service.answer = false;
        assertFalse(tabs.newSession(callback));
        assertEquals(List.of("warmup 7", "newSession " + callback.asBinder()), service.calls);
        // The proxy's asBinder hands back the very Binder it wraps.
        assertSame(service, tabs.asBinder());
    }

    @Test
    public void localServiceIsUsedDirectlyAndNoBinderIsNone() {
        TabsService.Stub local = new TabsService.Stub() {
            { attachInterface(this, DESCRIPTOR); }
            @Override public boolean warmup(long flags) { return true; }
            @Override public boolean newSession(ICustomTabsCallback cb) { return true; }
            @Override public IBinder asBinder() { return this; }
        };
        assertSame(local, TabsService.Stub.asInterface(local));
        // A null binder gives null rather than a proxy.
        assertEquals(null, TabsService.Stub.asInterface(null));
    }
}
