/*
 * Binds saved items into RecyclerView rows using StatusAdapter's view holder, so the inflated
 * layout must hold the same image and text ids. Each row's title comes from the item. Its picture
 * comes from a file under the video or image download folder, chosen by the item's type.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;

import java.io.File;
import java.util.List;

import app.model.SavedItem;

/** One row per saved item: the picture of its downloaded file and its title. */
public class SavedItemListAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private final Activity activity;
    private final List<SavedItem> items;
    private final int layout;

    public SavedItemListAdapter(Activity activity, List<SavedItem> items) {
        this(activity, items, R.layout.media_row);
    }

    /**
     * Package-private so the grid subclass can pass a different layout. The list is held by
     * reference, not copied, so later changes to it need a notify call.
     */
    SavedItemListAdapter(Activity activity, List<SavedItem> items, int layout) {
        this.activity = activity;
        this.items = items;
        this.layout = layout;
    }

    @NonNull
    @Override
    public StatusAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusAdapter.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StatusAdapter.ViewHolder holder, int position) {
        SavedItem item = items.get(position);
        holder.name.setText(item.getStatusTitle());
        File file;
        // A "gif" item looks in the image folder under its gif name. Any type other than "video"
        // or "gif" falls back to the image name.
        switch (item.getType()) {
            case "video":
                file = new File(ApiConstants.videoDownloadPath, item.getVideoName());
                break;
            case "gif":
                file = new File(ApiConstants.imageDownloadPath, item.getGifName());
                break;
            default:
                file = new File(ApiConstants.imageDownloadPath, item.getImageName());
                break;
        }
        holder.image.setImageBitmap(StatusAdapter.preview(file));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
