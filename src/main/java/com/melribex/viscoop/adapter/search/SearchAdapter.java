/*
 * Lists search results in a RecyclerView, each row showing a thumbnail, nickname, title, game and
 * a live marker. Tapping a row opens ProfileActivity with the result's id under "userId". Callers
 * reset the list with clear and append to it with addData, and both refresh the whole list.
 * Several result fields are lists, and each row shows only the first element of each.
 */
package com.melribex.viscoop.adapter.search;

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
import com.melribex.viscoop.model.SearchResult;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {
    private Context context;

    private List<SearchResult> searchResultList = new ArrayList<>();

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        searchResultList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so a new search must call clear first or the old results stay in
     * front of the new ones.
     */
    public void addData(List<SearchResult> searchResultList) {
        this.searchResultList.addAll(searchResultList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {
        // Binding reads the holder's current adapter position rather than the position argument,
        // and the click handler reads it again when clicked, so it opens whichever result the row
        // shows at that moment.
        holder.setup(searchResultList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchResult searchResult = searchResultList.get(holder.getAdapterPosition());

                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("userId", searchResult.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchResultList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedThumb imageView;
        TextView nicknameTextView;
        TextView titleTextView;
        TextView gameTextView;
        TextView liveTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            gameTextView = itemView.findViewById(R.id.gameTextView);
            liveTextView = itemView.findViewById(R.id.liveTextView);
        }

        public void setup(SearchResult searchResult) {
            String pic;
            // Without a picture list the URL ends in the id followed by a slash and the thumbnail
            // query, with no file name between them.
            if (searchResult.getPic() != null) {
                pic = "https://fd.service.example/propic/" + searchResult.getId() + "/" + searchResult.getPic().get(0) + "?thumbnail=true";
            } else {
                pic = "https://fd.service.example/propic/" + searchResult.getId() + "/" + "?thumbnail=true";
            }

            Glide.with(context)
                    .load(pic)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);

            // Only element 0 is read, so the nickname and title lists must each hold at least one
            // entry.
            nicknameTextView.setText(searchResult.getNick().get(0));
            titleTextView.setText(searchResult.getTitle().get(0));
            // Concatenating with an empty string turns the game value into text whatever its type.
            gameTextView.setText(searchResult.getGame() + "");

            // Both branches set the visibility, so a recycled row never keeps the previous
            // result's marker; GONE also frees the marker's space for results that are not live.
            if (searchResult.getLive().get(0)) {
                liveTextView.setVisibility(View.VISIBLE);
            } else {
                liveTextView.setVisibility(View.GONE);
            }
        }

    }
}
