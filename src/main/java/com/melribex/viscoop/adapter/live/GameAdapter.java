/*
 * Shows a list of game images. The host fills the list with addData or empties it with clear. Each
 * row loads its GameModel's image address into a RoundedThumb with a center crop.
 */
package com.melribex.viscoop.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.GameModel;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.Holder> {


    private List<GameModel> gameModelList = new ArrayList<>();

    /**
     * Used only as the Glide request context in Holder.setup.
     */
    private Context context;

    public GameAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        gameModelList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list; call clear first to replace the contents.
     */
    public void addData(List<GameModel> datas) {
        gameModelList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        // Looks the item up by the holder's adapter position and only loads its image, so rows get
        // no click handling.
        holder.setup(gameModelList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return gameModelList.size();
    }


    public class Holder extends RecyclerView.ViewHolder {
        RoundedThumb imageView;

        public Holder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
        }

        public void setup(GameModel gameModel) {
            Glide.with(context)
                    .load(gameModel.getImageAddress())
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }
}
