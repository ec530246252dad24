/*
 * Robolectric tests of the one-to-one chat. They open it from a friends row, through
 * MainMenuActivity.chatFragment or from a launch intent, then send messages through the message
 * box. Results are checked in the chat list, in the chat and Inbox database nodes, and on the
 * inbox page. Each test starts from Screens.reset plus the user 2 node written in setUp. After
 * every click or database write the main looper is drained with Screens.idle or Screens.waitFor,
 * so posted work and listener callbacks have run before the asserts.
 */
package com.dorvovex.SoudiSocial;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuFragment;
import com.dorvovex.SoudiSocial.Messages.ChatInbox;
import com.dorvovex.SoudiSocial.Peoples.AllPeople;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // User 2 is written as online with a Username and picture, giving each test a second
        // person to chat with; the chat header later shows this Username.
        Screens.write("Users/2", "uid", "2", "Username", "Sara Khan", "Picture", "http://localhost:8099/pic/2.png", "online", true);
    }

    /**
     * Types the text, clicks send and drains the looper, so the caller sees the database write and
     * the list update.
     */
    private static void send(Fragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.msgedittext)).setText(text);
        chat.getView().findViewById(R.id.sendbtn).performClick();
        Screens.idle();
    }

    @Test
    public void friendsRowOpensTheChatAndSentMessagesReachBothSides() throws Exception {
        MainMenuActivity activity = Screens.menu();
        RecyclerView friends = Screens.page(activity, AllPeople.class).getView().findViewById(R.id.usersrecylerview);
        // The friends list fills from an API reply that arrives on another thread, so a single
        // idle is not enough and the test polls until three rows are laid out.
        Screens.waitFor(() -> Screens.rows(friends).size() == 3);
        assertEquals(Arrays.asList("Sara Khan", "female"), Screens.rows(friends).get(0));
        friends.getChildAt(0).performClick();
        Screens.idle();
        // The chat is the fragment shown in the mainmenuFragment container over the menu.
        Fragment chat = Screens.shown(activity);
        assertTrue(chat instanceof Chat_Activity);
        assertEquals("Sara Khan", ((TextView) chat.getView().findViewById(R.id.username)).getText().toString());

        send(chat, "Hello Sara");
        send(chat, "Are you there?");
        RecyclerView messages = chat.getView().findViewById(R.id.chatlist);
        assertEquals(Arrays.asList("Hello Sara", "Are you there?"), Arrays.asList(
                Screens.rows(messages).get(0).get(0), Screens.rows(messages).get(1).get(0)));
        // A successful send clears the message box.
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.msgedittext)).getText().toString());
        // The two sends become two children of the chat node for this pair.
        assertEquals(2, ((Map<?, ?>) Screens.value("chat/2-1")).size());
        // The inbox entry keeps only the latest message, with rid naming the other user.
        assertEquals("Are you there?", Screens.value("Inbox/2/1/msg"));
        assertEquals("1", Screens.value("Inbox/2/1/rid"));

        // Back pops the chat; the inbox page then lists the contact with the last message, and
        // containsAll lets the row show other texts too.
        activity.onBackPressed();
        Screens.idle();
        assertNull(Screens.shown(activity));
        RecyclerView inbox = Screens.page(activity, ChatInbox.class).getView().findViewById(R.id.inboxrecylerview);
        assertTrue(Screens.rows(inbox).get(0).containsAll(Arrays.asList("Sara Khan", "Are you there?")));
    }

    @Test
    public void contactsMessageAppearsAndAnEmptyOneIsNotSent() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // Opens the chat directly, with sender 1 and receiver 2.
        activity.chatFragment("1", "2");
        Screens.idle();
        Fragment chat = Screens.shown(activity);
        // Text of only spaces is not sent, so the whole chat root stays null.
        send(chat, "   ");
        assertNull(Screens.value("chat"));

        // A message written as user 2's client would appears as the first row once the looper
        // runs.
        Screens.write("chat/1-2/-a", "sender_id", "2", "receiver_id", "1", "text", "Hi from Sara", "timestamp", "01-12-2026 10:00:00");
        Screens.idle();
        assertEquals("Hi from Sara", Screens.rows((RecyclerView) chat.getView().findViewById(R.id.chatlist)).get(0).get(0));
    }

    @Test
    public void launchIntentWithBothIdsOpensThatChat() throws Exception {
        // The activity is built directly here, not through Screens.menu, so sign-in must be stored
        // first.
        Screens.signIn();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("soudisocial://chat"))
                .putExtra("Sender_Id", "1").putExtra("Receiver_Id", "2");
        // With both Sender_Id and Receiver_Id extras, the menu opens a chat whose arguments carry
        // Receiver_Id.
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        Screens.idle();
        assertEquals("2", Screens.shown(activity).getArguments().getString("Receiver_Id"));

        // Without Receiver_Id no chat is shown and the menu's tabs stay visible.
        intent.removeExtra("Receiver_Id");
        activity = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        Screens.idle();
        assertNull(Screens.shown(activity));
        assertTrue(MainMenuFragment.tabLayout.isShown());
    }
}
