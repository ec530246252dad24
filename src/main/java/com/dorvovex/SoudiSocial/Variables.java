package com.dorvovex.SoudiSocial;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared names and the signed-in user's fields. MainMenuActivity fills the user's fields from the
 * preference file named sp_name.
 */
public class Variables {

    public static final String sp_name = "SoudiSocial";
    public static final String uid = "uid";
    public static final String f_name = "f_name";
    public static final String l_name = "l_name";
    public static final String picture = "picture";
    public static final String level = "level";
    public static final String created_date = "created_date";
    public static final String token = "token";
    public static final String email = "email";
    public static final String islogin = "islogin";

    public static SharedPreferences sharedPreferences;
    public static String user_id = "";
    public static String user_name;
    public static String pictur_url;
    public static String user_level = "beginner";
    public static String user_created_date;
    public static String versionname;

    public static int count_for_add = 0;
    public static final int permission_Read_data = 789;
    public static final int permission_Read_contacts = 790;

    public static final String store_link = "https://play.google.com/store/apps/details?id=com.dorvovex.SoudiSocial";

    // ChatInbox.ChangeDate reads the day from the first two characters.
    public static final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    // The app's API; this address points at the machine the app runs on.
    public static final String domain = "http://localhost:8099/";
    public static final String SignUp = domain + "signup";
    public static final String GetUsers = domain + "getUsers";
    public static final String Check_Block_status = domain + "checkBlockStatus";
    public static final String Update_Online_Status = domain + "updateOnlineStatus";
    public static final String Store_Version = domain + "storeVersion";
}
