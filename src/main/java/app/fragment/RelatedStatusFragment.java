/*
 * Lists statuses related to one post and category in a paged RecyclerView, opens a detail screen
 * when an item is tapped, and keeps entries in step with like, view and favourite changes
 * published on the event bus. The arguments type, post_id, cat_id and typeLayout are read once in
 * onCreateView; loadStatuses picks the user id (the stored id when logged in, "0" otherwise) and
 * requestRelatedStatuses posts an encoded "related_status" request for the current page. The first
 * response creates the adapter over statusList; later pages, started by the scroll listener after
 * a one-second delay, append to that same list and notify the adapter. Typing in the search view
 * replaces this screen with a search result screen.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.MainActivity;
import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ApiRequestEncoder;
import com.earnpearl.status.Util.ConnectionHelper;
import com.earnpearl.status.Util.EndlessScrollListener;
import com.earnpearl.status.Util.EventBusManager;
import com.earnpearl.status.Util.StatusEvent;
import com.earnpearl.status.Util.StatusUpdateEvent;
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

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedStatusFragment extends Fragment {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private StatusAdapter2 adapter;
    private LayoutAnimationController layoutAnimation;
    /**
     * Set once an empty page arrives after the adapter exists; from then on the scroll listener
     * stops requesting pages.
     */
    private Boolean noMoreData = false;
    /**
     * One-based page number sent with each request; it is incremented before every load-more
     * request and never reset in this instance.
     */
    private int page = 1;
    private String postId, catId, type, typeLayout;
    private ConnectionHelper session;
    /**
     * The one list the adapter shows: responses append to it and both event handlers change its
     * entries in place, so it must stay the same object after the adapter is created.
     */
    private List<SavedItem> statusList;
    private MaterialTextView noDataText;
    /**
     * Shared by the adapter and ConnectionHelper, so taps from either path open the same detail
     * screen.
     */
    private StatusClickListener itemClickListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.portrait_fragment, container, false);
        // Registered here and unregistered in onDestroyView, so events only reach this fragment while its
        // view exists.
        EventBusManager.getBus().register(this);
        MainActivity.toolbar.setTitle(getResources().getString(R.string.related_status));

        statusList = new ArrayList<>();
        // Adds StatusDetailFragment on top of this one instead of replacing it, with a back stack
        // entry named by id, so Back returns to this list; idSpecific, not id, is what the detail
        // screen receives as "id".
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
                transaction.add(R.id.frameLayout_main, fragment, id);
                transaction.addToBackStack(id);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, accepting that it may be lost on restore.
                transaction.commitAllowingStateLoss();
            }
        };

        session = new ConnectionHelper(getActivity(), itemClickListener);
        // The fragment must be created with arguments; these four strings are read once and reused
        // for every page request.
        type = getArguments().getString("type");
        postId = getArguments().getString("post_id");
        catId = getArguments().getString("cat_id");
        typeLayout = getArguments().getString("typeLayout");
        layoutAnimation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        progressBar = view.findViewById(R.id.progressbar_portrait_fragment);
        noDataText = view.findViewById(R.id.textView_portrait_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_portrait_fragment);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // When more data may exist, page is incremented inside the delayed runnable so the request
        // that follows uses the new number; after noMoreData only the adapter's loading row is
        // hidden.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                if (!noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadStatuses();
                        }
                    }, 1000);
                } else {
                    adapter.hideLoading();
                }
            }
        });


        // Requests page 1; the result decides whether the adapter is created or the empty text is
        // shown.
        loadStatuses();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * popBackStack() is asynchronous, so the count stays the same during the loop and one pop is
     * queued for each entry: the whole back stack is cleared.
     */
    private void clearBackStack() {
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Guests are sent as user "0"; offline, only a message is shown and nothing retries
     * automatically.
     */
    private void loadStatuses() {
        if (getActivity() != null) {
            if (session.isNetworkAvailable()) {
                if (session.preferences.getBoolean(session.loginKey, false)) {
                    requestRelatedStatuses(session.preferences.getString(session.userIdKey, null), postId, catId, typeLayout);
                } else {
                    requestRelatedStatuses("0", postId, catId, typeLayout);
                }
            } else {
                session.showMessage(getResources().getString(R.string.internet_connection));
            }
        }
    }

    private void requestRelatedStatuses(String userId, String postId, String catId, final String typeLayout) {
        // A null adapter marks the first load: the list is emptied and the full-screen progress
        // bar shown, whereas later pages rely on the adapter's own loading row.
        if (adapter == null) {
            statusList.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            JsonObject mainObj = (JsonObject) new Gson().toJsonTree(new ApiRequestEncoder(getActivity()));
            mainObj.addProperty("method_name", "related_status");
            mainObj.addProperty("post_id", postId);
            mainObj.addProperty("cat_id", catId);
            mainObj.addProperty("user_id", userId);
            mainObj.addProperty("page", page);
            mainObj.addProperty("filter_value", typeLayout);
            // Language ids come from preferences, with an empty string when none are stored.
            mainObj.addProperty("lang_ids", session.preferences.getString(session.languageIdsKey, ""));

            params.put("data", ApiRequestEncoder.encode(mainObj.toString()));

            client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (getActivity() != null) {

                        String response = new String(responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Same status handling as other requests: "-2" goes to
                            // handleAccountStatus, other statuses are shown as messages and the
                            // list is left unchanged.
                            if (jsonObject.has(ApiConstants.statusKey)) {
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                if (status.equals("-2")) {
                                    session.handleAccountStatus(message);
                                } else {
                                    session.showMessage(message);
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray(ApiConstants.dataKey);

                                // A missing key in any element throws JSONException, which skips
                                // the adapter update below; entries parsed before it stay in
                                // statusList.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject statusObject = jsonArray.getJSONObject(i);

                                    String id = statusObject.getString("id");
                                    String statusType = statusObject.getString("status_type");
                                    String statusTitle = statusObject.getString("status_title");
                                    String statusLayout = statusObject.getString("status_layout");
                                    String statusThumbB = statusObject.getString("status_thumbnail_b");
                                    String statusThumbS = statusObject.getString("status_thumbnail_s");
                                    String totalLikes = statusObject.getString("total_likes");
                                    String totalViewer = statusObject.getString("total_viewer");
                                    String categoryName = statusObject.getString("category_name");
                                    String alreadyLike = statusObject.getString("already_like");
                                    String quoteBg = statusObject.getString("quote_bg");
                                    String quoteFont = statusObject.getString("quote_font");
                                    String isFavouriteStatus = statusObject.getString("is_favourite");

                                    // The first and last two SavedItem fields are not part of this
                                    // response and are filled with empty strings.
                                    statusList.add(new SavedItem(
                                            "",
                                            id,
                                            statusType,
                                            statusTitle,
                                            statusLayout,
                                            statusThumbB,
                                            statusThumbS,
                                            totalViewer,
                                            totalLikes,
                                            alreadyLike,
                                            categoryName,
                                            quoteBg,
                                            quoteFont,
                                            isFavouriteStatus,
                                            "",
                                            ""));
                                }

                                // An empty page ends paging only when the adapter already exists;
                                // an empty first page instead shows noDataText below.
                                if (jsonArray.length() == 0 && adapter != null) {
                                    noMoreData = true;
                                    adapter.hideLoading();
                                }

                                // Example: page 1 with 10 items creates the adapter with the
                                // fall-down animation; page 2 with 10 more leaves 20 in the list
                                // and calls notifyDataSetChanged; an empty page 3 sets noMoreData.
                                if (adapter == null) {
                                    if (statusList.size() == 0) {
                                        noDataText.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataText.setVisibility(View.GONE);
                                        adapter = new StatusAdapter2(getActivity(), statusList, itemClickListener, type);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutAnimation(layoutAnimation);
                                    }
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            session.showMessage(getResources().getString(R.string.failed_try_again));
                        }

                    }
                    // Hidden after every successful response, including ones that arrive after the
                    // fragment has left its activity.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so event handlers stop once the view is
        // destroyed.
        EventBusManager.getBus().unregister(this);
    }

    // Applies like/view count changes made elsewhere to the matching list entry
    @Subscribe
    public void getMessage(StatusEvent message) {
        // Events are ignored until the first page has created the adapter; an entry matches only
        // when both id and status type are equal.
        if (adapter != null) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).getId().equals(message.getId())
                        && statusList.get(i).getStatusType().equals(message.getStatusType())) {
                    // An event type other than like, view or all changes no field, but the
                    // matching row is still redrawn.
                    switch (message.getEventType()) {
                        case "like":
                            statusList.get(i).setTotalLikes(message.getTotalLikes());
                            statusList.get(i).setAlreadyLike(message.getAlreadyLike());
                            break;
                        case "view":
                            statusList.get(i).setTotalViewer(message.getTotalViewer());
                            break;
                        case "all":
                            statusList.get(i).setTotalViewer(message.getTotalViewer());
                            statusList.get(i).setTotalLikes(message.getTotalLikes());
                            statusList.get(i).setAlreadyLike(message.getAlreadyLike());
                            break;
                    }
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    // Applies favourite changes made elsewhere to the matching list entry
    @Subscribe
    public void getNotify(StatusUpdateEvent message) {
        // Matches on id and status type like getMessage, sets only the favourite flag and redraws
        // each matching row.
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i).getId().equals(message.getId())
                    && statusList.get(i).getStatusType().equals(message.getStatusType())) {
                statusList.get(i).setIsFavourite(message.getIsFavourite());
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Cleared first so only the search menu's items appear while this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ic_searchView));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newInput) {

                // Every text change clears the back stack and replaces the main container with a
                // SearchResultFragment for the current text, tagged by that text, in landscape
                // layout and without a back stack entry.
                if (session.isNetworkAvailable()) {
                    clearBackStack();
                    Fragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("search_menu", newInput);
                    bundle.putString("typeLayout", "Landscape");
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameLayout_main, fragment, newInput);
                    transaction.commitAllowingStateLoss();
                } else {
                    session.showMessage(getResources().getString(R.string.internet_connection));
                }
                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
}
