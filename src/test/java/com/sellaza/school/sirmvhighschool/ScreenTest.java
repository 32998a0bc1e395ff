/*
 * Base of the screen tests. It runs them under Robolectric and holds each class until the stub
 * server accepts connections. It also gives helpers to edit default preferences, to run the main
 * looper until a condition holds, to list an adapter's items as text and to pick a date in a
 * DatePickerDialog.
 */
package com.sellaza.school.sirmvhighschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Adapter;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the screens' tests share: the stub server (started by mvn test), preferences, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    @BeforeClass
    public static void waitForSchoolServer() throws Exception {
        // The server gets 60 s to come up before the test class fails.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // This only checks that localhost port 443 accepts a TCP connection; the socket is
            // closed at once.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                // After the deadline the last connection error is rethrown, failing the whole
                // class.
                if (System.currentTimeMillis() > end) throw notYet;
                Thread.sleep(200);
            }
        }
    }

    static SharedPreferences.Editor prefs() {
        // This returns an editor, so callers must commit for the screen to see the values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Idles the main looper until done holds, for 20 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main thread, such as network replies. The sleep
            // gives background request threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        // String.valueOf turns a null item into "null" rather than throwing.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    /** Taps the date field and picks 24 Dec 2026 in the dialog it opens. */
    static void pickDate(Activity activity, int field) {
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so 11 is December. Datepickerdob adds one, which
        // gives "24-12-2026".
        dialog.updateDate(2026, 11, 24);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date-set callback that writes the text into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
