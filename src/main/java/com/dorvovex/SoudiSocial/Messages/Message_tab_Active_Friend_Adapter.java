/*
 * Adapter that shows each Inbox_Get_Set in user_dataList as an item with its name and a picture
 * loaded through Glide. Each picture is scaled to 70 percent of its loaded size before display.
 * The list is held by reference, so changes show after the owner notifies the adapter. The
 * constructor stores the screen width from the Activity's default display in width.
 */
package com.dorvovex.SoudiSocial.Messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorvovex.SoudiSocial.R;

import java.util.ArrayList;

public class Message_tab_Active_Friend_Adapter extends RecyclerView.Adapter<Message_tab_Active_Friend_Adapter.CustomViewHolder> {

    public Context context;
    int width;

    ArrayList<Inbox_Get_Set> user_dataList = new ArrayList<>();

    public Message_tab_Active_Friend_Adapter(Context context, ArrayList<Inbox_Get_Set> user_dataList) {
        this.context = context;
        this.user_dataList = user_dataList;
        // The context must be an Activity, since it is cast to one to reach the window manager;
        // any other Context type throws ClassCastException here.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
    }

    @Override
    public CustomViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // The item is inflated without a parent, so it gets no layout params of its own.
        // WRAP_CONTENT params are set explicitly for both dimensions.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_active_single_layout, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);

    }
    @Override
    public int getItemCount() {
        return user_dataList.size();
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        Inbox_Get_Set post = user_dataList.get(position);
        // The image is loaded as a bitmap with the memory cache skipped, and it is set only once
        // the load finishes. A load still running for the row's earlier item is cancelled first.
        Glide.with(context).clear(holder.image_target);
        holder.image_target = Glide.with(context)
                .asBitmap()
                .load(post.getPic())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.user_logo)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady( Bitmap resource,  Transition<? super Bitmap> transition) {
                        // The bitmap is shrunk to 70 percent of its loaded size, for example 200
                        // by 200 to 140 by 140, with filtering on.
                        Bitmap scaled_bitmap = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() * 0.7), (int) (resource.getHeight() * 0.7), true);
                        holder.user_image.setImageBitmap(scaled_bitmap);
                    }
                });
        holder.user_name.setText(post.getName());
    }
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView user_image, contactimage;
        TextView user_name;
        /**
         * The holder remembers its Glide target so that the next bind can clear the request before
         * starting a new one for the recycled row.
         */
        SimpleTarget<Bitmap> image_target;

        public CustomViewHolder( View view) {
            super(view);
            user_name = view.findViewById(R.id.username);
            user_image = view.findViewById(R.id.userimage);
            contactimage = view.findViewById(R.id.contactimage);
        }
    }

}
