package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.dialogs.ItemClientAttributesDialog;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client attributes (a name and its values, or free values) asked in the client form. Their
 * own form sends and stores them; the list is read from the server and stored locally.
 */
public class ItemClientAttributes extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.client_attribute;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_client;
    }

    @Override
    protected String getPath() {
        return "/client_attributes";
    }

    @Override
    protected String getSyncType() {
        return "client_attributes";
    }

    @Override
    protected String getSubtitle(JSONObject item) {
        JSONArray values = item.optJSONArray("values");
        StringBuilder text = new StringBuilder();
        for (int i = 0; values != null && i < values.length(); i++) {
            text.append(i == 0 ? "" : ", ").append(values.optJSONObject(i).optString("value"));
        }
        return text.toString();
    }

    /**
     * The server's list replaces the local attributes, which the client form reads.
     */
    @Override
    protected void onListed(JSONArray list) {
        MyApplication.getInstance().getDatabase().clientAttributesHelper.insert(list);
    }

    @Override
    protected void edit(JSONObject item) {
        ClientAttributes attributes = null;
        if (item != null) {
            attributes = new ClientAttributes(item.optInt("free_value"), item.optLong("id"), item.optString("name"));
            JSONArray values = item.optJSONArray("values");
            for (int i = 0; values != null && i < values.length(); i++) {
                attributes.insertValues(values.optJSONObject(i).optLong("id"), values.optJSONObject(i).optString("value"));
            }
        }
        new ItemClientAttributesDialog(this, attributes) {
            @Override
            public void onValidate(ClientAttributes cav) {
                list();
            }
        }.show();
    }
}
