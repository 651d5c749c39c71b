/*
 * Shows live broadcasts in a RecyclerView. Each row pairs a broadcast snapshot and a profile
 * thumbnail, both keyed by the item's id, with the item's title and nickname. Callers append items
 * with addData and empty the list with clear, and each of these redraws all rows. onBindViewHolder
 * hands off to bind, which fills the holder and attaches a click handler. That handler reports the
 * whole list and the tapped item to the ItemClick given at construction.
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class LiveRecommendAdapter extends RecyclerView.Adapter<LiveRecommendAdapter.Holder> {

    /**
     * Callback for a tapped row; it receives the adapter's own backing list itself, along with the
     * chosen item.
     */
    public interface ItemClick{
        void itemClicked(List<Chanlist> chanlists, Chanlist chanlist);
    }
    private List<Chanlist> chanlists = new ArrayList<>();
    private Context context;
    private ItemClick itemClick;

    public LiveRecommendAdapter(Context context, ItemClick itemClick) {
        this.context = context;
        this.itemClick = itemClick;
    }

    /**
     * Appends to the current items rather than replacing them, so call clear first to show a fresh
     * set; notifyDataSetChanged rebinds every row.
     */
    public void addData(List<Chanlist> data){
        chanlists.addAll(data);
        notifyDataSetChanged();
    }

    public void clear(){
        chanlists.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_live_recommend, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * The position is read from the holder at bind time and again when the row is clicked, so a
     * click after the list changes reports whichever item now sits at that row.
     */
    private void bind(Holder holder)
    {
        holder.setup(chanlists.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClick.itemClicked(chanlists, chanlists.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return chanlists.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedThumb broadcastImageView, imageView;
        TextView nicknameTextView, titleTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);

            broadcastImageView = itemView.findViewById(R.id.broadcastImageView);
            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }

        /**
         * Both image requests build their address from model.getId(), and the profile request adds
         * model.getPic() and asks for a thumbnail. Each image is center-cropped and cross-faded
         * into its RoundedThumb.
         */
        public void setup(Chanlist model){
            Glide.with(context)
                    .load("https://fd.media-host.example/r/snapshot/" + model.getId() + ".jpg")
                    .apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(broadcastImageView);

            Glide.with(context)
                    .load("https://fd.media-host.example/propic/"+ model.getId() +"/"+model.getPic()+"?thumbnail=true")
                    .apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            titleTextView.setText(model.getTitle());
            nicknameTextView.setText(model.getNick());
        }
    }
}
