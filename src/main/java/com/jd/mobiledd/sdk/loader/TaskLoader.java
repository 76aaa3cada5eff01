/*
 * Runs a Callable on the loader's background thread and keeps its result, so a later start
 * delivers that value instead of calling again.
 */
package com.jd.mobiledd.sdk.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.concurrent.Callable;

public class TaskLoader<T> extends AsyncTaskLoader<T> {

    private Callable<? extends T> task;
    private T result;

    public TaskLoader(Context cxt, Callable<? extends T> task) {
        super(cxt);
        this.task = task;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A null result, whether from a failed call or a call that returned null, makes each start
        // run the task again.
        if (result == null) {
            forceLoad();
        } else {
            deliverResult(result);
        }
    }

    @Override
    public T loadInBackground() {
        if (task != null) {
            try {
                result = task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
