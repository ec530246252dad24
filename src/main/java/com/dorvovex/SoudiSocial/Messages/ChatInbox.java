/*
 * Shows the signed-in user's chat inbox as a fragment. It listens to the last 100 entries under
 * Inbox/<Variables.user_id> ordered by timestamp and keeps them in userlist, newest first. For
 * each contact it attaches a live listener on Users/<rid> that fills in the row's name, picture
 * and online flag. A tap opens Chat_Activity in mainmenuFragment once read-storage permission is
 * granted, and a long press offers to delete the conversation on both sides. A fixed header row
 * shows user "0", the last message of chat "0-0" and a seen style read from SeenIds.
 * Show_active_friends copies online contacts to the Active tab's static RecyclerView.
 */
package com.dorvovex.SoudiSocial.Messages;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovex.SoudiSocial.Active.Active_friends_F;
import com.dorvovex.SoudiSocial.Active.Active_tab_Friend_Adapter;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.SoudiSocial.Peoples.AllPeople_GetSet;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.StaticFunction;
import com.dorvovex.SoudiSocial.Variables;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInbox extends RootFragment {

    /**
     * Rows handed to inboxAdapter by reference. Items are typed Object, and every lookup here acts
     * only on the Inbox_Get_Set items among them.
     */
    ArrayList<Object> userlist;
    InboxUserAdapter inboxAdapter;
    private Query allinboxref;
    ChildEventListener eventListener;
    ValueEventListener valueEventListener;
    // The value listeners that stay attached while the view lives, each with what it listens to.
    HashMap<ValueEventListener, Query> value_listeners = new HashMap<>();
    View view;
    RecyclerView inboxRecylerview;
    Context context;
    ProgressBar progressBar;
    /**
     * userref is built when the fragment object is constructed, while root_ref is set in
     * onCreateView before any listener can use it.
     */
    DatabaseReference root_ref, userref = FirebaseDatabase.getInstance().getReference().child("Users");
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<UnifiedNativeAd>();
    public int NUMBER_OF_ADS;
    Handler handler;
    Runnable runnable;

    public ChatInbox() {
        // Required empty public constructor
    }

    /**
     * Builds the list and the header and attaches the inbox listeners. onDestroyView detaches them
     * again, so each new view starts from an empty userlist and receives every entry afresh
     * through onChildAdded.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_chat_inbox, container, false);
        // The context is kept so that the database callbacks, the dialog and Show_active_friends
        // can use it after this method returns.
        context = getContext();

        progressBar = view.findViewById(R.id.pbar);
        // The spinner stays up until the first entry arrives or the single-value read below finds
        // the inbox empty.
        progressBar.setVisibility(View.VISIBLE);

        root_ref = FirebaseDatabase.getInstance().getReference();

        // limitToLast(100) on the timestamp order keeps the 100 entries with the highest
        // timestamps, and the children are delivered in ascending order.
        allinboxref = root_ref.child("Inbox").child(Variables.user_id).orderByChild("timestamp").limitToLast(100);

        inboxRecylerview = view.findViewById(R.id.inboxrecylerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        inboxRecylerview.setLayoutManager(layoutManager);
        inboxRecylerview.setHasFixedSize(false);
        userlist = new ArrayList<>();
        // The adapter holds the same userlist object, so every change below only needs a
        // notifyDataSetChanged to show.
        inboxAdapter = new InboxUserAdapter(context, Variables.user_id, userlist, new InboxUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( Inbox_Get_Set inbox_get_set) {
                // Without the permission this call only requests it and returns false. The tap
                // then does nothing, and the user must tap again after granting it.
                if (check_ReadStoragepermission()) {
                    chatFragment(Variables.user_id, inbox_get_set.getRid());
                }
            }
        }, new InboxUserAdapter.OnLongClickListener() {
            @Override
            public void onLongclick( Inbox_Get_Set inbox_get_set) {
                delete_All_Message_dialog(inbox_get_set);
            }
        });
        inboxRecylerview.setAdapter(inboxAdapter);

        // The shared id list is emptied here and rebuilt by onChildAdded, one rid per entry
        // delivered for this view.
        StaticFunction.inbox_users_ids.clear();

        //text message user data showing from here............
        eventListener = new ChildEventListener() {
            @Override
            public void onChildAdded( DataSnapshot dataSnapshot,  String s) {
                // A failure while reading or adding an entry is only logged, so the row and its
                // profile listener are skipped and the spinner stays up if no other entry arrives.
                try {
                    Inbox_Get_Set value = dataSnapshot.getValue(Inbox_Get_Set.class);
                    // Initial entries arrive in ascending timestamp order, so each goes on top and
                    // the newest comes first.
                    userlist.add(0, value);
                    inboxAdapter.notifyDataSetChanged();
                    // Each entry attaches its own profile listener. The valueEventListener field
                    // only keeps the most recent one; value_listeners keeps them all.
                    SetEventlistener(value.getRid());
                    StaticFunction.inbox_users_ids.add(value.getRid());
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    Log.e("", e.getMessage());
                }
            }

            @Override
            public void onChildChanged( DataSnapshot dataSnapshot,  String s) {
                // The changed entry replaces its old row. The name, picture, online flag and
                // number filled in earlier by the Users listener are copied over, and the row
                // moves to the top. For example, rows [C, B, A] with B changed become [B, C, A].
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        Inbox_Get_Set value = dataSnapshot.getValue(Inbox_Get_Set.class);

                        for (int x = userlist.size() - 1; x >= 0; x--) {
                            if (userlist.get(x) instanceof Inbox_Get_Set && ((Inbox_Get_Set) userlist.get(x)).getRid().equals(value.getRid())) {
                                Inbox_Get_Set localrooms = (Inbox_Get_Set) userlist.get(x);
                                value.setName(localrooms.getName());
                                value.setPic(localrooms.getPic());
                                value.setOnline(localrooms.online);
                                value.setNumber(localrooms.getNumber());
                                userlist.remove(x);
                                userlist.add(0, value);
                                break;
                            }
                        }

                        inboxAdapter.notifyDataSetChanged();
                        // Scrolls to the top, where the updated conversation now sits.
                        inboxRecylerview.smoothScrollToPosition(0);

                    } catch (Exception e) {
                        Log.e("", e.getMessage());
                    }
                }
            }

            @Override
            public void onChildRemoved( DataSnapshot dataSnapshot) {
                // Drops the first row whose rid matches the removed entry, then rebuilds the
                // Active tab so the removed contact also leaves that list.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        Inbox_Get_Set message = dataSnapshot.getValue(Inbox_Get_Set.class);
                        for (int x = 0; x < userlist.size(); x++) {
                            if (userlist.get(x) instanceof Inbox_Get_Set && ((Inbox_Get_Set) userlist.get(x)).getRid().equals(message.getRid())) {
                                userlist.remove(x);
                                break;
                            }
                        }

                        inboxAdapter.notifyDataSetChanged();
                        Show_active_friends();
                        inboxRecylerview.smoothScrollToPosition(1);

                    } catch (Exception e) {
                        Log.e("", e.getMessage());
                    }
                }
            }

            @Override
            public void onChildMoved( DataSnapshot dataSnapshot,  String s) {

            }

            @Override
            public void onCancelled( DatabaseError databaseError) {
                Log.d("", databaseError.getMessage());
            }
        };

        // Once attached, onChildAdded fires for every entry already in the query, and later fires
        // again for new ones.
        allinboxref.addChildEventListener(eventListener);

        // This one-time read exists only for the empty case. With no entries, onChildAdded never
        // fires and the spinner would otherwise stay visible.
        allinboxref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled( DatabaseError databaseError) {

            }
        });

        // The header row is set up on every view creation, and its two live listeners are
        // registered in value_listeners for removal.
        Set_admin_data();

        return view;
    }

    /**
     * The chosen item is matched by its text against the two option strings, so renaming an option
     * here also means changing the comparison below.
     */
    private void delete_All_Message_dialog( final Inbox_Get_Set inbox_get_set) {
        final CharSequence[] options = {"Clear all chat history", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(null);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int item) {
                if (options[item].equals("Clear all chat history")) {
                    //this function for delete all message from chat
                    delete_All_message(inbox_get_set);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Removes both chat paths and both inbox entries. For user "u1" and contact "u2" that is
     * chat/u1-u2, Inbox/u1/u2, Inbox/u2/u1 and chat/u2-u1. Only the first two are chained so that
     * the toast reports their outcome. The last two are started without waiting for a result.
     * Removing Inbox/u1/u2 fires onChildRemoved, which takes the row out of the list.
     */
    public void delete_All_message( final Inbox_Get_Set inbox_get_set) {
        root_ref.child("chat").child(Variables.user_id + "-" + inbox_get_set.getRid()).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete( DatabaseError databaseError,  DatabaseReference databaseReference) {
                root_ref.child("Inbox").child(Variables.user_id).child(inbox_get_set.getRid()).removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete( DatabaseError inboxError,  DatabaseReference databaseReference) {
                        // This runs once the own inbox removal completes; an error of either
                        // removal is shown instead of the success.
                        DatabaseError error = databaseError != null ? databaseError : inboxError;
                        Toast.makeText(context, error == null ? "Chat History Cleared" : error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        root_ref.child("Inbox").child(inbox_get_set.getRid()).child(Variables.user_id).removeValue();

        root_ref.child("chat").child(inbox_get_set.getRid() + "-" + Variables.user_id).removeValue();
    }

    /**
     * Replaces the mainmenuFragment container with a new Chat_Activity carrying both ids as
     * arguments. addToBackStack lets a back press return to the inbox. The header row passes "0"
     * for both ids.
     */
    public void chatFragment(String sender_id, String receive_id) {
        FragmentTransaction ft;
        Chat_Activity chat = new Chat_Activity();
        ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle args = new Bundle();
        args.putString("Sender_Id", sender_id);
        args.putString("Receiver_Id", receive_id);
        chat.setArguments(args);
        ft.addToBackStack(null);
        ft.replace(R.id.mainmenuFragment, chat).commit();
    }

    /**
     * Each call adds a listener on Users/<userid> that stays attached while the view lives. It
     * keeps the matching row's name, picture and online flag current, matching the row's rid
     * against the profile uid and searching from the end.
     */
    public void SetEventlistener( final String userid) {

        // Each call assigns a new listener to the field, and the map below keeps every one of them
        // so that onDestroyView can remove all of them.
        valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    AllPeople_GetSet allPeople_getSet = dataSnapshot.getValue(AllPeople_GetSet.class);

                    // Only the first matching row found from the end is updated. A later row with
                    // the same rid would keep its old profile data.
                    for (int i = userlist.size() - 1; i >= 0; i--) {
                        if (userlist.get(i) instanceof Inbox_Get_Set) {
                            Inbox_Get_Set set = (Inbox_Get_Set) userlist.get(i);
                            if (set.getRid().equals(allPeople_getSet.getUid())) {
                                set.setName(allPeople_getSet.getUsername());
                                set.setPic(allPeople_getSet.getPicture());
                                set.setOnline(allPeople_getSet.getOnline());

                                userlist.set(i, set);
                                break;
                            }
                        }
                    }

                    inboxAdapter.notifyDataSetChanged();
                    // Every profile update also rebuilds the Active tab, so an online flag change
                    // reaches both lists.
                    Show_active_friends();
                }
            }

            @Override
            public void onCancelled( DatabaseError databaseError) {

            }
        };

        userref.child(userid).addValueEventListener(valueEventListener);
        // The map is keyed by the listener object, so repeated calls for the same userid add
        // separate entries and separate listeners.
        value_listeners.put(valueEventListener, userref.child(userid));
    }

    /**
     * The Active tab lists the inbox contacts whose profile says online.
     */
    public void Show_active_friends() {
        // The list is rebuilt from userlist on each call. Non-inbox items and offline contacts are
        // left out.
        ArrayList<Inbox_Get_Set> online_users = new ArrayList<>();
        for (Object item : userlist) {
            if (item instanceof Inbox_Get_Set && ((Inbox_Get_Set) item).online) {
                online_users.add((Inbox_Get_Set) item);
            }
        }
        // The Active tab's RecyclerView is a static field that may not exist yet. In that case
        // nothing is shown, and a fresh adapter is set on each call instead of updating the
        // existing one.
        if (Active_friends_F.inboxRecylerview != null) {
            Active_friends_F.inboxRecylerview.setAdapter(new Active_tab_Friend_Adapter(context, online_users, new Active_tab_Friend_Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(Inbox_Get_Set item) {
                    if (check_ReadStoragepermission()) {
                        chatFragment(Variables.user_id, item.getRid());
                    }
                }
            }));
        }
    }

    //-*-*-**-PERMISSION CHECKING-*-**
    //                  |
    //                  V
    private boolean check_ReadStoragepermission() {
        // Returns true only when read access to external storage is already granted. Otherwise it
        // asks for it with the request code Variables.permission_Read_data and returns false.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            try {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        Variables.permission_Read_data);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the request is printed and then thrown again to the caller.
                throw e;
            }
        }
    }
    //                  A
    //                  |
    //-*-*-**-PERMISSION CHECKING-*-**

    public void Set_admin_data() {
        // All views here belong to the fixed header row inside this fragment's layout, not to the
        // RecyclerView.
        final TextView user_name = view.findViewById(R.id.username);

        final TextView last_message = view.findViewById(R.id.message);
        final TextView date_created = view.findViewById(R.id.datetxt);
        final ImageView user_image = view.findViewById(R.id.userimage);
        final ImageView onlineimage = view.findViewById(R.id.onlineimage);
        RelativeLayout main_layout = view.findViewById(R.id.mainlayout);
        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // Writing SeenIds/<user_id> makes the seen listener below switch the header text
                // to the normal style before the chat opens.
                root_ref.child("SeenIds").child(Variables.user_id).setValue("true");
                chatFragment("0","0");
            }
        });
        // A single read of user "0" that expects Picture, Username and a Boolean online child. A
        // missing child or a non-Boolean online value makes the cast or toString fail inside the
        // callback.
        root_ref.child("Users").child("0").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    Log.d("resp",snapshot.toString());
                    Picasso.with(context).load(snapshot.child("Picture").getValue().toString())
                            .placeholder(R.drawable.user_logo).resize(100, 100).into(user_image);
                    user_name.setText(snapshot.child("Username").getValue().toString());
                    if((Boolean)snapshot.child("online").getValue()){
                        onlineimage.setVisibility(View.VISIBLE);
                    }else{
                        onlineimage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled( @NonNull DatabaseError error) {

            }
        });

        String chatpath="0" + "-" + "0";
        // Key order with limitToLast(1) yields only the child with the highest key, so the loop
        // below runs at most once.
        Query last_message_ref = root_ref.child("chat").child(chatpath).orderByKey().limitToLast(1);
        // addValueEventListener returns the listener it attached, so the map records exactly the
        // object that onDestroyView has to remove.
        value_listeners.put(last_message_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Log.d("resp",snapshot.toString());
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        last_message.setText(dataSnapshot.child("text").getValue().toString());
                        date_created.setText(ChangeDate(dataSnapshot.child("timestamp").getValue().toString()));
                    }
                }
            }
            @Override
            public void onCancelled( @NonNull DatabaseError error) {

            }
        }), last_message_ref);

        Query seen_ref = root_ref.child("SeenIds");
        // Recomputes the style whenever any SeenIds entry changes. The text is bold and black by
        // default, and it turns normal and dark gray when a key equal to Variables.user_id is
        // present.
        value_listeners.put(seen_ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    last_message.setTypeface(null, Typeface.BOLD);
                    last_message.setTextColor(context.getResources().getColor(R.color.black));
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if (dataSnapshot.getKey().equals(Variables.user_id)) {
                            last_message.setTypeface(null, Typeface.NORMAL);
                            last_message.setTextColor(context.getResources().getColor(R.color.dark_gray));
                            break;
                        }
                    }
                } else {
                    last_message.setTypeface(null, Typeface.BOLD);
                    last_message.setTextColor(context.getResources().getColor(R.color.black));
                }

            }
            @Override
            public void onCancelled( @NonNull DatabaseError error) {

            }
        }), seen_ref);

    }

    /**
     * Turns a stored timestamp string into a short label. It parses the string with Variables.df
     * and reads the day of month from its first two characters. If parsing fails, reg_time stays
     * 0, the difference is huge, db_Date stays null and the result is "".
     */
    public static String ChangeDate( String date_data) {
        String Last_Message_time = "";
        Calendar cal_day = Calendar.getInstance();
        int currentday = cal_day.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat format;
        long current_time = System.currentTimeMillis();
        long reg_time = 0;
        Date db_Date = null;

        try {
            db_Date = Variables.df.parse(date_data);
            reg_time = db_Date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff_time = current_time - reg_time;

        // Under 24 hours old: the same day gives a time such as "03:15 PM", and the previous day
        // gives "Yesterday". Across a month boundary, for example today 1 and stored day 31, the
        // difference is -30, so the full date is used instead.
        if (diff_time < 1000 * 60 * 60 * 24) {  //Today
            int d1 = Integer.parseInt(date_data.substring(0, 2));
            format = new SimpleDateFormat("hh:mm a");
            if (currentday == d1) {
                return format.format(db_Date);
            } else if ((currentday - d1) == 1) {
                return "Yesterday";
            }
        } else if (diff_time < 1000 * 60 * 60 * 48) {
            int d1 = Integer.parseInt(date_data.substring(0, 2));
            format = new SimpleDateFormat("hh:mm a");
            if ((currentday - d1) == 1) {
                return "Yesterday";
            }
        }
        // anything not shown as a time or "Yesterday" falls back to the full date
        format = new SimpleDateFormat("MMM-dd-yyyy");
        if (db_Date != null) {
            Last_Message_time = format.format(db_Date);
        }
        return Last_Message_time;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners go with the view; onCreateView attaches them anew.
        allinboxref.removeEventListener(eventListener);
        for (Map.Entry<ValueEventListener, Query> listener : value_listeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
        value_listeners.clear();
    }

    @Override
    public void onDestroy() {
        // Clears any pending runnable if a handler was ever set. Nothing in this file assigns one.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
