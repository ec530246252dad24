/*
 * Binds each message snapshot of one chat to a row, choosing the side and background by comparing
 * the message's sender_id with the id given to the adapter. The list is the caller's ArrayList
 * held by reference, so Chat_Activity appends snapshots to it and then notifies the adapter. Each
 * time label comes from ChatInbox.ChangeDate.
 */
package com.dorvovex.SoudiSocial.Chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Messages.ChatInbox;
import com.dorvovex.SoudiSocial.R;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * The messages of one chat: the user's own on the right, the contact's on the left.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CustomViewHolder> {

    public Context context;
    String sender_id;
    ArrayList<DataSnapshot> messagelist;

    public ChatAdapter(Context context, String sender_id, ArrayList<DataSnapshot> messagelist) {
        this.context = context;
        this.sender_id = sender_id;
        this.messagelist = messagelist;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so full-width, wrap-height params are set by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_layout, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return messagelist.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        DataSnapshot message = messagelist.get(position);
        // String.valueOf turns a missing sender_id into "null", so such a message is drawn as the
        // contact's instead of throwing.
        boolean own = sender_id.equals(String.valueOf(message.child("sender_id").getValue()));
        holder.message.setText(message.child("text").getValue().toString());
        holder.date_created.setText(ChatInbox.ChangeDate(message.child("timestamp").getValue().toString()));
        // Background and gravity are set in both branches because a recycled row keeps whatever
        // the previous message gave it.
        holder.message.setBackgroundResource(own ? R.color.own_message : R.color.their_message);
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView message, date_created;

        public CustomViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
            date_created = view.findViewById(R.id.datetxt);
        }
    }
}
