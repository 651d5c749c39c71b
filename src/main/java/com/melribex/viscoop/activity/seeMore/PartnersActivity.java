/*
 * Shows partner pages in tabs and downloads files from links into a temp folder under the public
 * Downloads directory, then opens each finished file in a viewer app. On creation it asks for
 * write storage; once that is granted it makes two folders and then asks for read storage.
 * download hands a request to the system DownloadManager and keeps its queue id and file name in
 * fields. The completion receiver, registered only between onResume and onPause, matches the
 * broadcast's id against that field, checks the status and opens the file through a FileProvider
 * URI.
 */
package com.melribex.viscoop.activity.seeMore;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.PartnersFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.List;

/**
 * Hosts the partner tabs and downloads files through the system DownloadManager. The public static
 * instance is set to the most recently created activity and cleared when that one is destroyed.
 */
public class PartnersActivity extends AppCompatActivity {
    public static PartnersActivity instance;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the write-storage reply from the
     * read-storage reply; the two values only need to differ.
     */
    public static final int STORAGE_PERMISSION_CODE = 4312;
    public static final int READ_STORAGE_PERMISSION_CODE = 5887;

    TabLayout tabLayout;
    ViewPager viewPager;

    /*our Context reference*/
    Context mContext;

    /*instance of the Download System Service*/
    private DownloadManager mDownloadManager;

    /*DownloadQueueId is the major identifier , return in mDownloadMnager.enqueue() method */
    private long mDownloadQueueId;

    /*file name must be global*/
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext = this;
        instance = this;

        tabLayout = findViewById(R.id.tabLayout);

        viewPager = findViewById(R.id.viewPager);

        PartnersFragmentPagerAdapter fragmentPagerAdapter = new PartnersFragmentPagerAdapter(getSupportFragmentManager(), this.getApplicationContext());

        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        // Keeps two pages on each side of the current one alive, so moving between nearby tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);

        // Tab titles come from the adapter's page titles, and tapping a tab moves the pager.
        tabLayout.setupWithViewPager(viewPager);

        checkPermission();
    }

    public void checkPermission() {
        // Below API 23, storage permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            checkStoragePermission();
        }
    }

    public void checkStoragePermission() {
        // Read is requested here only when write is already held; otherwise the read request is
        // chained from the write grant in onRequestPermissionsResult, so the two dialogs appear
        // one after the other.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        } else {
            checkReadPermission();
        }
    }

    public void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE:
                // An empty grantResults array means the request was cancelled, and it is handled
                // like a denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //저장 루트 디렉토리 생성
                    String ex_storage = Environment.getExternalStorageDirectory().toString();
                    File viscoop = new File(ex_storage, "Streamly");
                    // mkdirs returns false and changes nothing when the folder already exists, so
                    // a later grant leaves existing folders as they are.
                    viscoop.mkdirs();

                    //저장 디렉토리 생성
                    String ex_storage2 = Environment.getExternalStorageDirectory().toString();
                    File viscoopImage = new File(ex_storage2 + "/Streamly", "REC");
                    viscoopImage.mkdirs();

                    checkReadPermission();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.select_game_activity_toast1), Toast.LENGTH_LONG).show();
                }
                return;
            case READ_STORAGE_PERMISSION_CODE:

                if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    //permission denied
                    Toast.makeText(this, getResources().getString(R.string.select_game_activity_toast1), Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /*method to download content from url*/
    public void download(String mLink) {
        // The service is looked up on the first download and reused for every later one.
        if (mDownloadManager == null)

            /*request a download manager service to perform download coming from this app*/
            mDownloadManager = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);

        /*our download url*/
        Uri Download_Uri = Uri.parse(mLink);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        /*set title and description to our Download Request*/
        request.setTitle("Title Streamly");
        request.setDescription("Description Streamly");

        /*get file name from url and also take of query parameters*/
        List<String> mSegment = Uri.parse(mLink).getPathSegments();

        // Makes sure the temp folder exists before the request names it as the destination.
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/temp");
        sdCard.mkdir();
        // The last path segment becomes the file name, so any query string is dropped: a link
        // ending in /docs/a.pdf?v=2 is saved as Downloads/temp/a.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "temp/" + mSegment.get(mSegment.size() - 1));

        // Kept in a field because the completion receiver rebuilds the path from it; a second
        // download started before the first ends replaces both this name and the queue id.
        mFileName = mSegment.get(mSegment.size() - 1);
        mDownloadQueueId = mDownloadManager.enqueue(request);
    }

    /**
     * Registered in onResume and unregistered in onPause, so a download that finishes while the
     * activity is paused is not opened.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id test ignores completion broadcasts for any download except the last one
            // enqueued here.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == mDownloadQueueId) {
                // A failed download also ends with this broadcast, and has no file to open.
                Cursor status = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadQueueId));
                // moveToFirst returns false when DownloadManager no longer knows the id, and that
                // case also counts as not successful.
                boolean successful = status.moveToFirst()
                        && status.getInt(status.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                status.close();
                if (!successful) return;
                Toast.makeText(context, "Complete.", Toast.LENGTH_SHORT).show();

                /*open the downloaded File*/
                Intent intent1 = new Intent();
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setAction(android.content.Intent.ACTION_VIEW);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Rebuilds the same Downloads/temp/<name> path that download() gave as the
                // destination.
                String kk = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/temp/" + mFileName;

                // For a path ending in a.pdf the extension is pdf and the type is application/pdf;
                // an unknown extension gives a null type.
                String ex = MimeTypeMap.getFileExtensionFromUrl(kk);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex);
                // The file is passed as a content URI from the app's FileProvider, whose authority
                // is the package name plus ".fileprovider"; getUriForFile throws
                // IllegalArgumentException for a file outside the provider's configured paths.
                intent1.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(kk)), mimeType);
                // Lets the receiving viewer read the content URI without holding a storage
                // permission of its own.
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent1);
                } catch (android.content.ActivityNotFoundException ex1) {
                    Toast.makeText(PartnersActivity.this, "Not found. Cannot open file.", Toast.LENGTH_SHORT).show();
                    ex1.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mCompleteReceiver, filter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check means an older activity's teardown does not clear the reference held
        // by a newer one that was created before it.
        if (instance == this) instance = null;
    }

}
