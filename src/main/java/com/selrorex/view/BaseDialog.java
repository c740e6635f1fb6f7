package com.selrorex.view;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Creates a dialog of the given class and shows it under the tag.
     */
    public static void show(FragmentManager manager, String tag, Class<? extends BaseDialog> dialogClass) {
        try {
            dialogClass.getDeclaredConstructor().newInstance().show(manager, tag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
