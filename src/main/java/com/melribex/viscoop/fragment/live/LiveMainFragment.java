/*
 * Shows a three-page pager of live tabs (communication, game, recommend) with a row of tab buttons
 * and shadows above it. onActivityCreated caches the root view and activity, finds the widgets,
 * builds the pager, then attaches the page and click listeners. Tab clicks only change the page.
 * onPageSelected restyles the tabs and decides which of the two stored page fragments keeps a
 * playing player. The search button hands control to MainActivity and releases both players. The
 * host can also drive the players through the public release and play methods.
 */
package com.melribex.viscoop.fragment.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.MainActivity;
import com.melribex.viscoop.adapter.PageFragmentAdapter;
import com.loopeer.shadow.ShadowView;

public class LiveMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached in onActivityCreated. Every setup method and both listeners read these, so none of
     * them may run before that callback.
     */
    private View view;
    private Activity activity;

    /**
     * Tab buttons whose text color and background are swapped in onPageSelected to mark the
     * selected page.
     */
    private TextView communicationButton;
    private TextView gameButton;
    private TextView recommendButton;

    private ViewPager viewPager;

    /**
     * Shadows around the three tabs. The selected page's shadow gets weak_key and the others get
     * gray_color.
     */
    private ShadowView communicationShadow;
    private ShadowView gameShadow;
    private ShadowView recommendShadow;

    /**
     * Created once in setupViewPager and then reused, so the release and play methods reach the
     * same instances the pager shows. Both are null until then, which the null checks below allow
     * for.
     */
    private CommunicationLiveFragment c_f;
    private GameLiveFragment g_f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        // setupWidgets must run first because it assigns viewPager and the widgets that the
        // following calls use. Called earlier, setupViewPager would receive null.
        setupWidgets();
        setupViewPager(viewPager);
        setupViewPagerListener();
        setupClickListener();
    }

    private void setupWidgets() {
        communicationShadow = view.findViewById(R.id.communicationShadow);
        gameShadow = view.findViewById(R.id.gameShadow);
        recommendShadow = view.findViewById(R.id.recommendShadow);

        communicationButton = view.findViewById(R.id.communicationButton);
        gameButton = view.findViewById(R.id.gameButton);
        recommendButton = view.findViewById(R.id.recommendButton);

        viewPager = view.findViewById(R.id.viewPager);
        // With three pages, a limit of 3 keeps every page attached. Swiping therefore never
        // destroys pages 0 and 1, and their players stop only through the release calls here.
        viewPager.setOffscreenPageLimit(3);
    }

    private void setupClickListener() {
        communicationButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        view.findViewById(R.id.searchButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tab click only moves the pager. The resulting onPageSelected does the restyling and
        // player handling, so clicks and swipes take the same path.
        switch (view.getId()) {
            case R.id.communicationButton:
                if (viewPager.getCurrentItem() != 0) viewPager.setCurrentItem(0, true);
                break;
            case R.id.gameButton:
                if (viewPager.getCurrentItem() != 1) viewPager.setCurrentItem(1, true);
                break;
            case R.id.recommendButton:
                if (viewPager.getCurrentItem() != 2) viewPager.setCurrentItem(2, true);
                break;
            // Assumes the host activity is MainActivity, since any other host fails this cast.
            // Both players are released whichever page is showing.
            case R.id.searchButton:
                // 검색 버튼 눌렸을 때
                ((MainActivity) activity).searchButtonClicked();

                // 모든 플레이어를 릴리즈.
                releaseGamePlayer();
                releaseSocialPlayer();
                break;
        }
    }
    /**
     * Pages are nested in this fragment, so they use the child fragment manager. Fragments are
     * created only once, and the add order fixes their indexes: c_f is page 0, g_f is page 1 and
     * the recommend page is page 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getChildFragmentManager());
        if(c_f == null) c_f = new CommunicationLiveFragment();
        if(g_f == null) g_f = new GameLiveFragment();
        adapter.addFragment(c_f, "");
        adapter.addFragment(g_f, "");
        // The recommend page is a new instance each time the adapter is built, unlike the two
        // fragments reused above.
        adapter.addFragment(new RecommendLiveFragment(), "");
        viewPager.setAdapter(adapter);
    }

    /**
     * Does nothing while g_f is null, that is, before setupViewPager has run. The three methods
     * below behave the same way with their own field.
     */
    public void releaseGamePlayer() {
        if(g_f != null) {
            g_f.releasePlayer();
        }
    }
    public void playAgainInGame() {
        if(g_f != null) {
            g_f.playAgain();
        }
    }

    public void releaseSocialPlayer() {
        if(c_f != null) {
            c_f.releasePlayer();
        }
    }
    public void playAgainInSocial() {
        if(c_f != null) {
            c_f.playAgain();
        }
    }

    /**
     * Resumes the player of the page now shown: page 0 resumes the social player, page 1 the game
     * player, and page 2 does nothing.
     */
    public void playSocialOrGame() {
        if(viewPager.getCurrentItem() == 0) playAgainInSocial();
        else if(viewPager.getCurrentItem() == 1) playAgainInGame();
    }

    private void setupViewPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only onPageSelected has work to do. The other two callbacks are required by the
            // interface and left empty.
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Each case highlights one tab, grays the other two, then leaves at most the
                // selected page's player running. For example, moving to page 1 resumes the game
                // player and releases the social one.
                switch (i) {
                    case 0: // 소통 버튼 눌렸을 때
                        communicationShadow.setShadowColor(ContextCompat.getColor(activity,R.color.weak_key));
                        gameShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));
                        recommendShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));

                        communicationButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        communicationButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_corner));
                        gameButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        gameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));
                        recommendButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        recommendButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));

                        playAgainInSocial();
                        releaseGamePlayer();
                        break;
                    case 1: // 게임 버튼 눌렸을 때
                        communicationShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));
                        gameShadow.setShadowColor(ContextCompat.getColor(activity,R.color.weak_key));
                        recommendShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));

                        communicationButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        communicationButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));
                        gameButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        gameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_corner));
                        recommendButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        recommendButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));

                        playAgainInGame();
                        releaseSocialPlayer();
                        break;
                    case 2: // 추천 버튼 눌렸을 때
                        communicationShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));
                        gameShadow.setShadowColor(ContextCompat.getColor(activity,R.color.gray_color));
                        recommendShadow.setShadowColor(ContextCompat.getColor(activity,R.color.weak_key));

                        communicationButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        communicationButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));
                        gameButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        gameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_corner));
                        recommendButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        recommendButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.key_corner));

                        // No player belongs to the recommend page here, so both players are
                        // released.
                        releaseGamePlayer();
                        releaseSocialPlayer();
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

}
