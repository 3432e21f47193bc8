package com.evvador.activities.datas;

import android.text.InputType;

import com.evvador.R;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._UserLogSync;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operators (first name, last name, log in code). After a change the operators and their
 * profiles are read again into the local database, so the till knows them at once.
 */
public class ItemUserActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.users;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_users;
    }

    @Override
    protected String getPath() {
        return "/user_logs";
    }

    @Override
    protected String getSyncType() {
        return "user_logs";
    }

    @Override
    protected String[] getFields() {
        return new String[]{"firstname", "lastname", "password"};
    }

    @Override
    protected int[] getFieldLabels() {
        return new int[]{R.string.first_name, R.string.last_name, R.string.code_operator};
    }

    @Override
    protected int getInputType(String field) {
        return field.equals("password") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : super.getInputType(field);
    }

    @Override
    protected String getSubtitle(JSONObject item) {
        return item.optString("lastname");
    }

    @Override
    protected Runnable afterChange() {
        return () -> {
            try {
                _UserLogSync.get(this, new MyHttpConnection(this), handler);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        };
    }
}
