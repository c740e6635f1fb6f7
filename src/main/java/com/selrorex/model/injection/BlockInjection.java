package com.selrorex.model.injection;

import android.support.annotation.NonNull;

/**
 * An injection that holds the action at its point until it answers with a result.
 */
public interface BlockInjection extends Injection {

    void onPreAction(@NonNull String pointName, @NonNull Callback callback);

    void onPostAction(@NonNull String pointName);

    class Callback {

        /**
         * Called once with the result; the action goes on only on SUCCESS.
         */
        public void onFinish(@NonNull String pointName, @NonNull Injection.Result result) {
        }
    }
}
