/*
 * Shows a ranked list of chart users in a RecyclerView. The first ten positions use a detailed
 * layout with follower, broadcast and viewer counts, and the rest use a compact layout with a
 * title. Data arrives through addData, which appends to the list and refreshes the whole view; the
 * list position doubles as the rank, shown one-based. Tapping any row opens ProfileActivity with
 * that user's id under the extra key "userId", and both holder types load the same kind of
 * thumbnail URL with Glide.
 */
package com.melribex.viscoop.adapter.ranking;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.model.ChartUser;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EachChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * The order of this list is the ranking order; nothing here sorts it, so each rank depends on
     * the order in which addData receives users.
     */
    private List<ChartUser> chartUserList = new ArrayList<>();

    /**
     * Appends rather than replaces, so adding the same chart twice shows each user twice, with the
     * ranks continuing.
     */
    public void addData(List<ChartUser> chartUserList) {
        this.chartUserList.addAll(chartUserList);
        notifyDataSetChanged();
    }

    public EachChartAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 inflates the top-ten layout and 1 the compact
        // one, and the default branch falls back to the compact layout.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_each_chart, parent, false);
                return new Holder(view);
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_top_ten, parent, false);
                return new TopTenHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_each_chart, parent, false);
                return new Holder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final TopTenHolder topTenHolder = (TopTenHolder) holder;
                // The adapter position is passed as the zero-based rank, so position 0 is
                // displayed as rank 1.
                topTenHolder.setup(chartUserList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                topTenHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read again at click time rather than captured at bind
                        // time, so the row opens the user it currently shows even after the list
                        // has shifted.
                        ChartUser chartUser = chartUserList.get(topTenHolder.getAdapterPosition());
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("userId", chartUser.getId());
                        context.startActivity(intent);

                    }
                });
                break;
            case 1:
                final Holder holder1 = (Holder) holder;
                holder1.setup(chartUserList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChartUser chartUser = chartUserList.get(holder1.getAdapterPosition());
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("userId", chartUser.getId());
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return chartUserList.size();
    }

    // The first ten ranks use the detailed top-ten layout
    @Override
    public int getItemViewType(int position) {
        // For example, positions 0 to 9 get type 0, and position 10, the eleventh rank, gets type
        // 1.
        if (position < 10) return 0;
        else return 1;
    }

    /**
     * Compact row used from rank eleven onward; its views are looked up once here and reused each
     * time the row is rebound.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView rankTextView;
        private RoundedThumb imageView;
        private TextView nicknameTextView;
        private TextView titleTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            imageView = itemView.findViewById(R.id.imageView);
            rankTextView = itemView.findViewById(R.id.rankTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }

        public void setup(ChartUser chartUser, int rank) {
            String nick = chartUser.getNick();
            nicknameTextView.setText(nick);

            // Joins the user's id and picture name as path segments and asks for a thumbnail, so
            // id a and pic b load .../propic/a/b?thumbnail=true.
            String imageUrl = "https://fd.service.example/propic/" + chartUser.getId() + "/" + chartUser.getPic() + "?thumbnail=true";

            // Converts the zero-based rank to a one-based label, so rank 4 shows as 5.
            String rankString = (rank + 1) + "";
            rankTextView.setText(rankString);
            titleTextView.setText(chartUser.getTitle());

            // Glide ties the request to the adapter's context and center-crops the image to fill
            // the thumbnail view.
            Glide.with(context)
                    .load(imageUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }

    /**
     * Detailed row for the first ten ranks; it shows three counts in place of the title.
     */
    public class TopTenHolder extends RecyclerView.ViewHolder {
        private RoundedThumb imageView;
        private TextView nicknameTextView;
        private TextView rankTextView;

        private TextView followCountTextView;
        private TextView viewersCountTextView;
        private TextView broadcastCountTextView;

        public TopTenHolder(@NonNull View itemView) {
            super(itemView);
            rankTextView = itemView.findViewById(R.id.rankTextView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            imageView = itemView.findViewById(R.id.imageView);
            followCountTextView = itemView.findViewById(R.id.followCountTextView);
            broadcastCountTextView = itemView.findViewById(R.id.broadcastCountTextView);
            viewersCountTextView = itemView.findViewById(R.id.viewersCountTextView);
        }

        public void setup(ChartUser chartUser, int rank) {
            String nick = chartUser.getNick();
            nicknameTextView.setText(nick);

            String imageUrl = "https://fd.service.example/propic/" + chartUser.getId() + "/" + chartUser.getPic() + "?thumbnail=true";

            String rankString = (rank + 1) + "";
            rankTextView.setText(rankString);

            Glide.with(context)
                    .load(imageUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);

            // The Korean locale with %,d groups digits with commas, so 1234567 followers display
            // as 1,234,567.
            followCountTextView.setText(String.format(Locale.KOREA, "%,d", chartUser.getFollow()));
            broadcastCountTextView.setText(chartUser.getBroadcount());
            viewersCountTextView.setText(chartUser.getViewcount());
        }
    }
}
