package com.minevex.qiwei.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 控制Gson使不进行反序列化
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipDeserialization {
}
