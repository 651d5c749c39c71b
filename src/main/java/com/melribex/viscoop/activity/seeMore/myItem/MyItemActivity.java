/*
 * Shows the user's items in a tabbed pager. When it is opened right after a purchase, it first
 * shows a one-button dialog. onCreate reads the intent extras to choose the dialog text, wires the
 * back button, then binds a MyItemFragmentPagerAdapter to the ViewPager and links the TabLayout to
 * it.
 */
package com.melribex.viscoop.activity.seeMore.myItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.seeMore.MyItemFragmentPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class MyItemActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_item);

        Intent intent = getIntent();
        // Only the presence of "justPurchased" is tested, not its value. If "isPresent" is
        // missing, getBoolean returns false, so the shop_text2 message is shown.
        if (intent.hasExtra("justPurchased")){
            if (intent.getExtras().getBoolean("isPresent")){
                showDialog(true);
            }else {
                showDialog(false);
            }
        }

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        MyItemFragmentPagerAdapter pagerAdapter = new MyItemFragmentPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to four pages on each side of the current one alive, so swiping between tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        // Tabs are built from the adapter's pages, so this has to come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);


    }

    public void showDialog(boolean isPresent){
        // Example: true selects shop_text1 and false selects shop_text2; the button text is the
        // same either way.
        String dialogString = isPresent ? getString(R.string.shop_text1) : getString(R.string.shop_text2);
        // Skips the dialog when the activity is already finishing, so no dialog is attached to a
        // window that is being torn down.
        if(!isFinishing()){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(dialogString);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.main_activity_dialog2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
