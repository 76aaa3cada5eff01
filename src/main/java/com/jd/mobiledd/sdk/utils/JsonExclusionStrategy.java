/*
 * Tells Gson which fields and types to leave out: fields are matched by exact name in any class,
 * and types by a substring of their fully qualified class name. Gson applies strategies set with
 * setExclusionStrategies both when writing and when reading JSON.
 */
package com.jd.mobiledd.sdk.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 序列化时根据字段或者类型过滤
 */
final class JsonExclusionStrategy implements ExclusionStrategy {
    final JsonUtils jsonUtils;


    JsonExclusionStrategy(JsonUtils jsonUtils) {
        this.jsonUtils = jsonUtils;
    }

    @Override
    public final boolean shouldSkipField(final FieldAttributes field) {
        return field.getName().equals("timeoutMessageWhat") ||
                field.getName().equals("resendTime") ||
                field.getName().equals("messageSendStatus") ||
                field.getName().equals("ids");
    }

    @Override
    public final boolean shouldSkipClass(final Class<?> clazz) {
        String claseName = clazz.getName();
        // contains also matches longer names and nested classes, whose names include the outer
        // class and a dollar sign.
        return claseName.contains("ChatMessageProtocolType") ||
                claseName.contains("identifyBody") ||
                claseName.contains("skillList") ||
                claseName.contains("mIepOrderListBody") ||
                claseName.contains("mProductBody");
    }
}
