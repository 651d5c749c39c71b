/*
 * Robolectric tests for the test and sample screens, built directly with Robolectric.buildActivity
 * because the app has no path to them. The chat test seeds a user under id "1023" on the stub
 * backend, then drives the screen's start, enter and send buttons and watches its output text. The
 * sample test only advances the main looper and counts the letter views.
 */
package com.melribex.viscoop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.melribex.viscoop.AppDriver;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.LottieFontViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.State;

/** The test and sample screens, which nothing in the app starts. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * addUser assigns its own id, so the user is removed and put back under "1023", together with
     * a new blank channel under the same id.
     */
    @Test
    public void testScreenTalksToTheChatHostWithTheStoredSession() throws Exception {
        try (AppDriver driver = AppDriver.start()) {
            driver.signIn("sunny");
            State.User owner = driver.backend.state().addUser("호놀룰루tv", "tv@example.com", "tv1234");
            driver.backend.state().users.remove(owner.id);
            driver.backend.state().channels.remove(owner.id);
            owner.id = "1023";
            // The fresh Channel replaces the one addUser created under the old id.
            State.Channel channel = new State.Channel();
            channel.id = owner.id;
            driver.backend.state().users.put(owner.id, owner);
            driver.backend.state().channels.put(channel.id, channel);

            TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
            TextView output = test.findViewById(R.id.output);
            test.findViewById(R.id.start).performClick();
            // Half a second for the start button's connection before entering the room.
            AppDriver.runFor(500);
            test.findViewById(R.id.enterRoom).performClick();
            // The entry shows sunny, the session stored by signIn, not the owner added above.
            AppDriver.waitUntil("the entry", () -> output.getText().toString().contains("\"by\":\"sunny\""));
            ((EditText) test.findViewById(R.id.msgEditText)).setText("hi");
            test.findViewById(R.id.sendButton).performClick();
            AppDriver.waitUntil("the message", () -> output.getText().toString().contains("hohooho"));
            // Each received frame is prefixed in the output; the output starts with that prefix.
            assertTrue(output.getText().toString().startsWith("\n\nReceiving : "));
        }
    }

    @Test
    public void lottieSampleTypesItsLettersThenStartsOver() {
        LottieSampleActivity sample = Robolectric.buildActivity(LottieSampleActivity.class).setup().get();
        LottieFontViewGroup font = sample.findViewById(R.id.fontView);
        // 200 + 6 × 500 + 100 = 3300 ms of main-looper time, after which the font view holds 7
        // letter views.
        ShadowLooper.idleMainLooper(200 + 6 * 500 + 100, TimeUnit.MILLISECONDS);
        assertEquals(7, font.getChildCount());
        // Two more seconds and the view has removed every letter to start over.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(0, font.getChildCount());
    }
}
