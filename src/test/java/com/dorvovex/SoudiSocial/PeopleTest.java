/*
 * Robolectric tests of the people lists: the Friends page (AllPeople), the available-people screen
 * behind the chat button, the invite row and the invite-contacts screen. Friends are the API's
 * users less those in user 1's inbox. Each row has a tick image that tells whether the API marks
 * that user online. Pull to refresh and reselecting the tab reload the list, a failed request
 * leaves it unchanged, and a reply with code "201" ends the spinners. The Contacts provider feeds
 * two phone contacts to the invite screen once READ_CONTACTS is granted.
 */
package com.dorvovex.SoudiSocial;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvovex.SoudiSocial.Available_People.Available_People_F;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuFragment;
import com.dorvovex.SoudiSocial.Peoples.AllPeople;
import com.dorvovex.SoudiSocial.Profile.Invite_Contacts_F;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Takes the first text of each laid-out row, which is the person's name.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (List<String> row : Screens.rows(list)) {
            names.add(row.get(0));
        }
        return names;
    }

    /**
     * Gives the drawable resource that a row's contact image was created from, telling green_tick
     * from gray_circle.
     */
    private static int tick(RecyclerView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.contactimage)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts live threads whose class lies in Volley's package; comparing counts taken before and
     * after a test shows whether requests left threads running.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void friendsAreTheApiUsersLessTheInboxWithTheirOnlineTicks() throws Exception {
        // An inbox entry for user 3 drops that user from Friends, so two rows show where three
        // would otherwise.
        Screens.write("Inbox/1/3", "rid", "3", "msg", "Hi", "timestamp", "01-12-2026 10:00:00");
        // Only user 2 is online, so the first row gets the green tick and the second the gray
        // circle.
        ApiServer.find("id", "2").put("online", "1");
        long threads = volleyThreads();
        MainMenuActivity activity = Screens.menu();
        AllPeople friends = Screens.page(activity, AllPeople.class);
        RecyclerView list = friends.getView().findViewById(R.id.usersrecylerview);
        Screens.waitFor(() -> Screens.rows(list).size() == 2);
        assertEquals(Arrays.asList("Sara Khan", "Nabil Aziz"), names(list));
        assertEquals(R.drawable.green_tick, tick(list, 0));
        assertEquals(R.drawable.gray_circle, tick(list, 1));
        // The progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, friends.getView().findViewById(R.id.pbar).getVisibility());

        // Pull to refresh reloads.
        ApiServer.find("id", "2").put("online", "0");
        SwipeRefreshLayout swipe = friends.getView().findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // fires the refresh as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Screens.waitFor(() -> tick(list, 0) == R.drawable.gray_circle);

        // Showing the tab reloads; with nobody left, the empty state shows.
        ApiServer.find("id", "2").put("level", "expert");
        ApiServer.find("id", "5").put("level", "expert");
        MainMenuFragment.tabLayout.getTabAt(2).select();
        Screens.waitFor(() -> Screens.rows(list).isEmpty());
        assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.no_user_layout).getVisibility());
        assertTrue(!swipe.isRefreshing());
        // After the looper has run a while, there are no more Volley threads than at the start.
        Screens.settle();
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void apiThatCantBeReachedLeavesTheListAsItWas() throws Exception {
        MainMenuActivity activity = Screens.menu();
        AllPeople friends = Screens.page(activity, AllPeople.class);
        RecyclerView list = friends.getView().findViewById(R.id.usersrecylerview);
        Screens.waitFor(() -> Screens.rows(list).size() == 3);
        // With the server stopped, the refresh request fails.
        ApiServer.stop();
        SwipeRefreshLayout swipe = friends.getView().findViewById(R.id.swipe_layout);
        // Refreshing is set first so the wait can see the failure path turn it off; the three rows
        // stay.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Screens.waitFor(() -> !swipe.isRefreshing());
        assertEquals(3, Screens.rows(list).size());
    }

    @Test
    public void replyWithAnotherCodeEndsTheSpinners() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // Stopping the server keeps the screen's own request from overwriting the reply fed in by
        // hand.
        ApiServer.stop();
        MainMenuFragment.chatfab.performClick();
        Screens.idle();
        Available_People_F people = (Available_People_F) Screens.shown(activity);
        // A reply with code "201" hides the progress bar and shows the empty layout.
        people.Parse_user_data(new JSONObject().put("code", "201"));
        assertEquals(View.GONE, people.getView().findViewById(R.id.pbar).getVisibility());
        assertEquals(View.VISIBLE, people.getView().findViewById(R.id.no_user_layout).getVisibility());

        AllPeople friends = Screens.page(activity, AllPeople.class);
        SwipeRefreshLayout swipe = friends.getView().findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // On Friends the same reply stops the refresh spinner.
        friends.Parse_user_data(new JSONObject().put("code", "201"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void friendsRowOpensTheChatAndTheInviteRowSharesTheStoreLink() throws Exception {
        MainMenuActivity activity = Screens.menu();
        View friends = Screens.page(activity, AllPeople.class).getView();
        RecyclerView list = friends.findViewById(R.id.usersrecylerview);
        Screens.waitFor(() -> Screens.rows(list).size() == 3);
        // The second row opens a chat with user 3 as receiver.
        list.getChildAt(1).performClick();
        Screens.idle();
        assertEquals("3", Screens.shown(activity).getArguments().getString("Receiver_Id"));

        // The invite row starts an intent that wraps, in EXTRA_INTENT, an ACTION_SEND carrying the
        // store link as text.
        friends.findViewById(R.id.invite_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvovex.SoudiSocial", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatButtonListsAvailablePeople() throws Exception {
        MainMenuActivity activity = Screens.menu();
        MainMenuFragment.chatfab.performClick();
        Screens.idle();
        Fragment people = Screens.shown(activity);
        assertTrue(people instanceof Available_People_F);
        RecyclerView list = people.getView().findViewById(R.id.usersrecylerview);
        Screens.waitFor(() -> Screens.rows(list).size() == 3);
        // The chat button lists all three API users; no inbox entry filters them here.
        assertEquals(Arrays.asList("Sara Khan", "Omar Saleh", "Nabil Aziz"), names(list));

        // Goback pops the screen; a second open loads the list again, and its first row opens a
        // chat with user 2.
        people.getView().findViewById(R.id.Goback).performClick();
        Screens.idle();
        assertNull(Screens.shown(activity));

        MainMenuFragment.chatfab.performClick();
        Screens.idle();
        RecyclerView again = Screens.shown(activity).getView().findViewById(R.id.usersrecylerview);
        Screens.waitFor(() -> Screens.rows(again).size() == 3);
        again.getChildAt(0).performClick();
        Screens.idle();
        assertTrue(Screens.shown(activity) instanceof Chat_Activity);
        assertEquals("2", Screens.shown(activity).getArguments().getString("Receiver_Id"));
    }

    /** The phone's contacts, as the contacts provider holds them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, selection and order, and returns the same two rows. Values are
            // placed by position, so the caller's projection must name three columns in id, name,
            // number order; MatrixCursor.addRow rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Huda", "+966500000001"});
            cursor.addRow(new Object[]{2, "Karim", "+966500000002"});
            return cursor;
        }

        /**
         * No type is given, and insert, delete and update change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void inviteContactsListsThePhonesContactsOnceAllowed() throws Exception {
        // Registers the provider under the contacts authority, so contact queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        MainMenuActivity activity = Screens.menu();
        Screens.page(activity, AllPeople.class).Open_Invite_contact();
        Screens.idle();
        assertTrue(Screens.shown(activity) instanceof Invite_Contacts_F);
        ListView contacts = Screens.shown(activity).getView().findViewById(R.id.contactlist);
        // Without the permission the list gets no adapter and READ_CONTACTS is requested.
        assertNull(contacts.getAdapter());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The test goes back, grants the permission and opens the screen again; the list then
        // holds both contacts, and row 1 shows the second contact's name and number.
        activity.onBackPressed();
        Screens.idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Screens.page(activity, AllPeople.class).Open_Invite_contact();
        Screens.idle();
        contacts = Screens.shown(activity).getView().findViewById(R.id.contactlist);
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals(Arrays.asList("Karim", "+966500000002"), Screens.texts(contacts.getAdapter().getView(1, null, contacts)));

        // Clicking position 1 starts an SMS intent to that number, with the store link as
        // sms_body.
        contacts.performItemClick(null, 1, 2);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+966500000002", sms.getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvovex.SoudiSocial", sms.getStringExtra("sms_body"));
    }
}
