/*
 * Robolectric tests of the inbox page inside MainMenuActivity, run against data written through
 * the Screens helper. Each test starts from an empty store holding two users, one online and one
 * offline. The conversation helper writes the same four nodes SendMessage writes, and the tests
 * check how rows are ordered and labelled, the pinned admin row, clearing a chat, the Active tab,
 * listener cleanup and ChatInbox.ChangeDate.
 */
package com.dorvovex.SoudiSocial;

import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Active.Active_friends_F;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.dorvovex.SoudiSocial.Messages.ChatInbox;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatInboxTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // Contact 2 is online and contact 3 is offline; the online-dot and Active tab checks rely
        // on this split.
        Screens.write("Users/2", "uid", "2", "Username", "Sara Khan", "Picture", "http://localhost:8099/pic/2.png", "online", true);
        Screens.write("Users/3", "uid", "3", "Username", "Omar Saleh", "Picture", "http://localhost:8099/pic/3.png", "online", false);
    }

    /**
     * The chat copies use the fixed key "-a" and carry no sender_id, so only the text and
     * timestamp matter here.
     */
    private static void conversation(String contact, String text, String timestamp) {
        Screens.write("Inbox/1/" + contact, "rid", contact, "msg", text, "timestamp", timestamp);
        Screens.write("Inbox/" + contact + "/1", "rid", "1", "msg", text, "timestamp", timestamp);
        Screens.write("chat/1-" + contact + "/-a", "text", text, "timestamp", timestamp);
        Screens.write("chat/" + contact + "-1/-a", "text", text, "timestamp", timestamp);
    }

    private static RecyclerView inbox(MainMenuActivity activity) {
        return Screens.page(activity, ChatInbox.class).getView().findViewById(R.id.inboxrecylerview);
    }

    @Test
    public void conversationsShowWithTheirContactsAndTheNewestMovesToTheTop() throws Exception {
        // Contact 3's timestamp is later, so contact 3 is expected in the first row.
        conversation("2", "Hello", "01-12-2026 10:00:00");
        conversation("3", "Hi there", "02-12-2026 10:00:00");
        MainMenuActivity activity = Screens.menu();
        RecyclerView list = inbox(activity);
        Screens.waitFor(() -> Screens.rows(list).size() == 2);
        // Each row carries the contact's name, the last message and a date label made by
        // ChangeDate from the inbox timestamp.
        assertTrue(Screens.rows(list).get(0).containsAll(Arrays.asList("Omar Saleh", "Hi there", "Dec-02-2026")));
        assertTrue(Screens.rows(list).get(1).containsAll(Arrays.asList("Sara Khan", "Hello", "Dec-01-2026")));
        // Row 0 is offline contact 3, so its dot is GONE; row 1 is online contact 2, so its dot is
        // VISIBLE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.onlineimage).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.onlineimage).getVisibility());

        // A newer last message for contact 2 must move that row back to the top while the page is
        // showing.
        Screens.write("Inbox/1/2", "rid", "2", "msg", "News", "timestamp", "03-12-2026 10:00:00");
        Screens.waitFor(() -> Screens.rows(list).get(0).contains("News"));
        assertTrue(Screens.rows(list).get(0).contains("Sara Khan"));
        assertTrue(Screens.rows(list).get(1).contains("Omar Saleh"));
    }

    @Test
    public void closedMenuLeavesNoDatabaseListeners() throws Exception {
        conversation("2", "Hello", "01-12-2026 10:00:00");
        Screens.signIn();
        // setup() takes the activity through create, start and resume, so the page's listeners are
        // attached before it is torn down.
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        Screens.idle();
        menu.pause().stop().destroy();
        Screens.idle();
        // The database instance's private registrations list is read by reflection; an empty list
        // after destroy means every listener the page added was removed.
        assertEquals(0, ReflectionHelpers.<List<?>>getField(FirebaseDatabase.getInstance(), "registrations").size());
    }

    @Test
    public void emptyInboxHidesTheSpinner() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // With no inbox entries, the progress bar must be hidden instead of spinning without end.
        assertEquals(View.GONE, Screens.page(activity, ChatInbox.class).getView().findViewById(R.id.pbar).getVisibility());
    }

    @Test
    public void adminRowIsBoldUntilOpened() throws Exception {
        // The admin is user 0, and its chat lives at chat/0-0, not under the signed-in user's id.
        Screens.write("Users/0", "uid", "0", "Username", "Admin", "Picture", "http://localhost:8099/pic/0.png", "online", true);
        Screens.write("chat/0-0/-a", "text", "Old news", "timestamp", "01-12-2026 10:00:00");
        // Key "-b" sorts after "-a", so "Welcome" is the newest message and the one the header
        // shows.
        Screens.write("chat/0-0/-b", "text", "Welcome", "timestamp", "02-12-2026 10:00:00");
        MainMenuActivity activity = Screens.menu();
        View header = Screens.page(activity, ChatInbox.class).getView();
        TextView message = header.findViewById(R.id.message);
        assertEquals("Admin", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertEquals("Welcome", message.getText().toString());
        assertEquals(Typeface.BOLD, message.getTypeface().getStyle());

        // Opening the admin chat marks it seen under SeenIds/1, turns the text back to normal
        // weight and dark gray, and shows Chat_Activity with both ids set to "0".
        header.findViewById(R.id.mainlayout).performClick();
        Screens.idle();
        assertEquals("true", Screens.value("SeenIds/1"));
        assertTrue(message.getTypeface() == null || message.getTypeface().getStyle() == Typeface.NORMAL);
        assertEquals(activity.getResources().getColor(R.color.dark_gray), message.getCurrentTextColor());
        assertEquals("0", Screens.shown(activity).getArguments().getString("Sender_Id"));
        assertEquals("0", Screens.shown(activity).getArguments().getString("Receiver_Id"));
    }

    private static void choose(RecyclerView list, String option) {
        // A long press on the first row opens a dialog whose items are in the order listed below,
        // so the option's index in that list picks the item.
        list.getChildAt(0).performLongClick();
        Screens.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> options = Arrays.asList("Clear all chat history", "Cancel");
        dialog.getListView().performItemClick(null, options.indexOf(option), 0);
        Screens.idle();
    }

    @Test
    public void clearChatHistoryRemovesBothSidesAndTheRow() throws Exception {
        conversation("2", "Hello", "01-12-2026 10:00:00");
        MainMenuActivity activity = Screens.menu();
        RecyclerView list = inbox(activity);
        Screens.waitFor(() -> Screens.rows(list).size() == 1);

        // Cancel must leave the stored chat and the row untouched.
        choose(list, "Cancel");
        assertNotNull(Screens.value("chat/1-2"));
        assertEquals(1, Screens.rows(list).size());

        choose(list, "Clear all chat history");
        // Clearing must delete both chat copies and both inbox entries, drop the row and show a
        // toast.
        for (String path : new String[]{"chat/1-2", "chat/2-1", "Inbox/1/2", "Inbox/2/1"}) {
            assertNull(path, Screens.value(path));
        }
        assertEquals(0, Screens.rows(list).size());
        assertEquals("Chat History Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeTabShowsTheOnlineInboxContacts() throws Exception {
        conversation("2", "Hello", "01-12-2026 10:00:00");
        conversation("3", "Hi there", "02-12-2026 10:00:00");
        MainMenuActivity activity = Screens.menu();
        // The Active tab's list is a static field and gets its adapter only once the inbox data
        // has loaded.
        Screens.waitFor(() -> Active_friends_F.inboxRecylerview.getAdapter() != null);
        // At first only contact 2 is online, so the tab lists just that contact.
        assertEquals(Arrays.asList(Arrays.asList("Sara Khan")), Screens.rows(Active_friends_F.inboxRecylerview));

        // Swapping the online flags must swap the tab's single row from contact 2 to contact 3.
        Screens.write("Users/2", "uid", "2", "Username", "Sara Khan", "online", false);
        Screens.write("Users/3", "uid", "3", "Username", "Omar Saleh", "online", true);
        Screens.idle();
        assertEquals(Arrays.asList(Arrays.asList("Omar Saleh")), Screens.rows(Active_friends_F.inboxRecylerview));

        // Tapping an active contact opens Chat_Activity with that contact as Receiver_Id.
        Active_friends_F.inboxRecylerview.getChildAt(0).performClick();
        Screens.idle();
        assertTrue(Screens.shown(activity) instanceof Chat_Activity);
        assertEquals("3", Screens.shown(activity).getArguments().getString("Receiver_Id"));
    }

    @Test
    public void changeDateLabels() {
        SimpleDateFormat df = Variables.df;
        Date now = new Date();
        // A timestamp from today is shown as the clock time in "hh:mm a" form.
        assertEquals(new SimpleDateFormat("hh:mm a").format(now), ChatInbox.ChangeDate(df.format(now)));
        // An older date is shown as a month abbreviation, day and year joined by hyphens.
        assertEquals("Jan-05-2019", ChatInbox.ChangeDate("05-01-2019 10:00:00"));
        // A string that does not parse gives an empty label.
        assertEquals("", ChatInbox.ChangeDate("not a date"));
        // One day and one minute back, so the stamp falls on the previous day whatever the current
        // time.
        Date dayBefore = new Date(now.getTime() - 24L * 60 * 60 * 1000 - 60000);
        String expected = ChatInbox.ChangeDate(df.format(dayBefore));
        // Per Variables.df's note, ChangeDate reads the day from the first two characters, so on
        // the first of a month "Yesterday" is not required and any label is accepted.
        assertTrue(expected, expected.equals("Yesterday") || df.format(now).startsWith("01"));
    }
}
