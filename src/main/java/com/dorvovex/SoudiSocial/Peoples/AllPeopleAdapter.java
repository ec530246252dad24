/*
 * Binds user rows for a RecyclerView, each showing a name, the gender in the "number" field, a
 * scaled profile picture and an online marker. Taps on the row or its invite view go to the
 * caller's OnItemClickListener. The five-argument constructor keeps the caller's own list, so the
 * caller changes it and calls notifyDataSetChanged. Each constructor also opens a Firebase
 * reference under "Inbox".
 */
package com.dorvovex.SoudiSocial.Peoples;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class AllPeopleAdapter extends RecyclerView.Adapter<AllPeopleAdapter.CustomViewHolder>
{
    public Context context;
    private AllPeopleAdapter.OnItemClickListener listener;
    /**
     * Starts as an empty list and is replaced only when a constructor assigns the caller's list.
     */
    ArrayList<AllPeople_GetSet2> user_dataList = new ArrayList<>();

    DatabaseReference userref;

    public AllPeopleAdapter(Context context, String otherlevel, ArrayList<AllPeople_GetSet> user_dataList, AllPeopleAdapter.OnItemClickListener listener) {

        this.context = context;

        this.listener=listener;

        // Here otherlevel, not a user id, names the "Inbox" child.
        userref = FirebaseDatabase.getInstance().getReference().child("Inbox").child(otherlevel);

    }

    public AllPeopleAdapter(Context context, String otherlevel, String user_id, ArrayList<AllPeople_GetSet2> user_dataList, AllPeopleAdapter.OnItemClickListener listener) {

        this.context = context;

        this.user_dataList=user_dataList;

        this.listener=listener;

        // Points at the child of "Inbox" named by the user_id argument.
        userref = FirebaseDatabase.getInstance().getReference().child("Inbox").child(user_id);

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated without a parent, so the root's XML layout params are dropped; the next two
        // lines set full width and wrapped height instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alluser_list_layout, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, int position)
    {
        final AllPeople_GetSet2 item = user_dataList.get(position);

        holder.bind(item, listener);

        // Holders are not reused, so a late Glide result can't land in a row rebound to another
        // user.
        holder.setIsRecyclable(false);

        holder.invite_contact.setVisibility(View.GONE);
        holder.contactimage.setVisibility(View.VISIBLE);
        // Only the exact string "1" counts as online; any other value, empty included, shows the
        // gray marker.
        if(item.getOnline().equals("1")){
            holder.contactimage.setImageDrawable(context.getResources().getDrawable(R.drawable.green_tick)); // online-green
        }
        else{
            holder.contactimage.setImageDrawable(context.getResources().getDrawable(R.drawable.gray_circle)); // offline-grey
        }

        RequestOptions requestOptions = new RequestOptions();
        // Memory cache is skipped, so each bind reloads from disk cache or network, with user_logo
        // shown until the bitmap arrives.
        Glide.with(context).asBitmap().load(item.getProfile_pic()).apply(requestOptions.placeholder(R.drawable.user_logo).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Shrinks to 70% with int truncation, e.g. a 200x100 bitmap becomes 140x70 before
                // it is shown.
                Bitmap scaled_bitmap = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() * 0.7), (int) (resource.getHeight() * 0.7), true);
                holder.user_image.setImageBitmap(scaled_bitmap);

            }
        });
        // The "number" view shows the gender value.
        holder.number.setText(item.getGender());
        holder.user_name.setText(item.getFirst_name()+" "+item.getLast_name());
    }

    @Override
    public int getItemCount() {
        return user_dataList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{

        TextView user_name,number,invite_contact;
        ImageView user_image;
        ImageView contactimage;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            user_name=itemView.findViewById(R.id.username);
            user_image=itemView.findViewById(R.id.userimage);
            number=itemView.findViewById(R.id.number);
            contactimage=itemView.findViewById(R.id.contactimage);
            invite_contact=itemView.findViewById(R.id.invite_contact);
        }

        /**
         * Row and invite_contact taps go to the same listener; invite_contact is hidden on every
         * bind, so in practice only row taps reach it.
         */
        public void bind(final AllPeople_GetSet2 item, final AllPeopleAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item,view);
                }
            });
            invite_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item,view);
                }
            });
        }

    }

    /**
     * Gets the tapped item and the view that was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(AllPeople_GetSet2 item, View view);
    }
}
