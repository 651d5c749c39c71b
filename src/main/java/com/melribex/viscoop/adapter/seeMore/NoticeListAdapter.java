/*
 * Lists notices with a title, a formatted creation time and a "new" marker, and opens a detail
 * screen with the notice id when a row is tapped. Creation times arrive as strings in the pattern
 * set in the constructor. getTimeToString shifts them nine hours for display, and isNew measures
 * their age in whole days. Both share one parser and return a fallback (empty text, or not new)
 * when parsing fails. Rows are appended through addData.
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
import com.melribex.viscoop.activity.seeMore.NoticeDetailActivity;
import com.melribex.viscoop.model.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.Holder>{
    private Context context;
    private List<Notice> noticeList = new ArrayList<>();
    /**
     * Captured once at construction, so isNew measures age against the moment the adapter was
     * built rather than the moment a row is bound.
     */
    private Calendar calendar;
    private SimpleDateFormat format;
    private LayoutInflater inflater;

    public NoticeListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // T and Z are quoted, so they are matched as literal characters; the parser uses the
        // default time zone instead of reading a zone from the text.
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        calendar = Calendar.getInstance();
    }

    public void addData(List<Notice> temp) {
        noticeList.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_notice_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        holder.setup(noticeList.get(holder.getAdapterPosition()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                // Only the id travels to the detail screen, under the "noticeId" key, and it is
                // read from the row's current adapter position at click time.
                intent.putExtra("noticeId", noticeList.get(holder.getAdapterPosition()).get_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView titleTextView, createdAtTextView;
        ImageView newImageView, nextImageView;

        Holder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            createdAtTextView = itemView.findViewById(R.id.createdAtTextView);
            newImageView = itemView.findViewById(R.id.newImageView);
            nextImageView = itemView.findViewById(R.id.nextImageView);
        }

        void setup(Notice notice) {
            titleTextView.setText(notice.getTitle());
            createdAtTextView.setText(getTimeToString(notice.getCreated_at()));

            // Both images are loaded on every bind; the visibility set below decides whether the
            // new icon is actually shown.
            Glide.with(context).load(R.drawable.right_black_arrow).into(nextImageView);
            Glide.with(context).load(R.drawable.new_icon).into(newImageView);

            // 게시된지 5일 이하일 경우 new 표시
            if (isNew(notice.getCreated_at())) {
                newImageView.setVisibility(View.VISIBLE);
            }
            else {
                newImageView.setVisibility(View.GONE);
            }

        }

    }

    public boolean isNew(String createdAt) {
        long diff;
        int timeDiff;
        try {
            Date date = format.parse(createdAt);
            // 32400000 ms is nine hours, the same shift getTimeToString adds for display; it is
            // taken off the elapsed time here.
            diff = calendar.getTimeInMillis() - date.getTime() - 32400000;
            // Integer division truncates to whole days: 4 days 23 hours gives 4 and counts as new,
            // and exactly 5 days gives 5 and does not. A creation time later than the stored
            // calendar gives zero or a negative value, which also counts as new.
            timeDiff = (int) (diff / (24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return timeDiff <= 4;
    }

    public String getTimeToString(String date) {
        try {
            Date getDate = format.parse(date);
            // A fresh Calendar is used for each call, so the shared calendar field that isNew
            // relies on keeps its captured time.
            Calendar getDateCa = Calendar.getInstance();
            getDateCa.setTime(getDate);
            getDateCa.add(Calendar.HOUR, 9); // 9시간 보정

            Date timesOfDate = getDateCa.getTime();
            SimpleDateFormat rsddf = new SimpleDateFormat("yyyy. MM. dd HH:mm");
            System.out.println("DFSSFD : " + rsddf.format(timesOfDate));
            return rsddf.format(timesOfDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the row shows a blank time instead of the exception reaching the
            // bind.
            return "";
        }
    }

}
