package com.evvador.database;

import android.content.Context;

import com.evvador.activities.LoginActivity;
import com.evvador.utility.MyApplication;

/**
 * Logs the tests in as account 42: MyApplication then opens that login's databases.
 */
public final class DatabaseTestLogin {

    private DatabaseTestLogin() {
    }

    public static _MainDatabaseHelper open() {
        MyApplication.getInstance().getSharedPreferences("LAST_CONNECTION", Context.MODE_PRIVATE)
                .edit().putString(LoginActivity.ID, "42").commit();
        return MyApplication.getInstance().getDatabase();
    }
}
