/*
 * Shows a live chat feed in a RecyclerView, choosing one of seven row layouts from each Chat's
 * type string. getItemViewType maps the type to a number from 0 to 6. onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder casts the holder back by that number and
 * calls its setup with the item at the holder's adapter position. All rows read one list that the
 * add and clear methods change, and only plain message rows report taps, passing the sender's id
 * to ChatListClick.
 */
package com.melribex.viscoop.adapter.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Chat;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the sender id when a message row's nickname or avatar is tapped.
     */
    private ChatListClick chatListClick;
    /**
     * Starts empty and is never replaced, so getItemCount, getChatListSize and every bind read the
     * same list.
     */
    private List<Chat> chatList = new ArrayList<>();
    /**
     * Used by the inner holders for Glide loads and string resources, which is why they are
     * non-static inner classes.
     */
    private Context context;

    public ServiceAdapter(Context context, ChatListClick chatListClick) {
        this.context = context;
        this.chatListClick = chatListClick;
    }

    public interface ChatListClick {
        void clickUser(String user_id);
    }

    /**
     * Appends without notifying, so the caller must call a notify method afterwards or the
     * RecyclerView keeps drawing the old item count.
     */
    public void addData(List<Chat> chat) {
        this.chatList.addAll(chat);
    }
    /**
     * Like addData, it leaves notifying to the caller, which lets several items be added before
     * one redraw.
     */
    public void addWithoutNotify(Chat chat) {
        this.chatList.add(chat);
    }
    /**
     * notifyDataSetChanged rebinds every visible row, not just the new one.
     */
    public void add(Chat _chat) {
        this.chatList.add(_chat);
        notifyDataSetChanged();
    }
    public void clear() {
        this.chatList.clear();
        notifyDataSetChanged();
    }
    public int getChatListSize() {
        return chatList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // A Chat with a null type would make this switch throw. Six moderation-style types share
        // view type 5, so "ban" and "kick" both give 5 and show only their message text.
        switch (chatList.get(position).getType()) {
            case "message":
                return 0;
            case "in":
                return 1;
            case "donated":
                return 2;
            case "heart":
                return 3;
            case "sazafu":
                return 4;
            case "kick":
            case "ignore":
            case "liked":
            case "broad_caution":
            case "ban":
            case "changemanager":
                return 5;
            case "hub-message":
                return 6;
            default:
                // RecyclerView.Adapter returns 0 here, so an unknown type is bound through
                // MessageHolder, whose setup then leaves the row's old content untouched.
                return super.getItemViewType(position);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Each case must use the same number as getItemViewType. Types 0 and 6 share one layout
        // but get different holders, so only type 0 rows get tap handling.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatting_service, parent, false);
                return new MessageHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_in, parent, false);
                return new InHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_donate, parent, false);
                return new DonateHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_heart, parent, false);
                return new HeartHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_sazafu, parent, false);
                return new SazafuHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_no_effect, parent, false);
                return new NoEffectHolder(view);
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatting_service, parent, false);
                return new HubHolder(view);
            default:
                return null;
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own view type keeps each cast matched to the holder class that
        // onCreateViewHolder built for that number.
        switch (holder.getItemViewType()) {
            case 0:
                MessageHolder messageHolder = (MessageHolder) holder;
                // Uses the holder's current adapter position rather than the position argument,
                // and the click listeners do the same at tap time, so after rows are inserted
                // above, a tap still resolves the row's current Chat.
                messageHolder.setup(chatList.get(holder.getAdapterPosition()));
                // Listeners are set again on every bind, replacing the ones from the row's earlier
                // item, so a recycled row never reports the old sender.
                messageHolder.nicknameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                messageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                break;
            case 1:
                InHolder inHolder = (InHolder) holder;
                inHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 2:
                DonateHolder donateHolder = (DonateHolder) holder;
                donateHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 3:
                HeartHolder heartHolder = (HeartHolder) holder;
                heartHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 4:
                SazafuHolder sazafuHolder = (SazafuHolder) holder;
                sazafuHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 5:
                NoEffectHolder noEffectHolder = (NoEffectHolder) holder;
                noEffectHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 6:
                HubHolder hubHolder = (HubHolder) holder;
                hubHolder.setup(chatList.get(holder.getAdapterPosition()));
                break;
        }
    }
    @Override
    public int getItemCount() {
        return chatList.size();
    }
    public class MessageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nicknameTextView, msgTextView;
        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            msgTextView = itemView.findViewById(R.id.msgTextView);
        }
        public void setup(Chat chatItem) {
            switch (chatItem.getType()) {
                case "message":
                    String imgUrl = "https://" + "files.example/propic/" + chatItem.getByid() + "/" + chatItem.getBypic();
                    Glide.with(context)
                            .load(imgUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView);
                    nicknameTextView.setText(chatItem.getBy());
                    // getColor is expected to be hex digits without the hash, such as "ff0000"
                    // giving "#ff0000". Color.parseColor throws IllegalArgumentException on
                    // anything it cannot parse.
                    nicknameTextView.setTextColor(Color.parseColor("#" + chatItem.getColor()));
                    msgTextView.setText(chatItem.getMsg());
                    // Made visible again because the "in" branch hides the image, and a recycled
                    // holder may still carry that state.
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case "in":
                    msgTextView.setText(chatItem.getBy() + context.getString(R.string.casting_service_text2));
                    imageView.setImageResource(0);
                    nicknameTextView.setText("");
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }
    }
    /**
     * Uses the same layout as MessageHolder but sets no click listeners, so hub rows cannot open a
     * user.
     */
    public class HubHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nicknameTextView, msgTextView;
        public HubHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            // Set once at construction because every hub row uses the same nickname colour and
            // setup never changes it.
            nicknameTextView.setTextColor(Color.parseColor("#2fc4e9"));
            msgTextView = itemView.findViewById(R.id.msgTextView);
        }
        public void setup(Chat chatItem) {
            // getPlatform must not be null, or equals throws. For other platforms the icon is
            // cleared, so a recycled row shows no earlier platform.
            if (chatItem.getPlatform().equals("youtube")) {
                Glide.with(context)
                        .load(R.drawable.youtube_small_icon)
                        .into(imageView);
            } else if (chatItem.getPlatform().equals("twitch")) {
                Glide.with(context)
                        .load(R.drawable.twitch_small_icon)
                        .into(imageView);
            } else {
                Glide.with(context).clear(imageView);
            }

            // Sender and message are overwritten on every bind, so no text carries over from a
            // recycled row.
            nicknameTextView.setText(chatItem.getBy());
            msgTextView.setText(chatItem.getMsg());
        }
    }
    public class InHolder extends RecyclerView.ViewHolder {
        TextView inMessageTextView;
        public InHolder(@NonNull View itemView) {
            super(itemView);
            inMessageTextView = itemView.findViewById(R.id.inMessageTextView);
        }
        public void setup(Chat inItem) {
            // The sender name is prefixed directly to the resource text, so the resource must
            // supply any leading space.
            inMessageTextView.setText(inItem.getBy() + context.getString(R.string.casting_service_text2));
        }
    }
    public class DonateHolder extends RecyclerView.ViewHolder {
        private TextView giftFromID, giftAmount,
                giftName, comboCount;
        private ImageView giftType, profileIMG;
        public DonateHolder(@NonNull View itemView) {
            super(itemView);
            giftFromID = itemView.findViewById(R.id.giftFromID);
            giftAmount = itemView.findViewById(R.id.giftAmount);
            giftType = itemView.findViewById(R.id.giftType);
            giftName = itemView.findViewById(R.id.giftName);
            comboCount = itemView.findViewById(R.id.comboCount);
            profileIMG = itemView.findViewById(R.id.profileIMG);
        }
        public void setup(Chat donateItem) {
            giftFromID.setText(donateItem.getBy());
            // An amount of 100 shows as "+100".
            giftAmount.setText("+" + donateItem.getAmount());
            // Concatenating with an empty string turns the combo value into text, so setText takes
            // it as characters rather than as a resource id.
            comboCount.setText("" + donateItem.getCombo());
            giftName.setText(donateItem.getItem_name());

            // Same avatar path as message rows, with "?thumbnail=true" appended to request the
            // small image.
            String imgUrl = "https://" + "files.example/propic/" + donateItem.getByid() + "/" + donateItem.getBypic() + "?thumbnail=true";
            Glide.with(context)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileIMG);

            // A null item id would make this String switch throw. Only the four listed ids get an
            // icon.
            switch (donateItem.getItem_id()) {
                case "first_fruit_banana":
                    Glide.with(context)
                            .load(R.drawable.banana_icon)
                            .into(giftType);
                    break;
                case "first_flower_rose":
                    Glide.with(context)
                            .load(R.drawable.rose_icon)
                            .into(giftType);
                    break;
                case "first_gem_sapphire":
                    Glide.with(context)
                            .load(R.drawable.sapphire_icon)
                            .into(giftType);
                    break;
                case "first_drug_powerdrink":
                    Glide.with(context)
                            .load(R.drawable.stamina_drink)
                            .into(giftType);
                    break;
                default:
                    // Cleared, so a recycled row shows no earlier gift.
                    Glide.with(context).clear(giftType);
                    break;
            }
        }
    }
    public class HeartHolder extends RecyclerView.ViewHolder {
        ImageView heartImageView;
        TextView textView;
        public HeartHolder(@NonNull View itemView) {
            super(itemView);
            heartImageView = itemView.findViewById(R.id.heartImageView);
            textView = itemView.findViewById(R.id.textView);
        }
        /**
         * The heart icon is fixed, so only the sentence text depends on the item.
         */
        public void setup(Chat chat) {
            Glide.with(context)
                    .load(R.drawable.heart_beauty)
                    .into(heartImageView);
            // The sentence is built as sender, first resource text, amount, second resource text.
            // With sender "Ann" and amount 5, "Ann" and "5" sit between and around the two
            // resource strings in that order.
            textView.setText(chat.getBy() + context.getString(R.string.casting_service_text3) + chat.getAmount() + context.getString(R.string.casting_service_text4));
        }
    }
    public class SazafuHolder extends RecyclerView.ViewHolder {
        TextView message, nick;
        ImageView profileIMG;
        public SazafuHolder(@NonNull View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            profileIMG = itemView.findViewById(R.id.profileIMG);
            nick = itemView.findViewById(R.id.nick);
        }
        /**
         * Builds the same thumbnail avatar URL as DonateHolder.
         */
        public void setup(Chat SazafuItem) {
            String imgUrl = "https://" + "files.example/propic/" + SazafuItem.getByid() + "/" + SazafuItem.getBypic() + "?thumbnail=true";
            Glide.with(context)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileIMG);
            // The sender name is prefixed directly to the camera_text10 resource string.
            nick.setText(SazafuItem.getBy() + context.getString(R.string.camera_text10));
            message.setText(SazafuItem.getMsg());
            // Uses the item's hex colour without the hash, as message rows do, and throws the same
            // way on an unparseable value.
            message.setTextColor(Color.parseColor("#" + SazafuItem.getColor()));
        }
    }
    public class NoEffectHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public NoEffectHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
        /**
         * Serves all six types mapped to view type 5, so their wording must already be in getMsg,
         * since this row shows no sender or image.
         */
        public void setup(Chat effectItem) {
            textView.setText(effectItem.getMsg());
        }
    }
}
