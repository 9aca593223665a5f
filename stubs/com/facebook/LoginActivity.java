// Stand-in for the Facebook Android SDK 3 LoginActivity (com.facebook), declared in the manifest.
// Not the vendor SDK and no network login: it answers at once with a local user id, the device's
// first account name when one is visible, else an id made once and kept in this app's preferences.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class LoginActivity extends Activity {

    static final String EXTRA_USER_ID = "com.facebook.stand_in.EXTRA_USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, localUserId()));
        finish();
    }

    private String localUserId() {
        try {
            Account[] accounts = AccountManager.get(this).getAccounts();
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (RuntimeException e) {
            // accounts not readable: fall back to the local id
        }
        SharedPreferences prefs = getSharedPreferences("com.facebook.stand_in", MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = "local-" + UUID.randomUUID();
            prefs.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
