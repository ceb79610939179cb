/*
 * Shows the signed-in user's reference code, fetched from the API, and lets the user copy it to
 * the clipboard or share it through a chooser. onCreateView inflates the layout, checks the
 * network and then the stored login flag, and either calls loadReferenceCode with the stored user
 * id or hides the content and explains why in noDataText. loadReferenceCode posts an encoded
 * "user_profile" request; on success it stores the code in referenceCode, displays it and only
 * then attaches the copy handler. The share menu item is shown only to logged-in users and does
 * nothing until referenceCode holds a non-empty value, so sharing depends on that request having
 * succeeded.
 */
package app.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceCodeFragment extends Fragment {

    private TextView referenceCodeView;
    private LinearLayout copyLayout;
    /**
     * Set only by a successful user_profile response; the copy handler and the share action read
     * it, and the share action treats null or empty as not loaded yet.
     */
    private String referenceCode;
    private ConnectionHelper session;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private MaterialTextView noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.reference_code_fragment, container, false);
        // MainActivity.toolbar is a static toolbar shared across screens, so the title is reset
        // each time this view is created.
        MainActivity.toolbar.setTitle(getResources().getString(R.string.reference_code));

        session = new ConnectionHelper(getActivity());
        progressBar = view.findViewById(R.id.progressbar_reference_code);

        contentLayout = view.findViewById(R.id.relativeLayout_reference_code_fragment);
        copyLayout = view.findViewById(R.id.linearLayout_copy_reference_code);
        referenceCodeView = view.findViewById(R.id.textView_reference_code);
        noDataText = view.findViewById(R.id.textView_noDataFound_reference_code);

        // Network is checked before login: offline, the no_data_found text and the connection
        // message are shown whether or not the user is logged in.
        if (session.isNetworkAvailable()) {
            if (session.preferences.getBoolean(session.loginKey, false)) {
                noDataText.setVisibility(View.GONE);
                loadReferenceCode(session.preferences.getString(session.userIdKey, null));
            } else {
                noDataText.setText(getResources().getString(R.string.you_have_not_login));
                contentLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            noDataText.setText(getResources().getString(R.string.no_data_found));
            contentLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            session.showMessage(getResources().getString(R.string.internet_connection));
        }

        // Needed so onCreateOptionsMenu below is called and the share item appears.
        setHasOptionsMenu(true);
        return view;
    }

    public void loadReferenceCode(String userId) {
        // The progress bar is shown before the activity check, so when there is no activity no
        // request is sent and the bar is never hidden again.
        progressBar.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // The request body starts as the Gson tree of an ApiRequestEncoder built from the
            // activity, so its fields go with every call; the method name and user id are added on
            // top.
            JsonObject mainObj = (JsonObject) new Gson().toJsonTree(new ApiRequestEncoder(getActivity()));
            mainObj.addProperty("method_name", "user_profile");
            mainObj.addProperty("user_id", userId);

            // The whole JSON body travels as one encoded form field named "data".
            params.put("data", ApiRequestEncoder.encode(mainObj.toString()));

            client.post(ApiConstants.url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // The response can arrive after the fragment has left its activity; UI work is
                    // skipped then, but the progress bar is still hidden below.
                    if (getActivity() != null) {

                        String response = new String(responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A top-level status key means an account or error message instead of
                            // data: "-2" goes to handleAccountStatus, any other status is shown as
                            // a message.
                            if (jsonObject.has(ApiConstants.statusKey)) {
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                if (status.equals("-2")) {
                                    session.handleAccountStatus(message);
                                } else {
                                    session.showMessage(message);
                                }
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                                String success = dataObject.getString("success");
                                // Any success value other than "1" leaves the view as it is,
                                // without a message.
                                if (success.equals("1")) {
                                    referenceCode = dataObject.getString("user_code");

                                    referenceCodeView.setText(referenceCode);

                                    // The listener is attached only once a code has arrived, so
                                    // taps on the copy area before that do nothing.
                                    copyLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("label", referenceCode);
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(getActivity(), getResources().getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key all end in the same generic retry
                            // message.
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
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Cleared first so items from the activity or earlier fragments do not remain next to the
        // share item.
        menu.clear();
        inflater.inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.action_share);

        // Visibility follows the login flag at the moment the menu is built.
        if (session.preferences.getBoolean(session.loginKey, false)){
            item.setVisible(true);
        }else {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:

                // Until a code has loaded, choosing share is ignored.
                if (referenceCode != null && !referenceCode.equals("")) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The body is the localized label, ":-", the code, a blank line and a store
                    // listing address built from the package name; for code "AB12" it begins
                    // "<label>:-AB12" followed by two newlines.
                    String body = getResources().getString(R.string.your_reference_code) + ":-" + referenceCode + "\n\n" +
                            "https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName();

                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
                }

                break;
        }
        // Share handling does not consume the event; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }
}
