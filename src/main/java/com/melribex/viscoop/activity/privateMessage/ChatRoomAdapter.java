/*
 * Feeds a chat ListView from five parallel lists that hold one entry per message. add appends to
 * all five at once, clear empties them, and getView turns the entry at a position into a row. Each
 * row layout holds both a "mine" bubble and an "other" bubble, and the sender tag picks which one
 * is visible. Tapping the other party's picture asks the hosting PrivateMessageChatRoom to show
 * its floating profile.
 */
package com.melribex.viscoop.activity.privateMessage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {

    Context context;
    Activity activity;
    /**
     * Sender tag per message: "mine", "other", or any other value, which getView shows as an
     * other-side bubble without loading a picture.
     */
    private ArrayList<String> which_List = new ArrayList<String>(); //내가 보낸거면 mine, 남이 보낸거면 other
    private ArrayList<String> nick_List = new ArrayList<String>(); // 닉네임
    private ArrayList<String> msg_List = new ArrayList<String>(); // 집어넣을 실제 메시지
    private ArrayList<String> stamp_List = new ArrayList<String>(); // 집어넣을 시간 stamp
    private ArrayList<String> pic_List = new ArrayList<String>(); // 프사 URL

    //생성자 만들기
    public ChatRoomAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count comes from msg_List alone, because add and clear always change all five lists
        // together, so every index below this count exists in each list.
        return msg_List.size();
    }

    @Override
    public Object getItem(int position) {
        return msg_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Inflate only when the ListView has no row to recycle; otherwise the same view is
        // refilled for the new position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.private_chatroom_item, parent, false);
        }

        RelativeLayout othersChat = convertView.findViewById(R.id.othersMessage);
        RoundedThumb othersProfile = convertView.findViewById(R.id.othersPic);
        TextView othersMessage = convertView.findViewById(R.id.othersMSG);
        TextView othersTimestamp = convertView.findViewById(R.id.othersTime);
        RelativeLayout myChat = convertView.findViewById(R.id.myMessage);
        RoundedThumb myProfile = convertView.findViewById(R.id.myPic);
        TextView myMessage = convertView.findViewById(R.id.myMSG);
        TextView myTimestamp = convertView.findViewById(R.id.myTime);

        // A recycled row still has the visibility and text left by its previous position, so each
        // branch sets both bubbles' visibility instead of relying on the inflated default.
        if(which_List.get(position).equals("mine")){
            //일단 필요없는 상대 랄 지워주고
            othersChat.setVisibility(View.GONE);
            //내것만 보여준다
            myChat.setVisibility(View.VISIBLE);

            Glide.with(context).load(pic_List.get(position)).into(myProfile);
            myMessage.setText(msg_List.get(position));
            myTimestamp.setText(stamp_List.get(position));

        }else if(which_List.get(position).equals("other")){
            //일단 필요없는 내 랄 지워주고
            myChat.setVisibility(View.GONE);
            //상대것만 보여준다
            othersChat.setVisibility(View.VISIBLE);

            Glide.with(context).load(pic_List.get(position)).into(othersProfile);
            othersMessage.setText(msg_List.get(position));
            othersTimestamp.setText(stamp_List.get(position));

        }else{
            //있기 싫은 거 지우고
            myChat.setVisibility(View.GONE);
            //남은 것만 보여준다
            othersChat.setVisibility(View.VISIBLE);

            othersMessage.setText(msg_List.get(position));
            othersTimestamp.setText(stamp_List.get(position));
        }

        // The listener is set on every bind, replacing the one from the row's earlier position;
        // the instanceof check makes a tap do nothing when the adapter is hosted by another
        // screen.
        othersProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof PrivateMessageChatRoom){ //만일 이 방이 PrivateMessageChatRoom이라면
                    ((PrivateMessageChatRoom)context).showFloatingProfile();
                }
            }
        });

        return convertView;

    }

    /**
     * Appends one message to all five lists in step; neither this nor clear notifies the ListView,
     * so callers follow them with notifyDataSetChanged.
     */
    public void add(String which, String nick, String msg, String stamp, String pic){
        which_List.add(which);
        nick_List.add(nick);
        msg_List.add(msg);
        stamp_List.add(stamp);
        pic_List.add(pic);
    }

    public void clear(){
        which_List.clear();
        nick_List.clear();
        msg_List.clear();
        stamp_List.clear();
        pic_List.clear();
    }
}
