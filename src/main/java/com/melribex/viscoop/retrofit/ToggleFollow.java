package com.melribex.viscoop.retrofit;

import com.melribex.viscoop.model.LikeModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows or unfollows a member (GET /s/like) and reports the new state: 1 when now following,
 * 0 when not. Nothing is reported when the call fails.
 */
public class ToggleFollow {

    public interface ToggleListener {
        void toggleResult(int result);
    }

    private final ViscoopAPI viscoopAPI;
    private final ToggleListener listener;

    public ToggleFollow(ViscoopAPI viscoopAPI, ToggleListener listener) {
        this.viscoopAPI = viscoopAPI;
        this.listener = listener;
    }

    public void toggleFollow(String userId) {
        viscoopAPI.toggleFollow(userId).enqueue(new Callback<LikeModel>() {
            @Override
            public void onResponse(Call<LikeModel> call, Response<LikeModel> response) {
                LikeModel body = response.body();
                if (response.isSuccessful() && body != null && body.getSuccess() == 1) {
                    listener.toggleResult(body.getLike());
                }
            }

            @Override
            public void onFailure(Call<LikeModel> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
