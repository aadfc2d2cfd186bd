// Example: a host app's part, run under Robolectric (the SDK's host here) with the backend stand-in.
// Not a test: `mvn -B test -Pexample` runs it alone and it prints what each step got back.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.adevent.AdEventListener;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.event.AdEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    /**
     * Set from the SDK's callbacks and read by the polling loop in run; it is volatile so the loop
     * sees a write made on another thread, and true ends the wait.
     */
    private static volatile boolean done;

    /** The host app's Activity: starts the SDK, then shows an ad event. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starts the SDK's init with the media id, secret and user id that run registered with
            // the backend stub; the lambda is called when init finishes.
            CoreManager.getInstance().initialize(this, "1001", "media-secret", "user-1", success -> {
                System.out.println("initialize: onFinish(" + success + ")");
                // A failed init ends the wait at once, and a successful one keeps waiting until an
                // ad-event callback sets done.
                done = !success;
                if (success) {
                    showAdEvent();
                }
            });
        }

        private void showAdEvent() {
            AdEventManager adEvent = AdEventManager.getInstance();
            adEvent.setAdEventListener(new AdEventListener() {
                @Override
                public void onAdEventOpened(String unitId) {
                    System.out.println("ad event: onAdEventOpened(" + unitId + ")");
                    done = true;
                }

                @Override
                public void onAdEventClosed(String unitId) {
                    System.out.println("ad event: onAdEventClosed(" + unitId + ")");
                }

                @Override
                public void onAdEventFailedToShow(String unitId, AdiscopeError code) {
                    System.out.println("ad event: onAdEventFailedToShow(" + unitId + ", " + code + ")");
                    done = true;
                }
            });
            // Prints show's return value; each listener callback prints on its own line if and
            // when it is called.
            System.out.println("ad event: show(unit-1) = " + adEvent.show(this, "unit-1"));
        }
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub();
        // Registers the media credentials and the unit that HostActivity uses, so the stub knows
        // them.
        backend.addMedia("1001", "media-secret", 1);
        backend.addUnit("unit-1", "rv-1");
        backend.start();
        // The device's ANDROID_ID, which a real device always has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // setup takes the activity through create, start and resume, so onCreate starts the SDK
        // here.
        Robolectric.buildActivity(HostActivity.class).setup();
        // Waits no more than 15000 ms for done.
        long end = System.currentTimeMillis() + 15000;
        while (!done && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper so far; under Robolectric such tasks run
            // only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads, such as the stub's, time to answer before the next idle.
            Thread.sleep(10);
        }
        // Shuts the stub down whether or not done was reached.
        backend.stop();
    }
}
