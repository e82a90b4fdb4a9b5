/*
 * Checks that a CallbackReceiver written to a Parcel and read back still delivers results to the
 * original object. The copy's callbackBinder is called directly, and the original's
 * onReceiveResult records the code and a bundle value.
 */
package parcel.receiver;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A result callback that travels in a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {

    @Test
    public void resultSentThroughTheParcelledCopyReachesTheOriginal() throws Exception {
        List<String> received = new ArrayList<>();
        Parcel empty = Parcel.obtain();
        CallbackReceiver original = new CallbackReceiver(empty) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode + " " + resultData.getString("city"));
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The write left the position at the end, so it is rewound before CREATOR reads.
        parcel.setDataPosition(0);
        CallbackReceiver copy = CallbackReceiver.CREATOR.createFromParcel(parcel);

        Bundle data = new Bundle();
        data.putString("city", "Hanoi");
        // The call goes through the copy's binder, yet the assert expects the original's override
        // to have run.
        copy.callbackBinder.onResult(3, data);
        assertEquals(List.of("3 Hanoi"), received);
    }
}
