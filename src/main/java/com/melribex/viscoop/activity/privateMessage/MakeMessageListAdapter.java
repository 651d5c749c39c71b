/*
 * Backs the user search result list: add fills three parallel lists (id, nickname, picture URL)
 * per user, and getView draws the picture and nickname for a position. Each row is tagged with a
 * SelectedInfo carrying its id and nickname. This adapter is also the row's click listener, so a
 * tap passes that pair to the running MakePrivateMessageActivity's selectID.
 */
package com.melribex.viscoop.activity.privateMessage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;

public class MakeMessageListAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    Activity activity;
    private TextView makeChatRoomNickTextView;
    private ArrayList<String> ID_List = new ArrayList<String>(); //유저의 ID
    private ArrayList<String> nick_List = new ArrayList<String>(); // 유저 닉네임이다
    private ArrayList<String> pic_List = new ArrayList<String>(); // 프사 URL

    public MakeMessageListAdapter(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // ID_List sets the count; add and clear keep the other two lists the same length as it.
        return ID_List.size();
    }

    @Override
    public Object getItem(int position) {
        return ID_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.make_chat_list_item, parent, false);
        }
        //상대 프로필 사진 로딩
        RoundedThumb destPic = convertView.findViewById(R.id.makeChatProfileIcon);
        Glide.with(context).load(pic_List.get(position)).into(destPic);
        //상대 이름
        makeChatRoomNickTextView = convertView.findViewById(R.id.makeChatRoomNickTextView);
        makeChatRoomNickTextView.setText(nick_List.get(position));

        SelectedInfo userInfo = new SelectedInfo();
        userInfo.id = ID_List.get(position);
        userInfo.nick = nick_List.get(position);
        // The tag is rebuilt on every bind, so a recycled row always reports the user now shown in
        // it, not the one it first held.
        convertView.setTag(userInfo);

        convertView.setOnClickListener(this);

        return convertView;
    }

    public void add(String id, String nick, String pic){
        ID_List.add(id);
        nick_List.add(nick);
        pic_List.add(pic);
    }

    public void clear(){
        ID_List.clear();
        nick_List.clear();
        pic_List.clear();
    }

    @Override
    public void onClick(View view){
        SelectedInfo userInfo = (SelectedInfo) view.getTag();
        // Relies on the static instance that MakePrivateMessageActivity sets in onCreate;
        // selecting only records the target and does not send anything.
        MakePrivateMessageActivity.instance.selectID(userInfo.id, userInfo.nick);
    }
}
