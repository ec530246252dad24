/*
 * Lists the phone's contact numbers, sorted by name, once the contacts permission is held, and
 * opens a text message to the tapped number with Variables.store_link as its body. When the
 * permission is missing, the fragment asks for it and fills the list from
 * onRequestPermissionsResult if it is granted. Each row is backed by a cursor row of the
 * phone-number table.
 */
package com.dorvovex.SoudiSocial.Profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.Variables;

/**
 * The phone's contacts; a tap sends that number a text message with the store link.
 */
public class Invite_Contacts_F extends Fragment {

    View view;
    ListView contactlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_invite_contacts, container, false);
        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        contactlist = view.findViewById(R.id.contactlist);
        contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A SimpleCursorAdapter's item is its cursor moved to that position, so the number
                // is read from the tapped row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // The smsto: address makes the messaging app open a message to that number, and
                // sms_body fills in its text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                intent.putExtra("sms_body", Variables.store_link);
                startActivity(intent);
            }
        });
        // When the permission is not held yet, the list stays empty until the permission answer
        // arrives.
        if (check_ReadContactspermission()) {
            Show_contacts();
        }
        return view;
    }

    private void Show_contacts() {
        // The query reads the phone-number table, so a contact with two numbers gives two rows.
        // The _ID column is required by the cursor adapter, and the rows are sorted by display
        // name.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // Name goes to the first text line and number to the second; flags 0 turns off automatic
        // requerying.
        contactlist.setAdapter(new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_2, cursor,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    /**
     * Returns true when the permission is held; otherwise asks for it with code
     * Variables.permission_Read_contacts, and the list is shown when it is granted.
     */
    private boolean check_ReadContactspermission() {
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The fragment's own requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult with the same request code.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Variables.permission_Read_contacts);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted; a denial or an empty result
        // leaves the list empty.
        if (requestCode == Variables.permission_Read_contacts && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Show_contacts();
        }
    }
}
