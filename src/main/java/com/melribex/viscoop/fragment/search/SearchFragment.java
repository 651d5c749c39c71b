/*
 * Runs a text search and lists the results in a RecyclerView. The query comes from the edit text
 * through either the search button or the keyboard's search action; both reject an empty string
 * with a toast and otherwise call searchText. searchText hides the keyboard, clears the list,
 * cancels any search still in flight and sends the encoded query to the API, whose non-empty
 * answer is appended to the adapter. The API client is built in onActivityCreated before
 * setupWidgets registers the listeners, so it exists before any search can start.
 */
package com.melribex.viscoop.fragment.search;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melribex.viscoop.R;
import com.melribex.viscoop.adapter.search.SearchAdapter;
import com.melribex.viscoop.model.SearchResult;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {
    private Activity activity;
    private View view;

    private EditText searchEditText;
    private ImageView searchButton;
    private RecyclerView recyclerView;

    private ViscoopAPI viscoopAPI;

    private SearchAdapter adapter;
    /**
     * Holds only the latest call, so a new search can cancel the one before it.
     */
    private Call<List<SearchResult>> searchCall;

    /**
     * Created with the fragment, but reads searchEditText only when clicked, after setupWidgets
     * has bound it.
     */
    View.OnClickListener searchButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String string = searchEditText.getText().toString();
            Log.e("Search", "searchText : " + string);
            // Only the exact empty string is refused; a query of spaces is sent as typed.
            if(string.equals("")) {
                Toast.makeText(activity, getString(R.string.search_text1), Toast.LENGTH_SHORT).show();
            }else {
                searchText(string);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        view = getView();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(activity));
        builder.addInterceptor(new ReceivedCookiesInterceptor(activity));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        setupWidgets();
    }

    private void setupWidgets() {
        searchEditText = view.findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions do nothing, yet the return of true below consumes them all,
                // so the keyboard gets no default handling for them.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String string = searchEditText.getText().toString();
                    Log.e("Search", "searchText : " + string);
                    if(string.equals("")) {
                        Toast.makeText(activity, getString(R.string.search_text1), Toast.LENGTH_SHORT).show();
                    }else {
                        searchText(string);
                    }
                }
                return true;
            }
        });

        searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(searchButtonClick);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new SearchAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void searchText(String string) {
        searchEditText.clearFocus();
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Uri.encode percent-encodes the query, so a space becomes %20 and a slash %2F, keeping
        // the text in one path segment; the whole URL is passed to getSearchResult.
        String url = "https://search.service.example/search/" + Uri.encode(string);

        // Cleared before the call, so old results disappear even if the request fails. An earlier
        // search still under way is cancelled, so its answer does not join this one's.
        adapter.clear();
        if (searchCall != null) searchCall.cancel();

        searchCall = viscoopAPI.getSearchResult(url);
        searchCall.enqueue(new Callback<List<SearchResult>>() {
            @Override
            public void onResponse(Call<List<SearchResult>> call, Response<List<SearchResult>> response) {
                // Only status 200 with a non-empty body reaches the adapter; other statuses and
                // empty lists leave the list as searchText cleared it.
                if(response.code() == 200) {
                    if(response.body() != null) {
                        Log.e("Search", "size : " + response.body().size());
                        if(response.body().size() > 0) {
                            adapter.addData(response.body());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SearchResult>> call, Throwable t) {
                // A cancelled earlier call also ends here, since Retrofit reports cancellation
                // through onFailure.
                Log.e("SEARCH", "ERROR");
                t.printStackTrace();
            }
        });
    }
}
