/*
 * Shows a broadcast report page in a WebView and mirrors its data in native views. The page HTML
 * is read from a bundled asset and loaded after a delay. The page's script calls back through the
 * `stream_report` bridge with a member list and chart data. Members fill the adapter and collect
 * unfollowed ids for one bulk follow request through Retrofit, while chart data is plotted in the
 * line chart. `showDialog` checks a chosen date, takes a later time and a message, and passes them
 * to the page's `reserveBroadDate` function through a `javascript:` URL.
 */
package com.melribex.viscoop.activity.broadcast;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.broadcast.ReportAdapter;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.ReportUser;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    /**
     * Built in `onCreate` with both cookie interceptors and used only by `followMembers`.
     */
    private ViscoopAPI viscoopAPI;

    /**
     * Set to null in `onDestroy`, so the delayed load and `onPageFinished` check it and do nothing
     * once the activity is gone.
     */
    private WebView webView;

    private ProgressBar progressBar;
    private TextView followButton;
    private RecyclerView recyclerView;

    private ReportAdapter adapter;

    private CardView chartCardView;
    private RelativeLayout chartLayout;
    private TextView chartText;
    private TextView chartCount;
    private LineChartView mChartOne;
    /**
     * Filled by `loadChart` on the bridge thread and read by the chart's entry click listener,
     * which indexes both arrays by entry position.
     */
    private String[] labels;
    private float[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // set up retrofit
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order they are added, so every call through
        // `viscoopAPI` passes both.
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));

        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        // Must run before `setupWebView`, which shows `progressBar`, and before any bridge
        // callback, which uses the adapter and chart views found here.
        setupWidgets();

        setupWebView();
    }

    private void setupWidgets(){
        progressBar = findViewById(R.id.progressBar);
        followButton = findViewById(R.id.followButton);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReportAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The id list holds the members that `parseJSON` found with `followed` equal
                    // to 0.
                    followMembers(adapter.getIdList());
            }
        });

        chartCardView = findViewById(R.id.chartCardView);
        chartLayout = findViewById(R.id.chartLayout);
        chartText = findViewById(R.id.chartText);
        chartCount = findViewById(R.id.chartCount);
        mChartOne = findViewById(R.id.linechart1);

        mChartOne.setOnEntryClickListener(new OnEntryClickListener() {
            @Override
            public void onClick(int setIndex, int entryIndex, Rect rect) {
                // Entries exist only after `loadChart` has filled `labels` and `values` and passed
                // them to `produceOne` in the same order, so `entryIndex` matches both arrays.
                chartText.setText(labels[entryIndex]);
                // The cast drops any fraction, so a value of 12.0 shows as 12 followed by the
                // string resource.
                chartCount.setText((int)values[entryIndex]+getString(R.string.normal_button_list_adapter));
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "CheckResult"})
    private void setupWebView(){
        webView = findViewById(R.id.webView);
        // JavaScript must be on for the page to call the bridge, which its script reaches as
        // `stream_report.members(...)` and `stream_report.loadChart(...)`.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.addJavascriptInterface(new AndroidBridge(), "stream_report");
        webView.setWebChromeClient(new WebChromeClient());

        // MIXED_CONTENT_ALWAYS_ALLOW lets http subresources load inside the
        // https-based page. The setting only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // `onDestroy` loads about:blank and then nulls `webView`, so that page's finish
                // event skips this block.
                if(webView != null){
                    // `onPageFinished` already runs on the UI thread, and `runOnUiThread` then
                    // runs the runnable at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    loadSuccess = true;
                }
            }

        });

        // Stays visible until `onPageFinished` hides it; if the asset read fails, nothing is
        // loaded and it keeps showing.
        progressBar.setVisibility(View.VISIBLE);
        try {
            // The one-element array lets the runnable capture the HTML read here.
            final String[] chatText = {readText("reportlayout_0118.html")};
            // The load waits 3000 ms. The base URL gives the page that address as its origin, so
            // it runs as if served from there.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(webView != null) webView.loadDataWithBaseURL("https://service.example/configure/report/last", chatText[0], "text/html", "utf-8", "https://service.example/configure/report/last");
                }
            }, 3000);

        } catch (IOException e) { e.printStackTrace(); }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown clears the cache and removes the bridge before blanking the page, so the old
        // script can no longer reach `stream_report`.
        if(webView != null){
            webView.clearCache(true);
            webView.removeJavascriptInterface("stream_report");

            webView.loadUrl("about:blank");
            webView = null;
        }
    }

    public class AndroidBridge{
        @JavascriptInterface
        public void members(String str){
            System.out.println("LKSJDFLJSDF members : "+str);
            // The exact string "[]" is skipped, and any other input goes to `parseJSON`.
            if(!str.equals("[]")){
                parseJSON(str);
            }
        }

        @JavascriptInterface
        public void loadChart(String str){
            System.out.println("LKSJDFLJSDF loadChart : "+str);
            // Input is an array of [label, count] pairs. For example `[["a",3],["b",5]]` gives
            // labels {"a","b"} and values {3,5}, and the last label is then replaced by the
            // `report_text2` resource.
            if(str.equals("[]")) return;
            try {
                JSONArray jsonArray = new JSONArray(str);
                int min = jsonArray.length();

                labels = new String[min];
                values = new float[min];
                int i = 0;

                for(int j =0; j< jsonArray.length(); j++){
                    // Each element is turned back into its JSON text and parsed as its own array;
                    // `getInt` reads the count.
                    JSONArray jsonArrayTwo = new JSONArray(jsonArray.get(j).toString());
                    String label = jsonArrayTwo.getString(0);
                    float value = jsonArrayTwo.getInt(1);
                    labels[j] = label;
                    values[j] = value;
                    i++;
                }

                // After the loop, `i` equals the array length, so this renames the last entry.
                labels[i-1] = getString(R.string.report_text2);
                int finalI = i;

                // The chart is drawn and the text starts on the last entry, the one just renamed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartCardView.setVisibility(View.VISIBLE);
                        produceOne(mChartOne, labels, values, finalI);
                        chartLayout.setVisibility(View.VISIBLE);
                        chartText.setText(labels[finalI -1]);
                        chartCount.setText((int)values[finalI -1]+getString(R.string.normal_button_list_adapter));
                    }
                });
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * rightDate is true when the date chosen in showDialog is after today. rightTime is true when
     * the picked time is allowed; showDialog starts it false for today and the dismiss listener
     * resets it.
     */
    boolean rightDate = false;
    boolean rightTime = true;

    /**
     * Builds one styled `LineSet` from the label and value arrays, adds it to the chart, sets the
     * axes from the values and shows the chart.
     */
    public void produceOne(LineChartView mChartOne, String[] mLabels, float[] mValues, int i) {

        LineSet lineSet = new LineSet(mLabels, mValues);
        lineSet.setColor(Color.parseColor("#2fc4e9"))
                .setDotsStrokeThickness(Tools.fromDpToPx(3f))
                .setDotsStrokeColor(Color.parseColor("#FF365EAF"))
                .setDotsColor(Color.parseColor("#eef1f6"));
        mChartOne.addData(lineSet);
        // The Y axis runs from 0 to the largest value (at least 1) rounded up to four equal steps.
        // A largest value of 20 gives a step of 5, 9 gives 0 to 12 by 3; under 4 gives a step of 1.
        int max = 1;
        // A value of 7.2 counts as 8 here; values at or below 1 leave `max` at 1.
        for (float value : mValues) max = Math.max(max, (int) Math.ceil(value));
        int step = max >= 4 ? (max + 3) / 4 : 1;

        // Paint for the vertical grid lines: a 1dp stroke in a semi-transparent grey.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#308E9196"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Tools.fromDpToPx(1f));

        mChartOne.setTopSpacing(Tools.fromDpToPx(0f))
                .setBorderSpacing(Tools.fromDpToPx(0f))
                .setAxisBorderValues(0, max >= 4 ? step * 4 : max, step)
                .setXLabels(AxisController.LabelPosition.NONE)
                .setYLabels(AxisController.LabelPosition.OUTSIDE)
                .setStep(step)
                .setLabelsColor(Color.parseColor("#FF8E9196"))
                .setXAxis(false)
                .setYAxis(false)
                .setGrid(ChartView.GridType.VERTICAL, paint);

        mChartOne.show();
    }

    /**
     * Joins the ids with commas into a request URL, so ["a","b"] gives `members=a,b`. An empty
     * list sends nothing. Success needs a 200 or 201 response whose body has `success` equal to 1;
     * the follow button is then hidden. Failures are ignored and the button stays.
     */
    public void followMembers(ArrayList<String> members){
        if(members.size() == 0) return;
        String memberString = "";
        for(int i = 0; i< members.size(); i++){
            if(i == 0) memberString += members.get(i);
            else memberString = memberString+","+members.get(i);
        }
        memberString = "https://service.example/s/multiple-always-like?members="+memberString;
        viscoopAPI.followMultipleMembers(memberString).enqueue(new Callback<OnlySuccess>() {
            @Override
            public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                if((response.code() == 200 || response.code() == 201) && response.body() != null){
                    if(response.body().getSuccess() == 1){
                        // Retrofit on Android delivers callbacks on the main thread, so the toast
                        // and the following `runOnUiThread` run there directly.
                        Toast.makeText(getApplicationContext(), getString(R.string.player_activity_toast1), Toast.LENGTH_LONG).show();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                followButton.setVisibility(View.GONE);
                            }
                        });
                    }
                };
            }

            @Override
            public void onFailure(Call<OnlySuccess> call, Throwable t) {

            }
        });
    }

    /**
     * Each object must have `nick`, `id`, `pic` and `followed`. A missing key throws, which ends
     * the loop, but users parsed before it are still shown. Ids with `followed` equal to 0 go into
     * the adapter right away, on the calling thread. The follow button appears only if at least
     * one user was parsed.
     */
    public void parseJSON(String str){
        List<ReportUser> reportUserList = new ArrayList<>();
        try{
            JSONArray jsonArray = new JSONArray(str);

            for(int i = 0; i< jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ReportUser reportUser = new ReportUser();
                reportUser.setNick(jsonObject.getString("nick"));
                reportUser.setId(jsonObject.getString("id"));
                reportUser.setPic(jsonObject.getString("pic"));
                reportUser.setFollowed(jsonObject.getInt("followed"));
                if(jsonObject.getInt("followed") == 0) adapter.addID(jsonObject.getString("id"));
                reportUserList.add(reportUser);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(reportUserList.size() > 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addData(reportUserList);
                    followButton.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * The buffer is sized by `available()`, and the bytes are decoded with the platform default
     * charset.
     */
    private String readText(String input) throws IOException {
        InputStream is = getAssets().open(input);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer);
    }

    /**
     * Set to true when a page finishes loading while `webView` is still set.
     */
    boolean loadSuccess = false;

    /**
     * Takes year, 1-based month and day as numeric strings; `Integer.parseInt` throws on anything
     * else. A past date returns without a dialog. With the same year and month as now, a day equal
     * to today keeps `rightDate` false, an earlier day returns, and a later day sets it true.
     */
    public void showDialog(final String year, final String month, final String date){
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDate = calendar.get(Calendar.DATE);

        int mYear = Integer.parseInt(year);
        int mMonth = Integer.parseInt(month);
        int mDate = Integer.parseInt(date);

        if(mYear < currentYear) return;
        else if(mYear == currentYear
                && mMonth < (currentMonth +1)) return;
        else if(mYear == currentYear
                && mMonth == (currentMonth +1)
                && mDate < currentDate) return;
        else if(mYear > currentYear)
            rightDate = true;
        else if(mMonth > (currentMonth +1))
            rightDate = true;
        else if(mDate > currentDate)
            rightDate = true;

        View mView = getLayoutInflater().inflate(R.layout.dialog_schedule, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mView);
        final AlertDialog dialog = builder.create();
        // The animation style is set before `show` so that the dialog's appearance uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.show();

        Date rightNow = calendar.getTime();
        // Gives 24-hour hour, minute and the am/pm marker, so 14:05 formats as "14:05:PM" and the
        // split takes 14 and 5.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:a");
        String dateTime = sdf.format(rightNow);
        String[] times = dateTime.split(":");

        final int currentHour = Integer.parseInt(times[0]);
        final int currentMinute = Integer.parseInt(times[1]);

        TextView dateText = mView.findViewById(R.id.dateText);
        final TimePicker timePicker = mView.findViewById(R.id.timePicker);
        final EditText messageEditText = mView.findViewById(R.id.messageEditText);
        TextView back = mView.findViewById(R.id.back);
        final TextView sendSchedule = mView.findViewById(R.id.sendSchedule);
        // Today the picker starts at the current time, which is not later: it must be moved first.
        if (!rightDate) {
            rightTime = false;
            sendSchedule.setBackgroundColor(Color.parseColor("#b3b3b3"));
        }

        final String finalYear;
        final String finalMonth;
        final String finalDate;

        // Only values starting with "0" change, so "10" stays as it is; for "05", `replace`
        // removes the zero and gives "5".
        if(year.startsWith("0")) {
            finalYear = year.replace("0", "");
        } else finalYear = year;

        if(month.startsWith("0")) {
            finalMonth = month.replace("0", "");
        } else finalMonth = month;

        if(date.startsWith("0")) {
            finalDate = date.replace("0", "");
        } else finalDate = date;

        dateText.setText(finalYear+getString(R.string.record_activity_date1)+finalMonth+getString(R.string.record_activity_date2)+finalDate+getString(R.string.record_activity_date3));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Compares the picked time with the hour and minute captured when the dialog opened. If it
        // opened at 14:05, 14:06 enables sending and 14:05 disables it. On a later date, any
        // change enables it. The colour is repainted only when `rightTime` flips.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if(rightDate){
                    if(!rightTime) sendSchedule.setBackgroundColor(Color.parseColor("#2fc4e9"));
                    rightTime = true;
                }else if(currentHour < hourOfDay){
                    if(!rightTime) sendSchedule.setBackgroundColor(Color.parseColor("#2fc4e9"));
                    rightTime = true;
                }else if(currentHour == hourOfDay
                        && currentMinute < minute){
                    if(!rightTime) sendSchedule.setBackgroundColor(Color.parseColor("#2fc4e9"));
                    rightTime = true;
                }else {
                    if(rightTime) sendSchedule.setBackgroundColor(Color.parseColor("#b3b3b3"));
                    rightTime = false;
                }
            }
        });

        sendSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While `rightTime` is false, clicks are ignored. An empty message shows a toast
                // and keeps the dialog open.
                if(rightTime){
                    String message = messageEditText.getText().toString();
                    if(message.equals("")) {
                        Toast.makeText(ReportActivity.this, getString(R.string.report_text4), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String hour;
                    String minute;
                    // `getHour` and `getMinute` exist from API 23; older devices use the
                    // deprecated getters.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        hour = String.valueOf(timePicker.getHour());
                        minute = String.valueOf(timePicker.getMinute());
                    }else {
                        hour = String.valueOf(timePicker.getCurrentHour());
                        minute = String.valueOf(timePicker.getCurrentMinute());
                    }

                    // quote the message as a JS string literal; '%' is escaped because javascript: URLs are percent-decoded
                    final String finalMessage = JSONObject.quote(message).replace("%", "%25");
                    final String finalHour = hour;
                    final String finalMinute = minute;

                    // Runs the `javascript:` URL on the UI thread. Hour and minute are plain
                    // integers without padding, such as 9 and 5.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:reserveBroadDate('"+finalYear+"','"+finalMonth+"','"+finalDate+"','"+ finalHour +"','"+ finalMinute +"',"+ finalMessage +")");
                        }
                    });
                    dialog.dismiss();
                }
            }
        });

        // Every close, through back, send or outside touch, resets both flags so the next
        // `showDialog` starts from the defaults.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rightDate = false;
                rightTime = true;
            }
        });

    }

}
