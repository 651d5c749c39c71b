/*
 * Shows selectable Favorite items. The host appends items with addData, and each row loads the
 * item's photo and description. Tapping a row flips that item's selected flag, redraws the row and
 * calls ItemClick. Selection is stored on the Favorite objects themselves, and getFavoriteList
 * returns the adapter's own list, so the host reads the chosen items from there.
 */
package com.melribex.viscoop.adapter.intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChooseAdapter extends RecyclerView.Adapter<FavoriteChooseAdapter.Holder> {

    private List<Favorite> favoriteList = new ArrayList<>();
    private Context context;
    private ItemClick itemClick;

    public FavoriteChooseAdapter(Context context, ItemClick itemClick) {
        this.context = context;
        this.itemClick = itemClick;
    }

    /**
     * Appends rather than replaces, so passing the same items twice shows them twice.
     */
    public void addData(List<Favorite> data) {
        favoriteList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so a caller's edits change what the adapter shows without
     * any notify call.
     */
    public List<Favorite> getFavoriteList() {
        return favoriteList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_favorite_choose, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        // Reads the item at the holder's current adapter position. The click handler below looks
        // it up the same way at tap time, so a tap acts on the item the row shows at that moment.
        holder.setup(favoriteList.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(v -> {
            Favorite favorite = favoriteList.get(holder.getAdapterPosition());
            favorite.setSelected(!favorite.getSelected());
            notifyItemChanged(holder.getAdapterPosition());
            // The callback carries no data, so the listener has to read getFavoriteList to see
            // which items are now selected.
            itemClick.itemClicked();
        });

    }

    @Override
    public int getItemCount() {
        return favoriteList.size();
    }

    public interface ItemClick {
        void itemClicked();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView imageView, checkMark;
        private View selectedView;
        private TextView nameTextView;

        public Holder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            selectedView = v.findViewById(R.id.selectedView);
            nameTextView = v.findViewById(R.id.nameTextView);
            checkMark = v.findViewById(R.id.checkMark);
        }

        public void setup(Favorite favorite) {
            StringBuilder imagePathSb = new StringBuilder();
            // Removes every "/thumbnail" segment from the thumb path before the host prefix is
            // added, e.g. "img/thumbnail/a.jpg" becomes "img/a.jpg".
            imagePathSb.append("https://api.videoapp.example/").append(favorite.getPhotoThumb().replace("/thumbnail", ""));
            Glide.with(context)
                    .load(imagePathSb.toString())
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);

            nameTextView.setText(favorite.getDescription());

            // Both branches set visibility because holders are reused; without the else, a check
            // mark left from a selected item would stay on an unselected one.
            if (favorite.getSelected()) {
                checkMark.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
                selectedView.setVisibility(View.GONE);
            }
        }
    }
}
