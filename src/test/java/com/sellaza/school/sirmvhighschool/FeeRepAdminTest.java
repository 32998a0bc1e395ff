/*
 * Robolectric tests of the fee report screen. They cover the fee-head spinner filled for a known
 * school, the toast for a school the stub server doesn't know, and submit opening the day-wise
 * report with the chosen head and date.
 */
package com.sellaza.school.sirmvhighschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeeRepAdminTest extends ScreenTest {
    FeeRepAdmin activity;
    Spinner spinner;

    /**
     * start doesn't wait for the network, so each test waits for the outcome it checks.
     */
    void start(String schoolCode) {
        prefs().putString("SCHOOLCODE", schoolCode).putString("SCHOOLNAME", "Sir MV High School").commit();
        activity = Robolectric.buildActivity(FeeRepAdmin.class).setup().get();
        spinner = activity.findViewById(R.id.spinner);
    }

    @Test
    public void feeHeadSpinnerHoldsTheSchoolsHeadsAndShowsThePick() throws Exception {
        start("S1");
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(Arrays.asList("Tuition Fee", "Bus Fee"), items(spinner.getAdapter()));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bus Fee", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
    }

    @Test
    public void aFailedFeeHeadRequestSaysSo() throws Exception {
        // The server holds no fee heads for S9, so it answers 404, which the screen reports as a
        // connection failure.
        start("S9");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please check the Internet connection", ShadowToast.getTextOfLatestToast());
        // After the failure the spinner never gets an adapter.
        assertNull(spinner.getAdapter());
    }

    @Test
    public void submitOpensTheDayWiseReportOfThePickedHeadAndDate() throws Exception {
        start("S1");
        waitFor(() -> spinner.getAdapter() != null);
        // No head is selected, so the spinner stays on its first item, "Tuition Fee", which is
        // sent as HEAD.
        pickDate(activity, R.id.startdates);
        activity.findViewById(R.id.button_cha).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(dayWiseHead.class.getName(), opened.getComponent().getClassName());
        assertEquals("S1", opened.getStringExtra("SCHOOLCODE"));
        assertEquals("Sir MV High School", opened.getStringExtra("SCHOOLNAME"));
        assertEquals("24-12-2026", opened.getStringExtra("DATE"));
        assertEquals("Tuition Fee", opened.getStringExtra("HEAD"));
    }
}
