/*
 * Reuses the saved-item list adapter unchanged, only inflating each item into the media_cell grid
 * layout.
 */
package app.adapter;

import android.app.Activity;

import com.earnpearl.status.R;

import java.util.List;

import app.model.SavedItem;

/** The saved items as grid cells. */
public class SavedItemGridAdapter extends SavedItemListAdapter {

    public SavedItemGridAdapter(Activity activity, List<SavedItem> items) {
        super(activity, items, R.layout.media_cell);
    }
}
