/*
 * Lists program information rows, each showing a name and, unless its id is "none", an arrow.
 * addData appends rows and redraws the list. bind fills each holder and sets a click listener: for
 * rows whose id is not "none", it opens WebViewInSettingActivity with the row's URL and name. Rows
 * with id "none" are labels only, with no arrow and no action on tap.
 */
package com.melribex.viscoop.adapter.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.settings.WebViewInSettingActivity;
import com.melribex.viscoop.model.Settings;

import java.util.ArrayList;
import java.util.List;

public class ProgramInformationAdapter extends RecyclerView.Adapter<ProgramInformationAdapter.Holder> {

    private List<Settings> settingsList = new ArrayList<>();

    private Context context;

    public ProgramInformationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so calling this twice shows both batches; notifyDataSetChanged
     * rebinds every visible row.
     */
    public void addData(List<Settings> data) {
        settingsList.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_program_information, parent, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        bind(holder);
    }

    private void bind(final ProgramInformationAdapter.Holder holder) {

        holder.setup(settingsList.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row is looked up again at click time by the holder's current position, not
                // the one seen at bind, so the tap opens the entry the holder shows now.
                Settings settings = settingsList.get(holder.getAdapterPosition());

                if (!settings.getId().equals("none")) {
                    Intent intent = new Intent(context, WebViewInSettingActivity.class);
                    // The activity receives the address under "url" and the row name under
                    // "title".
                    intent.putExtra("url", settings.getUrlAddress());
                    intent.putExtra("title", settings.getName());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return settingsList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        ImageView arrowImage;

        public Holder(@NonNull View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.nameTextView);

            arrowImage = itemView.findViewById(R.id.arrowImage);
        }

        public void setup(Settings settings) {
            nameTextView.setText(settings.getName());

            // Both visibility states are set each time because holders are recycled and would
            // otherwise keep the arrow state of an earlier row.
            if (settings.getId().equals("none")) {
                arrowImage.setVisibility(View.GONE);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
