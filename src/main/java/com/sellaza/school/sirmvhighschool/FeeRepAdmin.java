/*
 * Lets an admin pick a fee head and a date, then opens dayWiseHead with them. getData() fetches
 * the fee heads for the stored school code into feeHeads and the spinner. Choosing a spinner item
 * copies its fee_h text into textViewName, and the date picker fills startDate. Submit forwards
 * school code, school name, the date text and the head text as extras, without checking that
 * either has been chosen.
 */
package com.sellaza.school.sirmvhighschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeRepAdmin extends AppCompatActivity implements AdapterView.OnItemSelectedListener,Datepickerdob.OnDateChangeListenerInterface {
    String schoolCodeString,schoolNameString;
    Button submit;
    private Spinner spinner;
    TextView textViewName,startDate;
    SharedPreferences prefs;
    /**
     * feeHeads and result are filled from the same array in the same order, so a spinner position
     * indexes result directly.
     */
    private ArrayList<String> feeHeads;
    private JSONArray result;
    RequestQueue requestQueue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_rep_admin);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults equal the keys, so a missing code is sent to the server as the literal key
        // text.
        schoolCodeString = prefs.getString("SCHOOLCODE", "SCHOOLCODE");
        schoolNameString = prefs.getString("SCHOOLNAME", "SCHOOLNAME");
        submit=findViewById(R.id.button_cha);

        spinner = findViewById(R.id.spinner);
        feeHeads = new ArrayList<>();
        spinner.setOnItemSelectedListener(FeeRepAdmin.this);
        textViewName = findViewById(R.id.textViewName);
        startDate=findViewById(R.id.startdates);
        getData();

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new Datepickerdob();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(FeeRepAdmin.this,dayWiseHead.class);
                intent.putExtra("SCHOOLCODE",schoolCodeString);
                intent.putExtra("SCHOOLNAME",schoolNameString);
                // Read when the button is tapped; an empty string is forwarded if no date or head
                // has been set.
                intent.putExtra("DATE",startDate.getText().toString());
                intent.putExtra("HEAD",textViewName.getText().toString());
                startActivity(intent);

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is assigned in getData(), which onCreate calls.
        requestQueue.stop();
    }
    @Override
    public void onDateChangeListenerr(String str) {
        startDate.setText(str);
    }
    private void getData(){
        try {
            // The school code is appended to the query string without escaping.
            StringRequest stringRequest = new StringRequest("https://school.example/apptest_new/feeHead.php?school_code="+schoolCodeString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // A parse failure, including a missing "classSection" array, shows
                                // the same connection toast as a network error.
                                result = jsonObject.getJSONArray("classSection");
                                fillSpinner(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(FeeRepAdmin.this, "Please check the Internet connection", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(FeeRepAdmin.this, "Please check the Internet connection", Toast.LENGTH_LONG).show();
                        }
                    });

            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends to feeHeads without clearing it first, then sets a new adapter over the whole list.
     */
    private void fillSpinner(JSONArray j) throws JSONException {

        for(int i=0;i<j.length();i++){


            JSONObject json = j.getJSONObject(i);

            feeHeads.add(json.getString("fee_h"));
        }

        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, feeHeads));
    }


    /**
     * Unlike the catch-and-return version in Example, this passes JSONException to onItemSelected,
     * which prints it and leaves textViewName unchanged.
     */
    private String getName(int position) throws JSONException {
        String name = "";

            JSONObject json = result.getJSONObject(position);
            name = json.getString("fee_h");


        return name;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            textViewName.setText(getName(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Clears the head so Submit forwards an empty HEAD when nothing is selected.
        textViewName.setText("");
    }
}
