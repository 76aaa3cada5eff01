package com.jd.mobiledd.sdk.http;

import android.os.Message;

/**
 * TaskEventListener for screens that handle a finished task in one call: the task, whether it
 * ended with CODE_OK, and the response text it read.
 */
public abstract class TaskForegroundHandler implements HttpTaskRunner.TaskEventListener {

    @Override
    public void onFinished(Message msg) {
        HttpTaskRunner task = (HttpTaskRunner) msg.obj;
        onCompleted(task, msg.what == HttpTaskRunner.CODE_OK, task.responseContent);
    }

    public abstract void onCompleted(Object task, boolean isOK, Object data);
}
