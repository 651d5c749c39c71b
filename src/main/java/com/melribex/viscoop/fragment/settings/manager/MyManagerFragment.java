/*
 * Lists chat room managers in a RecyclerView and lets the user release one, reloading the list
 * after a successful release. The work is split into overridable steps: createAdapter decides
 * whether rows carry a release button, listCall picks which list the server returns, and loadList
 * runs that call and hands the result to the adapter, so a subclass changes the list and the row
 * style without touching the loading path. viscoopAPI and adapter are set in onViewCreated before
 * the first loadList, the order that listCall and loadList rely on.
 */
package com.melribex.viscoop.fragment.settings.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.settings.ManagerAdapter;
import com.melribex.viscoop.model.Manager;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "my managers" tab of ManagerSettingActivity: the managers of my chat room
 * (/s/chat/list/managers), each with a release button; the list is reloaded after a release.
 */
public class MyManagerFragment extends Fragment {

    protected ViscoopAPI viscoopAPI;
    protected ManagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up here rather than in onCreateView because the inflated view is needed for
        // findViewById.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(getContext()));
        builder.addInterceptor(new ReceivedCookiesInterceptor(getContext()));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        loadList();
    }

    protected ManagerAdapter createAdapter() {
        // true turns on the release button, and a click passes the row's id to releaseManager.
        return new ManagerAdapter(getContext(), true, new ManagerAdapter.ReleaseClick() {
            @Override
            public void releaseClicked(String id) {
                releaseManager(id);
            }
        });
    }

    protected Call<List<Manager>> listCall() {
        return viscoopAPI.getManagerList();
    }

    protected void loadList() {
        listCall().enqueue(new Callback<List<Manager>>() {
            @Override
            public void onResponse(Call<List<Manager>> call, Response<List<Manager>> response) {
                // setData receives the whole list; a null body leaves the current rows unchanged.
                if (response.body() != null) adapter.setData(response.body());
            }

            @Override
            public void onFailure(Call<List<Manager>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /** My room is my own channel, whose id is mine. */
    private void releaseManager(String id) {
        // The application context is kept so the toasts in the callbacks still have a context if
        // the fragment is gone by the time the response arrives.
        final Context context = getContext().getApplicationContext();
        String myId = context.getSharedPreferences("viscoop", Context.MODE_PRIVATE).getString("myId", "");
        viscoopAPI.releaseManager(myId, id, 1).enqueue(new Callback<OnlySuccess>() {
            @Override
            public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                // Only a body whose success field is 1 counts as done; a missing body or any other
                // value shows the failure toast.
                boolean done = response.body() != null && response.body().getSuccess() == 1;
                Toast.makeText(context, done ? R.string.manager_released : R.string.account_failed, Toast.LENGTH_SHORT).show();
                // isAdded() stops a reload from running once the fragment has left its activity.
                if (done && isAdded()) loadList();
            }

            @Override
            public void onFailure(Call<OnlySuccess> call, Throwable t) {
                // A network failure shows the same toast as a refused release, and the list is not
                // reloaded.
                Toast.makeText(context, R.string.account_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
