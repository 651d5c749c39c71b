/*
 * Lists recorded videos of followed users; each row shows a snapshot, the owner's round profile
 * picture and nickname, the title, the recording length and the registration time. Start, end and
 * registration times arrive as UTC timestamp strings and are parsed with the shared format.
 * printDifference turns start and end into a duration text, and getDates turns the registration
 * instant into calendar fields through the shared Calendar. Tapping a row opens the player for
 * that video, for a result. addData appends and redraws all rows, and nothing empties the list.
 */
package com.melribex.viscoop.adapter.follow;

import android.app.Activity;
import android.content.Intent;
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
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.model.FollowVod;
import com.melribex.viscoop.util.RoundedThumb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.Holder> {

    /**
     * Serves both as the Glide lifecycle owner and as the caller of startActivityForResult, a
     * method a plain Context does not have.
     */
    private Activity activity;
    private List<FollowVod> followVodList = new ArrayList<>();
    /**
     * 'Z' is quoted, so it is matched as a literal and not read as a zone; the zone is set to UTC
     * in the constructor, and the registration date then shows in the device's zone.
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every row during
     * binding.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Reused by getDates for every row instead of being created per call. setTime overwrites its
     * state each time, so it carries no value from one call to the next.
     */
    Calendar calendar;

    public FollowListAdapter(Activity activity) {
        this.activity = activity;
        this.calendar = Calendar.getInstance();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void addData(List<FollowVod> followVod) {
        followVodList.addAll(followVod);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_follow_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder) {
        holder.setup(followVodList.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item when the tap happens, so a recycled or moved row opens the video
                // it currently shows.
                FollowVod followVod = followVodList.get(holder.getAdapterPosition());
                Intent intent = new Intent(activity, LastVideoPlayerActivity.class);
                intent.putExtra("videoUuid", followVod.getUuid());
                intent.putExtra("isMine", false);
                // userId carries the video's superid, the same id used to build the profile
                // picture address.
                intent.putExtra("userId", followVod.getSuperid());
                // The result comes back to the activity's onActivityResult under request code
                // PLAYER_REQUEST_CODE. isMine is always false for this list.
                activity.startActivityForResult(intent, MainActivity.PLAYER_REQUEST_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return followVodList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private RoundedThumb vodImageView;
        private TextView durationTextView;
        private ImageView profileImageView;
        private TextView nicknameTextView;
        private TextView regDateTextView;
        private TextView titleTextView;

        public Holder(View view) {
            super(view);
            vodImageView = view.findViewById(R.id.vodImageView);
            durationTextView = view.findViewById(R.id.durationTextView);
            profileImageView = view.findViewById(R.id.profileImageView);
            nicknameTextView = view.findViewById(R.id.nicknameTextView);
            regDateTextView = view.findViewById(R.id.regDateTextView);
            titleTextView = view.findViewById(R.id.titleTextView);
        }

        public void setup(FollowVod followVod) {
            // The snapshot address is built only from the video uuid, and the image is
            // center-cropped into the thumbnail view.
            String snapshotUrl = "https://record.app.example:10100/snapshot/" + followVod.getUuid();
            Glide.with(activity)
                    .load(snapshotUrl)
                    .apply(RequestOptions.centerCropTransform())
                    .into(vodImageView);
            // The profile picture is keyed by the video's superid together with the picture name
            // taken from its nested user object.
            String userProPicUrl = "https://fd.app.example/propic/" + followVod.getSuperid() + "/" + followVod.getUser().getPic() + "?thumbnail=true";
            Glide.with(activity)
                    .load(userProPicUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView);
            nicknameTextView.setText(followVod.getUser().getNick());
            titleTextView.setText(followVod.getTitle());

            // Images, nickname and title are set before parsing, so they show even when a
            // timestamp is malformed. A failure on start or end skips both the duration and the
            // registration text; the exception is only printed.
            try {
                Date startDate = format.parse(followVod.getStart());
                Date endDate = format.parse(followVod.getEnd());
                String time = printDifference(startDate,endDate);
                durationTextView.setText(time);

                Date regDate = format.parse(followVod.getRegdate());
                String regText = getDates(regDate);
                regDateTextView.setText(regText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds year/MM/dd H:mm. NumToStr pads month, day and minutes but not hours, so nine minutes
     * past five in the morning reads 5:09. MONTH is zero-based, hence the +1.
     */
    private String getDates(Date regDate) {
        calendar.setTime(regDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        return year + "/" + NumToStr(month) + "/" + NumToStr(day) + " " + hours + ":" + NumToStr(minutes);
    }

    /**
     * Splits end minus start, in milliseconds, into whole days, hours, minutes and seconds,
     * dropping leftover milliseconds, and leaves out leading units that are zero. For 3,725,000 ms
     * that is 0 days, 1 hour, 2 minutes and 5 seconds, giving 01:02:05. 90,000 ms gives 01:30, and
     * 86,400,000 ms gives 1days 00:00:00 with no space before days.
     */
    private String printDifference(Date startDate, Date endDate){

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays != 0) {
            return elapsedDays + "days " + NumToStr(elapsedHours) + ":" + NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        } else if (elapsedHours != 0) {
            return NumToStr(elapsedHours) + ":" + NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        } else {
            return NumToStr(elapsedMinutes) + ":" + NumToStr(elapsedSeconds);
        }
    }

    /**
     * Pads a single-digit value with one leading zero, so 7 becomes 07. Values of 10 and above
     * come back as plain digits.
     */
    public String NumToStr(long number){
        if (number < 10) {
            return "0" + Long.toString(number);
        } else {
            return Long.toString(number);
        }
    }
}
