/*
 * Hosts the main screen. On creation it copies the signed-in user's saved profile into the shared
 * static Variables, shows the menu fragment, opens a chat when launched with data carrying both
 * ids, and asks the server whether the account is blocked. Online presence goes to the Firebase
 * "Users" node and to StaticFunction on every start and stop, so it follows the activity's
 * visibility. The static interstitial loaded on resume is shown by the fragment's tab and back
 * handlers. Back presses go first to the fragment, then to the back stack, and only then to a
 * double-tap exit.
 */
package com.dorvovex.SoudiSocial.Main_Menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovex.SoudiSocial.Account.Signin_Main_A;
import com.dorvovex.SoudiSocial.Chat.Chat_Activity;
import com.dorvovex.SoudiSocial.R;
import com.dorvovex.SoudiSocial.StaticFunction;
import com.dorvovex.SoudiSocial.Variables;
import com.dorvovex.SoudiSocial.Version.VersionChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until
     * then, so the first press can never exit.
     */
    long mBackPressed;
    private MainMenuFragment mainMenuFragment;
    /**
     * Each user's presence flag and token sit under the child of this node named by
     * Variables.user_id.
     */
    DatabaseReference userdatabase= FirebaseDatabase.getInstance().getReference().child("Users");
    /**
     * Static so MainMenuFragment can show it; a new instance replaces it on every resume.
     */
    public static  InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // This has to run before anything else reads Variables, because onStart, onStop and the
        // block check all use user_id and sharedPreferences set here. Missing values fall back to
        // defaults, so with no saved names user_name becomes "none none".
        Variables.sharedPreferences = getSharedPreferences(Variables.sp_name,MODE_PRIVATE);
        Variables.user_id=Variables.sharedPreferences.getString(Variables.uid,"");// Uid
        Variables.user_name=Variables.sharedPreferences.getString(Variables.f_name,"none")+" "+Variables.sharedPreferences.getString(Variables.l_name,"none");// Name
        Variables.pictur_url=Variables.sharedPreferences.getString(Variables.picture,"none");// Picture
        Variables.user_level=Variables.sharedPreferences.getString(Variables.level,"beginner");// user level
        Variables.user_created_date=Variables.sharedPreferences.getString(Variables.created_date,"01-01-2018 12:00:00");

        // On a fresh launch a new menu fragment is added. After recreation the fragment manager
        // has already restored it, so the existing instance is taken back instead of adding a
        // second one, and onBackPressed can rely on it.
        if (savedInstanceState == null) {
            initScreen();
        } else
        {
            this.mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().getFragments().get(0);
        }
        if (!haveNetworkConnection())
        {
            ShowAlert_OnCross();
        }
        Intent intent = getIntent();
        // A chat opens only when the intent has data and both ids are present; if either extra is
        // missing, the main menu stays.
        if (intent.getData() != null)
        {
        Log.d("resp", intent.getData().toString());
        String Sender_Id=intent.getStringExtra("Sender_Id");
        String Receiver_Id=intent.getStringExtra("Receiver_Id");
            if (Sender_Id!=null && Receiver_Id!=null)
            {
                chatFragment(Sender_Id,Receiver_Id);
            }
        }


        // The installed version name is kept for Check_version to compare with the latest one.
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Variables.versionname = pInfo.versionName;
        Call_Api_For_CheckStatus();

    }



    private void initScreen() {
        this.mainMenuFragment =new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, this.mainMenuFragment).commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the user online and writes the saved token again each time the activity becomes
        // visible, and reports "1" to the server. onStop sets the flag back to false.
        Map<String, Object> userData = new HashMap<>();
        userData.put("online",true);
        userData.put("token",Variables.sharedPreferences.getString(Variables.token,""));
        userdatabase.child(Variables.user_id).updateChildren(userData);

        StaticFunction.Call_Api_For_onlinestatus(MainMenuActivity.this,"1");

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the flag is cleared; the token written in onStart stays. "0" reports offline to the
        // server.
        userdatabase.child(Variables.user_id).child("online").setValue(false);
        StaticFunction.Call_Api_For_onlinestatus(MainMenuActivity.this,"0");

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // This runs on every resume, so each return to the activity builds and loads a fresh
        // interstitial in place of the old one.
        MobileAds.initialize(this, this.getResources().getString(R.string.app_id));
        mInterstitialAd= new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.my_Interstitial_Add));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loading again after each close keeps an ad ready for the fragment's next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onBackPressed() {
        // The fragment decides first, and if its current page consumes the press nothing else
        // happens. Otherwise a non-empty back stack is popped. With an empty stack, the app exits
        // only when two presses land within 2000 ms. Example: a press at t=10000 shows the toast
        // and records 10000. A press at 11500 exits, because 12000 > 11500. A press at 12500 shows
        // the toast again.
        if (!this.mainMenuFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (this.mBackPressed + 2000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast.makeText(getBaseContext(), "Tap Again To Exit", Toast.LENGTH_SHORT).show();
                    this.mBackPressed = System.currentTimeMillis();
                    return;
                }
            }
            super.onBackPressed();
        }
    }
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        NetworkInfo[] netInfo;
        // A network counts only if its type name is WIFI or MOBILE and it is connected; any other
        // connected type leaves the result false.
        netInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
    public void ShowAlert_OnCross() {

        // Back and outside taps can't close it, so the user has to press OK.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainMenuActivity.this);
        builder1.setTitle("Tempo")
                .setMessage("'Check your Internet Connection'")


                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * Puts the chat fragment into R.id.mainmenuFragment with both ids as arguments. Because it
     * goes on the back stack, the next back press pops back to the menu instead of reaching the
     * exit prompt, and the last two animations play on that pop.
     */
    public void chatFragment(String Sender_Id,String Receiver_Id ) {
        Chat_Activity mp = new Chat_Activity();
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bun = new Bundle();
        bun.putString("Sender_Id", Sender_Id);
        bun.putString("Receiver_Id", Receiver_Id);
        mp.setArguments(bun);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.replace(R.id.mainmenuFragment, mp).commit();
    }
    public void Check_version() {
        VersionChecker versionChecker = new VersionChecker(this);
        String latestVersion= null;
        try {
            // get() waits for the task's result. An interruption or a failure inside the task is
            // only logged, and a null result shows no dialog.
            latestVersion = versionChecker.execute().get();

            if (latestVersion != null)
                if (!Variables.versionname.equals(latestVersion)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this, R.style.AlertDialogCustom);
                    builder.setTitle("Update Jalebi")
                            .setMessage("Please update the Jalebi app. you have an old version.")
                            .setNegativeButton("Update",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                            finish();
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.show();

                }


        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }
    private void Call_Api_For_CheckStatus()
    {
        // The body is just {"id": user_id}; if building it fails, the error is only logged and the
        // request is still sent.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id", Variables.user_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new request queue is created on each call, stopped once its answer came.
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Variables.Check_Block_status, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("respo", response.toString());
                        queue.stop();
                        // Reads the first object of the "msg" array. Only a "block" value of
                        // exactly "1" signs the user out.
                        JSONObject object=response.optJSONArray("msg").optJSONObject(0);
                        if (object.optString("block").equals("1"))
                        {
                            // Sign-out order: mark the user offline with token "null" in Firebase,
                            // remove the saved id, names, email, picture and login flag, then open
                            // sign-in and finish so back can't return here.
                            Map<String, Object> userData = new HashMap<>();
                            userData.put("online", false);
                            userData.put("token", "null");
                            userdatabase.child(Variables.user_id).updateChildren(userData);
                            Variables.sharedPreferences.edit().remove(Variables.uid).commit();
                            Variables.sharedPreferences.edit().remove(Variables.f_name).commit();
                            Variables.sharedPreferences.edit().remove(Variables.l_name).commit();
                            Variables.sharedPreferences.edit().remove(Variables.email).commit();
                            Variables.sharedPreferences.edit().remove(Variables.picture).commit();
                            Variables.sharedPreferences.edit().remove(Variables.islogin).commit();
                            startActivity(new Intent(MainMenuActivity.this, Signin_Main_A.class));
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.d("respo", error.toString());
            }
        });
        int socketTimeout = 30000;// 30 seconds
        // One retry with multiplier 1.0. The first try waits 30000 ms, then Volley grows the
        // timeout by 30000 × 1.0, so the retry waits up to 60000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        jsonObjReq.setRetryPolicy(policy);
        queue.add(jsonObjReq);
    }
}
