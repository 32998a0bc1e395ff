/*
 * Lets a user post a circular (subject, message, date) to a class and section picked from a
 * spinner. onCreate wires the views, calls getData() to load the class list into the spinner
 * through a Volley queue, and sets the date and submit handlers. Choosing a spinner item copies
 * that row's class title and section into two text views, which uploadDetails() reads with the
 * three inputs when it builds its POST parameters. The queue created in getData() is shared by the
 * upload request and stopped in onDestroy, so getData() has to run before any upload.
 */
package com.sellaza.school.sirmvhighschool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date callback so the Datepickerdob dialog can write the chosen date back into
 * this screen.
 */
public class Example extends AppCompatActivity implements AdapterView.OnItemSelectedListener,Datepickerdob.OnDateChangeListenerInterface {
    Button viewall,submit;
    private TextView textViewName;
    private TextView textViewsection;
    String schoolCodeString,schoolNameString,jsonString="",jsonSchoolName="";

Toolbar toolbar;
EditText editText,editTextsub;
private TextView dates;
String urls;
EditText subject,message;
    SharedPreferences prefs;
    private Uri filePath;

    String jsonCircular,circulars,delete_circulars_app;
    private JSONArray result;

private ArrayList<String> classTitles;

Spinner spinner;
    RequestQueue requestQueue;
    String jsonAssign,delete_assign_app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Every default equals its key, so a missing preference reads back as the key text.
        schoolCodeString = prefs.getString("SCHOOLCODE", "SCHOOLCODE");
        schoolNameString = prefs.getString("SCHOOLNAME", "SCHOOLNAME");
        jsonCircular=prefs.getString("CIRCULAR","CIRCULAR");
        circulars=prefs.getString("circulars","circulars");
        delete_circulars_app=prefs.getString("delete_circulars_app","delete_circulars_app");

        message=findViewById(R.id.mess);
        subject=findViewById(R.id.sub);
        submit=findViewById(R.id.button_submit);
        viewall=findViewById(R.id.button_viewcirc);
        dates=findViewById(R.id.date);

        toolbar=findViewById(R.id.toolbar_for_Me);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setTitle(schoolNameString);

        classTitles = new ArrayList<>();
        spinner = findViewById(R.id.spinnerclass);
        spinner.setOnItemSelectedListener (this);

        // The response is delivered on the main thread after onCreate returns, by which time
        // textViewName and textViewsection are assigned, so onItemSelected can write to them.
        getData();

        // Endpoint for the upload POST in uploadDetails.
        urls="https://school.example/json_new/circularAppnew.php";

        textViewName = findViewById(R.id.textViewName);
        textViewsection = findViewById(R.id.textViewNamesection);
        dates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker reports back through onDateChangeListenerr, which fills dates.
                DialogFragment newFragment = new Datepickerdob();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only message, subject and date are checked; class and section come from the
                // spinner and are sent as they stand, empty if nothing was selected.
                if(!message.getText().toString().isEmpty() && !subject.getText().toString().isEmpty() && !dates.getText().toString().isEmpty())
                {
                    uploadDetails();
                }
                else
                {
                    // When any field is empty, all three get an error mark, including ones already
                    // filled.
                    message.setError("Enter Message");

                subject.setError("Enter Subject");
                dates.setError("Enter Date");
                    Toast.makeText(Example.this, "Please Enter All Fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        viewall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Example.this, ViewCircularsToDelete.class);
                startActivity(intent);
            }

        });



    }




    private void getData(){
        try {
            // The one-URL StringRequest constructor issues a GET.
            StringRequest stringRequest = new StringRequest("https://school.example/json_new/newclassteacherspinner.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // result is kept so getName/getSection can look rows up by spinner
                                // position. Positions match because classTitles is filled from this
                                // same array in the same order.
                                result = jsonObject.getJSONArray("Section");
                                Log.d("........",String.valueOf(result));
                                fillSpinner(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network error only this toast appears and the spinner stays
                            // empty.
                            Toast.makeText(Example.this, "Please check the Internet connection", Toast.LENGTH_LONG).show();
                        }
                    });

            // This queue is the one uploadDetails adds to and onDestroy stops.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends to classTitles, which is never cleared. Each response adds its classes to any already
     * present.
     */
    private void fillSpinner(JSONArray j) throws JSONException {
        Log.d("dddddddd","dddddd");

        for(int i=0;i<j.length();i++){


                JSONObject json = j.getJSONObject(i);

                classTitles.add(json.getString("class_title"));
            }

        // A new adapter is set on each call, over the whole accumulated list.
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, classTitles));
    }


    /**
     * Reads the row from result, not classTitles; a position past the array's end throws
     * JSONException, which is printed and leaves "" as the result. getSection behaves the same for
     * "section".
     */
    private String getName(int position) {
        String name = "";
        try {
            JSONObject json = result.getJSONObject(position);
            name = json.getString("class_title");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return name;
    }

    private String getSection(int position) {
        String section = "";
        try {
            JSONObject json = result.getJSONObject(position);
            section = json.getString("section");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return section;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        textViewName.setText(getName(position));
        textViewsection.setText(getSection(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        textViewName.setText("");
        textViewsection.setText("");

    }

    @Override
    public void onDateChangeListenerr(String str) {
        dates.setText(str);
    }


    private void uploadDetails()
    {
        // Not cancelable; each response listener dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this, "Uploading...", "Please wait...", false, false);



        StringRequest stringRequest = new StringRequest(Request.Method.POST, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                loading.dismiss();
                // Any reply counts as success because the body is not inspected. The three inputs
                // are cleared while the class selection is kept.
                Toast.makeText(Example.this, "Successfully Uploaded", Toast.LENGTH_LONG).show();
                dates.setText("");
                subject.setText("");
              message.setText("");

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading.dismiss();

                        // String.valueOf turns a null error message into the text "null".
                        Toast.makeText(Example.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {




                String mes = message.getText().toString().trim();
                String subs = subject.getText().toString().trim();
                String da = dates.getText().toString().trim();
                String className =textViewName.getText().toString().trim();
                String section = textViewsection.getText().toString().trim();




                // Hashtable rejects null keys and values; every value here comes from toString(),
                // so none is null.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("subject", subs);
                params.put("mes", mes);
                params.put("date", da);
                params.put("class", className);
                params.put("section", section);



                return params;


            }
        };
        // Sets the initial timeout to 0 with Volley's default retry count and backoff multiplier;
        // Volley's HTTP stack passes 0 to the connection, where it means no time limit.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are no longer processed once the screen
        // is destroyed.
        requestQueue.stop();
    }
}
