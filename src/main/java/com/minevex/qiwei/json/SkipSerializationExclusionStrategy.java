/*
 * Makes Gson exclude any class or field marked with SkipSerialization; the marker's runtime
 * retention is what lets these reflective annotation lookups find it.
 */
package com.minevex.qiwei.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson序列化时的控制策略
 * 
 */
public class SkipSerializationExclusionStrategy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return clazz.getAnnotation(SkipSerialization.class) != null;
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getAnnotation(SkipSerialization.class) != null;
	}

}
