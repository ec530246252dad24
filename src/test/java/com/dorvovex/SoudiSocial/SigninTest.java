package com.dorvovex.SoudiSocial;

import android.content.Context;
import android.widget.EditText;

import com.dorvovex.SoudiSocial.Account.Signin_Main_A;
import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    private static Signin_Main_A signIn(String first, String last, String email) {
        Signin_Main_A activity = Robolectric.buildActivity(Signin_Main_A.class).setup().get();
        ((EditText) activity.findViewById(R.id.firstname)).setText(first);
        ((EditText) activity.findViewById(R.id.lastname)).setText(last);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.signinbtn).performClick();
        return activity;
    }

    @Test
    public void newUserSignsUpAndLandsInTheMenu() throws Exception {
        Signin_Main_A activity = signIn("Test", "User", "test@example.com");
        // Finishing follows the sign-up answer, so the test waits for it before reading the
        // started intent.
        Screens.waitFor(activity::isFinishing);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Robolectric only records the next intent, so the menu is built by hand before the
        // Variables fields are checked.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertEquals("6", Variables.user_id);
        assertEquals("Test User", Variables.user_name);
        assertEquals("beginner", Variables.user_level);
        assertEquals("Test User", Screens.value("Users/6/Username"));
        assertEquals("beginner", ApiServer.find("id", "6").optString("level"));

        // commit() clears the stored login at once, so the second sign-in with the same email must
        // go back to the server. The server's signup finds the existing social_id and returns 6
        // again, not 7.
        RuntimeEnvironment.getApplication().getSharedPreferences(Variables.sp_name, Context.MODE_PRIVATE).edit().clear().commit();
        Signin_Main_A again = signIn("Test", "User", "test@example.com");
        Screens.waitFor(again::isFinishing);
        assertEquals("6", Variables.sharedPreferences.getString(Variables.uid, ""));
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        // A last name of one space must be refused like an empty one.
        Signin_Main_A activity = signIn("Test", " ", "test@example.com");
        Screens.settle();
        assertNotNull(((EditText) activity.findViewById(R.id.lastname)).getError());
        assertFalse(activity.isFinishing());
        assertEquals(5, ApiServer.users.length());
    }
}
