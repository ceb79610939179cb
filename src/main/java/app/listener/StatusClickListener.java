package app.listener;

/** A tap on a list item: its position and the values that item hands on. */
public interface StatusClickListener {

    /**
     * Callers fill the slots their own way. StatusAdapter leaves the last three empty.
     */
    void onItemClick(int position, String videoItem, String type, String itemId, String shareApp, String shareOther);
}
