/*
 * Shows the user's scoop balance. It inflates a title-and-balance layout, sets the title, then
 * fetches the balance with a client built with the app's cookie interceptors and writes it into
 * the balance text when the asynchronous call returns.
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
import com.melribex.viscoop.model.Donation;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The scoop exchange tab of ScoopChangeActivity: the scoop the user owns (shop host
 * donation/open, as on the see-more screen). No exchange call exists in the app, so it shows the
 * balance alone.
 */
public class ScoopFirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_balance, container, false);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.l4_scoop);
        // Final so the anonymous callback can still write to it after onCreateView has returned.
        final TextView balance = view.findViewById(R.id.balanceTextView);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(getActivity()));
        builder.addInterceptor(new ReceivedCookiesInterceptor(getActivity()));
        // The request takes a whole URL built from SHOP_BASE_URL, so it goes to the shop host
        // rather than to a base set elsewhere.
        ApiUtils.getViscoopApi(builder.build()).getDonation(Constant.SHOP_BASE_URL + "/api/v1/member/donation/open")
                .enqueue(new Callback<Donation>() {
                    @Override
                    public void onResponse(Call<Donation> call, Response<Donation> response) {
                        // A missing body, such as on an error status, leaves the balance text at
                        // its layout value.
                        if (response.body() != null) {
                            // %,d with Locale.KOREA groups thousands with commas, so a balance of
                            // 1234567 shows as 1,234,567.
                            balance.setText(String.format(Locale.KOREA, "%,d", response.body().getDonation()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Donation> call, Throwable t) {
                        // A failure is only logged, and the balance text keeps whatever it showed.
                        t.printStackTrace();
                    }
                });
        // The view is returned before the response arrives; the balance fills in later.
        return view;
    }
}
