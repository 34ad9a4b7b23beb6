/*
 * Saves and reads the user's login account, password, login state and sex in the private "PDC"
 * SharedPreferences file. Each save and read opens the preferences from the given Context, and the
 * writes use commit, so the value is on disk when the method returns. The singleton holds no state
 * of its own.
 */
package com.norvavik.recognitioncrops.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserPrefs {

    static UserPrefs instance;

    /**
     * Not synchronized; since the object has no fields, two instances would behave the same.
     */
    public static UserPrefs getInstance() {
        if (null == instance) {
            instance = new UserPrefs();
        }
        return instance;
    }

    public void saveAccount(Context context, String account, String password) {
        // Both values must be non-empty; otherwise neither is written and the old pair stays.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            // The account is stored under the key "Accent", which getAccount reads back.
            edit.putString("Accent", account);
            edit.putString("Password", password);
            edit.commit();
        }
    }

    public String getAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            // Returns an empty string when nothing is saved; null only if no preferences object is
            // returned.
            return sp.getString("Accent", "");
        }
        return null;
    }

    public String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString("Password", "");
        }
        return null;
    }

    public void saveLoginStatus(Context context, Boolean status) {
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            // A null status throws NullPointerException when unboxed for putBoolean.
            edit.putBoolean("LoginStatus", status);
            edit.commit();
        }
    }

    public Boolean getLoginStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean("LoginStatus", false);
        }
        return false;
    }

    public void saveUserSex(Context context, String sex) {
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("UserSex", sex);
            edit.commit();
        }
    }

    public String getUserSex(Context context){
        SharedPreferences sp = context.getSharedPreferences("PDC", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString("UserSex","");
        }
        return null;

    }
}
