package com.selrorex.app.preference;

import android.content.Context;
import android.support.v7.preference.TwoStatePreference;
import android.util.AttributeSet;

/**
 * A category row of the settings screen: each click toggles it, and checked means its section is
 * open.
 */
public class CustomCategoryPreference extends TwoStatePreference {

    public CustomCategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
