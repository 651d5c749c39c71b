/*
 * Shows members as nickname-and-picture items and reports the tapped member to the
 * MemberClickListener given at construction. addData appends and clear empties, each followed by a
 * full redraw, so replacing the list means calling clear before addData. Binding reads the member
 * at the holder's adapter position and sets a new click listener on the recycled view.
 */
package com.melribex.viscoop.adapter.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Member;

import java.util.ArrayList;
import java.util.List;

public class UserHorizontalAdapter extends RecyclerView.Adapter<UserHorizontalAdapter.Holder> {

    /**
     * Row positions index straight into this list; only addData and clear change it.
     */
    private List<Member> memberList = new ArrayList<>();
    private Context context;
    private MemberClickListener memberClickListener;

    public UserHorizontalAdapter(Context context, MemberClickListener memberClickListener) {
        this.context = context;
        this.memberClickListener = memberClickListener;
    }

    public void addData(List<Member> data) {
        memberList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the list; getItemCount then returns zero and no rows are bound until data is added
     * again.
     */
    public void clear() {
        memberList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_user_horizontal, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {
        Member member = memberList.get(holder.getAdapterPosition());
        holder.setup(member);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member is looked up at click time by the current adapter position, not the
                // one captured at bind; while a data change is not laid out yet it has none.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Member member = memberList.get(holder.getAdapterPosition());
                memberClickListener.clickUser(member);
            }
        });

    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView nicknameTextView;
        ImageView imageView;

        public Holder(View itemView) {
            super(itemView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            imageView = itemView.findViewById(R.id.imageView);
        }

        /**
         * The picture address is built from the member's id and pic plus a thumbnail query; Glide
         * cancels any earlier load into the same ImageView when a recycled holder is rebound.
         */
        public void setup(Member member) {
            nicknameTextView.setText(member.getNick());

            String url = "https://fd.media-host.example/propic/" + member.getId() +
                    "/" + member.getPic() + "?thumbnail=true";

            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }

    /**
     * Called on the main thread once per tap, with the member at the tapped row's current
     * position.
     */
    public interface MemberClickListener {
        void clickUser(Member member);
    }

}
