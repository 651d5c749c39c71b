/*
 * Lists users as rows of a profile picture, a nickname and a toggle button, for either the
 * follower or the following management list, chosen by the isFollowing flag fixed at construction.
 * Tapping a row opens that user's ProfileActivity. Tapping the button only reports the user's id
 * to the ToggleClick callback and leaves any change to the list to the caller. Calling clear and
 * then addData replaces the contents, while addData alone appends; each call redraws every row.
 */
package com.melribex.viscoop.adapter.follow;

import android.content.Context;
import android.content.Intent;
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
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.model.Likelist;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class FollowerManageAdapter extends RecyclerView.Adapter<FollowerManageAdapter.Holder> {
    private Context context;
    private List<Likelist> likelistList = new ArrayList<>();
    /**
     * Fixed for the adapter's life. When false, every row hides its toggle button; when true,
     * every row shows it.
     */
    private boolean isFollowing;

    public interface ToggleClick {
        void buttonClicked(String id);
    }

    private ToggleClick toggleClick;

    public FollowerManageAdapter(Context context, boolean isFollowing, ToggleClick toggleClick) {
        this.context = context;
        this.isFollowing = isFollowing;
        this.toggleClick = toggleClick;
    }

    public void clear() {
        likelistList.clear();
        notifyDataSetChanged();
    }

    public void addData(List<Likelist> lList) {
        likelistList.addAll(lList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_follower_manage, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * Both listeners are replaced on every bind and look up the item by the holder's position when
     * the tap happens, so a recycled row acts on the user it now shows.
     */
    private void bind(Holder holder) {
        holder.setup(likelistList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("userId", likelistList.get(holder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });

        // Set even when the button is hidden. A GONE view receives no taps, so the callback fires
        // only in the isFollowing list.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleClick.buttonClicked(likelistList.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return likelistList.size();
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
        }

        public void setup(Likelist likelist) {
            // The picture address is the user id plus the picture name, with a thumbnail flag. The
            // image is center-cropped, not circle-cropped, into a RoundedThumb view.
            String myProPicUrl = "https://fd.app.example/propic/" + likelist.getId() + "/" + likelist.getPic() + "?thumbnail=true";
            Glide.with(context)
                    .load(myProPicUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(propicImage);
            nickTextInManager.setText(likelist.getNick());
            if (isFollowing) {
                toggleButton.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setVisibility(View.GONE);
            }
        }
    }
}
