/*
 * Shows a list of More entries as rows of an image and a title, and hands the type string of a
 * tapped row to the ItemClick callback given at construction. Rows come only from addData, which
 * appends and redraws the whole list. Nothing here removes entries, so adding the same list twice
 * shows each entry twice. Each bind fills the row and replaces its click listener, so a recycled
 * row never keeps the handler of its earlier item.
 */
package com.melribex.viscoop.adapter.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.More;

import java.util.ArrayList;
import java.util.List;

public class LastVideoBottomDialogAdapter extends RecyclerView.Adapter<LastVideoBottomDialogAdapter.Holder> {
    private Context context;
    /**
     * Owned by the adapter and starts empty, so getItemCount is zero until the first addData.
     */
    private List<More> moreList = new ArrayList<>();

    public interface ItemClick {
        void itemClick(String type);
    }

    private ItemClick itemClick;

    public LastVideoBottomDialogAdapter(Context context, ItemClick itemClick) {
        this.context = context;
        this.itemClick = itemClick;
    }

    public void addData(List<More> addMore) {
        moreList.addAll(addMore);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_last_video_bottom_dialog, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * Takes the position from the holder instead of the position argument of onBindViewHolder,
     * then fills the row and installs a fresh listener.
     */
    public void bind(Holder holder) {
        holder.setup(moreList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so the
                // reported type matches the row's current place in the list. Between a data change
                // and the next layout the row has no position, and the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                itemClick.itemClick(moreList.get(holder.getAdapterPosition()).getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }

        public void setup(More more) {
            // Whatever getDrawable returns is handed to Glide as the image source, and the request
            // is tied to the context given at construction.
            Glide.with(context)
                    .load(more.getDrawable())
                    .into(imageView);
            textView.setText(more.getTitle());
        }

    }
}
