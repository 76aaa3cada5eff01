/*
 * Runtime-retained field marker that reflection reads to learn which JSON key holds the field's
 * value.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 保存键值对的值时用到的注解类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonKey {

    String key() default "";

}
