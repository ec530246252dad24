/*
 * Shows one conversation between the ids passed in the fragment's arguments. It reads the
 * contact's Username once for the title, then listens on chat/<Sender_Id>-<Receiver_Id> ordered by
 * key, appending every message to the list that ChatAdapter draws. The send button passes the
 * trimmed text to SendMessage, which writes the message and both inbox entries in one multi-path
 * update. The child listener added in onCreateView is removed in onDestroyView.
 */
package com.dorvovex.SoudiSocial.Chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.Variables;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One conversation: chat/<Sender_Id>-<Receiver_Id>, live, and the row to send a message.
 */
public class Chat_Activity extends Fragment {

    View view;
    Context context;
    String Sender_Id, Receiver_Id;
    DatabaseReference root_ref = FirebaseDatabase.getInstance().getReference();
    Query chatref;
    ChildEventListener chatlistener;
    ArrayList<DataSnapshot> messagelist = new ArrayList<>();
    ChatAdapter chatAdapter;
    RecyclerView chatrecylerview;
    EditText message_edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getContext();
        // The fragment must be created with both ids in its arguments; without arguments,
        // getArguments() returns null and this line throws.
        Sender_Id = getArguments().getString("Sender_Id");
        Receiver_Id = getArguments().getString("Receiver_Id");

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final TextView user_name = view.findViewById(R.id.username);
        root_ref.child("Users").child(Receiver_Id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The title is only set when the contact's node has a Username; otherwise the
                // layout's own text stays.
                if (snapshot.child("Username").exists()) {
                    user_name.setText(snapshot.child("Username").getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        chatrecylerview = view.findViewById(R.id.chatlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation at the bottom, next to the input row.
        layoutManager.setStackFromEnd(true);
        chatrecylerview.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(context, Sender_Id, messagelist);
        chatrecylerview.setAdapter(chatAdapter);

        // Push keys sort by creation time, so ordering by key gives the messages in the order they
        // were sent.
        chatref = root_ref.child("chat").child(Sender_Id + "-" + Receiver_Id).orderByKey();
        chatlistener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // On attach, onChildAdded fires once for every stored message and then again for
                // each new one, so the list fills in key order.
                messagelist.add(dataSnapshot);
                chatAdapter.notifyDataSetChanged();
                // The last index is size - 1; for example, 5 messages scroll to position 4.
                chatrecylerview.scrollToPosition(messagelist.size() - 1);
            }

            // Edits, removals and moves are ignored, so the list only grows while the screen is
            // open.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        chatref.addChildEventListener(chatlistener);

        message_edit = view.findViewById(R.id.msgedittext);
        view.findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage(message_edit.getText().toString().trim());
            }
        });
        return view;
    }

    /**
     * Writes the message under one push key to both copies of the chat, and both inbox entries.
     */
    public void SendMessage(String text) {
        // The caller has already trimmed the text, so a message of only spaces is never sent.
        if (text.isEmpty()) {
            return;
        }
        // push() only generates a key on the device; the same key is reused for both copies so the
        // two sides line up.
        String key = root_ref.child("chat").child(Sender_Id + "-" + Receiver_Id).push().getKey();
        // Variables.df gives "dd-MM-yyyy HH:mm:ss", the form ChatInbox.ChangeDate parses for the
        // inbox and message labels.
        String timestamp = Variables.df.format(new Date());

        Map<String, Object> message = new HashMap<>();
        message.put("sender_id", Sender_Id);
        message.put("receiver_id", Receiver_Id);
        message.put("text", text);
        message.put("timestamp", timestamp);

        Map<String, Object> updates = new HashMap<>();
        // All four paths go in one updateChildren call, which applies them together. Each inbox
        // entry names the other user as rid: when 1 writes to 2, Inbox/1/2 gets rid 2 and
        // Inbox/2/1 gets rid 1. Both entries overwrite the previous last message.
        updates.put("chat/" + Sender_Id + "-" + Receiver_Id + "/" + key, message);
        updates.put("chat/" + Receiver_Id + "-" + Sender_Id + "/" + key, message);
        updates.put("Inbox/" + Sender_Id + "/" + Receiver_Id, inboxEntry(Receiver_Id, text, timestamp));
        updates.put("Inbox/" + Receiver_Id + "/" + Sender_Id, inboxEntry(Sender_Id, text, timestamp));
        root_ref.updateChildren(updates);
        // The field is cleared at once, without waiting for the write to finish.
        message_edit.setText("");
    }

    private Map<String, Object> inboxEntry(String rid, String text, String timestamp) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("rid", rid);
        entry.put("msg", text);
        entry.put("timestamp", timestamp);
        return entry;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with addChildEventListener above; without it, messages would keep arriving in
        // a list whose view is gone.
        chatref.removeEventListener(chatlistener);
    }
}
