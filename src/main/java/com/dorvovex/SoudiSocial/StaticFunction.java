/*
 * Holds app-wide state and the call that reports the signed-in user's online status to the API.
 */
package com.dorvovex.SoudiSocial;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds only static members and is never instantiated in the code shown.
 */
public class StaticFunction {

    /**
     * The contacts of the inbox. ChatInbox fills it and AllPeople leaves these ids out.
     */
    public static ArrayList<String> inbox_users_ids = new ArrayList<>();

    /**
     * Posts the signed-in user's id with the status "1" (online) or "0" (offline).
     */
    public static void Call_Api_For_onlinestatus(Context context, String status) {
        // Variables.user_id is sent as it stands, so it must be set before this is called; its
        // default is "".
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("id", Variables.user_id);
            parameters.put("online", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new queue is made for each call, and both listeners stop it once the one request has
        // finished; the response is only logged.
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Variables.Update_Online_Status, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("respo", response.toString());
                queue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("respo", error.toString());
                queue.stop();
            }
        });
        // 30000 ms timeout with one retry at the same timeout, because the backoff multiplier is
        // 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(jsonObjectRequest);
    }
}
