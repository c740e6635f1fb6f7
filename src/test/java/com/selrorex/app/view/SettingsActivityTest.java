/*
 * Drives the settings screen under Robolectric the way a user would: clicking categories and rows,
 * picking list entries and choosing from the location dialog. After each action it runs the paused
 * main looper, then checks which rows are visible, enabled or summarized. Persistence is checked
 * by restarting, which re-runs the Application's onCreate so fresh use cases read the stored
 * preferences. The tests also check the injection chain, both directly and through the location
 * dialog, and check that VPN states lock the client rows.
 */
package com.selrorex.app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.AppInfo;
import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.DefaultLocationUseCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every row key under the three categories, in screen order; visibleRows walks this order, so
     * expected lists must use it too. The category keys themselves are not included.
     */
    private static final String[] ROWS = {"language", "one_click_connect", "connect_on_boot", "wifi_alert",
            "default_location", "vpn_client_type", "protocol", "split_tunneling", "version"};
    /**
     * The tag under which the preference fragment shows its dialogs; locationList finds the
     * location dialog by it.
     */
    private static final String DIALOG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    private ActivityController<SettingsActivity> controller;
    private SettingsTypeFragment fragment;

    @Before
    public void open() {
        // setup runs create, start and resume, and idle then runs the posted work so the fragment
        // is attached before it is looked up.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        fragment = (SettingsTypeFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** A new start of the app: new use cases over the stored settings, and a new activity. */
    private void restart() {
        controller.pause().stop().destroy();
        // Replaces each Provider entry, so the new activity subscribes to new use cases, and the
        // only carry-over is what was written to SharedPreferences.
        RuntimeEnvironment.getApplication().onCreate();
        open();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted work such as click handlers and
        // dialog dismissals runs only here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference row(String key) {
        return fragment.findPreference(key);
    }

    private void click(String key) {
        // performClick works on hidden rows too, which lets tests toggle checkboxes without
        // opening their category.
        row(key).performClick();
        idle();
    }

    private List<String> visibleRows() {
        List<String> visible = new ArrayList<>();
        for (String key : ROWS) {
            if (row(key).isVisible()) {
                visible.add(key);
            }
        }
        return visible;
    }

    /** Opens the list row's dialog and picks the entry at index, as a user does. */
    private void pick(String key, int index) {
        // The click opens the row's list dialog, which is then the latest dialog; performItemClick
        // takes the position both as position and as id.
        click(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    private ListView locationList() {
        // The dialog fragment found under DIALOG holds an AlertDialog whose list carries the
        // select_dialog_listview id.
        AlertDialog dialog = (AlertDialog) ((SettingsDefaultLocationDialog) fragment.getFragmentManager()
                .findFragmentByTag(DIALOG)).getDialog();
        return (ListView) dialog.findViewById(R.id.select_dialog_listview);
    }

    private static CheckedTextView locationRow(ListView list, int position) {
        // Asks the adapter for a fresh row view so its text and checked state can be read without
        // laying the list out.
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }

    /**
     * A fake injection that logs "pre" or "post" with its fixed result and answers synchronously
     * inside onPreAction, so the whole chain finishes within the caller's single call.
     */
    private static BlockInjection injection(final Injection.Result result, final List<String> log) {
        return new BlockInjection() {
            @Override
            public void onPreAction(String pointName, Callback callback) {
                log.add("pre " + result);
                callback.onFinish(pointName, result);
            }

            @Override
            public void onPostAction(String pointName) {
                log.add("post " + result);
            }
        };
    }

    @Test
    public void opensCollapsedWithTheVersion() {
        // A fresh screen has every category closed, so none of the ROWS is visible, while the
        // version title is already filled in.
        assertEquals(new ArrayList<String>(), visibleRows());
        assertEquals("Version 1.0", row("version").getTitle().toString());
    }

    @Test
    public void categoriesShowAndHideTheirRows() {
        // Each category must be closed again before the next one is opened, or the expected lists
        // would mix rows from several categories. protocol shows under connection because the
        // default client type is OpenVPN.
        click("general");
        assertEquals(List.of("language", "one_click_connect", "connect_on_boot", "wifi_alert"), visibleRows());
        click("general");
        click("connection");
        assertEquals(List.of("default_location", "vpn_client_type", "protocol"), visibleRows());
        click("connection");
        click("about");
        assertEquals(List.of("version"), visibleRows());
        click("about");
        assertEquals(new ArrayList<String>(), visibleRows());
    }

    @Test
    public void languageIsListedStoredAndApplied() {
        ListPreference language = (ListPreference) row("language");
        // Entries are display names, and the summary reads Not selected while no language is
        // stored.
        assertArrayEquals(new CharSequence[]{"English", "German", "French", "Spanish"}, language.getEntries());
        assertEquals("Not selected", language.getSummary());
        click("general");
        click("connection");
        // Index 1 is German, so the stored value is de and the summary is shown in German.
        pick("language", 1);
        assertEquals("Deutsch", language.getSummary());
        // After the pick no row is visible, although the general and connection categories were
        // opened.
        assertEquals(new ArrayList<String>(), visibleRows());
        restart();
        assertEquals("de", ((ListPreference) row("language")).getValue());
        assertEquals("Deutsch", row("language").getSummary());
    }

    @Test
    public void languageRowStaysHiddenWithOneLanguage() {
        // Calls the subscriber callback directly with a single language, so the row stays hidden
        // even with its category open.
        fragment.onLanguage(new String[]{"en"}, "en", false);
        click("general");
        assertFalse(row("language").isVisible());
    }

    @Test
    public void checkBoxesStoreAndKeepTheirValue() {
        String[] keys = {"one_click_connect", "connect_on_boot", "wifi_alert", "split_tunneling"};
        // Each flag starts unchecked, and each click must write true to the preferences for the
        // checks after restart to pass.
        for (String key : keys) {
            assertFalse(((CheckBoxPreference) row(key)).isChecked());
            click(key);
        }
        restart();
        for (String key : keys) {
            assertTrue(key, ((CheckBoxPreference) row(key)).isChecked());
        }
    }

    @Test
    public void defaultLocationIsPickedThroughTheDialog() {
        click("connection");
        assertEquals("Not selected", row("default_location").getSummary());
        click("default_location");
        ListView list = locationList();
        // Six rows, where row 0 stands for no location and is checked while nothing is saved.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Not selected", locationRow(list, 0).getText().toString());
        assertTrue(locationRow(list, 0).isChecked());
        assertEquals("United Kingdom", locationRow(list, 2).getText().toString());
        // Choosing row 2 saves that location and dismisses the dialog, so no fragment remains
        // under the tag.
        list.performItemClick(null, 2, 2);
        idle();
        assertNull(fragment.getFragmentManager().findFragmentByTag(DIALOG));
        assertEquals("United Kingdom", row("default_location").getSummary());

        click("default_location");
        list = locationList();
        assertTrue(locationRow(list, 2).isChecked());
        assertFalse(locationRow(list, 0).isChecked());
        // Choosing row 0 clears the saved location, so the use case reads null again.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("Not selected", row("default_location").getSummary());
        assertNull(Provider.get(DefaultLocationUseCase.class).getLocation());
    }

    @Test
    public void defaultLocationIsNotSavedWhenAnInjectionFails() {
        List<String> log = new ArrayList<>();
        // The point name select_default_location must match the one the dialog runs its injections
        // under, or the failing fake would never be called.
        Provider.get(InjectionModel.class).add("select_default_location", injection(Injection.Result.FAILURE, log));
        click("connection");
        click("default_location");
        locationList().performItemClick(null, 2, 2);
        idle();
        // Even after the failure the post step runs, the dialog stays open and nothing is saved.
        assertEquals(List.of("pre FAILURE", "post FAILURE"), log);
        assertTrue(((SettingsDefaultLocationDialog) fragment.getFragmentManager().findFragmentByTag(DIALOG)).getDialog().isShowing());
        assertNull(Provider.get(DefaultLocationUseCase.class).getLocation());
        assertEquals("Not selected", row("default_location").getSummary());
    }

    @Test
    public void injectionsRunInTurnUntilOneFails() {
        List<String> log = new ArrayList<>();
        InjectionModel model = new InjectionModel();
        // SUCCESS, FAILURE, SUCCESS: the chain stops at the second entry, so the third never logs.
        // No post entries appear because onPostAction is never called here.
        model.add("point", injection(Injection.Result.SUCCESS, log));
        model.add("point", injection(Injection.Result.FAILURE, log));
        model.add("point", injection(Injection.Result.SUCCESS, log));
        final Injection.Result[] finished = new Injection.Result[1];
        model.onPreAction("point", new BlockInjection.Callback() {
            @Override
            public void onFinish(String pointName, Injection.Result result) {
                finished[0] = result;
            }
        });
        // Set synchronously, because every fake answers inside onPreAction.
        assertEquals(Injection.Result.FAILURE, finished[0]);
        assertEquals(List.of("pre SUCCESS", "pre FAILURE"), log);
    }

    @Test
    public void vpnClientTypeChoosesProtocolOrSplitTunneling() {
        ListPreference type = (ListPreference) row("vpn_client_type");
        assertArrayEquals(new CharSequence[]{"OpenVPN", "IPSec"}, type.getEntries());
        click("connection");
        // Index 1 is IPSec, which swaps the protocol row for split_tunneling within the connection
        // category.
        pick("vpn_client_type", 1);
        assertEquals(List.of("default_location", "vpn_client_type", "split_tunneling"), visibleRows());
        click("connection");
        assertEquals(new ArrayList<String>(), visibleRows());
        // The choice survives a restart, and picking index 0 (OpenVPN) swaps the rows back.
        restart();
        assertEquals("IPSec", row("vpn_client_type").getSummary());
        click("connection");
        assertEquals(List.of("default_location", "vpn_client_type", "split_tunneling"), visibleRows());
        pick("vpn_client_type", 0);
        assertEquals(List.of("default_location", "vpn_client_type", "protocol"), visibleRows());
    }

    @Test
    public void protocolIsListedAndStored() {
        ListPreference protocol = (ListPreference) row("protocol");
        assertArrayEquals(new CharSequence[]{"UDP", "TCP"}, protocol.getEntries());
        click("connection");
        // Index 1 is TCP, stored by enum name and read back as the summary after the restart.
        pick("protocol", 1);
        restart();
        assertEquals("TCP", row("protocol").getSummary());
    }

    @Test
    public void vpnStateLocksTheClientRows() {
        click("connection");
        VpnClientUseCase vpn = Provider.get(VpnClientUseCase.class);
        // Paired by index with enabled: only Disconnected and Error unlock the client rows.
        // Connected follows Error to check that the rows lock again after being unlocked.
        VpnState[] states = {new VpnState.Connecting(), new VpnState.Disconnected(), new VpnState.Connected(),
                new VpnState.Error(), new VpnState.Connected(), new NotInitializedError()};
        boolean[] enabled = {false, true, false, true, false, false};
        for (int i = 0; i < states.length; i++) {
            vpn.onVpnStateChanged(states[i]);
            // split_tunneling is hidden under OpenVPN but is still expected to follow the same
            // enabled state.
            for (String key : new String[]{"vpn_client_type", "protocol", "split_tunneling"}) {
                assertEquals(key + " after state " + i, enabled[i], row(key).isEnabled());
            }
        }
    }

    @Test
    public void versionRowCopiesTheAppInfo() {
        click("about");
        // Clicking the version row puts the AppUtils.getAppInfo text on the clipboard and shows a
        // toast. The device id matches getDeviceIdentifier because it is stored once and then
        // reused.
        click("version");
        AppInfo app = (AppInfo) RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("OS: Android " + Build.VERSION.RELEASE + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nApp: Selrorex VPN\nVersion: 1.0\nDevice ID: " + app.getDeviceIdentifier(), text);
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
