/*
 * Binds each conversation of the inbox list to a row showing the contact's picture, name and
 * online dot, the last message and its time label. Each list element is cast to Inbox_Get_Set when
 * bound. A tap or long press hands that row's item to the listener passed in at construction.
 */
package com.dorvovex.SoudiSocial.Messages;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row a conversation of ChatInbox's list: the contact's picture, name and online dot, the last
 * message and its time label. Taps and long presses go to the listeners.
 */
public class InboxUserAdapter extends RecyclerView.Adapter<InboxUserAdapter.CustomViewHolder> {

    public Context context;
    String user_id;
    /**
     * Typed as Object, but onBindViewHolder casts every element to Inbox_Get_Set, so any other
     * element type fails with ClassCastException.
     */
    ArrayList<Object> user_dataList;
    private OnItemClickListener listener;
    private OnLongClickListener longlistener;

    public interface OnItemClickListener {
        void onItemClick(Inbox_Get_Set item);
    }

    public interface OnLongClickListener {
        void onLongclick(Inbox_Get_Set item);
    }

    public InboxUserAdapter(Context context, String user_id, ArrayList<Object> user_dataList, OnItemClickListener listener, OnLongClickListener longlistener) {
        this.context = context;
        this.user_id = user_id;
        this.user_dataList = user_dataList;
        this.listener = listener;
        this.longlistener = longlistener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the full-width, wrap-height params are set by hand.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inbox_layout, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return user_dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Declared final so the click listeners below can capture this row's item.
        final Inbox_Get_Set item = (Inbox_Get_Set) user_dataList.get(position);

        holder.user_name.setText(item.getName());
        holder.last_message.setText(item.getMsg());
        // The stored timestamp is in Variables.df form and becomes a display label through
        // ChatInbox.ChangeDate.
        holder.date_created.setText(ChatInbox.ChangeDate(item.getTimestamp()));
        // GONE rather than INVISIBLE, so an offline contact's dot takes up no room.
        holder.onlineimage.setVisibility(item.online ? View.VISIBLE : View.GONE);
        // The user_logo drawable shows until the picture loads, and the image is resized to 100 by
        // 100 pixels.
        Picasso.with(context).load(item.getPic()).placeholder(R.drawable.user_logo).resize(100, 100).into(holder.user_image);

        // Listeners are set again on every bind, so a recycled row reports the item it now shows,
        // not the one it was built for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longlistener.onLongclick(item);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, last_message, date_created;
        ImageView user_image, onlineimage;

        public CustomViewHolder(View view) {
            super(view);
            user_name = view.findViewById(R.id.username);
            last_message = view.findViewById(R.id.message);
            date_created = view.findViewById(R.id.datetxt);
            user_image = view.findViewById(R.id.userimage);
            onlineimage = view.findViewById(R.id.onlineimage);
        }
    }
}
