/*
 * Stores saved statuses in one SQLite table in which every column is TEXT, named and ordered by
 * COLUMNS. getItems reads back the rows of one layout in that column order and maps them by
 * position onto SavedItem's constructor. deleteItem removes rows by id and status type.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.model.SavedItem;

/** The statuses the user saved, with the names of their downloaded files and their layout type. */
public class FavoritesDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "saved_status";
    /** The columns in the order of SavedItem's constructor. */
    private static final String[] COLUMNS = {"video_name", "id", "status_type", "status_title", "status_layout",
            "status_thumbnail_b", "status_thumbnail_s", "total_viewer", "total_likes", "already_like",
            "category_name", "quote_bg", "quote_font", "is_favourite", "gif_name", "image_name"};

    public FavoritesDatabase(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Joining gives "video_name TEXT, id TEXT, ..., image_name TEXT"; the join leaves the last
        // column bare, so the final " TEXT" types it.
        db.execSQL("CREATE TABLE " + TABLE + " (" + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<SavedItem> getItems(String layoutType) {
        List<SavedItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "status_layout = ?",
                new String[]{layoutType}, null, null, null)) {
            while (cursor.moveToNext()) {
                String[] values = new String[COLUMNS.length];
                for (int i = 0; i < values.length; i++) {
                    // Index i matches COLUMNS[i] because the query projects COLUMNS in that order.
                    // A NULL column yields null.
                    values[i] = cursor.getString(i);
                }
                items.add(new SavedItem(values[0], values[1], values[2], values[3], values[4], values[5],
                        values[6], values[7], values[8], values[9], values[10], values[11], values[12],
                        values[13], values[14], values[15]));
            }
        }
        return items;
    }

    public void deleteItem(String id, String type) {
        // Every row matching both id and status type is removed, so duplicates go together. If
        // nothing matches, nothing is deleted.
        getWritableDatabase().delete(TABLE, "id = ? AND status_type = ?", new String[]{id, type});
    }
}
