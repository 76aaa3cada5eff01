/*
 * Reduces a reflective Type to a Class: a Class as is, a parameterized type through its raw type,
 * and any other kind as Object.class.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {

    public static Class<?> toRawClass(Type type) {
        Type t = type;
        while (t.getClass() != Class.class) {
            if (t instanceof ParameterizedType) {
                t = ((ParameterizedType) t).getRawType();
            } else {
                return Object.class;
            }
        }

        return (Class<?>) t;
    }

}
