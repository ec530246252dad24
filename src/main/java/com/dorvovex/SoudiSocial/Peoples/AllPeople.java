/*
 * Shows other users fetched from a server as a list, lets the user open a chat with one, and
 * shares a store link. onCreateView builds the list, its adapter and listeners, then starts the
 * first fetch. Pull-to-refresh starts the fetch again, and so does becoming visible once the view
 * exists. Call_Api_For_getAlluser posts the request with Volley, and Parse_user_data refills
 * userlist in place; the adapter holds that same list, skipping ids already in
 * StaticFunction.inbox_users_ids. A tap on a row first needs read-storage permission and only then
 * swaps in a chat fragment.
 */
package com.dorvovex.SoudiSocial.Peoples;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.SoudiSocial.Profile.Invite_Contacts_F;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.StaticFunction;
import com.dorvovex.SoudiSocial.Variables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class AllPeople extends RootFragment {

    RecyclerView userRecylerview;
   /**
    * Handed to the adapter as the same instance, so Parse_user_data clears and refills it in place
    * rather than replacing it.
    */
   ArrayList<AllPeople_GetSet2> userlist;
    AllPeopleAdapter allPeopleAdapter;
    Context context;
    View view;
    /**
     * Set only at the end of onCreateView; setUserVisibleHint checks it so it never touches
     * swipe_layout before the views are found.
     */
    boolean is_view_created=false;
    SwipeRefreshLayout swipe_layout;
    ProgressBar progressBar;
    RelativeLayout invite_layout;

    @Nullable
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_all_user, container, false);
        context=getContext();

        progressBar=view.findViewById(R.id.pbar);
        progressBar.setVisibility(View.VISIBLE);

        userRecylerview = view.findViewById(R.id.usersrecylerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        userRecylerview.setLayoutManager(layoutManager);
        userRecylerview.setHasFixedSize(false);

        userlist = new ArrayList<>();

        // Variables.user_id goes in as user_id, which picks the "Inbox" child the adapter's
        // Firebase reference points at.
        allPeopleAdapter = new AllPeopleAdapter(context, "test", Variables.user_id,userlist, new AllPeopleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AllPeople_GetSet2 item, View view) {

                // Without the permission this shows the system request and drops the tap, so the
                // user must tap again after granting it.
                if(check_ReadStoragepermission()) {

                    // A row for the current user never opens a chat with themselves.
                    if (!item.getId().equals(Variables.user_id)) {
                        chatFragment(Variables.user_id, item.getId());
                    }
                }
            }
        });
        userRecylerview.setAdapter(allPeopleAdapter);

        swipe_layout=view.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Call_Api_For_getAlluser();
            }
        });

        // First fetch; progressBar stays visible until Parse_user_data or the error listener hides
        // it.
        Call_Api_For_getAlluser();

        invite_layout=view.findViewById(R.id.invite_layout);

        invite_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Share_through_app();
            }
        });



        is_view_created=true;

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            if (is_view_created) {
                // Parse_user_data or the error listener turns this off again.
                swipe_layout.setRefreshing(true);

                Call_Api_For_getAlluser();
            }
        }
    }

    /**
     * Posts the current user's id and level. Each call builds a new RequestQueue, stopped once its
     * answer came.
     */
    private void Call_Api_For_getAlluser() {

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("id", Variables.user_id);
            parameters.put("level", Variables.user_level);

        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were set.
            e.printStackTrace();

        }

        RequestQueue queue = Volley.newRequestQueue(context);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Variables.GetUsers, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("respo", response.toString());
                // Stops this call's own queue before parsing, since each call makes a fresh one.
                queue.stop();
                Parse_user_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                swipe_layout.setRefreshing(false);

                progressBar.setVisibility(View.GONE);
                Log.d("respo", error.toString());
            }
        });

        /* Add your Requests to the RequestQueue to execute */
        int socketTimeout = 30000;

        // Each attempt waits up to 30 s; with Volley's default of one retry and multiplier 1, the
        // retry waits up to 60 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        queue.add(jsonObjectRequest);
    }

    /**
     * Only code "200" rebuilds the list. Any other code leaves the list as it was; every reply
     * ends the swipe spinner and progressBar.
     */
    public void Parse_user_data(JSONObject response) {
        try {
            // A missing or non-"200" code skips the rebuild but still runs the empty-state and
            // spinner steps below.
            if (response.optString("code").equals("200")) {

                // Throws if "msg" is absent or not an array, before clear, so the old list stays;
                // a throw inside the loop leaves the list partly rebuilt and skips the empty-state
                // update.
                JSONArray json_Array=response.getJSONArray("msg");
                userlist.clear();

                for (int i=0;i<json_Array.length();i++){

                    JSONObject user_data=json_Array.getJSONObject(i);
                    // Users already in the inbox are left out, e.g. with "7" in inbox_users_ids, a
                    // reply with ids 5, 7 and 9 lists only 5 and 9.
                    if(!StaticFunction.inbox_users_ids.contains(user_data.optString("id"))) {

                        AllPeople_GetSet2 model = new AllPeople_GetSet2();

                        model.setId(user_data.optString("id"));
                        model.setSocial_id(user_data.optString("social_id"));
                        model.setFirst_name(user_data.optString("first_name"));
                        model.setLast_name(user_data.optString("last_name"));
                        model.setProfile_pic(user_data.optString("profile_pic"));
                        model.setGender(user_data.optString("gender"));
                        model.setOnline(user_data.optString("online"));

                        userlist.add(model);

                        // Called once per added user inside the loop, not once after it.
                        allPeopleAdapter.notifyDataSetChanged();
                    }
                }

            }
            // The empty-state layout shows whenever nothing remains, including after a non-200
            // reply when the list was already empty.
            if (userlist.size() > 0)
            {
                view.findViewById(R.id.no_user_layout).setVisibility(View.GONE);
            }
            else {
                view.findViewById(R.id.no_user_layout).setVisibility(View.VISIBLE);
            }
            swipe_layout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            swipe_layout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the main menu container with a Chat_Activity fragment that gets both ids under
     * "Sender_Id" and "Receiver_Id"; the back stack entry lets back return here. Needs the
     * fragment to be attached, since it calls getActivity().
     */
    public void chatFragment(String sender_id, String receiver_id)
    {

        Fragment hf = new Chat_Activity();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,
                R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);

        Bundle bundle = new Bundle();
        bundle.putString("Sender_Id", sender_id);
        bundle.putString("Receiver_Id",receiver_id);

        hf.setArguments(bundle);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.mainmenuFragment, hf).commit();
    }

    /**
     * Returns true only when read-storage is already granted; otherwise asks for it with request
     * code Variables.permission_Read_data and returns false at once, without waiting for the
     * answer.
     */
    private boolean check_ReadStoragepermission() {

        int result = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            try{
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, Variables.permission_Read_data);
            }catch (Exception e){
                e.printStackTrace();
                // Rethrown after logging, so the failure still reaches the click handler rather
                // than turning into a false result.
                throw e;
            }

            return false;
        }
    }

    /**
     * Same slide transaction as chatFragment, but opens Invite_Contacts_F with no arguments.
     */
    public void Open_Invite_contact() {

        Fragment hf = new Invite_Contacts_F();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.in_from_bottom,
                R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.mainmenuFragment, hf).commit();
    }

    /**
     * Sends Variables.store_link as plain text through the system chooser, which gets an empty
     * title.
     */
    public void Share_through_app() {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Variables.store_link);
        startActivity(Intent.createChooser(shareIntent, ""));
    }
}
