/*
 * RecyclerView adapter that turns a caller-owned list of Inbox_Get_Set items into rows showing a
 * picture, a name and a number. onCreateViewHolder inflates each row, and its CustomViewHolder
 * caches the row's views. onBindViewHolder fills those views from the item at that position and
 * wires a tap on the row to the OnItemClickListener given to the constructor.
 */
package com.dorvovex.SoudiSocial.Active;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Messages.Inbox_Get_Set;
import com.dorvovex.SoudiSocial.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class Active_tab_Friend_Adapter extends RecyclerView.Adapter<Active_tab_Friend_Adapter.CustomViewHolder> {

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so the row count
     * and contents follow that list.
     */
    ArrayList<Inbox_Get_Set> user_dataList = new ArrayList<>();

    /**
     * Day of month, 1 to 31, read from the device calendar when the adapter is built.
     */
    Integer today_day = 0;
    public Context context;
    private OnItemClickListener listener;
    /**
     * Reference to the Users node of the default Firebase Realtime Database, taken when the
     * adapter is built.
     */
    DatabaseReference  userref = FirebaseDatabase.getInstance().getReference().child("Users");

    public interface OnItemClickListener {
        void onItemClick(Inbox_Get_Set item);
    }

    public Active_tab_Friend_Adapter(Context context, ArrayList<Inbox_Get_Set> user_dataList, OnItemClickListener listener) {
        this.context = context;
        this.user_dataList = user_dataList;
        this.listener = listener;
        Calendar calendar = Calendar.getInstance();
        today_day = calendar.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params from the row XML are dropped; the next
        // line sets full width and content height instead.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_active_user_list_layout, null);

        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return user_dataList.size();
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        final Inbox_Get_Set itemData = user_dataList.get(position);

        // Rebound on every bind so a recycled holder reports the item it now shows, not the one it
        // was created for.
        holder.bind(itemData, listener);


        // Picasso shows the placeholder until the picture loads, then scales the picture to 100 by
        // 100 pixels.
        Picasso.with(context).load(itemData.getPic())
                .placeholder(R.drawable.user_logo).resize(100, 100).into(holder.user_image);

        holder.user_name.setText(itemData.getName());
        holder.number.setText(itemData.getNumber());

    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView user_name, number, date_created;

        ImageView user_image,onlineimage;


        public CustomViewHolder(View view) {
            super(view);


            this.user_name = view.findViewById(R.id.username);
            this.number = view.findViewById(R.id.number);

            this.date_created = view.findViewById(R.id.datetxt);
            this.user_image = view.findViewById(R.id.userimage);
            this.onlineimage = view.findViewById(R.id.onlineimage);

        }

        public void bind(final Inbox_Get_Set item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);

                }
            });
        }
    }


}
