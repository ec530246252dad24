/*
 * Fragment for the active-friends list: onCreateView inflates its layout and gives the
 * RecyclerView a vertical LinearLayoutManager, and onStart only runs the parent's logic.
 */
package com.dorvovex.SoudiSocial.Active;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.SoudiSocial.R;

public class Active_friends_F extends RootFragment {

    /**
     * Static, so other code can reach the list through the class; each onCreateView overwrites it
     * with the RecyclerView of the newest view.
     */
    public static RecyclerView inboxRecylerview;
    Context context;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_active_friends_list, container, false);
        context = getContext();
        inboxRecylerview = view.findViewById(R.id.inboxrecylerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        inboxRecylerview.setLayoutManager(linearLayoutManager);
        // False lets the RecyclerView re-measure itself whenever its content changes.
        inboxRecylerview.setHasFixedSize(false);


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();


    }
}
