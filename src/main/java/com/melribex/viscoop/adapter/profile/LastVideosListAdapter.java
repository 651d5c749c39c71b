/*
 * Shows a list of thumbnail images. addData appends models and redraws every row,
 * onCreateViewHolder inflates a row holding a rounded thumbnail, and binding passes the model at
 * the holder's adapter position to Holder.setup, which loads that model's image address with
 * Glide, center-cropped.
 */
package com.melribex.viscoop.adapter.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.SampleModel;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class LastVideosListAdapter extends RecyclerView.Adapter<LastVideosListAdapter.Holder> {

    List<SampleModel> modelList = new ArrayList<>();
    Context context;

    public LastVideosListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the items already held, so passing the same list twice shows its items twice;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void addData(List<SampleModel> list){
        modelList.addAll(list);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_last_videos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder){
        // The position is read from the holder instead of the bind argument; during a bind the two
        // are equal.
        holder.setup(modelList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        RoundedThumb imageView;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

        }

        public void setup(SampleModel model){
            // Glide ties the load to the adapter's context, and into() replaces any earlier
            // request on this recycled view, so an old image cannot land on a new row.
            Glide.with(context).load(model.getImageAddress()).apply(RequestOptions.centerCropTransform()).into(imageView);
        }
    }
}
