/*
 * A ParameterizedType built from parts supplied by the caller, for code that needs a generic type
 * at run time. Its getters return the stored values exactly as given, including the arguments
 * array itself.
 */
package com.jd.mobiledd.sdk.json.lowjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A parameterized type with its type arguments resolved.
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Type[] actualTypeArguments;
    private final Type ownerType;
    private final Type rawType;

    public ParameterizedTypeImpl(Type[] actualTypeArguments, Type ownerType, Type rawType) {
        this.actualTypeArguments = actualTypeArguments;
        this.ownerType = ownerType;
        this.rawType = rawType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return actualTypeArguments;
    }

    @Override
    public Type getOwnerType() {
        return ownerType;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public String toString() {
        // Prints the raw type followed by the arguments in brackets, for example "interface
        // java.util.List[class java.lang.String]". The owner type is not printed.
        return rawType + Arrays.toString(actualTypeArguments);
    }
}
