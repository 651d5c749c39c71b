/*
 * Lists recorded videos, showing for each a server snapshot, title, foot value, duration and
 * registration date; tapping a row either returns the chosen video to the caller or opens the
 * player. Each RecList's timestamps are parsed by one shared SimpleDateFormat set to UTC. The
 * duration is end minus start, split into days, hours, minutes and seconds, and the date is read
 * through a shared Calendar in the device zone. fromLastVideoActivity, fixed at construction,
 * picks between setResult plus finish and startActivity; both paths send the same three extras.
 */
package com.melribex.viscoop.adapter.profile;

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
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.model.RecList;
import com.melribex.viscoop.util.RoundedThumb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecListAdapter extends RecyclerView.Adapter<RecListAdapter.Holder> {

    private List<RecList> recLists = new ArrayList<>();
    private Activity activity;
    private boolean isMine;
    private String userId;
    /**
     * Chooses the click behaviour: true hands the pick back to the calling activity, false opens
     * the player.
     */
    private boolean fromLastVideoActivity = false;

    /**
     * The trailing Z is matched as a literal letter, so the zone is set to UTC in the constructor;
     * the registration date then shows in the device's zone.
     */
    SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


    /**
     * Calendar.getInstance uses the default zone, so getDates reports the local calendar date of
     * the UTC timestamp.
     */
    Calendar calendar ;

    public RecListAdapter(Activity activity, boolean isMine, String userId, boolean fromLastVideoActivity) {
        this.activity = activity;
        this.isMine = isMine;
        this.userId = userId;
        this.fromLastVideoActivity = fromLastVideoActivity;

        calendar = Calendar.getInstance();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Empties the list and redraws it, for callers that reload instead of appending.
     */
    public void clear(){
        recLists.clear();
        notifyDataSetChanged();
    }

    public void addData(List<RecList> list){
        recLists.addAll(list);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the adapter_last_videos layout; Holder looks up title, length, date, shoe and
        // foot views in it, so that layout must contain them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_last_videos, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    private void bind(Holder holder){
        holder.setup(recLists.get(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecList recList = recLists.get(holder.getAdapterPosition());
                // In result mode the caller receives the uuid, isMine and userId in the result
                // intent, and this activity closes.
                if(fromLastVideoActivity){
                    Intent intent = new Intent();
                    intent.putExtra("videoUuid", recList.getUuid());
                    intent.putExtra("isMine",isMine);
                    intent.putExtra("userId",userId);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }else{
                    // Otherwise the player starts on top of the current activity with the same
                    // extras.
                    Intent intent = new Intent(activity, LastVideoPlayerActivity.class);
                    intent.putExtra("videoUuid", recList.getUuid());
                    intent.putExtra("isMine",isMine);
                    intent.putExtra("userId",userId);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recLists.size();
    }



    public class Holder extends RecyclerView.ViewHolder{

        RoundedThumb imageView;
        TextView titleTextView;
        TextView lengthTextView;
        TextView regDateTextView;
        ImageView shoeImageView;

        TextView footTextView;

        public Holder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            lengthTextView = itemView.findViewById(R.id.lengthTextView);
            regDateTextView = itemView.findViewById(R.id.regDateTextView);
            shoeImageView = itemView.findViewById(R.id.shoeImageView);

            footTextView = itemView.findViewById(R.id.footTextView);
        }

        public void setup(RecList recList){
            // The snapshot address is built by appending the video's uuid to a fixed snapshot
            // path.
            String imageLoc = "https://record.media-host.example:10100/snapshot/" + recList.getUuid();
            Glide.with(activity).load(imageLoc).apply(RequestOptions.centerCropTransform()).into(imageView);
            Glide.with(activity).load(R.drawable.shoe_white).into(shoeImageView);

            titleTextView.setText(recList.getTitle());
            // Concatenating with "" turns the foot value into text, so setText shows it as
            // characters rather than taking a number as a resource id.
            footTextView.setText(recList.getFoot()+"");
            Date startDate, endDate, dbDate;
            // One try block covers all three parses: if start or end cannot be parsed, neither
            // length nor date is set, so a recycled row keeps the previous item's text.
            try {
                startDate = format.parse(recList.getStart());
                endDate = format.parse(recList.getEnd());
                String lengthString = printDifference(startDate, endDate);
                lengthTextView.setText(lengthString);

                dbDate = format.parse(recList.getRegdate());
                String regdata = getDates(dbDate);
                regDateTextView.setText(regdata);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Formats a date as year/MM/dd from the shared Calendar; Calendar.MONTH counts from zero,
     * hence the +1, so the fifth month prints as "05".
     */
    private String getDates(Date d1){
        calendar.setTime(d1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int date = calendar.get(Calendar.DATE);

        return year + "/" + NumToStr(month) + "/" + NumToStr(date);
    }
    /**
     * Splits the span into whole days, hours, minutes and seconds by repeated division and
     * remainder. Example: 3,725,000 ms gives 0 days and 1 hour, leaving 125,000 ms, which is 2
     * minutes, leaving 5,000 ms, which is 5 seconds; the result is "01:02:05".
     */
    private String printDifference(Date startDate, Date endDate) {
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

        // The leading fields are dropped when they are zero: 65,000 ms prints as "01:05", and a
        // full day prints as "1days 00:00:00", with no space before "days".
        if(elapsedDays!=0){
            return elapsedDays+"days "+NumToStr(elapsedHours)+":"+NumToStr(elapsedMinutes)+":"+NumToStr(elapsedSeconds);
        }
        else if(elapsedHours!=0){
            return NumToStr(elapsedHours)+":"+NumToStr(elapsedMinutes)+":"+NumToStr(elapsedSeconds);
        }
        else{
            return NumToStr(elapsedMinutes)+":"+NumToStr(elapsedSeconds);
        }
    }
    /**
     * Pads values below 10 to two digits, so 7 becomes "07" and 12 stays "12".
     */
    public String NumToStr(long num){
        if(num< 10){
            return "0"+Long.toString(num);
        }
        else{
            return Long.toString(num);
        }
    }

}
