/*
 * Shows a chat stream in a RecyclerView, picking one of eight row layouts for each Chat from its
 * type string. Callers fill the shared chatList through addData, add or addWithoutNotify, and
 * empty it with clear. getItemViewType turns each item's type into an index from 0 to 7,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts back to
 * that holder and calls its setup. The holders are inner classes so they can use the adapter's
 * context for string resources and Glide loads. Taps on a message's nickname or avatar, and on an
 * alert row's button, go to the ChatListClick given to the constructor.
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

public class ChattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list. addData copies the given elements into it rather than keeping
     * the caller's list, and every lookup by position reads from here.
     */
    private List<Chat> chatList = new ArrayList<>();
    private Context context;
    /**
     * Called from click listeners without a null check, so it must be non-null whenever a row can
     * be tapped.
     */
    private ChatListClick chatListClick;

    /**
     * clickUser receives the sender id of the tapped message row. The other two methods are chosen
     * by an alert row's type when its button is tapped.
     */
    public interface ChatListClick{
        void clickUser(String bjID);
        void shareButtonClick();
        void followButtonClick();
    }

    public ChattingAdapter(Context context, ChatListClick chatListClick) {
        this.context = context;
        this.chatListClick = chatListClick;
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind every visible row, not just the new ones.
     */
    public void addData(List<Chat> chatList){
        this.chatList.addAll(chatList);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller must call a notify method before the next layout. Otherwise
     * getItemCount disagrees with what RecyclerView was told. This lets several chats be added
     * with a single notification.
     */
    public void addWithoutNotify(Chat chat){
        this.chatList.add(chat);
    }

    public void add(Chat chat){
        this.chatList.add(chat);
        notifyDataSetChanged();
    }

    public void clear(){
        this.chatList.clear();
        notifyDataSetChanged();
    }

    public int getChatListSize() {
        return this.chatList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getType must be non-null, because a switch on a null String throws NullPointerException.
        // Six notice types share index 5 and both alert types share index 7, so each pair is drawn
        // by the same holder.
        switch (chatList.get(position).getType()){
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
            case "broad_caution": //방송 심의 경고
            case "ban": //벤메시지
            case "ignore": //딘메시지
            case "kick": //킥처리
            case "changemanager": //매니저 변동
            case "liked": //하트 좋아요
                return 5;
            case "hub-message":
                return 6;
            case "followAlert":
            case "shareAlert":
                return 7;
        }

        // Any other type falls to the base Adapter default of 0, so it is drawn with the plain
        // message layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // viewType only comes from getItemViewType, so it is always between 0 and 7 and the null
        // return below is not reached by those values.
        switch (viewType){
            case 0: //일반 메시지 타입
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_chatting,parent,false);
                return new MessageHolder(view);
            case 1: //입장 메시지 타입
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_in,parent,false);
                return new InHolder(view);
            case 2: //선물 메시지 타입
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_donate,parent,false);
                return new DonateHolder(view);
            case 3: //하트 이펙트 타입
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_heart,parent,false);
                return new HeartHolder(view);
            case 4: //빵상품풀 타입
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_sazafu,parent,false);
                return new SazafuHolder(view);
            case 5: //알림 메시지 없앰
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_no_effect,parent,false);
                return new NoEffectHolder(view);
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_hub_normal,parent,false);
                return new HubNormalHolder(view);
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_share,parent,false);
                return new ShareHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // holder.getItemViewType is the type the holder was created with, so each cast below
        // matches the class built in onCreateViewHolder.
        switch (holder.getItemViewType()){
            case 0: //일반 메시지 타입
                ((MessageHolder)holder).setup(chatList.get(holder.getAdapterPosition()));

                //클릭시 프로필 출력
                ((MessageHolder)holder).nicknameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                ((MessageHolder)holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatListClick.clickUser(chatList.get(holder.getAdapterPosition()).getByid());
                    }
                });
                break;
            case 1: //입장 메시지 타입
                ((InHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 2: //선물 메시지 타입
                ((DonateHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 3: //하트 이펙트 타입
                ((HeartHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 4: //빵상품풀 타입
                ((SazafuHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 5: //"broad_caution", "ignore", "ban", "kick", "changemanager", "liked" 알림 메시지 없앰
                ((NoEffectHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 6:
                ((HubNormalHolder)holder).setup(chatList.get(holder.getAdapterPosition()));
                break;
            case 7:
                ((ShareHolder)holder).setup(chatList.get(holder.getAdapterPosition()));

                ((ShareHolder)holder).shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The type is read again at click time. Only "shareAlert" calls
                        // shareButtonClick, and "followAlert" or anything else calls
                        // followButtonClick, matching the label chosen in ShareHolder.setup.
                        if(chatList.get(holder.getAdapterPosition()).getType().equals("shareAlert"))
                            chatListClick.shareButtonClick();
                        else
                            chatListClick.followButtonClick();
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.chatList.size();
    }


    /**
     * Row for ordinary chat messages. It keeps a circular avatar, a coloured nickname and the
     * message text.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nicknameTextView, msgTextView;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.imageView);
            this.nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            this.msgTextView = itemView.findViewById(R.id.msgTextView);
        }

        public void setup(Chat chat) {
            // Only "message" and "in" change the views. For any other type the views keep whatever
            // an earlier bind left in them.
            switch (chat.getType()){
                case "message":
                    // The avatar path is built from the sender id and picture name. Unlike the
                    // donate and sazafu rows, it has no thumbnail query, so the full-size picture
                    // is requested.
                    String urlPath = "https://cdn.app.example/propic/"+chat.getByid()+"/"+chat.getBypic(); // 유저 프로필 사진
                    Glide.with(context).load(urlPath).apply(RequestOptions.circleCropTransform()).into(imageView);
                    nicknameTextView.setText(chat.getBy());
                    // getColor must be hex digits without the leading hash, for example "ff0000"
                    // becomes "#ff0000" (red). Color.parseColor throws IllegalArgumentException
                    // for text it cannot parse.
                    nicknameTextView.setTextColor(Color.parseColor("#"+chat.getColor()));
                    msgTextView.setText(chat.getMsg());
                    // Visibility is set back to VISIBLE because an "in" bind on this recycled
                    // holder may have hidden the avatar.
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case "in":
                    msgTextView.setText(chat.getBy() + context.getString(R.string.casting_service_text2));
                    // Resource 0 clears the image. GONE then removes the avatar from layout so the
                    // entry text fills the row.
                    imageView.setImageResource(0);
                    nicknameTextView.setText("");
                    imageView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /* 입장 메시지 홀더 */
    public class InHolder extends RecyclerView.ViewHolder {

        TextView inMessageTextView;

        public InHolder(@NonNull View itemView) {
            super(itemView);

            this.inMessageTextView = itemView.findViewById(R.id.inMessageTextView);
        }

        public void setup(Chat chat) {
            // Builds the text as the sender name followed directly by the resource string, with no
            // separator added here.
            inMessageTextView.setText(chat.getBy() + context.getString(R.string.casting_service_text2));
        }
    }

    /* 선물 메시지 홀더 */
    public class DonateHolder extends RecyclerView.ViewHolder {

        private TextView giftFromID, giftAmount, giftName, comboCount;

        private ImageView profileIMG;
        private ImageView giftType;

        public DonateHolder(@NonNull View itemView) {
            super(itemView);

            giftFromID = itemView.findViewById(R.id.giftFromID);
            giftAmount = itemView.findViewById(R.id.giftAmount);
            giftType = itemView.findViewById(R.id.giftType);
            giftName = itemView.findViewById(R.id.giftName);
            comboCount = itemView.findViewById(R.id.comboCount);

            profileIMG = itemView.findViewById(R.id.profileIMG);
        }

        public void setup(Chat chat) {
            giftFromID.setText(chat.getBy());
            // The sign is prefixed in code, so an amount of 10 shows as "+10".
            giftAmount.setText("+"+chat.getAmount());
            // Joining with an empty string produces a String, so the CharSequence overload of
            // setText is used rather than the int overload that expects a resource id.
            comboCount.setText(""+chat.getCombo());
            giftName.setText(chat.getItem_name());

            // Same avatar path as message rows, plus a thumbnail query so a smaller image is
            // fetched for this compact row.
            String urlPath = "https://cdn.app.example/propic/"+chat.getByid()+"/"+chat.getBypic()+"?thumbnail=true"; // 유저 프로필 사진
            Glide.with(context).load(urlPath).apply(RequestOptions.circleCropTransform()).into(profileIMG);

            // Four item ids map to local icons. For any other id giftType is not touched, so it
            // keeps its previous image. getItem_id must be non-null for the switch.
            switch (chat.getItem_id()){
                case "first_flower_rose": //장미
                    Glide.with(context).load(R.drawable.rose_icon).into(giftType);
                    break;
                case "first_gem_sapphire": //사파이어
                    Glide.with(context).load(R.drawable.sapphire_icon).into(giftType);
                    break;
                case "first_drug_powerdrink": //체력비타민제
                    Glide.with(context).load(R.drawable.stamina_drink).into(giftType);
                    break;
                case "first_fruit_banana": //바나나
                    Glide.with(context).load(R.drawable.banana_icon).into(giftType);
                    break;
            }
        }
    }

    /* 하트 이펙트 홀더 */
    public class HeartHolder extends RecyclerView.ViewHolder {

        ImageView heartImageView;
        TextView textView;

        public HeartHolder(@NonNull View itemView) {
            super(itemView);

            heartImageView = itemView.findViewById(R.id.heartImageView);
            textView = itemView.findViewById(R.id.textView);
        }

        public void setup(Chat chat) {
            Glide.with(context).load(R.drawable.heart_beauty).into(heartImageView);
            // Joins the sender, a resource string, the amount and a second resource string, for
            // example a sender with amount 5 gives sender + text3 + "5" + text4.
            textView.setText(chat.getBy() + context.getString(R.string.casting_service_text3) + chat.getAmount() + context.getString(R.string.casting_service_text4));
        }
    }

    /* 빵상품 홀더 */
    public class SazafuHolder extends RecyclerView.ViewHolder {

        TextView message;
        ImageView profileIMG;
        TextView nick;

        public SazafuHolder(@NonNull View itemView) {
            super(itemView);

            this.message = itemView.findViewById(R.id.message);
            this.profileIMG = itemView.findViewById(R.id.profileIMG);
            this.nick = itemView.findViewById(R.id.nick);
        }

        public void setup(Chat chat) {
            String urlPath = "https://cdn.app.example/propic/"+chat.getByid()+"/"+chat.getBypic()+"?thumbnail=true"; // 유저 프로필 사진
            Glide.with(context).load(urlPath).apply(RequestOptions.circleCropTransform()).into(profileIMG);
            // The sender name is joined directly to a resource string to form the label above the
            // message.
            nick.setText(chat.getBy()+context.getString(R.string.camera_text10));
            message.setText(chat.getMsg());
            // Uses the same hex colour rule as message rows: no leading hash, and unparseable text
            // throws.
            message.setTextColor(Color.parseColor("#"+chat.getColor()));
        }
    }

    /* 알림 메시지 없앰 */
    public class NoEffectHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public NoEffectHolder(@NonNull View itemView) {
            super(itemView);

            this.textView = itemView.findViewById(R.id.textView);
        }

        public void setup(Chat chat) {
            textView.setText(chat.getMsg());
        }
    }


    public class HubNormalHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nicknameTextView, msgTextView;

        public HubNormalHolder(@NonNull View itemView) {
            super(itemView);

            this.imageView = itemView.findViewById(R.id.imageView);
            this.nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            this.msgTextView = itemView.findViewById(R.id.msgTextView);
        }

        public void setup(Chat chat) {
            // getPlatform must be non-null, since equals is called on it. Platforms other than
            // youtube and twitch load no icon, so imageView keeps its earlier content.
            if(chat.getPlatform().equals("youtube")){
                Glide.with(context).load(R.drawable.youtube_small_icon).into(imageView);
            }else if(chat.getPlatform().equals("twitch")) {
                Glide.with(context).load(R.drawable.twitch_small_icon).into(imageView);
            }

            nicknameTextView.setText(chat.getBy());
            msgTextView.setText(chat.getMsg());
        }
    }

    /**
     * Shared by "shareAlert" and "followAlert" rows. The button label and the callback fired on
     * tap both depend on which of the two the chat is.
     */
    public class ShareHolder extends RecyclerView.ViewHolder {

        TextView shareButton, msgTextView;

        public ShareHolder(@NonNull View itemView) {
            super(itemView);

            msgTextView = itemView.findViewById(R.id.msgTextView);
            shareButton = itemView.findViewById(R.id.shareButton);
        }

        public void setup(Chat chat){
            // Anything that is not "shareAlert" gets the follow label, in step with the click
            // handling in onBindViewHolder.
            if(chat.getType().equals("shareAlert"))
                shareButton.setText(context.getString(R.string.casting_service_share2));
            else //팔로우 알람
                shareButton.setText(context.getString(R.string.some_string_18));

            msgTextView.setText(chat.getMsg());
        }

    }
}
