/*
 * Lists profile menu rows and opens the screen that matches the id of the tapped row. The
 * constructor reads the stored user id from the "viscoop" preferences once, so a later change to
 * that preference is not seen by this adapter instance. addData appends menu items. bind sets each
 * row's title and attaches a click listener that looks the item up again when the row is tapped
 * and switches on its id string. Each branch starts an activity from the adapter's context, and
 * the message branch also needs the stored id.
 */
package com.melribex.viscoop.adapter.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.BroadcastActivity;
import com.melribex.viscoop.activity.freeHeart.FreeHeartActivity;
import com.melribex.viscoop.activity.privateMessage.PrivateMessageHomeActivity;
import com.melribex.viscoop.activity.seeMore.NoticeListActivity;
import com.melribex.viscoop.activity.seeMore.SeeMoreMainActivity;
import com.melribex.viscoop.activity.shop.ShopMainActivity;
import com.melribex.viscoop.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileMainAdapter extends RecyclerView.Adapter<ProfileMainAdapter.Holder> {

    private List<MenuItem> menuItemList = new ArrayList<>();
    private Context context;
    /**
     * Id of the current user, read once in the constructor and used only by the message row.
     */
    private String myId;

    public ProfileMainAdapter(Context context) {
        this.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        // SharedPreferences returns the default given here when the key is absent; the message
        // branch checks for that default before it opens messages.
        myId = sharedPreferences.getString("myId","");
    }

    public void addData(List<MenuItem> list){
        menuItemList.addAll(list);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile_main, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder){
        holder.setup(menuItemList.get(holder.getAdapterPosition()));
        // A new listener is set on each bind, replacing the one left by the row's previous item,
        // because holders are recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tapped while the list is being redrawn or removed has no position.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // String switch matching uses equals, so ids are exact and case-sensitive; an id
                // with no case here does nothing when tapped.
                switch (menuItemList.get(holder.getAdapterPosition()).getId()){
                    case "notice":
                        // No new-task flag is added, so the context given to the constructor must
                        // be an Activity for these starts to work.
                        Intent intent = new Intent(context, NoticeListActivity.class);
                        context.startActivity(intent);
                        break;
                    case "more":
                        intent = new Intent(context, SeeMoreMainActivity.class);
                        context.startActivity(intent);
                        break;
                    case "shop":
                        intent = new Intent(context, ShopMainActivity.class);
                        // Both extras are false, so the shop screen is opened with neither flag
                        // set.
                        intent.putExtra("isManager",false);
                        intent.putExtra("isPresent",false);
                        context.startActivity(intent);
                        break;
                    case "heart":
                        intent = new Intent(context, FreeHeartActivity.class);
                        context.startActivity(intent);
                        break;
                    case "message":
                        // Without a stored id the message screen is not opened and a toast is
                        // shown instead.
                        if(!myId.equals("")){
                            Intent intent2= new Intent(context, PrivateMessageHomeActivity.class);
                            // The extra key is spelled "myID", unlike the preference key "myId";
                            // the receiving screen has to read this exact spelling.
                            intent2.putExtra("myID", myId);
                            context.startActivity(intent2);
                        }
                        else{
                            Toast.makeText(context, context.getString(R.string.last_video_player_activity_text2), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "broadcast":
                        context.startActivity(new Intent(context, BroadcastActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemList.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        TextView titleTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);

        }

        public void setup(MenuItem menuItem){
            // Only the title is bound here; the row's action comes from the item id in the click
            // listener.
            titleTextView.setText(menuItem.getTitle());
        }
    }
}
