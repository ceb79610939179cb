/*
 * Lists server statuses, with a trailing progress-spinner row that stays until hideLoading is
 * called. While loading, the item count is the list size plus one. Any position at or past the
 * list size is the spinner, both for view type and for binding. Rows show the title and an info
 * line built by info, which StatusDetailFragment also uses. Taps go to the listener with the
 * item's id, status type and quote background.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.R;

import java.util.List;

import app.listener.StatusClickListener;
import app.model.SavedItem;

/**
 * One row per server status, and a loading row at the end while more may come. A tap hands on
 * (position, id, type, status type, id, quote background).
 */
public class StatusAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_STATUS = 0;
    private static final int VIEW_LOADING = 1;
    private final Activity activity;
    private final List<SavedItem> statusList;
    private final StatusClickListener listener;
    private final String type;
    /**
     * Starts true, so a fresh adapter shows the spinner row until hideLoading runs.
     */
    private boolean loading = true;

    public StatusAdapter2(Activity activity, List<SavedItem> statusList, StatusClickListener listener, String type) {
        this.activity = activity;
        this.statusList = statusList;
        this.listener = listener;
        this.type = type;
    }

    /** Category, likes and views, then the liked and favourite marks. */
    public static String info(Context context, String category, String likes, String views, String alreadyLike, String isFavourite) {
        String info = context.getString(R.string.status_info, category, likes, views);
        // Only the exact string "true" adds a mark; null, "false" or "1" add nothing. With both
        // flags true, the line reads the base text, then " · " and liked, then " · " and
        // favourite.
        if ("true".equals(alreadyLike)) {
            info += " · " + context.getString(R.string.liked);
        }
        if ("true".equals(isFavourite)) {
            info += " · " + context.getString(R.string.favourite);
        }
        return info;
    }

    public void hideLoading() {
        // The guard makes repeat calls harmless. The spinner sits at index statusList.size(), so
        // with 3 statuses item 3 is removed and the count drops from 4 to 3.
        if (loading) {
            loading = false;
            notifyItemRemoved(statusList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < statusList.size() ? VIEW_STATUS : VIEW_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == VIEW_STATUS
                ? LayoutInflater.from(activity).inflate(R.layout.status_row, parent, false)
                : new ProgressBar(activity);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The spinner row has nothing to bind.
        if (position >= statusList.size()) {
            return;
        }
        final SavedItem item = statusList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.textView_status_title)).setText(item.getStatusTitle());
        ((TextView) holder.itemView.findViewById(R.id.textView_status_info)).setText(info(activity, item.getCategoryName(),
                item.getTotalLikes(), item.getTotalViewer(), item.getAlreadyLike(), item.getIsFavourite()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(holder.getAdapterPosition(), item.getId(), type, item.getStatusType(), item.getId(), item.getQuoteBg());
            }
        });
    }

    @Override
    public int getItemCount() {
        return statusList.size() + (loading ? 1 : 0);
    }
}
