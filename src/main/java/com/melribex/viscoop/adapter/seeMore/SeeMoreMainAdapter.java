/*
 * Shows the menu of the see-more screen as rows with a title and an icon, and turns a tap into
 * navigation to the screen named by the row's MenuItem id. The caller fills the list with addData,
 * which appends and refreshes; the adapter does not decide which items appear. The signed-in
 * user's id is read once from shared preferences at construction and is used only for the "rec"
 * entry.
 */
package com.melribex.viscoop.adapter.seeMore;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.follow.FollowActivity;
import com.melribex.viscoop.activity.profile.ProfileActivity;
import com.melribex.viscoop.activity.seeMore.BanManageActivity;
import com.melribex.viscoop.activity.seeMore.MyListActivity;
import com.melribex.viscoop.activity.seeMore.PartnersActivity;
import com.melribex.viscoop.activity.seeMore.ScoopChangeActivity;
import com.melribex.viscoop.activity.seeMore.myItem.MyItemActivity;
import com.melribex.viscoop.activity.settings.HubSettingActivity;
import com.melribex.viscoop.activity.settings.ManagerSettingActivity;
import com.melribex.viscoop.activity.settings.ProgramInformationActivity;
import com.melribex.viscoop.activity.settings.SettingActivity;
import com.melribex.viscoop.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SeeMoreMainAdapter extends RecyclerView.Adapter<SeeMoreMainAdapter.Holder>{
    private Context context;
    private List<MenuItem> menuItemList = new ArrayList<>();
    /**
     * Read from the "viscoop" preferences file under the "myId" key when the adapter is built; a
     * later change to that preference is not seen by an existing adapter.
     */
    private String myId;

    public SeeMoreMainAdapter(Context context) {
        this.context = context;
        myId = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", "");
    }

    public void addData(List<MenuItem> temp) {
        menuItemList.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but with attachToRoot false, because
        // RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_see_more_main, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        // The position comes from the holder, so the bind and the click handler both read the item
        // at the row's current place.
        holder.setup(menuItemList.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id string chooses the destination and is compared with equals, as a Java
                // switch on String does. An id that matches no case leaves the tap with no effect,
                // so a new menu entry needs both its MenuItem id and a case here.
                switch(menuItemList.get(holder.getAdapterPosition()).getId()) {
                    case "rec":
                        Intent recIntent = new Intent(context, ProfileActivity.class);
                        // The profile screen is the only destination given an extra: the stored
                        // user id, under "userId", which tells it whose profile to show.
                        recIntent.putExtra("userId", myId);
                        context.startActivity(recIntent);
                        break;
                    case "items":
                        // This and each remaining case start their screen with no extras.
                        Intent itemsIntent = new Intent(context, MyItemActivity.class);
                        context.startActivity(itemsIntent);
                        break;
                    case "refund":
                        Intent refundIntent = new Intent(context, ScoopChangeActivity.class);
                        context.startActivity(refundIntent);
                        break;
                    case "partners":
                        Intent partnersIntent = new Intent(context, PartnersActivity.class);
                        context.startActivity(partnersIntent);
                        break;
                    case "setting":
                        Intent settingIntent = new Intent(context, SettingActivity.class);
                        context.startActivity(settingIntent);
                        break;
                    case "follow":
                        Intent followIntent = new Intent(context, FollowActivity.class);
                        context.startActivity(followIntent);
                        break;
                    case "savedVideos":
                        Intent MyListIntent = new Intent(context, MyListActivity.class);
                        context.startActivity(MyListIntent);
                        break;
                    case "manager":
                        Intent managerIntent = new Intent(context, ManagerSettingActivity.class);
                        context.startActivity(managerIntent);
                        break;
                    case "hub":
                        Intent hubIntent = new Intent(context, HubSettingActivity.class);
                        context.startActivity(hubIntent);
                        break;
                    case "information":
                        Intent infoIntent = new Intent(context, ProgramInformationActivity.class);
                        context.startActivity(infoIntent);
                        break;
                    case "ban":
                        Intent banIntent = new Intent(context, BanManageActivity.class);
                        context.startActivity(banIntent);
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
        ImageView imageView;

        public Holder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        /**
         * Runs on every bind, so a recycled holder gets its title and icon replaced rather than
         * keeping the previous row's values.
         */
        public void setup(MenuItem item) {
            titleTextView.setText(item.getTitle());
            // Glide loads whatever getIcon returns into the icon view, so the MenuItem decides the
            // icon source, and the image arrives asynchronously after the bind returns.
            Glide.with(context).load(item.getIcon()).into(imageView);
        }
    }
}
