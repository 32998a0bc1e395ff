/*
 * Robolectric tests of the exam time table menu, run against the stub server. start sets the
 * preferences the screen reads, then waits until the list is filled or an alert appears. Each test
 * then checks the list, the empty view, the alert or the intent the screen starts. Class "10 A+"
 * is expected to have two exam types and class "8" none.
 */
package com.sellaza.school.sirmvhighschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExamTimeTableMenuTest extends ScreenTest {
    /**
     * The screen takes its URL from the jsonExamTimeUrl preference, so a test can point it at a
     * page the server doesn't serve.
     */
    static final String EXAM_URL = "https://school.example/json_new/examTimeTable.php";

    ExamTimeTableMenu activity;
    ListView list;

    /** Starts the screen as the app's other screens leave it, and waits for the list or an alert. */
    void start(String url, String className, String idd) throws InterruptedException {
        prefs().putString("school_code", "S1").putString("SCHOOLNAME", "Sir MV High School")
                .putString("jsonClass", className).putString("jsonSection", "A").putString("jsonExamTimeUrl", url)
                .putString("idd", idd).putString("mobile", "9800000000").commit();
        // The "id" extra is what the back-press test expects to be passed on to NextPage.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamTimeTableMenu.class).putExtra("id", "42");
        activity = Robolectric.buildActivity(ExamTimeTableMenu.class, intent).setup().get();
        list = activity.findViewById(R.id.grid_view_image_text);
        // Either outcome ends the wait: a set adapter on success or an alert on failure. Otherwise
        // waitFor fails after 20 s.
        waitFor(() -> list.getAdapter() != null || ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void listsEachExamTypeOfTheClassOnce() throws Exception {
        start(EXAM_URL, "10 A+", "1");
        assertEquals("Sir MV High School", activity.getSupportActionBar().getTitle());
        // The types must appear in the order the server returns them.
        assertEquals(Arrays.asList("Mid Term", "Final"), items(list.getAdapter()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_xml).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    public void aClassWithNoExamsShowsTheEmptyView() throws Exception {
        start(EXAM_URL, "8", "1");
        // The adapter is set even when it is empty, and that empty state is what makes the empty
        // view visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
    }

    @Test
    public void tappingATypeOpensItsTimeTable() throws Exception {
        start(EXAM_URL, "10 A+", "1");
        // Position 1 is "Final", the second type, which arrives as the SELECTEDEXAMMARKS extra.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewExamTimeTable.class.getName(), opened.getComponent().getClassName());
        Bundle extras = opened.getExtras();
        assertEquals("S1", extras.getString("school_code"));
        assertEquals("Sir MV High School", extras.getString("school_name"));
        assertEquals("10 A+", extras.getString("class"));
        assertEquals("A", extras.getString("section"));
        assertEquals("Final", extras.getString("SELECTEDEXAMMARKS"));
        assertEquals(EXAM_URL, extras.getString("url"));
    }

    @Test
    public void anAnswerThatIsNotTheTimeTableShowsTheAlert() throws Exception {
        // The stub server answers 404 "Not found" for an unknown path, so the screen gets no time
        // table and shows its alert.
        start("https://school.example/json_new/noSuchPage.php", "10 A+", "1");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Alert!!", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Please check  the  Internet connection",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // On failure the list is never given an adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void backWithIdd1OpensNextPage() throws Exception {
        start(EXAM_URL, "10 A+", "1");
        // With idd "1", back opens NextPage carrying the caller's mobile, id, class, section and
        // school code.
        activity.onBackPressed();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextPage.class.getName(), opened.getComponent().getClassName());
        Bundle extras = opened.getExtras();
        assertEquals("9800000000", extras.getString("mobile"));
        assertEquals("42", extras.getString("id"));
        assertEquals("10 A+", extras.getString("jsonClass"));
        assertEquals("A", extras.getString("jsonSection"));
        assertEquals("S1", extras.getString("school_code"));
    }

    @Test
    public void backWithAnyOtherIddLeavesTheScreen() throws Exception {
        start(EXAM_URL, "10 A+", "0");
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // isFinishing is true once the activity has called finish(), and no new screen is started.
        assertTrue(activity.isFinishing());
    }
}
