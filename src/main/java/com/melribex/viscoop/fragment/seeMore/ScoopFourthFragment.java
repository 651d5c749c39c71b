/*
 * Shows the user's hot balance. It inflates the title-and-balance layout, sets the title, then
 * asks the shop host for the balance with a client built with the app's cookie interceptors,
 * filling in the number once the asynchronous call answers.
 */
package com.melribex.viscoop.fragment.seeMore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melribex.viscoop.Constant;
import com.melribex.viscoop.R;
import com.melribex.viscoop.model.Hot;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The temperature exchange tab of ScoopChangeActivity (second tab): the "hot" the user owns (shop
 * host hot/open, as on the free-heart screen). No exchange call exists in the app, so it shows
 * the balance alone.
 */
public class ScoopFourthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_balance, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.see_more_hot);
        // Declared final so the callback below can set it after this method has returned.
        final TextView balance = view.findViewById(R.id.balanceTextView);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(getActivity()));
        builder.addInterceptor(new ReceivedCookiesInterceptor(getActivity()));
        // getOwnHot takes a full URL built from SHOP_BASE_URL, so this request goes to the shop
        // host.
        ApiUtils.getViscoopApi(builder.build()).getOwnHot(Constant.SHOP_BASE_URL + "/api/v1/member/hot/open")
                .enqueue(new Callback<Hot>() {
                    @Override
                    public void onResponse(Call<Hot> call, Response<Hot> response) {
                        // With no body, for example on an error status, the text is left at its
                        // layout value.
                        if (response.body() != null) {
                            // Locale.KOREA with %,d inserts comma separators, so a balance of
                            // 25000 reads 25,000.
                            balance.setText(String.format(Locale.KOREA, "%,d", response.body().getHot()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Hot> call, Throwable t) {
                        // Failure is only logged; nothing on screen changes.
                        t.printStackTrace();
                    }
                });
        // Returned at once; the balance arrives afterwards through the callback.
        return view;
    }
}
