package com.melribex.viscoop.activity.privateMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;

/**
 * One row per room of the inbox (the partner's picture and nick, the room's last message), kept in
 * parallel lists under the same index. A row's tag carries its room, which a tap opens.
 */
public class ChatRoomListAdapter extends BaseAdapter implements View.OnClickListener {

    Activity activity;
    private ArrayList<String> uuid_List = new ArrayList<String>(); // 방 uuid
    private ArrayList<String> nick_List = new ArrayList<String>(); // 상대 닉네임
    private ArrayList<String> msg_List = new ArrayList<String>(); // 마지막 메시지
    private ArrayList<String> pic_List = new ArrayList<String>(); // 상대 프사 URL

    public ChatRoomListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return uuid_List.size();
    }

    @Override
    public Object getItem(int position) {
        return uuid_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.private_room_item, parent, false);
        }
        Glide.with(context).load(pic_List.get(position)).into((RoundedThumb) convertView.findViewById(R.id.roomPartnerPic));
        ((TextView) convertView.findViewById(R.id.roomPartnerNick)).setText(nick_List.get(position));
        ((TextView) convertView.findViewById(R.id.roomLastMessage)).setText(msg_List.get(position));

        ChatRoomInfo roomInfo = new ChatRoomInfo();
        roomInfo.uuid = uuid_List.get(position);
        convertView.setTag(roomInfo);
        convertView.setOnClickListener(this);
        return convertView;
    }

    public void add(String uuid, String nick, String msg, String pic) {
        uuid_List.add(uuid);
        nick_List.add(nick);
        msg_List.add(msg);
        pic_List.add(pic);
    }

    public void clear() {
        uuid_List.clear();
        nick_List.clear();
        msg_List.clear();
        pic_List.clear();
    }

    @Override
    public void onClick(View view) {
        // The room's back button opens a new inbox, so this one closes.
        ChatRoomInfo roomInfo = (ChatRoomInfo) view.getTag();
        activity.finish();
        activity.startActivity(new Intent(activity, PrivateMessageChatRoom.class).putExtra("uuid", roomInfo.uuid));
    }
}
