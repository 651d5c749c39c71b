/*
 * Builds the main settings list, where each row's Settings flags decide what it shows and how it
 * reacts. A data-setting row shows the current data mode and opens a bottom sheet with three
 * choices. A fast mode row carries a checkbox. Rows with neither flag show an arrow, and a tap on
 * any row is routed by its id, most of them starting another activity. Data mode and fast mode
 * live both in fields and in the "viscoop" shared preferences: the constructor loads them, the
 * sheet and the checkbox write both, and setup reads only the fields.
 */
package com.melribex.viscoop.adapter.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.settings.AccountSettingActivity;
import com.melribex.viscoop.activity.settings.HubSettingActivity;
import com.melribex.viscoop.activity.settings.ManagerSettingActivity;
import com.melribex.viscoop.activity.settings.ProgramInformationActivity;
import com.melribex.viscoop.activity.settings.PushSettingActivity;
import com.melribex.viscoop.model.Settings;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {

    private List<Settings> settingsList = new ArrayList<>();

    private Context context;

    private SharedPreferences.Editor editor;

    private SharedPreferences pref;

    /**
     * Holds "dataOK", "needPermission" or "dataNO". The sheet's three buttons set them in that
     * order, each matched to one of three string resources.
     */
    private String dataMode;
    private boolean isFastMode;

    public SettingAdapter(Context context) {
        this.context = context;

        pref = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        // The editor comes from the same preferences object, so what it writes is what the next
        // adapter's constructor reads back.
        editor = pref.edit();

        // Both values are read once, here. The defaults are "dataOK" and fast mode on. Apart from
        // the data-mode sheet's choices and the fast mode checkbox, later preference changes do
        // not reach setup until a new adapter is created.
        dataMode = pref.getString("dataMode", "dataOK");
        isFastMode = pref.getBoolean("fastMode", true);
    }

    /**
     * Appends and redraws every row. Clicks and setup key off each row's id and flags, not its
     * position, so row order does not matter here.
     */
    public void addData(List<Settings> data) {
        settingsList.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {

        // setup reads the dataMode and isFastMode fields, so a rebound or recycled row shows the
        // latest choice.
        holder.setup(settingsList.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the row acted on is the one the holder
                // shows now.
                int pos = holder.getAdapterPosition();
                Settings settings = settingsList.get(pos);

                // An id that matches no case makes the tap do nothing.
                switch (settings.getId()) {
                    case "dataSetting":
                        showBottomDialog(holder); //show dialog to set data mode
                        break;
                    // A tap on the row itself does nothing; fast mode changes only through the
                    // checkbox and its listener.
                    case "fastMode":

                        break;
                    // Only the account screen gets an extra: "fromSetting" set to true.
                    case "account":
                        Intent intent1 = new Intent(context, AccountSettingActivity.class);
                        intent1.putExtra("fromSetting", true);
                        context.startActivity(intent1);
                        break;
                    case "push":
                        Intent intent2 = new Intent(context, PushSettingActivity.class);
                        context.startActivity(intent2);
                        break;
                    case "hub":
                        Intent intent3 = new Intent(context, HubSettingActivity.class);
                        context.startActivity(intent3);
                        break;
                    case "manager":
                        Intent intent4 = new Intent(context, ManagerSettingActivity.class);
                        context.startActivity(intent4);
                        break;
                    case "program":
                        Intent intent5 = new Intent(context, ProgramInformationActivity.class);
                        context.startActivity(intent5);
                        break;
                }
            }
        });
    }

    /**
     * The holder is passed in so the chosen mode's text can be written straight into the tapped
     * row without a rebind.
     */
    private void showBottomDialog(final Holder holder) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);

        // The layout supplies the three button views by id; their texts are replaced below with
        // the three data mode strings.
        dialog.setContentView(R.layout.dialog_sign_in_bottom);

        TextView firstButton = dialog.findViewById(R.id.firstButton);
        TextView secondButton = dialog.findViewById(R.id.secondButton);
        TextView thirdButton = dialog.findViewById(R.id.thirdButton);

        firstButton.setText(context.getString(R.string.app_config_shared_preferences_warn1));
        secondButton.setText(context.getString(R.string.app_config_shared_preferences_warn2));
        thirdButton.setText(context.getString(R.string.app_config_shared_preferences_warn3));

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The field, the stored preference and the row text change together. The field
                // keeps later binds showing what was saved, for example "dataOK" with its first
                // string.
                dataMode = "dataOK";
                editor.putString("dataMode", "dataOK");
                editor.apply();

                holder.dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn1));
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                dataMode = "needPermission";
                // Same steps as the first button, storing "needPermission" and showing the second
                // string.
                editor.putString("dataMode", "needPermission");
                editor.apply();

                holder.dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn2));
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                dataMode = "dataNO";
                // Same steps again, storing "dataNO" and showing the third string.
                editor.putString("dataMode", "dataNO");
                editor.apply();

                holder.dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn3));
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return settingsList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        TextView dataTextView;
        ImageView arrowImage;
        AppCompatCheckBox checkBox;

        public Holder(@NonNull View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.nameTextView);

            dataTextView = itemView.findViewById(R.id.dataTextView);

            arrowImage = itemView.findViewById(R.id.arrowImage);

            checkBox = itemView.findViewById(R.id.checkBox);
            // Attached once per holder. setChecked in setup also fires it, so every bind of a fast
            // mode row writes fastMode back; isFastMode follows each change, so that value is the
            // one the user chose last.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isFastMode = isChecked;
                    if (isChecked) {
                        editor.putBoolean("fastMode", true);
                    } else {
                        editor.putBoolean("fastMode", false);
                    }
                    editor.apply();
                }
            });
        }

        /**
         * Each view's visibility is set in both branches because one holder can be reused for rows
         * with different flags.
         */
        public void setup(Settings settings) {
            nameTextView.setText(settings.getName());

            if (settings.getDataSetting()) {
                dataTextView.setVisibility(View.VISIBLE);

                // A stored mode other than these three leaves the text unchanged.
                switch (dataMode) {
                    case "dataOK":
                        dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn1));
                        break;
                    case "needPermission":
                        dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn2));
                        break;
                    case "dataNO":
                        dataTextView.setText(context.getString(R.string.app_config_shared_preferences_warn3));
                        break;
                }
            } else {
                dataTextView.setVisibility(View.GONE);
            }

            if (settings.getFastMode()) {
                checkBox.setVisibility(View.VISIBLE);
                if (isFastMode) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // The arrow shows only for rows with neither flag. A row with both flags shows the
            // mode text and the checkbox but no arrow.
            if (!settings.getFastMode() && !settings.getDataSetting()) {
                arrowImage.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setVisibility(View.GONE);
            }
        }
    }
}
