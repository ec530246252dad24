/*
 * Fragment that lists the users the server returns for the current user and opens a chat when one
 * is tapped. onCreateView builds the list over an empty userlist, attaches AllPeopleAdapter and
 * then posts the user's id and level to Variables.GetUsers. Parse_user_data fills that same list
 * from the reply, toggles the empty-state layout and hides the spinner. A tap opens Chat_Activity
 * as a fragment only when storage read permission is already granted; otherwise it asks for the
 * permission.
 */
package com.dorvovex.SoudiSocial.Available_People;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.SoudiSocial.Peoples.AllPeopleAdapter;
import com.dorvovex.SoudiSocial.Peoples.AllPeople_GetSet2;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.Variables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Available_People_F extends RootFragment {

    AllPeopleAdapter allPeopleAdapter;

    /**
     * The same list object is handed to the adapter, so Parse_user_data fills it in place instead
     * of giving the adapter a new list.
     */
    ArrayList<AllPeople_GetSet2> userlist;

    Context context;

    View view;
    RecyclerView userRecylerview;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_available__people, container, false);
        context = getContext();


        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                getActivity().onBackPressed();
            }
        });

        progressBar = view.findViewById(R.id.pbar);
        progressBar.setVisibility(View.VISIBLE);

        userRecylerview = view.findViewById(R.id.usersrecylerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        userRecylerview.setLayoutManager(linearLayoutManager);
        userRecylerview.setHasFixedSize(false);


        userlist = new ArrayList<>();

        allPeopleAdapter = new AllPeopleAdapter(context, "test",
                Variables.user_id, userlist, new AllPeopleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AllPeople_GetSet2 item, View view) {


                // When the permission is missing, this tap only shows the permission request and
                // opens no chat.
                if (check_ReadStoragepermission()) {

                    chatFragment(Variables.user_id, item.getId());
                }


            }
        });


        userRecylerview.setAdapter(allPeopleAdapter);

        // Started after the adapter is attached, so the rows from the reply have a list to appear
        // in.
        Call_Api_For_getAlluser();


        return view;

    }

    private void Call_Api_For_getAlluser() {

        JSONObject parameters = new JSONObject();
        // If building the parameters throws, the error is only logged and the request is still
        // sent with the fields added so far.
        try {
            parameters.put("id", Variables.user_id);
            parameters.put("level", Variables.user_level);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Builds a new request queue on every call, stopped once its answer came.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Variables.GetUsers, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Parse_user_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On failure the spinner goes away, but the list and the empty-state layout stay
                // as they were.
                progressBar.setVisibility(View.GONE);
                Log.d("respo", error.toString());
            }
        });


        // 30 s first timeout, one retry, multiplier 1.0: Volley adds timeout × multiplier before
        // retrying, so the retry waits 30000 + 30000 = 60000 ms, about 90 s in the worst case.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonRequest);
    }

    public void Parse_user_data(JSONObject response) {
        try {
            // optString gives an empty string for a missing code and text for a number, so both a
            // numeric 200 and the string "200" pass; any other code leaves the list untouched.
            if (response.optString("code").equals("200")) {
                // A missing msg array or a malformed element jumps to the catch, which keeps any
                // rows already added and leaves the empty-state layout unchanged.
                JSONArray msgArray = response.getJSONArray("msg");


                // Cleared first so a repeated load replaces the rows rather than appending
                // duplicates.
                userlist.clear();

                for (int i = 0; i < msgArray.length(); i++) {
                    JSONObject jsonObject = msgArray.getJSONObject(i);

                    AllPeople_GetSet2 item_to_add = new AllPeople_GetSet2();

                    // Missing fields become empty strings rather than failing the row.
                    item_to_add.setId(jsonObject.optString("id"));
                    item_to_add.setSocial_id(jsonObject.optString("social_id"));
                    item_to_add.setFirst_name(jsonObject.optString("first_name"));
                    item_to_add.setLast_name(jsonObject.optString("last_name"));
                    item_to_add.setProfile_pic(jsonObject.optString("profile_pic"));
                    item_to_add.setGender(jsonObject.optString("gender"));
                    item_to_add.setOnline(jsonObject.optString("online"));


                    userlist.add(item_to_add);

                    allPeopleAdapter.notifyDataSetChanged();
                }

            }
            // Any reply ends the spinner; the empty-state layout shows when no users came.
            if (userlist.size() > 0) {
                view.findViewById(R.id.no_user_layout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.no_user_layout).setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }


    }

    public void chatFragment(String sender_id, String reciver_id) {
        Chat_Activity fragment = new Chat_Activity();
        FragmentTransaction trans = getActivity().getSupportFragmentManager()
                .beginTransaction();

        // The new fragment comes in from the bottom as the old one leaves at the top, and the
        // other pair runs when the back stack pops.
        trans.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        // The sender is the logged-in user and the receiver is the tapped row's user, as passed
        // from the click handler.
        bundle.putString("Sender_Id", sender_id);
        bundle.putString("Receiver_Id", reciver_id);
        fragment.setArguments(bundle);
        // The back-stack entry lets back return to this list after the chat replaces the main menu
        // container.
        trans.addToBackStack(null);
        trans.replace(R.id.mainmenuFragment, fragment).commit();

    }


    /**
     * Returns true only when the permission is already granted. Otherwise it asks for it with
     * request code Variables.permission_Read_data and returns false, and any exception from that
     * request is logged and rethrown.
     */
    private boolean check_ReadStoragepermission() {
        if (ContextCompat.checkSelfPermission(
                getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            return true;

        }
        try {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Variables.permission_Read_data);

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


    }


}
