package com.selrorex.model.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one setting in SharedPreferences and tells its subscribers of it: a new subscriber at
 * once, every subscriber on each change.
 */
abstract class SettingUseCase<S> {

    protected final Context context;
    protected final SharedPreferences preferences;
    private final List<S> subscribers = new ArrayList<>();

    SettingUseCase(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void subscribe(S subscriber) {
        subscribers.add(subscriber);
        notify(subscriber, false);
    }

    public void unsubscribe(S subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Stores the edited setting and tells every subscriber.
     */
    protected void save(SharedPreferences.Editor editor, boolean byUser) {
        editor.apply();
        for (S subscriber : new ArrayList<>(subscribers)) {
            notify(subscriber, byUser);
        }
    }

    protected abstract void notify(S subscriber, boolean byUser);
}
