/*
 * Stores one current user as a user id and token in the private SharedPreferences file
 * user_persist. Both save overloads write the same two keys. getCurrentUser reads them back into a
 * new User with empty strings for missing keys. Clearing writes empty strings rather than removing
 * keys, so a cleared store reads the same as one never saved.
 */
package com.telrelix.paytype.baidupaylib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Util
{
    public final static String USER_ID = "user_id";
    public final static String USER_TOKEN = "user_token";

    public final static String TAG = "DuokuGameCallback";

    public static void saveCurrentUser(Context context, String userId, String token)
    {
        SharedPreferences sharedPre = context.getSharedPreferences(
                "user_persist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(USER_ID, userId);
        editor.putString(USER_TOKEN, token);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public static void saveCurrentUser(Context context, User user)
    {
        SharedPreferences sharedPre = context.getSharedPreferences(
                "user_persist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(USER_ID, user.getUserId());
        editor.putString(USER_TOKEN, user.getToken());
        editor.commit();
    }

    public static User getCurrentUser(Context context)
    {
        // Always returns a User, never null, even when nothing was saved.
        User user = new User();

        SharedPreferences sharedPre = context.getSharedPreferences(
                "user_persist", Context.MODE_PRIVATE);
            String userId= sharedPre.getString(USER_ID, "");
            String token=sharedPre.getString(USER_TOKEN, "");

            user.setUserId(userId);
            user.setToken(token);

        return user;
    }

    public static void clearCurarentUser(Context context)
    {
        SharedPreferences sharedPre = context.getSharedPreferences("user_persist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(USER_ID, "");
        editor.putString(USER_TOKEN, "");
        editor.commit();
    }

    public static void debugD(String msg)
    {
        Log.d(Util.TAG, msg);
    }
}
