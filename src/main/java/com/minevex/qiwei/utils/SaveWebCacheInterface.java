/*
 * Gives a web page a JavaScript bridge to store and read string values by key through
 * SingleAttachmentAO. saveCache flattens a JSON array of objects into one key/value map and writes
 * it only after the whole input has parsed; loadCache returns the stored value for a key.
 */
package com.minevex.qiwei.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.SingleAttachmentAO;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaveWebCacheInterface {
	
	public Context context;
	public SaveWebCacheInterface(Context h5Container) {
	}
	
	@JavascriptInterface
	public void saveCache(String cachesArrayJson) {
		// Collecting first means malformed input, a non-array or a non-object element writes
		// nothing; a key repeated across objects keeps its last value.
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JsonParser parser=new JsonParser();  //创建JSON解析器
			JsonArray jsonArray = null;
			JsonElement jsonEl=parser.parse(cachesArrayJson);  //创建JsonElement
			if(jsonEl.isJsonArray()) {              //判断是否是数组
				jsonArray = jsonEl.getAsJsonArray();   //如果是数组，则转换为JsonArray

				for (JsonElement json : jsonArray) {
					JsonObject jsonObject = json.getAsJsonObject();
					Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
					for (Map.Entry<String, JsonElement> entry : entrySet) {
						String key = entry.getKey();
						JsonElement value_json = jsonObject.get(key);
						String value = "";
						
						// Nested arrays and objects are stored as JSON text, primitives as their
						// plain string and JSON null as an empty string: {"a":1,"b":[1,2]} stores
						// "1" and "[1,2]".
						if (value_json.isJsonArray()) {
							value = value_json.getAsJsonArray().toString();
						} else if (value_json.isJsonObject()) {
							value = value_json.getAsJsonObject().toString();
						} else if (value_json.isJsonPrimitive()) {
							value = value_json.getAsString();
						}
						map.put(key, value);
					}
				} 
			} else {
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		SingleAttachmentAO singleAttachmentAO = new SingleAttachmentAO(ProviderFactory.getConn());
		Set<String> entrys = map.keySet();
		for (String key : entrys) {
			singleAttachmentAO.saveWebCached(key, map.get(key));
		}
	}
	
	@JavascriptInterface
	public String loadCache(String key) {
		SingleAttachmentAO singleAttachmentAO = new SingleAttachmentAO(ProviderFactory.getConn());
		return singleAttachmentAO.getWebCached(key);
	}
	
}
