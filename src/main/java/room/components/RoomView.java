/*
 * Holds one named room plan with its list of FormView elements, builds elements from a JSON array
 * and serializes the room back to JSON. loadFromJson appends to the list given to the constructor
 * or setForms, so that list must be non-null. getJSON nests getFormsJSON, which collects the
 * getJSON output of each form.
 */
package room.components;

import android.content.Context;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomView {
	public static final String TAG = "RoomView";
	private long id;
	private long cloudId;
	private ArrayList<FormView> forms;
	private String name;
	private JSONArray roomJsonArray;
	private long typeTable, typeBar, typeTransat;

	public RoomView(long id, long cloudId, String name, ArrayList<FormView> forms, long typeTable, long typeBar, long typeTransat){
		this.id = id;
		this.cloudId = cloudId;
		this.name = name;
		this.forms = forms;
		this.typeTable = typeTable;
		this.typeBar = typeBar;
		this.typeTransat = typeTransat;

	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCloudId(long cloudId) {
		this.cloudId = cloudId;
	}

	public long getId() {
		return id;
	}

	/**
	 * Appends to forms without clearing it, so loading twice duplicates elements. id, angle,
	 * rotate and type are optional and default to 0, 0, unset and null; left, top, drawable,
	 * width, height and n_table are required, and a missing one throws while earlier elements stay
	 * added.
	 */
	public void loadFromJson(Context context, JSONArray jsonArray) throws JSONException {
		roomJsonArray = jsonArray;

		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject value = jsonArray.getJSONObject(i);
			long id = 0;
			try {
				id = value.getLong("id");
			}catch(Exception e){}
			int angle = 0;
			try {
				angle = value.getInt("angle");
			}catch(Exception e){}
			// rotate equal to 1 overrides angle with 90: {"angle":0,"rotate":1} gives a 90 degree
			// form.
			try {
				if(value.getInt("rotate") == 1) angle = 90;
			}catch(Exception e){}
			int x = value.getInt("left");
			int y = value.getInt("top");
			String type = null;
			try {
				type = value.getString("type");
			}catch(Exception e){}
			String drawable = value.getString("drawable");
			int width = value.getInt("width");
			int height = value.getInt("height");
			int nTable = value.getInt("n_table");

			FormView form	= new FormView(id, context, drawable, nTable, type, width, height, x, y, angle);
			forms.add(form);
		}
	}

	public ArrayList<FormView> getForms() {
		return forms;
	}

	/**
	 * A JSONException is logged and the partly filled object is returned; the type ids come from
	 * preferences under the same keys FormView.getIdSaleMethod uses, and default to 0.
	 */
	public JSONObject getJSON(Context context) {
		Debug.d(TAG, "getJSON() is called");
		JSONObject values = new JSONObject();
		try {
			values.put("_id", id);
		    values.put("id", cloudId);
		    values.put("name", name);
		    values.put("scale", 1);
		    values.put("room", getFormsJSON());
		    values.put("type_table", LocalPreferenceManager.getInstance(context).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + FormView.TYPE_TABLE, 0));
		    values.put("type_bar", LocalPreferenceManager.getInstance(context).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + FormView.TYPE_BAR, 0));
		    values.put("type_transat", LocalPreferenceManager.getInstance(context).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_ + FormView.TYPE_TRANSAT, 0));
		} catch (JSONException e) {
			Debug.e(TAG, "JSONException = " + e.getMessage());
		}
		return values;
	}

	/**
	 * An exception from one form stops the loop and returns the forms serialized so far.
	 */
	public JSONArray getFormsJSON(){

		JSONArray values = new JSONArray();
		try {
			for(FormView formView : getForms()){
				JSONObject jsonObject = formView.getJSON();
				values.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return values;
	}

	public long getCloudId() {
		return cloudId;
	}

	public void setForms(ArrayList<FormView> forms) {
		this.forms = forms;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
