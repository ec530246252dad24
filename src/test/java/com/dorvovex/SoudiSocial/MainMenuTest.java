/*
 * Robolectric tests of MainMenuActivity and its MainMenuFragment. They cover the three tabs and
 * their label colours, the chat button's visibility per tab, and the no-network alert at start.
 * They also cover online and offline marking on start and stop, sign-out of a blocked user, and
 * the profile screen. Further tests handle double back to exit, the interstitial counter and the
 * version prompt. Each test starts from Screens.reset, and most build the menu through
 * Screens.menu, which signs in user 1. State is read from two sides: the API's user records
 * through ApiServer.find, and the database through Screens.value.
 */
package com.dorvovex.SoudiSocial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Account.Signin_Main_A;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuFragment;
import com.dorvovex.SoudiSocial.Profile.Profile;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Reads the text colour of a tab's custom label; the selected tab's label is black and the
     * others are dark gray.
     */
    private static int colorOf(TabLayout.Tab tab) {
        return ((TextView) tab.getCustomView().findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void menuHasThreeTabsAndHidesTheChatButtonOnFriends() throws Exception {
        MainMenuActivity activity = Screens.menu();
        TabLayout tabs = MainMenuFragment.tabLayout;
        int black = activity.getResources().getColor(R.color.black);
        int gray = activity.getResources().getColor(R.color.dark_gray);
        // Tabs run Messages, Active, Friends, and Messages starts selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Messages", tabs.getTabAt(0).getText());
        assertEquals("Active", tabs.getTabAt(1).getText());
        assertEquals("Friends", tabs.getTabAt(2).getText());
        assertEquals(black, colorOf(tabs.getTabAt(0)));

        // Selecting Friends turns Messages gray and Friends black, and hides the chat button.
        tabs.getTabAt(2).select();
        Screens.idle();
        assertEquals(gray, colorOf(tabs.getTabAt(0)));
        assertEquals(black, colorOf(tabs.getTabAt(2)));
        assertEquals(android.view.View.GONE, MainMenuFragment.chatfab.getVisibility());

        // Moving to Active grays Friends again and brings the chat button back.
        tabs.getTabAt(1).select();
        Screens.idle();
        assertEquals(gray, colorOf(tabs.getTabAt(2)));
        assertEquals(android.view.View.VISIBLE, MainMenuFragment.chatfab.getVisibility());
    }

    @Test
    public void noNetworkShowsTheAlertAtStart() throws Exception {
        // With Robolectric's default networks connected, no alert appears.
        Screens.menu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once every network is set to DISCONNECTED, a freshly built menu shows the alert, with
        // the quotes as part of the message.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        Screens.menu();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("'Check your Internet Connection'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void startAndStopMarkTheUserOnlineAndOffline() throws Exception {
        // Starting from "0" lets the wait prove that start itself marks the user online.
        ApiServer.find("id", "1").put("online", "0");
        Screens.signIn();
        // The controller is kept so that the same activity can later be paused and stopped.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The API record changes on another thread, so the test polls; the database flag is set to
        // true as well.
        Screens.waitFor(() -> ApiServer.find("id", "1").optString("online").equals("1"));
        assertEquals(true, Screens.value("Users/1/online"));

        // Pause and stop set both the API record and the database flag back to offline.
        controller.pause().stop();
        Screens.waitFor(() -> ApiServer.find("id", "1").optString("online").equals("0"));
        assertEquals(false, Screens.value("Users/1/online"));
    }

    @Test
    public void blockedUserIsSignedOut() throws Exception {
        // An unblocked user starts no other activity, even after the looper runs for a while.
        MainMenuActivity allowed = Screens.menu();
        Screens.settle();
        assertNull(shadowOf(allowed).getNextStartedActivity());

        // With block set to "1" on the API record, the menu finishes and starts Signin_Main_A.
        ApiServer.find("id", "1").put("block", "1");
        MainMenuActivity blocked = Screens.menu();
        Screens.waitFor(blocked::isFinishing);
        android.content.Intent signin = shadowOf(blocked).getNextStartedActivity();
        assertEquals(Signin_Main_A.class.getName(), signin.getComponent().getClassName());
        // The started intent is enough to build a working sign-in screen.
        assertNotNull(Robolectric.buildActivity(Signin_Main_A.class, signin).setup().get().findViewById(R.id.signinbtn));
        // Sign-out removes uid and islogin from the preferences, stores the string "null" as token
        // and marks the user offline.
        assertFalse(Variables.sharedPreferences.contains(Variables.uid));
        assertFalse(Variables.sharedPreferences.contains(Variables.islogin));
        assertEquals("null", Screens.value("Users/1/token"));
        assertEquals(false, Screens.value("Users/1/online"));
    }

    @Test
    public void userPictureOpensTheProfileAndBackReturns() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // The user picture opens Profile, which shows the name, level and created date stored by
        // signIn.
        activity.findViewById(R.id.userimage).performClick();
        Screens.idle();
        Fragment shown = Screens.shown(activity);
        assertTrue(shown instanceof Profile);
        assertTrue(Screens.texts(shown.getView()).containsAll(java.util.Arrays.asList("Ahmed Ali", "beginner", "01-02-2019 10:00:00")));

        // Goback pops the profile, leaving the menu alone again.
        shown.getView().findViewById(R.id.Goback).performClick();
        Screens.idle();
        assertNull(Screens.shown(activity));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // The first back only toasts, and a second back right after it finishes the activity.
        activity.onBackPressed();
        assertEquals("Tap Again To Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyEleventhTabChangeOrBackShowsTheInterstitial() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // Ten selects alternate Active and Messages (even i gives tab 1, odd gives tab 0), so each
        // select changes tab; none of them logs an ad.
        for (int i = 0; i < 10; i++) {
            MainMenuFragment.tabLayout.getTabAt(i % 2 == 0 ? 1 : 0).select();
        }
        assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
        // The eleventh counted event, this back press, logs once under InterstitialAd and resets
        // count_for_add to 0.
        activity.onBackPressed();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(0, Variables.count_for_add);
    }

    @Test
    public void updatePromptOnlyWhenTheStoreVersionDiffers() throws Exception {
        MainMenuActivity activity = Screens.menu();
        // With the API's default version no dialog appears; after it is set to "2.0" the check
        // shows one.
        activity.Check_version();
        assertNull(ShadowAlertDialog.getLatestDialog());

        ApiServer.version = "2.0";
        activity.Check_version();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }
}
