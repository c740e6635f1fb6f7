/*
 * Shows a single-choice list dialog for picking the default location, with a leading "not
 * selected" row followed by the locations from DefaultLocationUseCase. The AlertDialog is built
 * with only a list layout, and its content is filled in onShow once that layout is inflated.
 * onShow reads the locations and the current choice, installs LocationAdapter and registers this
 * class as the click listener. A tap runs the "select_default_location" pre-action through
 * InjectionModel. On SUCCESS it stores the tapped location as a user choice and dismisses the
 * dialog.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.Location;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.view.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsDefaultLocationDialog extends BaseDialog implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener {

    /**
     * Read in onShow for the list and current value, and in onItemClick to store the choice;
     * Provider.provide in onCreate is called before either of them runs.
     */
    @Provide
    private DefaultLocationUseCase defaultLocationUseCase;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog and onShow, which is where defaultLocationUseCase is first
        // dereferenced.
        Provider.provide(this);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(isCancelable());
        builder.setTitle(R.string.default_location);
        // Only the layout is set, so the list has no adapter yet; onShow fills it once the view
        // hierarchy exists.
        builder.setView(R.layout.abc_select_dialog_material);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // Content setup waits for onShow because findViewById on the dialog needs the view given
        // to the builder to be inflated first.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // select_dialog_listview is the list inside abc_select_dialog_material, the view set in
        // onCreateDialog.
        final ListView listView = ((AlertDialog) dialog).findViewById(R.id.select_dialog_listview);
        List<Location> locations = new ArrayList<>();
        // Index 0 stays null, so adapter position p > 0 maps to fullLocations[p - 1]; e.g. three
        // locations give a list of four rows.
        locations.add(null); //first value is null

        Location[] fullLocations = defaultLocationUseCase.getLocations();
        // A null or empty array leaves only the "not selected" row.
        if (fullLocations != null && fullLocations.length > 0) {
            locations.addAll(Arrays.asList(fullLocations));
        }
        Location selected = defaultLocationUseCase.getLocation();

        listView.setAdapter(new LocationAdapter(locations, selected));
        // The search starts at 1 to skip the null entry; if selected is not in the list, no
        // setSelection call is made.
        if (selected != null) {
            for (int i = 1; i < locations.size(); ++i) {
                if (selected.equals(locations.get(i))) {
                    listView.setSelection(i);
                    break;
                }
            }
        } else {
            listView.setSelection(0);
        }

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For row 0 this is null, and that null is what setLocation receives.
        final Location location = (Location) parent.getAdapter().getItem(position);
        final InjectionModel injectionModel = Provider.get(InjectionModel.class);
        injectionModel.onPreAction("select_default_location", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String pointName, @NonNull Injection.Result result) {
                super.onFinish(pointName, result);
                // On any other result nothing is stored and the dialog stays open; onPostAction
                // runs in both cases, after dismiss on success.
                if (Injection.Result.SUCCESS == result) {
                    //select by user
                    defaultLocationUseCase.setLocation(location, true);
                    //hide dialog
                    SettingsDefaultLocationDialog.this.dismiss();
                }
                injectionModel.onPostAction(pointName);
            }
        });
    }

    /**
     * Keeps the list and the value selected when the dialog was shown; the checked state is not
     * refreshed after that.
     */
    private static final class LocationAdapter extends BaseAdapter {

        private List<Location> locations;
        private Location selected;

        LocationAdapter(List<Location> locations, Location selected) {
            this.locations = locations;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return locations != null ? locations.size() : 0;
        }

        @Override
        public Location getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dialog_singlechoice_material, parent, false);
            }
            // The cast needs the root of select_dialog_singlechoice_material, or a view recycled
            // from this adapter, to be a CheckedTextView.
            CheckedTextView tv = (CheckedTextView) convertView;
            if (position == 0) { //position 0 is the "not selected" entry
                tv.setText(R.string.not_selected);
                //if selected = null -> we checked first field
                tv.setChecked(selected == null);
            } else {
                Location location = getItem(position);
                tv.setText(Texts.getLocationName(parent.getResources(), location.getCode()));
                // Uses equals, the same test as onShow, so the checked row and the row scrolled to
                // agree.
                tv.setChecked(selected != null && selected.equals(location));
            }
            return convertView;
        }
    }

}
