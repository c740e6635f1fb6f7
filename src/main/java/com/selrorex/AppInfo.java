/*
 * Registers one shared instance of each settings use case, the VPN client state holder and the
 * injection model in Provider under its own class, so later Provider.get and Provider.provide
 * calls find them. It also reports the app version, OS, device, app label and a per-install id.
 * The settings use cases open their SharedPreferences in their constructors, so registration needs
 * a Context and happens in onCreate. A second call to onCreate replaces every entry with a new
 * instance over the same stored data.
 */
package com.selrorex;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;

import java.util.UUID;

/**
 * The Application: creates the use cases and the injection model and registers them with
 * Provider, and tells about the app and the device.
 */
public class AppInfo extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The language use case applies any stored language to the resources while it is being
        // built.
        Provider.register(LanguageUseCase.class, new LanguageUseCase(this));
        Provider.register(OneClickConnectUseCase.class, new OneClickConnectUseCase(this));
        Provider.register(ConnectOnBootUseCase.class, new ConnectOnBootUseCase(this));
        Provider.register(WifiAlertUseCase.class, new WifiAlertUseCase(this));
        Provider.register(DefaultLocationUseCase.class, new DefaultLocationUseCase(this));
        Provider.register(VpnClientTypeUseCase.class, new VpnClientTypeUseCase(this));
        Provider.register(ProtocolUseCase.class, new ProtocolUseCase(this));
        Provider.register(SplitTunnelingUseCase.class, new SplitTunnelingUseCase(this));
        Provider.register(VpnClientUseCase.class, new VpnClientUseCase());
        Provider.register(InjectionModel.class, new InjectionModel());
    }

    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped in an unchecked exception so callers need no catch block.
            throw new IllegalStateException(e);
        }
    }

    public String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAppName() {
        // Resolved from the manifest label through the package manager.
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * An id of this install, made once and kept in preferences.
     */
    public String getDeviceIdentifier() {
        SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        // The first call in an install finds nothing and stores a random UUID. apply writes in the
        // background but updates the in-memory preferences at once, so later calls return the same
        // id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
