/*
 * Reads the search text and layout from its arguments and titles the shared toolbar with the text.
 * When online, it posts one search_status request to the server. The reply's data array becomes
 * SavedItem rows, shown by a StatusAdapter2 without its spinner row; an empty array shows a
 * no-data text instead. Taps on a row go through itemClickListener, which stacks a
 * StatusDetailFragment over the main container. The progress bar shows from the start of the
 * request until a success or failure reply arrives.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.MainActivity;
import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ApiRequestEncoder;
import com.earnpearl.status.Util.ConnectionHelper;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.adapter.StatusAdapter2;
import app.listener.StatusClickListener;
import app.model.SavedItem;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the server's statuses of one layout whose title holds the searched text ("search_menu"),
 * and opens a status's detail on a tap.
 */
public class SearchResultFragment extends Fragment {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MaterialTextView noDataText;
    private ConnectionHelper session;
    private List<SavedItem> statusList;
    private StatusClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.portrait_fragment, container, false);
        // getArguments() must be non-null, with "search_menu" and "typeLayout" set. The toolbar is
        // MainActivity's static field, so this relies on MainActivity having created it.
        String searchText = getArguments().getString("search_menu");
        MainActivity.toolbar.setTitle(searchText);

        statusList = new ArrayList<>();
        // Built before the ConnectionHelper so the same listener can be given to both it and the
        // adapter. The id argument becomes the transaction tag and back-stack name, while
        // idSpecific is what the detail screen loads; the adapter passes the item id as both.
        itemClickListener = new StatusClickListener() {
            @Override
            public void onItemClick(int position, String id, String type, String statusType, String idSpecific, String color) {
                Fragment fragment = new StatusDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", idSpecific);
                bundle.putString("type", type);
                bundle.putString("status_type", statusType);
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Using add rather than replace keeps this result list under the detail, so going
                // back shows the list as it was left. commitAllowingStateLoss lets the commit run
                // even after state was saved, but the transaction may then be lost on restore.
                transaction.add(R.id.frameLayout_main, fragment, id);
                transaction.addToBackStack(id);
                transaction.commitAllowingStateLoss();
            }
        };

        session = new ConnectionHelper(getActivity(), itemClickListener);
        progressBar = view.findViewById(R.id.progressbar_portrait_fragment);
        noDataText = view.findViewById(R.id.textView_portrait_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_portrait_fragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // When offline, only a message shows and no request is made, so the list and the no-data
        // text stay hidden.
        if (session.isNetworkAvailable()) {
            // Signed-out users search as user "0".
            String userId = session.preferences.getBoolean(session.loginKey, false)
                    ? session.preferences.getString(session.userIdKey, null) : "0";
            search(userId, searchText, getArguments().getString("typeLayout"));
        } else {
            session.showMessage(getResources().getString(R.string.internet_connection));
        }
        return view;
    }

    private void search(String userId, String searchText, String typeLayout) {
        progressBar.setVisibility(View.VISIBLE);

        // The request starts from the encoder's fields serialized by Gson, and the search
        // properties are added to it. The whole JSON string is then encoded into the single "data"
        // form parameter.
        JsonObject mainObj = (JsonObject) new Gson().toJsonTree(new ApiRequestEncoder(getActivity()));
        mainObj.addProperty("method_name", "search_status");
        mainObj.addProperty("search_text", searchText);
        mainObj.addProperty("user_id", userId);
        mainObj.addProperty("filter_value", typeLayout);
        RequestParams params = new RequestParams();
        params.put("data", ApiRequestEncoder.encode(mainObj.toString()));

        new AsyncHttpClient().post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment is detached. Then getActivity() is null
                // and getResources() would throw, so parsing and messages are skipped.
                if (getActivity() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // The data array is read only when handleReplyStatus returns false for
                        // this reply.
                        if (!session.handleReplyStatus(jsonObject)) {
                            JSONArray jsonArray = jsonObject.getJSONArray(ApiConstants.dataKey);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject status = jsonArray.getJSONObject(i);
                                // Search results carry no downloaded files, so the video, gif and
                                // image names are empty strings. A status missing any listed key
                                // throws JSONException and lands in the catch.
                                statusList.add(new SavedItem("", status.getString("id"), status.getString("status_type"),
                                        status.getString("status_title"), status.getString("status_layout"),
                                        status.getString("status_thumbnail_b"), status.getString("status_thumbnail_s"),
                                        status.getString("total_viewer"), status.getString("total_likes"),
                                        status.getString("already_like"), status.getString("category_name"),
                                        status.getString("quote_bg"), status.getString("quote_font"),
                                        status.getString("is_favourite"), "", ""));
                            }
                            if (statusList.size() == 0) {
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                // One page holds all the results: no loading row.
                                StatusAdapter2 adapter = new StatusAdapter2(getActivity(), statusList, itemClickListener, "search");
                                // Called before setAdapter, so no view is observing yet and the
                                // count simply starts at the list size, with no spinner.
                                adapter.hideLoading();
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        session.showMessage(getResources().getString(R.string.failed_try_again));
                    }
                }
                // Runs whether or not the fragment is still attached.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    session.showMessage(getResources().getString(R.string.failed_try_again));
                }
            }
        });
    }
}
