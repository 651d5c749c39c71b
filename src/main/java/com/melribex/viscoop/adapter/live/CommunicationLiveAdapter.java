/*
 * Lists live channels in a RecyclerView where every 17th position (0, 17, 34, ...) is a
 * SocialPlayerHolder row that plays video inline, and the other rows are fixed-height thumbnails.
 * Tapping a live channel opens SocialPlayerActivity for a result. Tapping one that is not live
 * disables the row and hands the channel id and holder to ItemClick. Player rows start playback
 * when attached to the window and release it when detached or recycled. The most recently attached
 * player row is kept in savedPlayerHolder, so the host can stop and restart it with
 * releasePlayerHolder and playAgain.
 */
package com.melribex.viscoop.adapter.live;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.holder.SocialPlayerHolder;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class CommunicationLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Chanlist> chanlist = new ArrayList<>();
    private Activity activity;
    /**
     * heightDP is applied as the layout height of every thumbnail row; screenWidth is passed only
     * to player holders.
     */
    private int heightDP, screenWidth;
    private ItemClick itemClick;
    /**
     * The last player row attached to the window, or null once that row detaches;
     * releasePlayerHolder and playAgain act only on this holder.
     */
    private SocialPlayerHolder savedPlayerHolder;

    public CommunicationLiveAdapter(Activity activity, int heightDP, int screenWidth, ItemClick itemClick) {
        this.activity = activity;
        this.heightDP = heightDP;
        this.itemClick = itemClick;
        this.screenWidth = screenWidth;
    }

    /**
     * Appends and redraws everything. View types depend on absolute position, so appended items
     * continue the every-17th pattern counted from the start of the list.
     */
    public void addData(List<Chanlist> data) {
        chanlist.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        chanlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the player row and type 1 the thumbnail row; e.g. position 34 gives 34 % 17 =
        // 0, so it plays video, while 35 gives 1 and is a thumbnail.
        if (position % 17 == 0) return 0;
        else return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_social_player, parent, false);
                return new SocialPlayerHolder(holderView, activity, screenWidth);
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_communication_live, parent, false);
                return new Holder(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                SocialPlayerHolder playerHolder = (SocialPlayerHolder) holder;
                // Binds by the holder's current adapter position. The click handlers look the
                // channel up again at tap time, so they act on the item the row shows when tapped.
                playerHolder.setup(chanlist.get(holder.getAdapterPosition()));
                playerHolder.itemView.setOnClickListener(v -> {
                    Chanlist chan = chanlist.get(holder.getAdapterPosition());
                    // Only the string "1" counts as live; any other value takes the not-live
                    // branch.
                    if (chan.getIsLive().equals("1")) {
                        Intent intent = new Intent(activity, SocialPlayerActivity.class);
                        intent.putExtra("channelId", chanlist.get(holder.getAdapterPosition()).getId());
                        intent.putExtra("nickname", chanlist.get(holder.getAdapterPosition()).getNick());
                        // Started for a result under MainActivity.PLAYER_REQUEST_CODE, so the
                        // player's result comes back to the hosting activity under that code.
                        activity.startActivityForResult(intent, MainActivity.PLAYER_REQUEST_CODE);
                    } else {
                        // A disabled view no longer fires its click listener, so repeated taps are
                        // ignored. The adapter never re-enables the row, and it passes the holder
                        // to ItemClick along with the channel id.
                        holder.itemView.setEnabled(false);
                        itemClick.itemClicked(chan.getId(), playerHolder);
                    }
                });

                playerHolder.speakerImageView.setOnClickListener(v -> {
                    // Only the speaker icon toggles mute; taps elsewhere on the row go to the row
                    // listener above.
                    playerHolder.toggleMute();
                });
                break;
            case 1:
                Holder h = (Holder) holder;
                h.setup(chanlist.get(holder.getAdapterPosition()));
                h.itemView.setOnClickListener(v -> {
                    Chanlist chan = chanlist.get(holder.getAdapterPosition());
                    if (chan.getIsLive().equals("1")) {
                        Intent intent = new Intent(activity, SocialPlayerActivity.class);
                        intent.putExtra("channelId", chanlist.get(holder.getAdapterPosition()).getId());
                        intent.putExtra("nickname", chanlist.get(holder.getAdapterPosition()).getNick());
                        activity.startActivityForResult(intent, MainActivity.PLAYER_REQUEST_CODE);
                    } else {
                        holder.itemView.setEnabled(false);
                        itemClick.itemClicked(chan.getId(), h);
                    }
                });
                break;
        }
    }

    public void releasePlayerHolder() {
        if (savedPlayerHolder != null) {
            savedPlayerHolder.releasePlayer();
        }
    }

    public void playAgain() {
        if (savedPlayerHolder != null) savedPlayerHolder.initializePlayer();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SocialPlayerHolder) {
            SocialPlayerHolder playerHolder = (SocialPlayerHolder) holder;
            // Playback starts as soon as a player row enters the window, and that row becomes the
            // tracked one, replacing any earlier reference.
            playerHolder.initializePlayer();
            savedPlayerHolder = playerHolder;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SocialPlayerHolder) {
            SocialPlayerHolder playerHolder = (SocialPlayerHolder) holder;
            // Releasing on detach stops off-screen rows from playing. Clearing the reference, when
            // this row is the tracked one, makes playAgain do nothing until a player row attaches
            // again.
            playerHolder.releasePlayer();
            if (savedPlayerHolder == playerHolder) savedPlayerHolder = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof SocialPlayerHolder) {
            SocialPlayerHolder playerHolder = (SocialPlayerHolder) holder;
            // Releasing again at recycle time means a holder returned to the pool does not carry a
            // player into its next bind.
            playerHolder.releasePlayer();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Sets up a row and its click handling the same way as the thumbnail branch of
     * onBindViewHolder, except that a live channel opens the player with startActivity, so no
     * result comes back.
     */
    private void bind(Holder holder) {
        holder.setup(chanlist.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> {
            Chanlist chan = chanlist.get(holder.getAdapterPosition());
            if (chan.getIsLive().equals("1")) {
                Intent intent = new Intent(activity, SocialPlayerActivity.class);
                intent.putExtra("channelId", chanlist.get(holder.getAdapterPosition()).getId());
                intent.putExtra("nickname", chanlist.get(holder.getAdapterPosition()).getNick());
                activity.startActivity(intent);
            } else {
                holder.itemView.setEnabled(false);
                itemClick.itemClicked(chan.getId(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chanlist.size();
    }

    public interface ItemClick {
        void itemClicked(String channelId, RecyclerView.ViewHolder holder);
    }

    public class Holder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        RoundedThumb imageView;
        TextView audienceCountTextView, titleTextView, nicknameTextView, liveTextView;

        public Holder(View v) {
            super(v);
            layout = v.findViewById(R.id.layout);
            imageView = v.findViewById(R.id.imageView);
            audienceCountTextView = v.findViewById(R.id.audienceCountTextView);
            titleTextView = v.findViewById(R.id.titleTextView);
            nicknameTextView = v.findViewById(R.id.nicknameTextView);
            liveTextView = v.findViewById(R.id.liveTextView);

            // Set once when the holder is created. Because holders are reused, every thumbnail row
            // keeps this height whatever item it later shows.
            layout.getLayoutParams().height = heightDP;
            layout.requestLayout();
        }

        public void setup(Chanlist chanlist) {


            // The snapshot URL is built from the channel id. With the disk cache off and the
            // memory cache skipped, every bind downloads the image again instead of showing a
            // cached copy.
            Glide.with(activity)
                    .load("https://fd.videoapp.example/r/snapshot/" + chanlist.getId() + ".jpg")
                    .apply(
                            new RequestOptions()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            // Both branches are needed because holders are reused; without the else, a reused row
            // could show the live label for a channel that is not live.
            if (chanlist.getIsLive().equals("1")) liveTextView.setVisibility(View.VISIBLE);
            else liveTextView.setVisibility(View.GONE);


            audienceCountTextView.setText(chanlist.getLivecount() + "");
            titleTextView.setText(chanlist.getTitle());
            nicknameTextView.setText(chanlist.getNick());
        }
    }
}
