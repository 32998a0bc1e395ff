/*
 * Robolectric tests of the circular form screen, Example. They cover the class spinner loaded from
 * the server, the date field filled from the picker, and the check that all three fields are
 * filled. They also cover posting a circular, which the stub server appends to
 * stubs/circulars.txt. start runs before each test with the school preferences set, and submit
 * fills subject, message and date and taps submit.
 */
package com.sellaza.school.sirmvhighschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExampleTest extends ScreenTest {
    Example activity;
    TextView subject, message, date;

    @Before
    public void start() {
        prefs().putString("SCHOOLCODE", "S1").putString("SCHOOLNAME", "Sir MV High School").commit();
        activity = Robolectric.buildActivity(Example.class).setup().get();
        subject = activity.findViewById(R.id.sub);
        message = activity.findViewById(R.id.mess);
        date = activity.findViewById(R.id.date);
    }

    void submit(String subjectText, String messageText, String dateText) {
        subject.setText(subjectText);
        message.setText(messageText);
        date.setText(dateText);
        activity.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void classSpinnerIsFilledFromTheServerAndShowsThePick() throws Exception {
        Spinner spinner = activity.findViewById(R.id.spinnerclass);
        // The class list arrives asynchronously, so selection must wait until the adapter is set.
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals("Sir MV High School", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("10 A+", "9"), items(spinner.getAdapter()));
        spinner.setSelection(1);
        // Idling runs the selection listener that copies the picked class and section into the two
        // text views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("B", ((TextView) activity.findViewById(R.id.textViewNamesection)).getText().toString());
    }

    @Test
    public void thePickedDateIsShownInTheField() {
        pickDate(activity, R.id.date);
        assertEquals("24-12-2026", date.getText().toString());
    }

    @Test
    public void aSubmittedCircularIsKeptForThePickedClassAndTheFormCleared() throws Exception {
        Spinner spinner = activity.findViewById(R.id.spinnerclass);
        waitFor(() -> spinner.getAdapter() != null);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // nanoTime makes the subject unique, because circulars.txt only grows and earlier runs
        // leave matching lines.
        String subjectText = "Holiday " + System.nanoTime();
        submit(subjectText, "School closed", "24-12-2026");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Successfully Uploaded", ShadowToast.getTextOfLatestToast());
        // The server writes subject, message, date, class and section joined by tabs. The relative
        // path only finds that file if the tests run from the project root the server writes
        // under.
        assertTrue(Files.readAllLines(Path.of("stubs/circulars.txt")).contains(subjectText + "\tSchool closed\t24-12-2026\t9\tB"));
        // The concatenation is empty only if all three fields were cleared.
        assertEquals("", subject.getText().toString() + message.getText() + date.getText());
    }

    @Test
    public void anEmptyFieldMarksAllThreeAndSendsNothing() {
        submit("Holiday", "", "24-12-2026");
        assertEquals("Please Enter All Fields", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Subject", subject.getError().toString());
        assertEquals("Enter Message", message.getError().toString());
        assertEquals("Enter Date", date.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedPostToastsTheErrorAndKeepsTheForm() throws Exception {
        // A subject of blanks passes the form's check but is sent trimmed, empty: the server refuses it.
        submit("   ", "School closed", "24-12-2026");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Volley's error for a refused post has no message: the toast shows "null".
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        // After a refused post the form keeps its text.
        assertEquals("School closed", message.getText().toString());
    }

    @Test
    public void viewAllOpensTheCircularsList() {
        // "View all" opens the circulars list without any network call.
        activity.findViewById(R.id.button_viewcirc).performClick();
        assertEquals(ViewCircularsToDelete.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
