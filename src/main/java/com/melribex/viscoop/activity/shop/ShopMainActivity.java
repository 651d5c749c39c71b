/*
 * onCreate wires the back and buy buttons once, and onResume asks for the balance each time the
 * screen comes forward, so returning from a purchase shows the new amount. The buy button passes
 * this activity and the cash product id to IabHelper. Its listener either forwards to
 * MyItemActivity or shows the failure in a toast.
 */
package com.melribex.viscoop.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melribex.viscoop.Constant;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.seeMore.myItem.MyItemActivity;
import com.melribex.viscoop.model.Cash;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.util.iab.IabHelper;
import com.melribex.viscoop.util.iab.IabResult;

import java.util.Locale;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The shop: the cash the user owns (shop host wallet/open) and buying cash through in-app billing.
 * A paid purchase opens MyItemActivity with "justPurchased" and this screen's "isPresent" (a gift),
 * which shows the matching dialog; a failed one shows the billing message. The "isManager" extra
 * is given by the caller, but nothing in the app says what it changes here.
 */
public class ShopMainActivity extends AppCompatActivity {

    /**
     * Every purchase started from this screen uses this product id.
     */
    static final String CASH_SKU = "cash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.menu_list_text11);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The gift flag is read once at creation and captured by the listener, so every purchase
        // made from this screen carries the same flag.
        final boolean isPresent = getIntent().getBooleanExtra("isPresent", false);
        // One helper serves the whole life of the activity and is shared by every tap on the buy
        // button.
        final IabHelper iabHelper = new IabHelper(this);
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iabHelper.launchPurchaseFlow(ShopMainActivity.this, CASH_SKU, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result) {
                        // On success MyItemActivity opens with justPurchased set. This screen
                        // stays underneath it, so going back lands here, where onResume refreshes
                        // the balance.
                        if (result.isSuccess()) {
                            Intent intent = new Intent(ShopMainActivity.this, MyItemActivity.class);
                            intent.putExtra("justPurchased", true);
                            intent.putExtra("isPresent", isPresent);
                            startActivity(intent);
                        } else {
                            // On failure the billing result's own message is shown and the screen
                            // stays as it is.
                            Toast.makeText(ShopMainActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new client is built on each resume, with the same pair of cookie interceptors that
        // every API client in these files gets.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        ApiUtils.getViscoopApi(builder.build()).getCash(Constant.SHOP_BASE_URL + "/api/v1/member/wallet/open")
                .enqueue(new Callback<Cash>() {
                    @Override
                    public void onResponse(Call<Cash> call, Response<Cash> response) {
                        // A response with no body leaves the previous text untouched. The amount
                        // is grouped by thousands, so 1234567 shows as 1,234,567.
                        if (response.body() != null) {
                            ((TextView) findViewById(R.id.ownCash)).setText(String.format(Locale.KOREA, "%,d", response.body().getCash()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Cash> call, Throwable t) {
                        // A network failure is only logged, and the shown balance keeps its old
                        // value.
                        t.printStackTrace();
                    }
                });
    }
}
