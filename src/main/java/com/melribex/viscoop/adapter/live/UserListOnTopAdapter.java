/*
 * Displays member profile pictures in a RecyclerView and reports a tapped member to the
 * MemberClick supplied at construction. addList appends members and redraws, while clear only
 * empties the list. Each bind loads a center-cropped thumbnail built from the member's id and
 * picture name. It also sets a click handler that looks the member up again when tapped.
 */
package com.melribex.viscoop.adapter.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Member;

import java.util.ArrayList;
import java.util.List;

public class UserListOnTopAdapter extends RecyclerView.Adapter<UserListOnTopAdapter.Holder> {

    public interface MemberClick {
        void memberClicked(Member member);
    }

    /**
     * Single source for getItemCount, bind and the click handler.
     */
    private List<Member> memberList = new ArrayList<>();
    private Context context;
    private MemberClick memberClick;

    public UserListOnTopAdapter(Context context, MemberClick memberClick) {
        this.context = context;
        this.memberClick = memberClick;
    }

    /**
     * Only empties the backing list, so the rows on screen change when the adapter is next
     * notified, for example by a following addList.
     */
    public void clear()
    {
        memberList.clear();
    }

    public void addList(List<Member> members)
    {
        memberList.addAll(members);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_list_on_top, parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * The click handler looks the member up by the holder's adapter position at click time, not
     * bind time, so it reports the member currently at that row.
     */
    private void bind(Holder holder)
    {
        holder.setup(memberList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Member member = memberList.get(holder.getAdapterPosition());
                memberClick.memberClicked(member);
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        /**
         * The address combines member.getId() and member.getPic() with a thumbnail query, and the
         * image is center-cropped into imageView.
         */
        public void setup(Member member)
        {
            String link = "https://fd.media-host.example/propic/"+ member.getId()+"/"+member.getPic()+"?thumbnail=true";
            Glide.with(context)
                    .load(link)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }
}
