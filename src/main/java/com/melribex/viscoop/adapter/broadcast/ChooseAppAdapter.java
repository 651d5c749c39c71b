/*
 * Lists installed apps as rows of icon and name, and reports the app a row stands for when that
 * row is tapped. Callers append apps with addData, which redraws the whole list. Binding fills a
 * row from the app at the holder's current adapter position and sets a click listener that hands
 * that app to the ChooseInterface given at construction.
 */
package com.melribex.viscoop.adapter.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.InstalledApps;

import java.util.ArrayList;
import java.util.List;

public class ChooseAppAdapter extends RecyclerView.Adapter<ChooseAppAdapter.Holder> {

    /**
     * Only addData changes this list and it is never cleared, so a second call with the same apps
     * shows them twice; row positions index straight into it.
     */
    private List<InstalledApps> installedAppsList = new ArrayList<>();
    private Context context;
    private ChooseInterface chooseInterface;

    public ChooseAppAdapter(Context context, ChooseInterface chooseInterface) {
        this.context = context;
        this.chooseInterface = chooseInterface;
    }

    /**
     * Appends rather than replaces, then notifyDataSetChanged rebinds every visible row because no
     * item ranges are reported.
     */
    public void addData(List<InstalledApps> data) {
        installedAppsList.addAll(data);
        System.out.println("awlkfjlewaj " + data.size());
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_choose_app, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    /**
     * Reads the app through the holder's adapter position rather than the position argument; the
     * listener set here replaces the one a recycled view carried.
     */
    private void bind(final Holder holder) {
        InstalledApps app = installedAppsList.get(holder.getAdapterPosition());
        holder.setup(app);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read again at click time, so the click picks the app the row
                // shows now, not the one it showed when bound; while a data change is not laid
                // out yet it has none.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                InstalledApps apps = installedAppsList.get(holder.getAdapterPosition());
                chooseInterface.chooseGame(apps);

            }
        });

    }

    @Override
    public int getItemCount() {
        return installedAppsList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameTextView;

        public Holder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
        }

        public void setup(InstalledApps app) {

            // No Glide load is started when the icon is null; the row's previous icon is cleared.
            if (app.getIcon() != null) {
                // Glide is given the context held by the adapter, so loads follow that context's
                // lifecycle rather than the row view's.
                Glide.with(context)
                        .load(app.getIcon())
                        .into(imageView);
            } else {
                Glide.with(context).clear(imageView);
            }

            nameTextView.setText(app.getAppName());
        }

    }

    /**
     * Implemented by the owner of the list; chooseGame runs on the main thread once per tap, with
     * the tapped row's app.
     */
    public interface ChooseInterface {

        void chooseGame(InstalledApps apps);
    }

}
