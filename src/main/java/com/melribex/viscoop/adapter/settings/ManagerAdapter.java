/*
 * RecyclerView adapter over a list of Manager rows, which setData replaces as a whole. Each row
 * loads the picture from the manager's id and pic name and shows the nick. The release button
 * shows only when the adapter was built as releasable, and a tap on it passes that row's manager
 * id to the ReleaseClick given at construction.
 */
package com.melribex.viscoop.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Manager;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the two manager tabs, in the follower rows' layout: picture and nick, and on the "my
 * managers" tab a release button that reports the manager's id.
 */
public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.Holder> {
    private Context context;
    /**
     * The adapter owns this list. setData copies the entries in, so later changes to the caller's
     * list do not reach the rows.
     */
    private List<Manager> managerList = new ArrayList<>();
    /**
     * Set once at construction; it decides whether every row shows the release button.
     */
    private boolean releasable;

    public interface ReleaseClick {
        void releaseClicked(String id);
    }

    private ReleaseClick releaseClick;

    public ManagerAdapter(Context context, boolean releasable, ReleaseClick releaseClick) {
        this.context = context;
        this.releasable = releasable;
        this.releaseClick = releaseClick;
    }

    /** Replaces the rows. */
    public void setData(List<Manager> managers) {
        // Clearing before addAll makes this a replacement, not an append. An empty list leaves no
        // rows.
        managerList.clear();
        managerList.addAll(managers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_follower_manage, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.setup(managerList.get(holder.getAdapterPosition()));
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is tapped, not at bind time, so a row moved
                // by later updates still reports the manager it now shows.
                releaseClick.releaseClicked(managerList.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return managerList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private RoundedThumb propicImage;
        private TextView nickTextInManager;
        private Button toggleButton;

        public Holder(@NonNull View itemView) {
            super(itemView);
            propicImage = itemView.findViewById(R.id.propicImage);
            nickTextInManager = itemView.findViewById(R.id.nickTextInManager);
            toggleButton = itemView.findViewById(R.id.toggleButton);
            // The follower-row layout's button is relabelled once per holder, because a holder is
            // created once and then reused.
            toggleButton.setText(R.string.manager_release);
        }

        public void setup(Manager manager) {
            Glide.with(context)
                    .load("https://fd.app.example/propic/" + manager.getId() + "/" + manager.getPic() + "?thumbnail=true")
                    .apply(RequestOptions.centerCropTransform())
                    .into(propicImage);
            nickTextInManager.setText(manager.getNick());
            // A hidden button takes no taps, so on a non-releasable adapter the listener set in
            // onBindViewHolder never fires.
            toggleButton.setVisibility(releasable ? View.VISIBLE : View.GONE);
        }
    }
}
