/*
 * Holds a lazily created shared Gson and some JSON helpers. One builds a JSON object by hand from
 * a string map; two others convert device lists to and from JSON arrays. Both device helpers take
 * the concrete type from DeviceUtils.getTypeToken, keyed by each device's eleType.
 */
package com.h3c.shome.app.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.h3c.shome.app.data.entity.Device;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

public class GsonUtil {
	private static Gson gson = null;
	
	public static Gson getInstance(){
		// The Gson is created on the first call, and later calls return the same instance.
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
	
    /**
     * 转化为Json格式字符串--公共参数的时候用
     * @param urlParams  需要转成JSON的MAP
     * @return String 标准JSON格式字符串对象
     * 
     */
	public static String getParamWithJson(Map<String, String> urlParams) {
		// An empty map gives an empty string, not {}, because the braces are added only once an
		// entry has been written.
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if(result.length() > 0){
				result.append(",");
			}else{
				result.append("{");
			}
			result.append(quote(entry.getKey()));
			result.append(":");
			// Example: a map of a=x and b=[1] yields {"a":"x","b":[1]}, since a value starting
			// with [ or { is copied as raw JSON, except under the key message.
			if (!"message".equals(entry.getKey()) && entry.getValue() != null && entry.getValue().length() > 0
					&&("{".equals(entry.getValue().substring(0, 1)) 
							||"[".equals(entry.getValue().substring(0, 1)))){// 以{或[开头的值按JSON原样写入，message字段始终作为字符串
				result.append(entry.getValue());
			} else {
				result.append(quote(entry.getValue()));
			}
		}
		if (result.length() > 0) {
			result.append("}");
		}
		return result.toString();
	}

	/**
	 * 将字符串写成带引号并转义的JSON字符串
	 */
	public static String quote(String s) {
		// A null argument becomes the quoted text "null".
		return new JsonPrimitive(String.valueOf(s)).toString();
	}
	
	/**
	 * 将设备列表转化为JSON格式字符串
	 */
	public static String devicesListToJson(List<Device> devList) {
		String devJson = "[";
		if (devList != null && devList.size() > 0) {
			for (Device dev : devList) {
				KJLoger.debug("########---dev"+ dev +"-----type "+ (dev!=null ? dev.getEleType().intValue() : -2) + "---");
				// Devices whose eleType has no type token are left out of the array.
				Type type = DeviceUtils.getTypeToken(dev.getEleType());
				if (type != null) {
					devJson += getInstance().toJson(dev, type) + ",";
				}
			}
		}
		// Strips the trailing comma. When no device is written, the result is [].
		if (devJson.length() > 1) {
			devJson = devJson.substring(0, devJson.length() - 1);
		}
		devJson += "]";
		return devJson;
	}
	
	/**
	 * 将JSON格式字符转化成设备信息
	 */
	public static List<Device> devsJsonToList(String devsJson) {
		List<Device> devList = new ArrayList<Device>();
		// Empty, unparseable or non-array input gives an empty list; parse failures are logged.
		if (devsJson != null && !"".equals(devsJson)) {
			// 使用JsonParser对json进行解析 
			JsonParser jp = new JsonParser();
			JsonElement je = null;
			try {
				je = jp.parse(devsJson);
			} catch (Exception e) {
				KJLoger.debug("----json not can parse: " + devsJson);
			}     
			JsonArray mja = null;
			if (je != null && je.isJsonArray()) {
				mja = je.getAsJsonArray();
			}
			if (mja != null && mja.size() > 0) {
				JsonObject mjo = null;
				Iterator<Map.Entry<String, JsonElement>> its = null;
				for (int i = 0; i < mja.size(); i++) {
					mjo = null;
					its = null;
					if (mja.get(i).isJsonObject()) {
						mjo = mja.get(i).getAsJsonObject();
					}
					if (mjo != null) {
						its = mjo.entrySet().iterator();
					}
					// 寻找对应的object的key
					while (its != null && its.hasNext()) {
						Map.Entry<String, JsonElement> jel = its.next();
						// The whole element is deserialized with the type token for its eleType.
						// Elements with no eleType key, a failing parse or a null attribute status
						// are dropped.
						if ("eleType".equals(jel.getKey())) {
							// 如果是对应的key
							try {
								Device obj = (Device) GsonUtil.getInstance().fromJson(mja.get(i), DeviceUtils.getTypeToken(jel.getValue().getAsInt()));
								if (obj != null && obj.getAttributeStatus() != null && !"".equals(obj.getAttributeStatus())) {
									devList.add(obj);
								}
							} catch (Exception e) {
								KJLoger.debug("----json is wrong " + e);
							}
						}
					}
				}
			}
		}
		return devList;
	}
}
