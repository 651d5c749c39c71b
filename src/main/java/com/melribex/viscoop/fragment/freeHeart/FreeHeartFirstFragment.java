/*
 * Shows the signed-in user's profile picture and two heart counts, and opens one of two reward ad
 * screens when its tile is tapped. onActivityCreated builds one API client that sends and stores
 * cookies, binds the views and wires both ad tiles. onResume then fires three asynchronous
 * requests each time the fragment returns to the foreground. Each callback posts its view update
 * to the UI thread through the cached activity, so the client and views must be set before
 * onResume runs, as the fragment lifecycle ensures. The offer-wall tile stays disabled until the
 * login request reports a signed-in user.
 */
package com.melribex.viscoop.fragment.freeHeart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Heart;
import com.melribex.viscoop.model.Hot;
import com.melribex.viscoop.model.MyLogin;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.RoundedThumb;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.squareup.picasso.Picasso;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeHeartFirstFragment extends Fragment {

    private ViscoopAPI viscoopAPI;

    Activity activity;
    View view;
    RoundedThumb propic;
    TextView ownHeart;
    TextView earnedHeart;
    RelativeLayout tnkFactory;
    RelativeLayout adSync;

    int whichAd = 0;
    boolean isActivityRunning = true;    // Activity Alive Status

    public FreeHeartFirstFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_heart_first, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.view = getView();

        // One client with both cookie interceptors is built here, so every request below, all
        // three fired from onResume, goes through the same cookie handling.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new AddCookiesInterceptor(activity));
        client.addInterceptor(new ReceivedCookiesInterceptor(activity));
        viscoopAPI = ApiUtils.getViscoopApi(client.build());

        ownHeart = view.findViewById(R.id.ownHeart);
        earnedHeart = view.findViewById(R.id.earnedHeart);
        propic = view.findViewById(R.id.propic);

        // Tnk Screen Ad
        final AdListView adList = TnkSession.createAdListView(activity, true);
        // The ad list is created once per view setup and shown only from the tile click below;
        // every listener callback is empty, so loading, failure and closing have no effect on this
        // screen.
        adList.setListener(new TnkAdListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onFailure(int errorcode) {
            }

            @Override
            public void onClose(int type) {
            }
        });
        adList.setTitle(getString(R.string.tnk_text1));
        adList.setAnimationType(3, 3);

        tnkFactory = view.findViewById(R.id.tnkFactory);
        tnkFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichAd = 0;
                // Only a device whose default language is Korean ("ko") opens the ad list; any
                // other locale gets a short placeholder toast and nothing opens.
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    adList.show(activity);
                } else {
                    Toast.makeText(activity, "Preparing...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // IGAW
        adSync = view.findViewById(R.id.adSync);
        // Disabled until getProfile sees a logged-in user and has passed that user's id to the
        // offer-wall SDK, so this tile cannot open the offer wall before an id is set.
        adSync.setEnabled(false);
        adSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgawAdpopcorn.openOfferWall(activity);
            }
        });

        // The close listener only logs; the heart counts on this screen are reloaded only by
        // onResume.
        IgawAdpopcorn.setEventListener(activity, new IAdPOPcornEventListener() {
            @Override public void OnClosedOfferWallPage() {
                System.out.println("adPopCorn Closed"); // 오퍼월 위젯이 닫히는 시점
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
    }

    /**
     * Runs on every return to the foreground, so the three requests repeat each time; they run in
     * parallel, their answers may arrive in any order, and each updates only its own view.
     */
    @Override
    public void onResume() {
        super.onResume();
        getProfile();
        getOwnHeart();
        getOwnHot();
    }

    private void getProfile() {
        Call<MyLogin> call = viscoopAPI.getLoginStatus();
        call.enqueue(new Callback<MyLogin>() {
            @Override
            public void onResponse(Call<MyLogin> call, final Response<MyLogin> response) {
                // A missing body or a login value of zero or less counts as signed out: no picture
                // is loaded and the offer-wall tile stays disabled.
                if (response.body() != null && response.body().login > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The picture address joins the user id and picture name from the same
                            // response, so both must be present for the image to load.
                            String fullUrl = "https://files.example/propic/" + response.body().id + "/" + response.body().pic + "?thumbnail=true";
                            Picasso.get().load(fullUrl).fit().centerCrop().into(propic);
                            String userId = response.body().id;
                            // The user id is registered with the SDK before the tile is enabled,
                            // so by the time the tile can be tapped the SDK already knows the
                            // user.
                            IgawCommon.setUserId(getContext(), userId);  //  IgawCommon에 userId를 세팅
                            adSync.setEnabled(true);
                        }
                    });
                }
            }

            // A failed login check leaves the picture empty and the offer-wall tile disabled.
            @Override
            public void onFailure(Call<MyLogin> call, Throwable t) {
            }
        });
    }

    public void getOwnHeart() {
        Call<Heart> call = viscoopAPI.getOwnHeart("https://shop.example/api/v1/member/heart/open");
        call.enqueue(new Callback<Heart>() {
            @Override
            public void onResponse(Call<Heart> call, final Response<Heart> response) {
                // Only a 200 status updates the count; other codes and network failures leave the
                // previous text in place. The value is grouped with Korean-locale separators, so
                // 12345 is shown as 12,345.
                if (response.code() == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ownHeart.setText(String.format(Locale.KOREA, "%,d", response.body().getHeart()));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Heart> call, Throwable t) {
                System.out.println("asdkjf Heart : fail" + t.getMessage());
            }
        });
    }

    public void getOwnHot() {
        Call<Hot> call = viscoopAPI.getOwnHot("https://shop.example/api/v1/member/hot/open");
        call.enqueue(new Callback<Hot>() {
            @Override
            public void onResponse(Call<Hot> call, final Response<Hot> response) {
                // Same rule as getOwnHeart: only a 200 status updates the view. The hot count is
                // written into the earnedHeart view, so 1000 is shown there as 1,000.
                if (response.code() == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            earnedHeart.setText(String.format(Locale.KOREA, "%,d", response.body().getHot()));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Hot> call, Throwable t) {
                System.out.println("asdkjf HOT : fail" + t.getMessage());
            }
        });
    }

}
