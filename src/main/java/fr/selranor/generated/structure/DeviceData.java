/*
 * Pairs one DeviceIdentity with a list of DeviceDataAttribut entries as a QtStructure, the two
 * fields bound to their wire ids at indexes 0 and 1. toJson builds its text by calling toJson on
 * the nested objects and wrapping each result in braces, so the nested types must return bare
 * members.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class DeviceData extends QtStructure {
	@QtMatcher(id = "iobj_device_identity", index = 0)
	private DeviceIdentity device_identity;
	@QtMatcher(id = "iobj_device_datas", index = 1)
	private ArrayList<DeviceDataAttribut> device_datas;

	public DeviceData() {
		super();
	}

	public DeviceData(DeviceIdentity device_identity, ArrayList<DeviceDataAttribut> device_datas) {
		super();
		this.device_identity = device_identity;
		this.device_datas = device_datas;
	}

	public void setDevice_identity(DeviceIdentity device_identity) {
		this.device_identity = device_identity;
	}

	public void setDevice_datas(ArrayList<DeviceDataAttribut> device_datas) {
		this.device_datas = device_datas;
	}

	public DeviceIdentity getDevice_identity() {
		return device_identity;
	}

	public ArrayList<DeviceDataAttribut> getDevice_datas() {
		return device_datas;
	}

	/**
	 * Nested values are written with their own toJson, the identity as an object and the
	 * attributes as an array of objects; a null field appears as null.
	 */
	public String toJson() {
		String result = "";
		result += "\"iobj_device_identity\":" + (device_identity == null ? null : "{" + device_identity.toJson() + "}");
		// With two attributes this yields "iobj_device_datas":[{...},{...}]. An empty list gives
		// [] and a null list the word null, because a null Object is concatenated.
		result += "," + "\"iobj_device_datas\":" + (device_datas == null ? null : "[" + device_datas.stream().map(data -> "{" + data.toJson() + "}").collect(Collectors.joining(",")) + "]");
		return result;
	}

	@Override
	public String toString(){
		String result ="";
		result += "\n iobj_device_identity : "+device_identity;
		// Relies on the nested toString methods; the list prints in ArrayList form, inside square
		// brackets.
		result += "\n iobj_device_datas : "+device_datas;
		return result;
	}
}
