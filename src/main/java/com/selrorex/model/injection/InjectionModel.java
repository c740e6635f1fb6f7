package com.selrorex.model.injection;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the blocking injections added for a point before and after its action.
 */
public final class InjectionModel {

    private final Map<String, List<BlockInjection>> injections = new HashMap<>();

    public void add(@NonNull String pointName, @NonNull BlockInjection injection) {
        List<BlockInjection> list = injections.get(pointName);
        if (list == null) {
            list = new ArrayList<>();
            injections.put(pointName, list);
        }
        list.add(injection);
    }

    /**
     * Runs the injections of the point in turn and finishes with the first result that is not
     * SUCCESS, or with SUCCESS when all pass or none are added.
     */
    public void onPreAction(@NonNull String pointName, @NonNull BlockInjection.Callback callback) {
        next(pointName, getInjections(pointName).iterator(), callback);
    }

    public void onPostAction(@NonNull String pointName) {
        for (BlockInjection injection : getInjections(pointName)) {
            injection.onPostAction(pointName);
        }
    }

    private void next(String pointName, final Iterator<BlockInjection> iterator, final BlockInjection.Callback callback) {
        if (!iterator.hasNext()) {
            callback.onFinish(pointName, Injection.Result.SUCCESS);
            return;
        }
        iterator.next().onPreAction(pointName, new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String pointName, @NonNull Injection.Result result) {
                if (Injection.Result.SUCCESS == result) {
                    next(pointName, iterator, callback);
                } else {
                    callback.onFinish(pointName, result);
                }
            }
        });
    }

    private List<BlockInjection> getInjections(String pointName) {
        List<BlockInjection> list = injections.get(pointName);
        return list != null ? list : new ArrayList<BlockInjection>();
    }
}
