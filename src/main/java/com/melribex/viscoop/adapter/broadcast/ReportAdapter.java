/*
 * Lists users as rows of picture, nickname and checkbox, and collects the ids of the rows that are
 * ticked. Tapping a row flips its checkbox, and the checkbox listener adds or removes that user's
 * id in idList, which getIdList hands back as the same list object. Users whose followed value is
 * non-zero get no visible checkbox and ignore taps, so their ids never enter the list through the
 * rows.
 */
package com.melribex.viscoop.adapter.broadcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.ReportUser;
import com.melribex.viscoop.util.RoundedThumb;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.Holder> {

    private List<ReportUser> reportUserList = new ArrayList<>();
    /**
     * Selection is kept here by user id rather than in the views, so it survives scrolling and
     * recycling; bind restores each checkbox from it.
     */
    private ArrayList<String> idList = new ArrayList<>();
    private Context context;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<ReportUser> data) {
        reportUserList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * No duplicate check: the checkbox listener fires only on a real state change, so each tick
     * adds one id and each untick removes one.
     */
    public void addID(String id) {
        idList.add(id);
    }

    public void removeID(String id) {
        idList.remove(id);
    }

    /**
     * Returns the live list, not a copy; changes the caller makes alter what bind shows as
     * checked.
     */
    public ArrayList<String> getIdList() {
        return idList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_report, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(final Holder holder) {
        ReportUser reportUser = reportUserList.get(holder.getAdapterPosition());
        holder.setup(reportUser);
        // A recycled holder shows this user's own selection; its old listener must not see it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(idList.contains(reportUser.getId()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ReportUser reportUser = reportUserList.get(holder.getAdapterPosition());

                // Followed users cannot be toggled by tapping the row, matching their hidden
                // checkbox.
                if (reportUser.getFollowed() != 0) {
                    return;
                }

                // Setting the checkbox fires the listener below, which updates idList; the click
                // handler never touches idList itself.
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                }

            }
        });

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ReportUser reportUser = reportUserList.get(holder.getAdapterPosition());
                if (isChecked) {
                    addID(reportUser.getId());
                } else {
                    removeID(reportUser.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return reportUserList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nickTextView;
        RoundedThumb profilePic;

        public Holder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            nickTextView = itemView.findViewById(R.id.nick);
            profilePic = itemView.findViewById(R.id.profilePic);
        }

        public void setup(ReportUser reportUser) {

            // The picture address combines the user's id and pic with a thumbnail query, and
            // centerCrop fills the view.
            String url = "https://fd.media-host.example/propic/" + reportUser.getId() +
                    "/" + reportUser.getPic() + "?thumbnail=true";

            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.centerCropTransform())
                    .into(profilePic);

            nickTextView.setText(reportUser.getNick());

            // GONE rather than INVISIBLE, so the checkbox takes no space in the row.
            if (reportUser.getFollowed() != 0) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }

        }

    }

}
