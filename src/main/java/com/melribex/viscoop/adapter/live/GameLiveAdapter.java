/*
 * Lists game live channels where every 8th position (0, 8, 16, ...) is an inline-video
 * PlayerHolder row and the other rows are thumbnails loaded with Picasso. Taps go to
 * ListItemClickListener: itemClicked for a live channel, and noLiveItemClicked with the id and
 * holder for one that is not live. Player rows also release their player on any tap. Player rows
 * start playback when attached, release it when detached or recycled, and the last one attached is
 * kept so the host can stop and restart it through releasePlayerHolder and playAgain.
 */
package com.melribex.viscoop.adapter.live;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.melribex.viscoop.R;
import com.melribex.viscoop.holder.PlayerHolder;
import com.melribex.viscoop.model.Chanlist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GameLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Chanlist> chanlist = new ArrayList<>();

    private Activity activity;
    /**
     * Used for string resources in Holder.setup; activity is what PlayerHolder receives.
     */
    private Context context;
    private ListItemClickListener listener;
    private RequestManager glide;
    private int screenWidth;
    /**
     * Last player row attached to the window; releasePlayerHolder and playAgain act only on it and
     * do nothing while it is null.
     */
    private PlayerHolder savedPlayerHolder;

    public GameLiveAdapter(Activity activity, int screenWidth, Context context, RequestManager glide, ListItemClickListener listener ) {
        this.activity = activity;
        this.context = context;
        this.glide = glide;
        this.listener = listener;
        this.screenWidth = screenWidth;
    }

    public void clear(){
        chanlist.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends. Because view type depends on absolute position, appended items keep the every-8th
     * pattern counted from the start of the list.
     */
    public void addItems(List<Chanlist> chanlist){
        this.chanlist.addAll(chanlist);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the player row; e.g. position 16 gives 16 % 8 = 0, while 17 gives 1 and is a
        // thumbnail row.
        if ((position % 8) == 0) return 0;
        else return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_player, parent, false);
                return new PlayerHolder(holderView, activity, screenWidth);
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game_live, parent, false);
                return new Holder(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                PlayerHolder playerHolder = (PlayerHolder) holder;
                playerHolder.setup(chanlist.get(holder.getAdapterPosition()));
                playerHolder.itemView.setOnClickListener(v -> {
                    Chanlist chan = chanlist.get(holder.getAdapterPosition());
                    // Only the string "1" counts as live.
                    if (chan.getIsLive().equals("1")) {
                        listener.itemClicked(chanlist.get(holder.getAdapterPosition()));
                        // The inline player is released after the listener runs in both branches,
                        // so inline video stops once the row is tapped.
                        playerHolder.releasePlayer();
                    } else {
                        // A disabled view no longer fires its click listener, so further taps are
                        // ignored; the adapter does not re-enable it.
                        holder.itemView.setEnabled(false);
                        listener.noLiveItemClicked(chan.getId(), holder);
                        playerHolder.releasePlayer();
                    }
                });

                // Mute is toggled from the speaker icon only; taps elsewhere on the row go to the
                // row listener.
                playerHolder.speakerImageView.setOnClickListener(v -> {
                    playerHolder.toggleMute();
                });
                break;
            case 1:
                Holder h = (Holder) holder;
                bind(h);
                break;
        }
    }

    public void releasePlayerHolder() {
        if (savedPlayerHolder != null) savedPlayerHolder.releasePlayer();
    }

    public void playAgain() {
        if (savedPlayerHolder != null) savedPlayerHolder.initializePlayer();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof PlayerHolder) {
            PlayerHolder playerHolder = (PlayerHolder) holder;
            // Starts playback when the row enters the window and makes it the tracked holder,
            // replacing any earlier one.
            playerHolder.initializePlayer();
            savedPlayerHolder = playerHolder;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof PlayerHolder) {
            PlayerHolder playerHolder = (PlayerHolder) holder;
            playerHolder.releasePlayer();
            // Releasing on detach keeps off-screen rows silent. Clearing the reference, when this
            // row is the tracked one, makes playAgain do nothing until a player row attaches again.
            if (savedPlayerHolder == playerHolder) savedPlayerHolder = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof PlayerHolder) {
            PlayerHolder playerHolder = (PlayerHolder) holder;
            // Releasing at recycle time as well keeps a pooled holder from carrying a player into
            // its next bind.
            playerHolder.releasePlayer();
        }
        super.onViewRecycled(holder);
    }

    private void bind(Holder holder){
        holder.setup(chanlist.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(v -> {
            Chanlist chan = chanlist.get(holder.getAdapterPosition());
            // Looks the channel up again by its current adapter position at tap time, so the
            // listener gets the item the row shows when tapped.
            if (chan.getIsLive().equals("1")) listener.itemClicked(chanlist.get(holder.getAdapterPosition()));
            else {
                holder.itemView.setEnabled(false);
                listener.noLiveItemClicked(chan.getId(), holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chanlist.size();
    }

    public interface ListItemClickListener{
        void itemClicked(Chanlist chanlist);
        void noLiveItemClicked(String id, RecyclerView.ViewHolder holder);
    }

    public class Holder extends RecyclerView.ViewHolder{
        TextView titleTextView, nicknameTextView, gameTextView, liveTextView;
        ImageView imageView, userProfileImageView;

        Holder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            userProfileImageView = itemView.findViewById(R.id.userProfileImageView);
            gameTextView = itemView.findViewById(R.id.gameTextView);
            liveTextView = itemView.findViewById(R.id.liveTextView);
        }


        void setup(Chanlist chan){
            // Two images are fetched per bind: the channel snapshot from its id, and the profile
            // picture from the id plus getPic(). fit() sizes each image to its ImageView before
            // the center crop.
            Picasso.get().load("https://fd.videoapp.example/r/snapshot/" + chan.getId() + ".jpg")
                    .fit()
                    .centerCrop()
                    .into(imageView);

            Picasso.get().load("https://fd.videoapp.example/propic/" + chan.getId()+ "/" + chan.getPic())
                    .fit()
                    .centerCrop()
                    .into(userProfileImageView);

            if (chan.getIsLive().equals("1")) liveTextView.setVisibility(View.VISIBLE);
            else liveTextView.setVisibility(View.GONE);

            titleTextView.setText(chan.getTitle());
            // Joins nickname, audience count and a resource suffix; e.g. nick "host" with count 12
            // gives "host - 12" followed by the resource text.
            nicknameTextView.setText(chan.getNick() + " - " + chan.getLivecount() + context.getString(R.string.player_activity_text2));
            // The game label is the fixed text "GAME" on every row.
            gameTextView.setText("GAME");
        }

    }


}
