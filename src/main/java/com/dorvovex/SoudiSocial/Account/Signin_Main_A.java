/*
 * Signs the user in and hands over to the main menu. On start it reads the preference file, and if
 * the islogin flag is set it opens MainMenuActivity at once, without loading this screen's layout.
 * Otherwise the button checks all three fields and posts them as JSON to Variables.SignUp through
 * Volley. A response whose code is "200" goes to Parse_signup_data, which stores the returned user
 * in the preferences, merges the user's name, picture and an offline flag into Users/<id> in the
 * database, and opens the menu. Opening the menu also finishes this activity.
 */
package com.dorvovex.SoudiSocial.Account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.Variables;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. A stored login goes straight to the main menu; otherwise the user signs in with first
 * name, last name and email, and the API answers with that user's record.
 */
public class Signin_Main_A extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    EditText first_name, last_name, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(Variables.sp_name, MODE_PRIVATE);
        // The return skips setContentView, so on this path the fields stay null; that holds only
        // because Open_Main_Menu finishes the activity.
        if (sharedPreferences.getBoolean(Variables.islogin, false)) {
            Open_Main_Menu();
            return;
        }
        setContentView(R.layout.activity_signin);
        first_name = findViewById(R.id.firstname);
        last_name = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        findViewById(R.id.signinbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single & evaluates all three checks, so every empty field gets its own
                // "Required" marker, not just the first one found.
                if (Check_Field(first_name) & Check_Field(last_name) & Check_Field(email)) {
                    Call_Api_For_Signup();
                }
            }
        });
    }

    private boolean Check_Field(EditText field) {
        // Whitespace counts as empty: "   " trims to "" and fails.
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Required");
            return false;
        }
        return true;
    }

    private void Call_Api_For_Signup() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("first_name", first_name.getText().toString().trim());
            parameters.put("last_name", last_name.getText().toString().trim());
            parameters.put("email", email.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new queue is made for each attempt, and both listeners stop it once this single
        // request has finished.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Variables.SignUp, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("respo", response.toString());
                queue.stop();
                Parse_signup_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("respo", error.toString());
                queue.stop();
            }
        });
        // 30000 ms timeout with one retry; the backoff multiplier of 1.0 keeps the retry's timeout
        // at 30000 ms as well.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Stores the user that the API answered with, writes the user's Users/<id> node and opens the
     * main menu.
     */
    public void Parse_signup_data(JSONObject response) {
        // optString turns a numeric 200 into "200" too; a missing or other code gives a different
        // string and the user stays on this screen with no message.
        if (!response.optString("code").equals("200")) {
            return;
        }
        // The user record is the first element of the "msg" array.
        JSONObject user = response.optJSONArray("msg").optJSONObject(0);
        String id = user.optString("id");
        // commit() writes synchronously, so islogin and the user's fields are stored before
        // MainMenuActivity reads them from the same file.
        sharedPreferences.edit()
                .putString(Variables.uid, id)
                .putString(Variables.f_name, user.optString("first_name"))
                .putString(Variables.l_name, user.optString("last_name"))
                .putString(Variables.email, user.optString("email"))
                .putString(Variables.picture, user.optString("profile_pic"))
                .putString(Variables.level, user.optString("level"))
                .putString(Variables.created_date, user.optString("created_date"))
                .putBoolean(Variables.islogin, true)
                .commit();

        Map<String, Object> userData = new HashMap<>();
        userData.put("uid", id);
        userData.put("Username", user.optString("first_name") + " " + user.optString("last_name"));
        userData.put("Picture", user.optString("profile_pic"));
        // updateChildren merges these four children into the node and leaves any others unchanged;
        // a new sign-in starts the user as offline.
        userData.put("online", false);
        FirebaseDatabase.getInstance().getReference().child("Users").child(id).updateChildren(userData);
        Open_Main_Menu();
    }

    private void Open_Main_Menu() {
        startActivity(new Intent(this, MainMenuActivity.class));
        // finish() takes sign-in off the back stack, so Back from the menu does not return here.
        finish();
    }
}
