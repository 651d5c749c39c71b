/*
 * Shows a live chat feed in a RecyclerView by turning each Chat record into one of eight row
 * layouts. getItemViewType maps the Chat type string to a number, onCreateViewHolder uses that
 * number to pick the layout and holder class, and onBindViewHolder casts the holder back by the
 * same number and calls its setup. All holders are inner classes that share the adapter's context
 * for Glide loads and string lookups, and they share its chatList, which only grows through
 * addData and add until clear empties it. Taps on sender names, avatars and share rows go out
 * through the ChatListClick callback passed in at construction.
 */
package com.melribex.viscoop.adapter.chat;

import android.annotation.SuppressLint;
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

/*
 * this adapter is basically used to view different chat messages !
 * add new data or remove existing
 */

public class GameChattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by every holder for Glide.with and getString, so it must stay valid for as long as rows
     * are bound.
     */
    private Context context;
    /**
     * The single backing list for all rows, and the only copy of the chat data the adapter reads.
     */
    private List<Chat> chatList;
    /**
     * Receives the user, share and follow taps wired in onBindViewHolder; the constructor stores
     * it as given.
     */
    private ChatListClick chatListClick;

    public GameChattingAdapter(Context context, ChatListClick chatListClick) {
        this.context = context;
        // The list starts empty and the adapter owns it; callers fill it only through addData or
        // add, never by handing in their own list.
        this.chatList = new ArrayList<>();
        this.chatListClick = chatListClick;
    }

    /*
     * this function is used to add or remove data from ArrayList
     */

    public void addData(List<Chat> chatList){
        // Appends after the existing messages rather than replacing them. The items are copied
        // into chatList, so later changes to the caller's list do not reach the adapter.
        this.chatList.addAll(chatList);
        // A batch can be any size, so every row is refreshed instead of notifying a range.
        notifyDataSetChanged(); 
    }

    public void add(Chat chat){
        this.chatList.add(chat);
        // The new item is always last. For example, 3 items become 4 after the add, so index 3 is
        // reported as inserted and only that row is animated in.
        notifyItemInserted(this.chatList.size() - 1);
    }
    
    public void clear(){
        this.chatList.clear();
        // Everything is removed, so the whole view is reset rather than notifying a removed range.
        notifyDataSetChanged();
    }
    
    /**
     * Gives the same count as getItemCount for callers outside the RecyclerView machinery.
     */
    public int getChatListSize(){
        return chatList.size();
    }

    /*
     * According by the type of message on parsed data, it will assign viewtype to integer
     * finally it will be the argument of onCreateViewHolder
     */

    @Override
    public int getItemViewType(int position) {
        // getType must not be null, because a Java switch on a null String throws
        // NullPointerException.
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
            case "broad_caution":
            case "changemanager":
            case "kick":
            case "ban":
            case "ignore":
            case "liked":
                // These moderation and system events have no sender styling and share one
                // plain-text row that shows only getMsg.
                return 5;
            case "hub-message":
                return 6;
            case "shareAlert":
            case "followAlert":
                return 7;
        }
        // RecyclerView.Adapter returns 0 by default, so any type not listed above is drawn as a
        // normal message row with name, avatar and colour.
        return super.getItemViewType(position);
    }

    /*
     * this function will return the proper holder with layout design
     * check R.layout.~~ by viewType
     */

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers must stay in step with getItemViewType and onBindViewHolder; changing one
        // without the others makes the holder casts in onBindViewHolder fail.
        switch (viewType) {
            case 0: {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_normal_chat, parent, false);
                return new MessageHolder(rootView);
            }
            case 1: {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_in_chat, parent, false);
                return new InHolder(rootView);
            }
            case 2: {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_donate, parent, false);
                return new DonateHolder(rootView);
            }
            case 3:{
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_heart_chat, parent, false);
                return new HeartHolder(rootView);
            }
            case 4:{
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sazafu_chat, parent, false);
                return new SazafuHolder(rootView);
            }
            case 5:{
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_no_effect_chat, parent, false);
                return new NoEffectHolder(rootView);
            }
            case 6:{
                // Hub messages reuse the normal chat layout, so HubHolder looks up the same view
                // ids as MessageHolder.
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_normal_chat, parent, false);
                return new HubHolder(rootView);
            }
            case 7:{
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_normal_share, parent, false);
                return new ShareHolder(rootView);
            }
        }
        // Not reached for values from getItemViewType, because that method only yields 0 to 7.
        return null;
    }

    /*
     * click operations to the interface are set here for MessageHolder and ShareHolder,
       so it is important to understand viewType
     */

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type is the one it was created with, so each cast below matches
        // the class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0: {
                MessageHolder messageHolder = (MessageHolder) holder;
                // Reads the item by the holder's adapter position rather than the position
                // argument, which can go stale once later items are inserted.
                messageHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                // setOnClickListener replaces any earlier listener, so a recycled row never fires
                // for its previous message. The index is looked up again when the tap happens.
                messageHolder.nicknameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                messageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                break;
            }
            case 1: {
                InHolder inHolder = (InHolder) holder;
                inHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 2: {
                DonateHolder donateHolder = (DonateHolder) holder;
                donateHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 3: {
                HeartHolder heartHolder = (HeartHolder) holder;
                heartHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 4: {
                SazafuHolder sazafuHolder = (SazafuHolder) holder;
                sazafuHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 5: {
                NoEffectHolder noEffectHolder = (NoEffectHolder) holder;
                noEffectHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 6: {
                HubHolder hubHolder = (HubHolder) holder;
                hubHolder.setup(this.chatList.get(holder.getAdapterPosition()));
                break;
            }
            case 7: {
                ShareHolder shareHolder = (ShareHolder) holder;
                shareHolder.setup(chatList.get(holder.getAdapterPosition()));
                // The type is checked again at tap time instead of being captured at bind time, so
                // the callback follows whatever item the row holds when it is clicked.
                shareHolder.shareButton.setOnClickListener( view -> {
                    if (chatList.get(holder.getAdapterPosition()).getType().equals("shareAlert")){
                        chatListClick.shareButtonClick();
                    } else {
                        chatListClick.followButtonClick();
                    }
                });
                break;
            }
        }
    }

    // return a size of ArrayList
    @Override
    public int getItemCount() {
        return this.chatList.size();
    }

    ////////////////////////////////////////////////// Holder //////////////////////////////////////////////////
    public class MessageHolder extends RecyclerView.ViewHolder {

        private TextView nicknameTextView;
        private TextView msgTextView;
        private ImageView imageView;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            msgTextView = itemView.findViewById(R.id.msgTextView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        public void setup(Chat chat) {
            // The URL is built from the sender id and picture name; for example, byid "42" and
            // bypic "a.jpg" give ".../propic/42/a.jpg" at full size.
            String imageURLToLoad = "https://media.example/propic/" + chat.getByid() + "/" + chat.getBypic();
            Glide.with(context).load(imageURLToLoad).apply(RequestOptions.circleCropTransform()).into(this.imageView);

            this.nicknameTextView.setText(chat.getBy());
            // getColor must be bare hex digits such as "ff8800", which becomes "#ff8800";
            // Color.parseColor throws IllegalArgumentException on anything else, and that stops
            // the bind.
            this.nicknameTextView.setTextColor(Color.parseColor("#" + chat.getColor()));
            this.msgTextView.setText(chat.getMsg());
        }
    }

    public class InHolder extends RecyclerView.ViewHolder {

        private TextView inMessageTextView;

        public InHolder(@NonNull View itemView) {
            super(itemView);
            this.inMessageTextView = itemView.findViewById(R.id.inMessageTextView);
        }

        @SuppressLint("StringFormatInvalid")
        public void setup(Chat chat) {
            // The sender name and the localized text are joined directly, with no space or format
            // arguments added.
            this.inMessageTextView.setText(chat.getBy() + context.getString(R.string.casting_service_text2));
        }
    }

    public class DonateHolder extends RecyclerView.ViewHolder {

        private TextView giftFromID;
        private TextView giftAmount;
        private ImageView giftType;
        private TextView giftName;
        private TextView comboCount;
        private ImageView profileIMG;

        public DonateHolder(@NonNull View itemView) {
            super(itemView);
            giftFromID = itemView.findViewById(R.id.giftFromID);
            giftAmount = itemView.findViewById(R.id.giftAmount);
            giftType = itemView.findViewById(R.id.giftType);
            giftName = itemView.findViewById(R.id.giftName);
            comboCount = itemView.findViewById(R.id.comboCount);
            profileIMG = itemView.findViewById(R.id.profileIMG);
        }

        @SuppressLint("SetTextI18n")
        public void setup(Chat chat) {
            this.giftFromID.setText(chat.getBy());
            this.giftAmount.setText("+" + chat.getAmount());
            // Concatenating with "" passes a CharSequence, so if getCombo is numeric, setText does
            // not take the int overload, which reads its argument as a string resource id.
            this.comboCount.setText("" + chat.getCombo());
            this.giftName.setText(chat.getItem_name());
            // Adds the thumbnail query for this smaller avatar, unlike the full-size load in
            // MessageHolder.
            String imageURLToLoad = "https://media.example/propic/" + chat.getByid() + "/" + chat.getBypic() + "?thumbnail=true";
            Glide.with(context).load(imageURLToLoad).apply(RequestOptions.circleCropTransform()).into(this.profileIMG);



            // Only these four item ids set a gift icon. Any other id clears giftType, so a
            // recycled row shows no earlier gift.
            switch (chat.getItem_id()) {
                case "first_fruit_banana":
                    Glide.with(context).load(R.drawable.banana_icon).into(giftType);
                    break;
                case "first_flower_rose":
                    Glide.with(context).load(R.drawable.rose_icon).into(giftType);
                    break;
                case "first_gem_sapphire":
                    Glide.with(context).load(R.drawable.sapphire_icon).into(giftType);
                    break;
                case "first_drug_powerdrink":
                    Glide.with(context).load(R.drawable.stamina_drink).into(giftType);
                    break;
                default:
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

        @SuppressLint("SetTextI18n")
        public void setup(Chat chat) {
            // The same heart drawable is loaded on every bind, so a recycled row always shows it.
            Glide.with(context).load(R.drawable.heart_beauty).into(heartImageView);
            // Builds the sentence from four pieces; a sender "abc" with amount 5 gives "abc" +
            // text3 + "5" + text4.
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

        public void setup(Chat chat) {
            // Uses the same thumbnail avatar URL scheme as DonateHolder.
            String imageURLToLoad = "https://media.example/propic/" + chat.getByid() + "/" + chat.getBypic() + "?thumbnail=true";
            Glide.with(context).load(imageURLToLoad).apply(RequestOptions.circleCropTransform()).into(this.profileIMG);

            // A localized suffix is appended to the sender name on a separate line from the
            // message body.
            nick.setText(chat.getBy() + context.getString(R.string.camera_text10));
            message.setText(chat.getMsg());
            // Here the sender colour tints the message body rather than the nickname, and it needs
            // the same hex format as in MessageHolder.
            message.setTextColor(Color.parseColor("#" + chat.getColor()));
        }
    }

    public class NoEffectHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public NoEffectHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }

        public void setup(Chat chat) {
            this.textView.setText(chat.getMsg());
        }
    }

    public class HubHolder extends RecyclerView.ViewHolder {

        private TextView nicknameTextView;
        private TextView msgTextView;
        private ImageView imageView;

        public HubHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            this.msgTextView = itemView.findViewById(R.id.msgTextView);
        }

        public void setup(Chat chat) {
            // The platform picks the small source icon. A value other than "youtube" or "twitch"
            // loads no icon and leaves the image view as it was.
            if (chat.getPlatform().equals("youtube")) {
                Glide.with(context).load(R.drawable.youtube_small_icon).into(this.imageView);
            } else if (chat.getPlatform().equals("twitch")) {
                Glide.with(context).load(R.drawable.twitch_small_icon).into(this.imageView);
            }

            this.nicknameTextView.setText(chat.getBy());
            this.msgTextView.setText(chat.getMsg());
        }
    }

    public class ShareHolder extends RecyclerView.ViewHolder{

        TextView shareButton;
        TextView msgTextView;

        public ShareHolder(@NonNull View itemView) {
            super(itemView);
            this.msgTextView = itemView.findViewById(R.id.msgTextView);
            this.shareButton = itemView.findViewById(R.id.shareButton);
        }

        public void setup(Chat chat){
            System.out.println("aLKJSDFLKJLKDFJLK : " + chat.getMsg());
            // Only "shareAlert" gets the share label. Every other type reaching this holder, which
            // in practice means "followAlert", gets the follow label, and the click handler in
            // onBindViewHolder uses the same split.
            if (chat.getType().equals("shareAlert")) {
                this.shareButton.setText(context.getString(R.string.casting_service_share2));
            } else {
                shareButton.setText(context.getString(R.string.some_string_18));
            }
            this.msgTextView.setText(chat.getMsg());
        }
    }

    ////////////////////////////////////////////////// Interface definition //////////////////////////////////////////////////
    public interface ChatListClick {
        void clickUser(String id); // for nickname and profile image clicks
        /**
         * Called when the button on a "shareAlert" row is tapped.
         */
        void shareButtonClick();
        /**
         * Called when the button on any other share-layout row is tapped, which is a "followAlert"
         * row.
         */
        void followButtonClick();
    }

}
