/*
 * Hosts the main screen: four fragments are added once to the same container and switched by hide
 * and show. shownFragment holds the visible one and drives all switching. showFragment also
 * recolors the three tabs and handles the live fragment's players. Leaving the live fragment
 * releases both of its players, and showing it again, or returning from the player screen while it
 * is visible, restarts playback. Back first returns to the live fragment and only then leaves the
 * activity.
 */
package com.melribex.viscoop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.live.SocialPlayerActivity;
import com.melribex.viscoop.fragment.live.LiveMainFragment;
import com.melribex.viscoop.fragment.profile.ProfileMainFragment;
import com.melribex.viscoop.fragment.ranking.RankingMainFragment;
import com.melribex.viscoop.fragment.search.SearchFragment;
import com.melribex.viscoop.model.Chanlist;

/**
 * The main screen: the live, ranking and profile tabs, and search. The tab fragments are added
 * once and switched by hide/show; ranking and profile load when they are first shown.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult recognise a return from SocialPlayerActivity.
     */
    public static final int PLAYER_REQUEST_CODE = 48093;

    private LiveMainFragment liveMainFragment;
    private RankingMainFragment rankingMainFragment;
    private ProfileMainFragment profileMainFragment;
    private SearchFragment searchFragment;
    /**
     * Always one of the four fragments created in onCreate; it starts as the live fragment.
     */
    private Fragment shownFragment;

    private TextView liveTab;
    private TextView rankingTab;
    private TextView profileTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        liveTab = findViewById(R.id.liveTab);
        rankingTab = findViewById(R.id.rankingTab);
        profileTab = findViewById(R.id.profileTab);
        liveTab.setOnClickListener(this);
        rankingTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);

        liveMainFragment = new LiveMainFragment();
        rankingMainFragment = new RankingMainFragment();
        profileMainFragment = new ProfileMainFragment();
        searchFragment = new SearchFragment();
        // One transaction adds all four and hides three, so only the live fragment is visible at
        // the start.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mainContainer, liveMainFragment)
                .add(R.id.mainContainer, rankingMainFragment).hide(rankingMainFragment)
                .add(R.id.mainContainer, profileMainFragment).hide(profileMainFragment)
                .add(R.id.mainContainer, searchFragment).hide(searchFragment)
                .commit();
        shownFragment = liveMainFragment;
    }

    @Override
    public void onClick(View v) {
        // Search has no tab here and is reached only through searchButtonClicked.
        switch (v.getId()) {
            case R.id.liveTab:
                showFragment(liveMainFragment);
                break;
            case R.id.rankingTab:
                showFragment(rankingMainFragment);
                break;
            case R.id.profileTab:
                showFragment(profileMainFragment);
                break;
        }
    }

    public void searchButtonClicked() {
        showFragment(searchFragment);
    }

    /**
     * Opens the player of a live channel tapped in the game list.
     */
    public void playVideo(Chanlist chan) {
        Intent intent = new Intent(this, SocialPlayerActivity.class);
        intent.putExtra("channelId", chan.getId());
        intent.putExtra("nickname", chan.getNick());
        startActivityForResult(intent, PLAYER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so any return from the player resumes live playback, but
        // only if the live fragment is still shown.
        if (requestCode == PLAYER_REQUEST_CODE && shownFragment == liveMainFragment) {
            liveMainFragment.playSocialOrGame();
        }
    }

    @Override
    public void onBackPressed() {
        // This also covers search, which goes back to the live fragment and not to the tab that
        // was shown before it.
        if (shownFragment != liveMainFragment) {
            showFragment(liveMainFragment);
        } else {
            super.onBackPressed();
        }
    }

    private void showFragment(Fragment fragment) {
        // Selecting the shown fragment again does nothing, so its players are neither released nor
        // restarted.
        if (fragment == shownFragment) return;
        // The players are released before the live fragment is hidden, so nothing keeps playing
        // behind another tab.
        if (shownFragment == liveMainFragment) {
            liveMainFragment.releaseGamePlayer();
            liveMainFragment.releaseSocialPlayer();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(shownFragment).show(fragment).commit();
        shownFragment = fragment;
        // The shown fragment's tab gets the key color and the others gray; with search shown, all
        // three are gray.
        liveTab.setTextColor(ContextCompat.getColor(this, fragment == liveMainFragment ? R.color.key_color : R.color.gray_color));
        rankingTab.setTextColor(ContextCompat.getColor(this, fragment == rankingMainFragment ? R.color.key_color : R.color.gray_color));
        profileTab.setTextColor(ContextCompat.getColor(this, fragment == profileMainFragment ? R.color.key_color : R.color.gray_color));
        // Playback restarts only when switching to the live fragment, since the same-fragment case
        // returned earlier.
        if (fragment == liveMainFragment) liveMainFragment.playSocialOrGame();
    }
}
