package com.dorvovex.SoudiSocial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** What every screen test repeats: fresh stand-ins, a signed-in user, the main looper run. */
public class Screens {

    public static void reset() throws Exception {
        ApiServer.start();
        FirebaseDatabase.reset();
        StaticFunction.inbox_users_ids.clear();
        Variables.count_for_add = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The host's networks carry type names, which Robolectric's leave empty.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Stores user "1" of the API stand-in as the signed-in user. */
    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Variables.sp_name, Context.MODE_PRIVATE).edit()
                .putString(Variables.uid, "1").putString(Variables.f_name, "Ahmed").putString(Variables.l_name, "Ali")
                .putString(Variables.picture, "http://localhost:8099/pic/1.png").putString(Variables.level, "beginner")
                .putString(Variables.created_date, "01-02-2019 10:00:00").putBoolean(Variables.islogin, true).commit();
    }

    /** Writes a node as another user's client would: key, value, key, value... */
    public static void write(String path, Object... keysAndValues) {
        Map<String, Object> node = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(path).setValue(node);
    }

    /** Lays the list out and gives the texts of each row it shows. */
    public static List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** What the activity shows over the menu: a chat, a list or the profile. */
    public static Fragment shown(MainMenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
    }

    /** The page of the main menu's pager that is of the given type. */
    @SuppressWarnings("unchecked")
    public static <T> T page(MainMenuActivity activity, Class<T> type) {
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : menu.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return (T) page;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The value at a path of the database stand-in. */
    public static Object value(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    public static MainMenuActivity menu() {
        signIn();
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; answers of the API come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The texts that a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
