/*
 * Lists game entries in a RecyclerView, each row showing an image loaded from the model's own
 * image address plus a title. Items arrive through addData, which appends, and are removed by
 * clear, which empties the list; both trigger a full redraw. No click listener is attached, so
 * rows only display.
 */
package com.melribex.viscoop.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.SampleModel;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class PCGameAdapter extends RecyclerView.Adapter<PCGameAdapter.Holder> {

    /**
     * Backing list read by getItemCount and bind; only clear and addData change it.
     */
    private List<SampleModel> modelList = new ArrayList<>();
    private Context context;

    public PCGameAdapter(Context context) {
        this.context = context;
    }

    public void clear()
    {
        modelList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<SampleModel> data)
    {
        modelList.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pc_game, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * Takes the item from the holder's current adapter position rather than the position argument
     * passed to onBindViewHolder.
     */
    private void bind(Holder holder)
    {
        holder.setup(modelList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedThumb imageView;
        TextView titleTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }

        /**
         * Loads getImageAddress() center-cropped with no transition, then sets the title text.
         */
        public void setup(SampleModel model)
        {
            Glide.with(context)
                    .load(model.getImageAddress())
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
            titleTextView.setText(model.getTitle());
        }
    }
}
