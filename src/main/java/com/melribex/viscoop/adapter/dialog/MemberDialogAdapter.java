/*
 * Lists members as rows of a nickname and a round profile picture, and passes a tapped member to
 * the MemberClickListener given at construction, with its id also given as a separate argument.
 * addData appends to the list and redraws every row, and nothing here empties the list. Each bind
 * sets the row content and swaps in a new click listener, so a recycled row reports the member it
 * now shows.
 */
package com.melribex.viscoop.adapter.dialog;

import android.content.Context;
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
import com.melribex.viscoop.model.Member;

import java.util.ArrayList;
import java.util.List;

public class MemberDialogAdapter extends RecyclerView.Adapter<MemberDialogAdapter.Holder> {
    private Context context;
    private List<Member> memberList = new ArrayList<>();

    public interface MemberClickListener {
        /**
         * Receives the member's id as its own argument alongside the full Member. Both come from
         * the same list entry, read when the tap happens.
         */
        void clickUser(String id, Member member);
    }

    private MemberClickListener memberClickListener;

    public MemberDialogAdapter(Context context, MemberClickListener memberClickListener) {
        this.context = context;
        this.memberClickListener = memberClickListener;
    }

    public void addData(List<Member> ms) {
        memberList.addAll(ms);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_member_dialog, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        holder.setup(memberList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the tap happens, so a row that moved since
                // binding still reports the member it now shows.
                memberClickListener.clickUser(memberList.get(holder.getAdapterPosition()).getId(), memberList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nicknameTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
        }

        public void setup(Member m) {
            nicknameTextView.setText(m.getNick());
            // The picture address is built from the member id and the picture name and asks for a
            // thumbnail. Glide then crops the image to a circle.
            String proPicUrl = "https://fd.app.example/propic/" + m.getId() + "/" + m.getPic() + "?thumbnail=true";
            Glide.with(context)
                    .load(proPicUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        }
    }
}
