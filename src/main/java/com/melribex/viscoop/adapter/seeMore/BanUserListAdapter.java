/*
 * Shows a list of Ban entries as rows, each with a nickname and a toggle button. A tap on the
 * button hands that row's Ban to a ToggleClick callback supplied by the caller. Data comes in
 * through addData, which appends, and clear, which empties; both refresh the whole list, so a full
 * reload calls clear before addData.
 */
package com.melribex.viscoop.adapter.seeMore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Ban;

import java.util.ArrayList;
import java.util.List;

public class BanUserListAdapter extends RecyclerView.Adapter<BanUserListAdapter.Holder> {
    private Context context;
    private List<Ban> banList = new ArrayList<>();
    /**
     * Receives each toggle tap; the adapter only reports the Ban and leaves any change to the list
     * to whoever implements the callback.
     */
    private ToggleClick toggleClick;

    public BanUserListAdapter(Context context, ToggleClick toggleClick) {
        this.context = context;
        this.toggleClick = toggleClick;
    }

    public void clear() {
        banList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<Ban> temp) {
        banList.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ban_user_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        // The position is read from the holder rather than the bind argument, so it reflects where
        // the row sits now.
        holder.setup(banList.get(holder.getAdapterPosition()));

        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Ban is looked up at click time instead of being captured at bind, so a row
                // that has shifted since binding still reports the Ban it currently shows.
                Ban ban = banList.get(holder.getAdapterPosition());
                toggleClick.toggleClick(ban);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView nicknameTextView;
        Button toggleButton;

        public Holder(View itemView) {
            super(itemView);

            toggleButton = itemView.findViewById(R.id.toggleButton);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
        }

        public void setup(Ban ban) {
            nicknameTextView.setText(ban.getNickname());
        }
    }

    /**
     * Implemented by the screen that owns this adapter; it is called once per button tap with the
     * Ban of that row.
     */
    public interface ToggleClick {
        void toggleClick(Ban ban);
    }
}
