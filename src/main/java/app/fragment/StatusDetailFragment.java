/*
 * Shows one server status, loaded by a single_status request as soon as the view is created, and
 * offers like, favourite and related buttons. The first load and each button go through send,
 * which posts the method name, post id and user id. A successful reply's data object goes to show,
 * which refreshes the title and info, stores the category and layout, and posts an event so lists
 * can update. openRelated needs that stored category, so it only acts after a reply has arrived.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ApiRequestEncoder;
import com.earnpearl.status.Util.ConnectionHelper;
import com.earnpearl.status.Util.EventBusManager;
import com.earnpearl.status.Util.StatusEvent;
import com.earnpearl.status.Util.StatusUpdateEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.adapter.StatusAdapter2;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One status from the server ("id"), counted as viewed; it can be liked, made a favourite, and its
 * related statuses opened. Each change is posted for the lists that show this status.
 */
public class StatusDetailFragment extends Fragment {
    /**
     * catId and statusLayout stay null until the first successful reply. id, type and statusType
     * come from the arguments and do not change.
     */
    private String id, type, statusType, catId, statusLayout;
    private ConnectionHelper session;
    private ProgressBar progressBar;
    private TextView titleView, infoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_detail_fragment, container, false);
        // The arguments must hold "id", "type" and "status_type", as the search screen's listener
        // puts them.
        id = getArguments().getString("id");
        type = getArguments().getString("type");
        statusType = getArguments().getString("status_type");

        session = new ConnectionHelper(getActivity());
        progressBar = view.findViewById(R.id.progressbar_status_detail);
        titleView = view.findViewById(R.id.textView_status_title);
        infoView = view.findViewById(R.id.textView_status_info);

        view.findViewById(R.id.button_like_status_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("status_like");
            }
        });
        view.findViewById(R.id.button_favourite_status_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("status_favourite");
            }
        });
        view.findViewById(R.id.button_related_status_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelated();
            }
        });

        send("single_status");
        return view;
    }

    private void openRelated() {
        // The category and layout are known once the status has loaded.
        if (catId != null) {
            Fragment fragment = new RelatedStatusFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("post_id", id);
            bundle.putString("cat_id", catId);
            bundle.putString("typeLayout", statusLayout);
            fragment.setArguments(bundle);
            // replace removes this detail from the container, and addToBackStack lets back bring
            // it again. The status id serves as both the tag and the back-stack name.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout_main, fragment, id).addToBackStack(id).commit();
        }
    }

    /** Asks the server for the status ("single_status"), or to toggle its like or favourite. */
    private void send(final String methodName) {
        // When offline, a button press or the first load only shows a message, and nothing retries
        // later.
        if (!session.isNetworkAvailable()) {
            session.showMessage(getResources().getString(R.string.internet_connection));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        JsonObject mainObj = (JsonObject) new Gson().toJsonTree(new ApiRequestEncoder(getActivity()));
        mainObj.addProperty("method_name", methodName);
        mainObj.addProperty("post_id", id);
        // A signed-in user sends the stored user id; anyone else sends "0", as the search screen
        // does.
        mainObj.addProperty("user_id", session.preferences.getBoolean(session.loginKey, false)
                ? session.preferences.getString(session.userIdKey, null) : "0");
        RequestParams params = new RequestParams();
        params.put("data", ApiRequestEncoder.encode(mainObj.toString()));

        new AsyncHttpClient().post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Skipped when the fragment is detached by the time the reply arrives, since show
                // and getResources need an activity.
                if (getActivity() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (!session.handleReplyStatus(jsonObject)) {
                            // Like and favourite replies are read the same way as the load. Their
                            // data object must hold every field show reads, or the JSONException
                            // leads to the failure message.
                            show(jsonObject.getJSONObject(ApiConstants.dataKey), methodName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        session.showMessage(getResources().getString(R.string.failed_try_again));
                    }
                }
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

    private void show(JSONObject status, String methodName) throws JSONException {
        // Stored for openRelated. Every reply, including a like or favourite, overwrites them.
        catId = status.getString("cat_id");
        statusLayout = status.getString("status_layout");
        String totalLikes = status.getString("total_likes");
        String alreadyLike = status.getString("already_like");
        String totalViewer = status.getString("total_viewer");
        String isFavourite = status.getString("is_favourite");
        titleView.setText(status.getString("status_title"));
        // The title and info are refreshed from every reply, so a like reply shows the new count
        // and the liked mark at once.
        infoView.setText(StatusAdapter2.info(getActivity(), status.getString("category_name"),
                totalLikes, totalViewer, alreadyLike, isFavourite));

        // The method name picks the event. The first load reports a view and a like reports a
        // like, both with the reply's counts. Anything else, which here is status_favourite, posts
        // only the favourite flag in a StatusUpdateEvent.
        switch (methodName) {
            case "single_status":
                EventBusManager.getBus().post(new StatusEvent(id, statusType, "view", totalLikes, alreadyLike, totalViewer));
                break;
            case "status_like":
                EventBusManager.getBus().post(new StatusEvent(id, statusType, "like", totalLikes, alreadyLike, totalViewer));
                break;
            default:
                EventBusManager.getBus().post(new StatusUpdateEvent(id, statusType, isFavourite));
                break;
        }
    }
}
