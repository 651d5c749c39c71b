/*
 * Shows push notification toggles as named checkboxes and saves each change to the "viscoop"
 * shared preferences. The row position decides the key: positions 0 to 4 map to msgPush,
 * followPush, followStreamPush, followReservationPush and recommendPush, so the list passed to
 * addData must come in that order. Each change updates both the PushSetting model and the stored
 * boolean, and setup reads the model when a holder is rebound.
 */
package com.melribex.viscoop.adapter.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.PushSetting;

import java.util.ArrayList;
import java.util.List;

public class PushSettingAdapter extends RecyclerView.Adapter<PushSettingAdapter.Holder> {

    private List<PushSetting> pushSettingList = new ArrayList<>();

    private Context context;

    private SharedPreferences.Editor editor;

    public PushSettingAdapter(Context context) {
        this.context = context;

        // SettingAdapter reads and writes the same file.
        editor = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE).edit();
    }

    /**
     * Rows are appended after any earlier ones. Only indexes 0 to 4 have a preference key, so a
     * row past index 4 changes only its model.
     */
    public void addData(List<PushSetting> data) {
        pushSettingList.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_push_setting, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {

        // setup runs before the new listener is attached, so its setChecked fires any listener
        // left from an earlier bind of this holder. That listener writes the model value under the
        // key for the holder's current position; the listener keeps the model current, so that
        // value is the one the user chose last.
        holder.setup(pushSettingList.get(holder.getAdapterPosition()));

        // Setting a new listener replaces the previous one, so each holder has exactly one. The
        // listener finds its row through getAdapterPosition at the moment of the change.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int pos = holder.getAdapterPosition();
                // When the holder no longer belongs to the adapter, getAdapterPosition returns
                // NO_POSITION (-1). The model is then left alone, and -1 matches no case below, so
                // nothing is written.
                if (pos != RecyclerView.NO_POSITION) pushSettingList.get(pos).setPushOn(isChecked);

                // Example: turning the third row off gives pos 2, so followStreamPush is stored as
                // false.
                switch (pos) {

                    case 0:
                        editor.putBoolean("msgPush", isChecked);
                        editor.apply();
                        break;

                    case 1:
                        editor.putBoolean("followPush", isChecked);
                        editor.apply();
                        break;

                    case 2:
                        editor.putBoolean("followStreamPush", isChecked);
                        editor.apply();
                        break;

                    case 3:
                        editor.putBoolean("followReservationPush", isChecked);
                        editor.apply();
                        break;

                    case 4:
                        editor.putBoolean("recommendPush", isChecked);
                        editor.apply();
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pushSettingList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        AppCompatCheckBox checkBox;

        Holder(@NonNull View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.nameTextView);

            checkBox = itemView.findViewById(R.id.checkBox);
        }

        void setup(PushSetting pushSetting) {
            nameTextView.setText(pushSetting.getName());

            if (pushSetting.getPushOn()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
