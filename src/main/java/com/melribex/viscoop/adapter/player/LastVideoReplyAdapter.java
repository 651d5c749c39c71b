/*
 * Lists the replies under a video in a RecyclerView and runs a reply-reporting flow. The adapter
 * binds each Comment to a row, sends profile taps to the UserClick callback and toggles a per-row
 * report button. A report passes through shared fields: reportStart stores the comment,
 * takeScreenshot saves a JPEG of the activity window and opens a dialog, and submitting it starts
 * CreateReportTask. When that POST returns 200 or 201 with an "_id", SendImageToServerTask uploads
 * the saved screenshot to a media endpoint keyed by that id. The user ids and token read once from
 * shared preferences are reused for matching, report fields and Authorization headers.
 */
package com.melribex.viscoop.adapter.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.player.LastVideoPlayerActivity;
import com.melribex.viscoop.http.HttpPostWithJsonAndAuth;
import com.melribex.viscoop.model.Comment;
import com.melribex.viscoop.util.RoundedThumb;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastVideoReplyAdapter extends RecyclerView.Adapter<LastVideoReplyAdapter.Holder> {

    private Context context;
    private LastVideoPlayerActivity activity;
    private List<Comment> commentList = new ArrayList<>();
    private SimpleDateFormat format;
    private Calendar calendar;
    /**
     * Read once in the constructor and empty when absent: myId is matched against each author's
     * viscoop id and sent as authorSuperId, authMyId is sent as author, and token authorizes both
     * uploads.
     */
    private String myId, authMyId, token;
    private UserClick userClick;

    /**
     * Receives the viscoop id of the author whose profile image was tapped.
     */
    public interface UserClick {
        void userClick(String id);
    }

    public void clear() {
        commentList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so call clear first to load a fresh page; both methods refresh
     * the whole list.
     */
    public void addData(List<Comment> list) {
        commentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The comment currently being reported. The dialog and both background tasks read it, so only
     * the most recent reportStart is ever described.
     */
    private Comment reportingComment;

    public LastVideoReplyAdapter(LastVideoPlayerActivity activity, Context context, UserClick userClick) {
        this.activity = activity;
        this.context = context;
        this.userClick = userClick;
        // No time zone is set, so parsing uses the device default zone and the quoted 'Z' is
        // matched as plain text.
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        calendar = Calendar.getInstance(); // 현재 시간을 가지는 객체

        SharedPreferences sf = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE);
        myId = sf.getString("myId", "");
        authMyId = sf.getString("authMyId", "");
        token = sf.getString("token", "");
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_last_video_reply, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder);
    }

    /**
     * Listeners are built again on every bind and look up the row with getAdapterPosition at click
     * time, so a tap always acts on the comment now in that row, not on the one it was bound with.
     */
    private void bind(final Holder holder) {
        holder.setup(commentList.get(holder.getAdapterPosition()));

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClick.userClick(commentList.get(holder.getAdapterPosition()).getAuthor().getViscoopId());
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report button starts hidden after every setup, so the first tap on the more
                // button shows it and the next hides it.
                if (holder.reportButton.isShown()) {
                    holder.reportButton.setVisibility(View.GONE);
                } else {
                    holder.reportButton.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment c = commentList.get(holder.getAdapterPosition());
                reportStart(c);
            }
        });
    }

    @Override
    public int getItemCount() { return commentList.size(); }

    public class Holder extends RecyclerView.ViewHolder {
        RoundedThumb profileImageView;
        TextView nicknameTextView, msgTextView, timeTextView;
        ImageView moreButton;
        TextView reportButton;

        public Holder(@NonNull View itemView) {
            super(itemView);
            profileImageView = itemView.findViewById(R.id.profileImageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            msgTextView = itemView.findViewById(R.id.msgTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            moreButton = itemView.findViewById(R.id.moreButton);
            reportButton = itemView.findViewById(R.id.reportButton);
        }

        /**
         * Rows are recycled, so each branch sets both the more button's visibility and the time
         * view's end rule; leaving either out would carry the previous row's layout over.
         */
        public void setup(Comment c) {
            String img = "https://fd.videoapp.example/propic/" + c.getAuthor().getViscoopId() + "/" + c.getAuthor().getPic();
            Glide.with(context).load(img).apply(RequestOptions.centerCropTransform()).into(profileImageView);
            Glide.with(context).load(R.drawable.vertical_three_dots).into(moreButton);

            // Replies written by the user have no more button, so there is no report option for
            // them, and the time is pushed to the end where the button would sit.
            if (c.getAuthor().getViscoopId().equals(myId)) {
                moreButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)timeTextView.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                timeTextView.setLayoutParams(lp);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)timeTextView.getLayoutParams();
                lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                timeTextView.setLayoutParams(lp);
            }
            reportButton.setVisibility(View.GONE);
            nicknameTextView.setText(c.getAuthor().getNick_name());
            msgTextView.setText(c.getContents());
            timeTextView.setText(getTime(c.getCreatedAt()));
        }
    }

    /**
     * Returns how long ago a timestamp was, counted from the Calendar created in the constructor.
     * Whole days come first, then leftover hours, then minutes, each with a suffix; under a minute
     * gives a fixed text, and an unparsable string gives a fallback text.
     */
    public String getTime(String str) {
        try {
            Date date = format.parse(str);
            long now = calendar.getTimeInMillis();
            // Adds 32,400,000 ms (nine hours) to the parsed instant before subtracting it from
            // now.
            long create = date.getTime()+32400000;
            long result = (now-create);
            // Example: a gap of 90,000,000 ms gives 1 day, leaves 3,600,000 ms, so 1 hour and 0
            // minutes; since days come first, the day text is returned.
            int resultDay = (int)(result / (1000*60*60*24));
            result = (result - (1000*60*60*24*resultDay));
            int resultHour = (int)(result / (1000 * 60 * 60));
            result = (result - (1000 * 60 * 60 * resultHour));
            int resultMinute = (int)(result / (1000*60));

            // A negative hour count is flipped to positive, but days and minutes are left
            // negative, so a negative gap under a day can come out as an hour count.
            if (resultHour < 0) {
                resultHour = -resultHour;
            }
            if (resultDay > 0) {
                return resultDay + "일 전";
            } else if (resultHour > 0) {
                return resultHour + "시간 전";
            } else if (resultMinute > 0) {
                return resultMinute + "분 전";
            } else {
                return "방금 전";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "불분명";
    }

    /**
     * Only records the comment and hands over to the activity; the screenshot and dialog come from
     * takeScreenshot, which reads reportingComment, so this must run first.
     */
    private void reportStart(Comment c) {
        reportingComment = c;
        activity.checkPermissionFromAdapter();
    }

    private String imageFileName;
    private File imageFile;

    /**
     * Saves the whole activity window as a JPEG named after the current time at the root of
     * external storage, then opens the report dialog.
     */
    public void takeScreenshot() {
        Date now = new Date();

        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";

            // create bitmap screen capture
            View v1 = activity.getWindow().getDecorView().getRootView();

            // The bitmap is copied out of the drawing cache before the cache is turned off, so it
            // stays valid once the cache is released.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // These paths are shared state: the dialog previews imageFile and the upload task
            // reopens imageFileName.
            imageFileName = mPath;
            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            bitmap.recycle();

            // Reached only when the capture and file write succeed; any Throwable before it is
            // logged and no dialog appears.
            showReportDialog();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the report dialog: a preview of the saved screenshot, the reported author's nickname,
     * a category spinner and a required detail field.
     */
    private void showReportDialog(){
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_report, null);
        ImageView screenShotImageView = dialogLayout.findViewById(R.id.screenShotImageView);
        ImageView videoScreenShotImageView = dialogLayout.findViewById(R.id.videoScreenShotImageView);
        videoScreenShotImageView.setVisibility(View.GONE);
        TextView reportNicknameTextView = dialogLayout.findViewById(R.id.reportNicknameTextView);
        TextView cancelButton = dialogLayout.findViewById(R.id.cancelButton);
        TextView reportSubmitButton = dialogLayout.findViewById(R.id.reportSubmitButton);
        Spinner reportSpinner = dialogLayout.findViewById(R.id.reportSpinner);
        final EditText reportDetailEditText = dialogLayout.findViewById(R.id.reportDetailEditText);

        // Context.getColor(int) exists only from API 23, so older devices use the Resources
        // lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            reportDetailEditText.getBackground().setColorFilter(activity.getColor(R.color.key_color), PorterDuff.Mode.SRC_IN);
        }else{
            reportDetailEditText.getBackground().setColorFilter(activity.getResources().getColor(R.color.key_color), PorterDuff.Mode.SRC_IN);
        }

        // Label order must match the positions in the switch below, which map index 0 to 3 onto
        // the category codes.
        ArrayList<String> reportList = new ArrayList<>();
        reportList.add(activity.getString(R.string.some_string_71));
        reportList.add(activity.getString(R.string.some_string_72));
        reportList.add(activity.getString(R.string.some_string_78));
        reportList.add(activity.getString(R.string.some_string_77));
        // A one-element array lets the anonymous listener overwrite the chosen category while the
        // variable stays final for the submit handler.
        final String[] cat = {"TO_VIEWER_모욕"};
        reportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0: cat[0] = "TO_POST_모욕"; break;
                    case 1: cat[0] = "TO_POST_방해"; break;
                    case 2: cat[0] = "TO_POST_음란"; break;
                    case 3: cat[0] = "TO_POST_기타"; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> reportAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, reportList);
        reportSpinner.setAdapter(reportAdapter);

        // Previews the file just written by takeScreenshot.
        Glide.with(activity).load(imageFile).into(screenShotImageView);

        reportNicknameTextView.setText(reportingComment.getAuthor().getNick_name());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reportSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = reportDetailEditText.getText().toString();
                // An empty detail shows a toast and keeps the dialog open; nothing is sent.
                if (msg.equals("")){
                    Toast.makeText(context, activity.getString(R.string.some_string_91), Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // The reported author's nickname is appended to the detail text after " : ".
                createReport(cat[0], msg + " : " + reportingComment.getAuthor().getNick_name());
            }
        });
    }

    /**
     * Sends the author's getId as the target user; the viscoop id is added separately inside the
     * task.
     */
    private void createReport(String category, String detailReason) {
        new CreateReportTask(category, detailReason, reportingComment.getAuthor().getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the report as JSON with the stored token. The response code and body are kept in
     * fields so onPostExecute can act on them on the main thread.
     */
    private class CreateReportTask extends AsyncTask<Void, Void, Void> {
        String detailReason, category, userId;
        int resCode;
        String result;

        CreateReportTask(String category, String detailReason, String userId) {
            this.detailReason = detailReason;
            this.category = category;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("author", authMyId);
                obj.put("authorSuperId", myId);
                obj.put("toUser", userId);
                obj.put("toUserSuperId", reportingComment.getAuthor().getViscoopId());
                obj.put("type", "POST");
                obj.put("category", category);
                obj.put("content", detailReason);
                obj.put("title", reportingComment.getContents());
                obj.put("contentId", reportingComment.getId());

                HttpPostWithJsonAndAuth httpPost = new HttpPostWithJsonAndAuth("https://api.videoapp.example/api/reports", token, obj);
                result = httpPost.requestHttpPost();
                resCode = httpPost.getResponseCode();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("CreateReportTask result : " + result);
            System.out.println("CreateReportTask resCode : " + resCode);

            // The screenshot is uploaded only after the report exists, since its URL needs the
            // report's "_id"; a missing "_id" throws and stops the chain.
            if (resCode == 200 || resCode == 201) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String reportId = object.getString("_id");
                        sendImageToServer(reportId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void sendImageToServer(String reportId) {
        new SendImageToServerTask(reportId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads the saved screenshot as a single multipart part named "file" to the media path of
     * the given report id.
     */
    private class SendImageToServerTask extends AsyncTask<Void, Void, Void> {
        String reportId;
        String result;
        int resCode;

        public SendImageToServerTask(String reportId) {
            this.reportId = reportId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File sourceFile = new File(imageFileName);
            // A missing file, for example after a failed capture, ends the task with resCode 0, so
            // no toast appears.
            if (!sourceFile.isFile()) {
                return null;
            }

            try {
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                String urlString  = "https://api.videoapp.example/api/medias/"+reportId;
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary =  "*****";

                URL url = new URL(urlString);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);

                con.setRequestMethod("POST");
                con.addRequestProperty("Authorization", "bearer " + token);
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The same boundary string starts the part and, with "--" added on both sides,
                // closes the body.
                con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

                DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename sent is the full local path, not just its last segment.
                dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + imageFileName + "\"" + lineEnd);

                dos.writeBytes(lineEnd);

                // The buffer is sized to what available() reports, capped at 1 MB. For a
                // 300,000-byte file the first read copies all of it, the next size is 0, read
                // returns 0 and the loop ends; an empty file skips the loop entirely.
                int bufferSize = Math.min(fileInputStream.available(), 1048576);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), 1048576);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // Reading the response code completes the request; result holds the status
                // message, not the response body.
                resCode = con.getResponseCode();
                result = con.getResponseMessage();

                fileInputStream.close();
                dos.flush();
                dos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("SendImageToServerTask result : " + result);
            System.out.println("SendImageToServerTask resCode : " + resCode);

            // Either success code shows the same confirmation; any other code only logs.
            if (resCode == 201)
                Toast.makeText(activity, activity.getString(R.string.some_string_79), Toast.LENGTH_SHORT).show();
            else if (resCode == 200) {
                Toast.makeText(activity, activity.getString(R.string.some_string_79), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
