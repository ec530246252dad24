/*
 * Shows the signed-in user's name, level, join date and picture from the static fields in
 * Variables, so those fields must be filled before this fragment is created. The back arrow hands
 * control to the activity's back handling.
 */
package com.dorvovex.SoudiSocial.Profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.Variables;
import com.squareup.picasso.Picasso;

/**
 * The signed-in user's name, picture, level and join date, as MainMenuActivity loaded them.
 */
public class Profile extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.username)).setText(Variables.user_name);
        ((TextView) view.findViewById(R.id.level)).setText(Variables.user_level);
        ((TextView) view.findViewById(R.id.datetxt)).setText(Variables.user_created_date);
        // The user_logo drawable shows until the picture loads, and also stays if pictur_url is
        // null, since Picasso then loads nothing.
        Picasso.with(getContext()).load(Variables.pictur_url).placeholder(R.drawable.user_logo)
                .resize(100, 100).into((ImageView) view.findViewById(R.id.userimage));
        return view;
    }
}
