/*
 * Builds an abstract settings screen from R.xml.settings with three collapsible groups (general,
 * connection, about). Their child rows start hidden and are toggled by clicks on the group
 * headers. While the fragment is resumed it is subscribed to each settings use case and to
 * VpnClientUseCase, whose callbacks fill entries, values, summaries and check marks. User edits go
 * back through onPreferenceChange to the matching use case with byUser set to true. VPN state
 * callbacks enable or disable the client type, protocol and split tunneling rows, and subclasses
 * adjust visibility through the protected is...Visible hooks.
 */
package com.selrorex.app.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lib_vpn.Protocol;
import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.app.preference.CustomCategoryPreference;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.Location;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.settings.ConnectOnBootUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.model.settings.OneClickConnectUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;
import com.selrorex.model.settings.WifiAlertUseCase;
import com.selrorex.utils.AppUtils;
import com.selrorex.view.BaseDialog;

public abstract class SettingsTypeFragment extends PreferenceFragmentCompat implements
        LanguageUseCase.Subscriber,
        OneClickConnectUseCase.Subscriber,
        ConnectOnBootUseCase.Subscriber,
        WifiAlertUseCase.Subscriber,
        DefaultLocationUseCase.Subscriber,
        VpnClientTypeUseCase.Subscriber,
        ProtocolUseCase.Subscriber,
        SplitTunnelingUseCase.Subscriber,
        VpnClientUseCase.Observer,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Keys must match the keys in R.xml.settings; onPreferenceChange and onPreferenceClick switch
     * on these same strings.
     */
    private static final String PREF_GENERAL = "general";
    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_ONE_CLICK_CONNECT = "one_click_connect";
    private static final String PREF_CONNECT_ON_BOOT = "connect_on_boot";
    private static final String PREF_WIFI_ALERT = "wifi_alert";
    private static final String PREF_CONNECTION = "connection";
    private static final String PREF_DEFAULT_LOCATION = "default_location";
    private static final String PREF_VPN_CLIENT_TYPE = "vpn_client_type";
    private static final String PREF_PROTOCOL = "protocol";
    private static final String PREF_SPLIT_TUNNELING = "split_tunneling";
    private static final String PREF_ABOUT = "about";
    private static final String PREF_VERSION = "version";

    /**
     * Assigned in onCreatePreferences; every later method dereferences these fields, so none of
     * them may run before it.
     */
    protected CustomCategoryPreference generalPreference;
    protected ListPreference languagePreference;
    protected CheckBoxPreference oneClickConnectPreference;
    protected CheckBoxPreference connectOnBootPreference;
    protected CheckBoxPreference wifiAlertPreference;
    protected CustomCategoryPreference connectionPreference;
    protected Preference defaultLocationPreference;
    protected ListPreference vpnClientTypePreference;
    protected ListPreference protocolPreference;
    protected CheckBoxPreference splitTunnelingPreference;
    protected CustomCategoryPreference aboutPreference;
    protected Preference versionPreference;

    /**
     * Used only after Provider.provide in onCreate; subscribed in onResume and unsubscribed in
     * onPause.
     */
    @Provide
    protected LanguageUseCase languageUseCase;
    @Provide
    protected OneClickConnectUseCase oneClickConnectUseCase;
    @Provide
    protected ConnectOnBootUseCase connectOnBootUseCase;
    @Provide
    protected WifiAlertUseCase wifiAlertUseCase;
    @Provide
    protected DefaultLocationUseCase defaultLocationUseCase;
    @Provide
    protected VpnClientTypeUseCase vpnClientTypeUseCase;
    @Provide
    protected ProtocolUseCase protocolUseCase;
    @Provide
    protected SplitTunnelingUseCase splitTunnelingUseCase;

    /**
     * True only after onLanguage received more than one language; gates the language row when the
     * general group is expanded.
     */
    private boolean languageVisible;
    /**
     * Last type passed to onVpnClientType; it is null until that callback, which keeps both
     * protocol and split tunneling hidden when the connection group is opened.
     */
    private VpnClientType vpnClientType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Provider.provide(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Each key below must exist in this resource with the matching preference type, since
        // every result is cast and then dereferenced.
        addPreferencesFromResource(R.xml.settings);

        generalPreference = (CustomCategoryPreference) findPreference(PREF_GENERAL);
        languagePreference = (ListPreference) findPreference(PREF_LANGUAGE);
        oneClickConnectPreference = (CheckBoxPreference) findPreference(PREF_ONE_CLICK_CONNECT);
        connectOnBootPreference = (CheckBoxPreference) findPreference(PREF_CONNECT_ON_BOOT);
        wifiAlertPreference = (CheckBoxPreference) findPreference(PREF_WIFI_ALERT);
        connectionPreference = (CustomCategoryPreference) findPreference(PREF_CONNECTION);
        defaultLocationPreference = findPreference(PREF_DEFAULT_LOCATION);
        vpnClientTypePreference = (ListPreference) findPreference(PREF_VPN_CLIENT_TYPE);
        protocolPreference = (ListPreference) findPreference(PREF_PROTOCOL);
        splitTunnelingPreference = (CheckBoxPreference) findPreference(PREF_SPLIT_TUNNELING);
        aboutPreference = (CustomCategoryPreference) findPreference(PREF_ABOUT);
        versionPreference = findPreference(PREF_VERSION);

        generalPreference.setOnPreferenceClickListener(this);
        languagePreference.setOnPreferenceChangeListener(this);
        oneClickConnectPreference.setOnPreferenceChangeListener(this);
        connectOnBootPreference.setOnPreferenceChangeListener(this);
        wifiAlertPreference.setOnPreferenceChangeListener(this);
        connectionPreference.setOnPreferenceClickListener(this);
        defaultLocationPreference.setOnPreferenceClickListener(this);
        vpnClientTypePreference.setOnPreferenceChangeListener(this);
        protocolPreference.setOnPreferenceChangeListener(this);
        splitTunnelingPreference.setOnPreferenceChangeListener(this);
        aboutPreference.setOnPreferenceClickListener(this);
        versionPreference.setOnPreferenceClickListener(this);

        // Every group starts collapsed; a callback never shows a row on its own unless the client
        // type row is already visible.
        setAllPreferenceInvisible();

        // Requires the Application to be an AppInfo; its version is inserted into the
        // R.string.version format.
        versionPreference.setTitle(getString(R.string.version, ((AppInfo) getActivity().getApplication()).getVersion()));
    }


    @Override
    public void onResume() {
        super.onResume();
        // These subscriptions pair one-to-one with the unsubscriptions in onPause, so callbacks
        // reach the preferences only while resumed.
        languageUseCase.subscribe(this);
        oneClickConnectUseCase.subscribe(this);
        connectOnBootUseCase.subscribe(this);
        wifiAlertUseCase.subscribe(this);
        defaultLocationUseCase.subscribe(this);
        vpnClientTypeUseCase.subscribe(this);
        protocolUseCase.subscribe(this);
        splitTunnelingUseCase.subscribe(this);
        Provider.get(VpnClientUseCase.class).subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        languageUseCase.unsubscribe(this);
        oneClickConnectUseCase.unsubscribe(this);
        connectOnBootUseCase.unsubscribe(this);
        wifiAlertUseCase.unsubscribe(this);
        defaultLocationUseCase.unsubscribe(this);
        vpnClientTypeUseCase.unsubscribe(this);
        protocolUseCase.unsubscribe(this);
        splitTunnelingUseCase.unsubscribe(this);
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
    }

    @Override
    public void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser) {
        // Example: a single language ["en"] hides the row because there is nothing to choose, and
        // languageVisible false keeps later clicks on the general group from showing it.
        if (languages == null || languages.length <= 1) {
            languagePreference.setVisible(false);
            languageVisible = false;
        } else {
            String[] entries = new String[languages.length];
            for (int i = 0; i < languages.length; ++i) {
                entries[i] = Texts.getLanguageName(getResources(), languages[i]);
            }
            languagePreference.setEntries(entries);
            // Entry values are the raw codes, so newValue in onPreferenceChange is a code passed
            // straight to setLanguage.
            languagePreference.setEntryValues(languages);
            languagePreference.setValue(language);
            // The row is not made visible here; only a click on the general group shows it.
            languagePreference.setSummary(TextUtils.isEmpty(language) ?
                    getString(R.string.not_selected) : Texts.getLanguageName(getResources(), language));
            languageVisible = true;
        }
    }

    @Override
    public void onOneClickConnect(boolean oneClickConnect, boolean byUser) {
        oneClickConnectPreference.setChecked(oneClickConnect);
    }

    @Override
    public void onConnectOnBoot(boolean connectOnBoot, boolean byUser) {
        connectOnBootPreference.setChecked(connectOnBoot);
    }

    @Override
    public void onWifiAlert(boolean wifiAlert, boolean byUser) {
        wifiAlertPreference.setChecked(wifiAlert);
    }

    @Override
    public void onDefaultLocation(@Nullable Location[] locations, @Nullable Location location, boolean byUser) {
        // Only the summary changes here; the location itself is picked in
        // SettingsDefaultLocationDialog.
        defaultLocationPreference.setSummary(null != location ?
                Texts.getLocationName(getResources(), location.getCode()) : getString(R.string.not_selected));
    }

    @Override
    public void onVpnClientType(@NonNull VpnClientType[] types, @NonNull VpnClientType type, boolean byUser) {
        vpnClientType = type;

        String[] vpnClientTypeEntries = new String[types.length];
        String[] vpnClientTypeEntryValues = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            vpnClientTypeEntries[i] = VpnClientType.getLabel(types[i]);
            // Values are enum names, so onPreferenceChange can rebuild the type with
            // VpnClientType.valueOf.
            vpnClientTypeEntryValues[i] = types[i].name();
        }
        vpnClientTypePreference.setEntries(vpnClientTypeEntries);
        vpnClientTypePreference.setEntryValues(vpnClientTypeEntryValues);
        vpnClientTypePreference.setValue(type.name());
        vpnClientTypePreference.setSummary(VpnClientType.getLabel(type));

        // A child row shows only if the client type row is shown, its hook allows it, and the type
        // matches: OPEN_VPN shows protocol, IPSEC shows split tunneling. The type equals at most
        // one of them, so at most one of the two rows is visible.
        protocolPreference.setVisible(vpnClientTypePreference.isVisible() && isProtocolVisible()
                && VpnClientType.OPEN_VPN.equals(type));
        splitTunnelingPreference.setVisible(vpnClientTypePreference.isVisible() && isSplitTunnelingVisible()
                && VpnClientType.IPSEC.equals(type));
    }

    @Override
    public void onProtocol(@NonNull Protocol[] protocols, @NonNull Protocol protocol, boolean byUser) {
        String[] entries = new String[protocols.length];
        for (int i = 0; i < protocols.length; i++) {
            // Enum names are used as both labels and values, so Protocol.valueOf in
            // onPreferenceChange gets back the same constant.
            entries[i] = protocols[i].name();
        }
        protocolPreference.setEntries(entries);
        protocolPreference.setEntryValues(entries);
        protocolPreference.setValue(protocol.name());
        protocolPreference.setSummary(protocol.name());
    }

    @Override
    public void onSplitTunneling(boolean splitTunneling, boolean byUser) {
        splitTunnelingPreference.setChecked(splitTunneling);
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState vpnState) {
        // NotInitializedError is an Error that is skipped; a state that matches none of these
        // branches leaves the enabled flags as they are.
        if (vpnState instanceof VpnState.Connected) {
            onVpnConnected((VpnState.Connected) vpnState);
        } else if (vpnState instanceof VpnState.Disconnected) {
            onVpnDisconnected((VpnState.Disconnected) vpnState);
        } else if (vpnState instanceof VpnState.Connecting) {
            onVpnConnecting((VpnState.Connecting) vpnState);
        } else if (vpnState instanceof VpnState.Error && !(vpnState instanceof NotInitializedError)) {
            onVpnError((VpnState.Error) vpnState);
        }
    }

    /**
     * While connected or connecting, the three connection settings cannot be edited; Disconnected
     * and the errors that are not skipped enable them again.
     */
    protected void onVpnConnected(@NonNull VpnState.Connected vpnState) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    protected void onVpnDisconnected(@NonNull VpnState.Disconnected vpnState) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }

    protected void onVpnConnecting(@NonNull VpnState.Connecting vpnState) {
        vpnClientTypePreference.setEnabled(false);
        protocolPreference.setEnabled(false);
        splitTunnelingPreference.setEnabled(false);
    }

    protected void onVpnError(@NonNull VpnState.Error vpnState) {
        vpnClientTypePreference.setEnabled(true);
        protocolPreference.setEnabled(true);
        splitTunnelingPreference.setEnabled(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean handled = false;
        final String pref = preference.getKey();
        // Returning true lets the preference keep the new value; an empty or unknown key returns
        // false, which rejects the change.
        if (!TextUtils.isEmpty(pref)) {
            switch (pref) {
                case PREF_LANGUAGE:
                    // The use case gets the raw code, and then every group collapses again.
                    languageUseCase.setLanguage((String) newValue, true);
                    setAllPreferenceInvisible();
                    handled = true;
                    break;
                case PREF_ONE_CLICK_CONNECT:
                    oneClickConnectUseCase.setOneClickConnect((boolean) newValue, true);
                    handled = true;
                    break;
                case PREF_CONNECT_ON_BOOT:
                    connectOnBootUseCase.setConnectOnBoot((boolean) newValue, true);
                    handled = true;
                    break;
                case PREF_WIFI_ALERT:
                    wifiAlertUseCase.setWifiAlert((boolean) newValue, true);
                    handled = true;
                    break;
                case PREF_VPN_CLIENT_TYPE:
                    // valueOf throws for a string that is not a constant name; the values here
                    // come only from the names set in onVpnClientType.
                    vpnClientTypeUseCase.setVpnClientType(VpnClientType.valueOf((String) newValue), true);
                    handled = true;
                    break;
                case PREF_PROTOCOL:
                    protocolUseCase.setProtocol(Protocol.valueOf((String) newValue), true);
                    handled = true;
                    break;
                case PREF_SPLIT_TUNNELING:
                    splitTunnelingUseCase.setSplitTunneling((boolean) newValue, true);
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // handled starts true, so only an empty key or an unmatched key returns false.
        boolean handled = true;
        final String pref = preference.getKey();
        if (TextUtils.isEmpty(pref)) {
            handled = false;
        } else {
            switch (pref) {
                case PREF_GENERAL:
                    // Each click flips a row between hidden and shown, but the language row also
                    // needs languageVisible; e.g. with languageVisible false it stays hidden on
                    // every click.
                    languagePreference.setVisible(isLanguageVisible() && !languagePreference.isVisible());
                    oneClickConnectPreference.setVisible(!oneClickConnectPreference.isVisible());
                    connectOnBootPreference.setVisible(!connectOnBootPreference.isVisible());
                    wifiAlertPreference.setVisible(!wifiAlertPreference.isVisible());
                    break;
                case PREF_CONNECTION:
                    // isDefaultLocationVisible returns false in this class, so the row never
                    // appears unless a subclass overrides it.
                    defaultLocationPreference.setVisible(isDefaultLocationVisible() && !defaultLocationPreference.isVisible());
                    vpnClientTypePreference.setVisible(!vpnClientTypePreference.isVisible());
                    // Reads the visibility set on the previous line, so the child rows follow the
                    // expand and collapse of the client type row.
                    if (vpnClientTypePreference.isVisible()) {
                        protocolPreference.setVisible(isProtocolVisible()
                                && VpnClientType.OPEN_VPN.equals(vpnClientType)
                                && !protocolPreference.isVisible());
                        splitTunnelingPreference.setVisible(isSplitTunnelingVisible()
                                && VpnClientType.IPSEC.equals(vpnClientType)
                                && !splitTunnelingPreference.isVisible());
                    } else {
                        protocolPreference.setVisible(false);
                        splitTunnelingPreference.setVisible(false);
                    }
                    break;
                case PREF_DEFAULT_LOCATION:
                    // This only opens the dialog; the chosen location is stored by
                    // SettingsDefaultLocationDialog itself.
                    BaseDialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG",
                            SettingsDefaultLocationDialog.class);
                    break;
                case PREF_ABOUT:
                    versionPreference.setVisible(!versionPreference.isVisible());
                    break;
                case PREF_VERSION:
                    // Copies the OS, device, app name, version and device identifier as one
                    // plain-text clip built by AppUtils.getAppInfo, then confirms with a short
                    // toast.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    AppInfo info = (AppInfo) getActivity().getApplication();
                    ClipData clip = ClipData.newPlainText("app info", AppUtils.getAppInfo(
                            info.getOS(),
                            info.getDevice(),
                            info.getAppName(),
                            info.getVersion(),
                            info.getDeviceIdentifier())
                    );
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    handled = false;
            }
        }

        return handled;
    }

    /**
     * Hooks for subclasses: the default location row is hidden, and protocol and split tunneling
     * are allowed; they are read each time a row's visibility is computed.
     */
    protected boolean isDefaultLocationVisible() {
        return false;
    }

    protected boolean isProtocolVisible() {
        return true;
    }

    protected boolean isSplitTunnelingVisible() {
        return true;
    }

    private boolean isLanguageVisible() {
        return languageVisible;
    }

    /**
     * Collapses every group by unchecking the headers and hiding all child rows; it is called on
     * creation and after a language change.
     */
    private void setAllPreferenceInvisible() {
        generalPreference.setChecked(false);
        languagePreference.setVisible(false);
        oneClickConnectPreference.setVisible(false);
        connectOnBootPreference.setVisible(false);
        wifiAlertPreference.setVisible(false);
        connectionPreference.setChecked(false);
        defaultLocationPreference.setVisible(false);
        vpnClientTypePreference.setVisible(false);
        protocolPreference.setVisible(false);
        splitTunnelingPreference.setVisible(false);
        aboutPreference.setChecked(false);
        versionPreference.setVisible(false);
    }
}
