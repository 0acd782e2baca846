/*
 * Keeps the signed-in user's values in one private SharedPreferences file named by the data field.
 * Each getter opens the file anew and returns a default for a missing key: an empty string for
 * text, true for the notification and first-run flags, and false for the verified flag. Each
 * setter writes one key and commits synchronously, so the value is on disk before the call
 * returns. cleardata empties the whole file, so afterwards every getter returns its default.
 */
package com.brivero.gujarat.Utils;

import android.content.Context;

public class AppLocal {
    private String data = "data";
    Context ctx;

    public AppLocal(Context ctx) {
        this.ctx = ctx;
    }

    public void putUserid(String uid) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
    }

    public String getUserid() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getString("uid", "");
    }
    public void putId(String id) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putString("id", id).commit();
    }

    public String getId() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getString("id", "");
    }

    public void putMobile(String mobile) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putString("mobile", mobile).commit();
    }

    public String getMobile() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getString("mobile", "");
    }


    public void setEnableNotification(boolean is) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putBoolean("enable", is).commit();
    }

    public Boolean isEnableNotification() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getBoolean("enable", true);
    }

    public void putTokan(String tokan) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putString("tokan", tokan).commit();
    }

    public String getTokan() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getString("tokan", "");
    }
    public void putVerify(boolean verified) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putBoolean("active", verified).commit();
    }

    public boolean getVerify() {
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getBoolean("active", false);
    }

    public void putIsfirst(boolean first) {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().putBoolean("first", first).commit();
    }

    public boolean isfirst() {
        // Because the default is true, a fresh install reads as first run, and so does the state
        // right after cleardata.
        return ctx.getSharedPreferences(data, Context.MODE_PRIVATE).getBoolean("first", true);
    }

    public void cleardata() {
        ctx.getSharedPreferences(data, Context.MODE_PRIVATE).edit().clear().commit();
    }


}
