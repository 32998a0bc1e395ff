/*
 * Shows the exam types for the student's class and opens the timetable for the one tapped.
 * onCreate reads school, class, section and the timetable endpoint from default shared
 * preferences, then data() runs a background POST whose JSON reply fills examTypeArrayList and
 * fromdate for the list adapter. A tap passes those stored values plus the picked item to
 * ViewExamTimeTable. Setup and loading happen only when the launching intent carries extras, and
 * back navigation depends on the stored "idd" flag.
 */
package com.sellaza.school.sirmvhighschool;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamTimeTableMenu extends AppCompatActivity {
    /**
     * urls is rebuilt on each request; jsonExamType and jsonDateFrom hold the values of the last
     * row parsed.
     */
    String jsonSchoolName,jsonExamType,jsonDateFrom,tvShowPicked,urls;
    String schoolCodeString,schoolNameString,studentClassString,studentSectionString,jsonString,jsonExamTimeUrl,jsonClass;
    String studentId;
    Toolbar toolbar;
    LinearLayout layout1;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_time_table_menu);

        // Without extras the screen keeps only its layout: no toolbar title and no request.
        Bundle extras = getIntent().getExtras();
        if (extras != null){

            studentId = extras.getString("id");
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Each default equals its key, so a missing preference shows up as the key text
            // itself, e.g. the class "jsonClass" ends up in the request URL.
            schoolCodeString = prefs.getString("school_code", "school_code");
            schoolNameString = prefs.getString("SCHOOLNAME", "SCHOOLNAME");
            studentClassString = prefs.getString("jsonClass", "jsonClass");
            studentSectionString = prefs.getString("jsonSection", "jsonSection");
            jsonExamTimeUrl = prefs.getString("jsonExamTimeUrl", "jsonExamTimeUrl");


            toolbar=findViewById(R.id.toolbar_for_Me);
            setSupportActionBar(toolbar);

            toolbar.setTitleTextColor(Color.WHITE);
            getSupportActionBar().setHomeButtonEnabled(true);

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            getSupportActionBar().setTitle(schoolNameString);
            try {
                // data() only starts the task. The list is filled later on the main thread in
                // onPostExecute, and these catch blocks exist for the checked exceptions data()
                // declares.
                data();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public  void onBackPressed() {

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String idd= prefs.getString("idd","idd");
        // With "idd" "1" back opens NextPage; any other value leaves this screen as usual.
        if(idd.equals("1")){

            Intent i = new Intent(ExamTimeTableMenu.this, NextPage.class);
            // These extras are reread from preferences, with defaults equal to the keys, rather
            // than taken from the fields; only id comes from the intent that opened this screen.
            i.putExtra("mobile", prefs.getString("mobile", "mobile"));
            i.putExtra("id", studentId);
            i.putExtra("jsonClass", prefs.getString("jsonClass", "jsonClass"));
            i.putExtra("jsonSection", prefs.getString("jsonSection", "jsonSection"));
            i.putExtra("school_code", prefs.getString("school_code", "school_code"));
            startActivity(i);
        } else {
            super.onBackPressed();
        }

    }

    private void  data() throws IOException, JSONException {


        // The body carries a single "ids" entry holding a space; the class is selected through the
        // className query parameter.
        final HashMap<String,String> map = new HashMap<>();
        map.put("ids"," ");


        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, String> examTimeTableTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                String dataToReturn;

                // Built inside doInBackground from fields that onCreate set before the task
                // started.
                urls = jsonExamTimeUrl+"?className="+studentClassString;

                // Only spaces and plus signs are escaped, so a class "1 A+" becomes "1%20A%2B";
                // any other reserved character is sent as it is.
                urls =urls.replace(" ","%20");
                urls =urls.replace("+","%2B");
                try {
                    HttpRequest httpRequest = new HttpRequest(urls).prepare(HttpRequest.Method.POST).withData(map);

                    dataToReturn = httpRequest.sendAndReadString();
                } catch(Exception e) {
                    // On failure the exception message ("null" if it has none) is returned in place
                    // of the body. Text that is not JSON then ends in the connection alert.
                    dataToReturn = String.valueOf(e.getMessage());
                }
                return dataToReturn;
            }

            @Override
            protected void onPostExecute(String s) {
                // Index 0 is the exam type key and index 1 the date key of each row.
                String arrayTags[] = {"type", "date"};
                JSONObject timeTable = null;

                try {
                    // A body that is not JSON, or one without a "studentExamTimeTable" array,
                    // throws here and ends in the alert below.
                    timeTable = new JSONObject(s);
                    JSONArray examRows = timeTable.getJSONArray("studentExamTimeTable");



                    for(int i = 0; i < examRows.length(); i++) {
                        JSONObject examRow = examRows.getJSONObject(i);
                        jsonExamType = examRow.getString(arrayTags[0]);
                        jsonDateFrom = examRow.getString(arrayTags[1]);

                        // fromdate gets one date per row while exam types are deduplicated, so the
                        // lists can differ in length: rows (Term1,d1), (Term1,d2), (Term2,d3) give
                        // types [Term1, Term2] and dates [d1, d2, d3]. Both go to the adapter.
                        fromdate.add(jsonDateFrom);

                        // Each exam type is listed only once
                        if (!examTypeArrayList
                                .contains(jsonExamType)) {
                            examTypeArrayList.add(jsonExamType);

                        }
                    }

                    // The two lists are fields and are not cleared before the loop, so each
                    // response adds to whatever they already hold.
                    MyAdapterForExamType customAdapter = new MyAdapterForExamType(ExamTimeTableMenu.this,
                            examTypeArrayList, fromdate);


                    ListView listView=findViewById(R.id.grid_view_image_text);


                    // The loading view is hidden only on success; on failure the dialog appears
                    // over it.
                    findViewById(R.id.loading_progress_xml).setVisibility(View.GONE);
                    listView.setAdapter(customAdapter);
                    // The empty view is shown when the array had no rows.
                    listView.setEmptyView(findViewById(R.id.emptyElement));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // The picked value is whatever the adapter returns for that position,
                            // turned into text with String.valueOf.
                            tvShowPicked = String.valueOf(adapterView.getItemAtPosition(i));

                            Intent h=new Intent(ExamTimeTableMenu.this,ViewExamTimeTable.class);
                            h.putExtra("school_code", schoolCodeString);
                            h.putExtra("school_name", schoolNameString);
                            h.putExtra("class",  studentClassString);
                            h.putExtra("section", studentSectionString);
                            h.putExtra("SELECTEDEXAMMARKS",tvShowPicked);
                            // The same endpoint is forwarded so the next screen can query it.
                            h.putExtra("url",jsonExamTimeUrl);

                            startActivity(h);

                        }
                    });


                } catch (JSONException e) {
                    // The dialog cannot be cancelled, and its only button leaves the app.
                    new AlertDialog.Builder(ExamTimeTableMenu.this)
                            .setTitle("Alert!!")

                            .setMessage("Please check  the  Internet connection")

                            .setCancelable(false)
                            .setPositiveButton(" EXIT ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sends the user to the home screen; finish() and
                                    // System.exit(0) then end this screen and the process.
                                    Intent a = new Intent(Intent.ACTION_MAIN);
                                    a.addCategory(Intent.CATEGORY_HOME);
                                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(a);

                                    finish();
                                    System.exit(0);

                                }

                            })

                            .create()
                            .show();
                    e.printStackTrace();

                }

            }
        };
        examTimeTableTask.execute();

    }
    /**
     * Although declared after data(), these initializers run when the activity is constructed,
     * before onCreate, so both lists exist when onPostExecute adds to them.
     */
    ArrayList<String> fromdate = new ArrayList<>();
    ArrayList<String> examTypeArrayList = new ArrayList<String>();
}
