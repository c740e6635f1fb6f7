/*
 * Stores the chosen default VPN location as its code and reports it together with the full list of
 * offered locations. An absent key means no location is chosen.
 */
package com.selrorex.model.settings;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selrorex.app.R;
import com.selrorex.model.application.Location;

public final class DefaultLocationUseCase extends SettingUseCase<DefaultLocationUseCase.Subscriber> {

    private static final String KEY = "default_location";

    public interface Subscriber {
        void onDefaultLocation(@Nullable Location[] locations, @Nullable Location location, boolean byUser);
    }

    public DefaultLocationUseCase(Context context) {
        super(context);
    }

    public Location[] getLocations() {
        // Built anew on each call from the locations string array, keeping the array's order.
        String[] codes = context.getResources().getStringArray(R.array.locations);
        Location[] locations = new Location[codes.length];
        for (int i = 0; i < codes.length; i++) {
            locations[i] = new Location(codes[i]);
        }
        return locations;
    }

    /**
     * The saved location, or null when none is.
     */
    @Nullable
    public Location getLocation() {
        String code = preferences.getString(KEY, null);
        return code != null ? new Location(code) : null;
    }

    /**
     * Saves the location; null clears it.
     */
    public void setLocation(@Nullable Location location, boolean byUser) {
        // Putting a null string removes the key, so getLocation then returns null.
        save(preferences.edit().putString(KEY, location != null ? location.getCode() : null), byUser);
    }

    @Override
    protected void notify(Subscriber subscriber, boolean byUser) {
        // Subscribers get the list and the choice together; the choice is null when unset.
        subscriber.onDefaultLocation(getLocations(), getLocation(), byUser);
    }
}
