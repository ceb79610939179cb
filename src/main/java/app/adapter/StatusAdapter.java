/*
 * Shows local status files as grid cells and reports taps to a listener the caller supplies. Each
 * cell's picture comes from preview, which returns a video thumbnail or a decoded image depending
 * on the file suffix; the saved-item adapter uses preview too. The saved-item adapter also shares
 * this ViewHolder. The type string given at construction is passed through unchanged on every tap.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.R;

import java.io.File;
import java.util.List;

import app.listener.StatusClickListener;

/** One grid cell per status file: its picture and its name. A tap hands on its position and path. */
public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private final Activity activity;
    private final List<File> files;
    private final StatusClickListener listener;
    private final String type;

    public StatusAdapter(Activity activity, List<File> files, StatusClickListener listener, String type) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
        this.type = type;
    }

    /** A frame of a video, or the image itself; null where none decodes (the cell's grey shows). */
    static Bitmap preview(File file) {
        // Only a lower-case ".mp4" suffix counts as video, so "clip.MP4" or a ".gif" goes to the
        // image decoder.
        if (file.getName().endsWith(".mp4")) {
            return ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.media_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final File file = files.get(position);
        holder.name.setText(file.getName());
        holder.image.setImageBitmap(preview(file));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind, so it follows
                // moves made since binding. The three trailing values are empty strings for local
                // files.
                listener.onItemClick(holder.getAdapterPosition(), file.getPath(), type, "", "", "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /** The picture and the name of one media cell or row. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            // Looked up once per inflated view, so binding does no view searches. Both media_cell
            // and media_row must carry these ids.
            image = view.findViewById(R.id.imageView_media);
            name = view.findViewById(R.id.textView_media);
        }
    }
}
