/*
 * Holds one status as strings. Identity, title, layout, thumbnails and quote style are fixed at
 * construction. The view and like counts and the liked and favourite flags have setters, so a list
 * can update a row in place. The constructor's argument order matches FavoritesDatabase's column
 * order, which builds items from rows by position.
 */
package app.model;

/**
 * A status from the server, or saved by the user with the names of its downloaded files (the
 * server's lists leave those empty).
 */
public class SavedItem {

    private final String videoName, id, statusType, statusTitle, statusLayout, statusThumbB, statusThumbS;
    /**
     * Counts stay strings as the server and database give them; nothing here parses them.
     */
    private String totalViewer, totalLikes, alreadyLike;
    private final String categoryName, quoteBg, quoteFont;
    private String isFavourite;
    private final String gifName, imageName;

    /**
     * No argument is checked, so nulls and empty strings are stored as given. The server lists
     * pass "" for the three file names.
     */
    public SavedItem(String videoName, String id, String statusType, String statusTitle, String statusLayout,
                     String statusThumbB, String statusThumbS, String totalViewer, String totalLikes,
                     String alreadyLike, String categoryName, String quoteBg, String quoteFont,
                     String isFavourite, String gifName, String imageName) {
        this.videoName = videoName;
        this.id = id;
        this.statusType = statusType;
        this.statusTitle = statusTitle;
        this.statusLayout = statusLayout;
        this.statusThumbB = statusThumbB;
        this.statusThumbS = statusThumbS;
        this.totalViewer = totalViewer;
        this.totalLikes = totalLikes;
        this.alreadyLike = alreadyLike;
        this.categoryName = categoryName;
        this.quoteBg = quoteBg;
        this.quoteFont = quoteFont;
        this.isFavourite = isFavourite;
        this.gifName = gifName;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    /** The status type under the name the saved-items screens use: video, gif, or else image. */
    public String getType() {
        return statusType;
    }

    public String getStatusType() {
        return statusType;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getQuoteBg() {
        return quoteBg;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getGifName() {
        return gifName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTotalViewer() {
        return totalViewer;
    }

    /**
     * Setters only replace the stored value; an adapter shows the new value once that row is
     * rebound.
     */
    public void setTotalViewer(String totalViewer) {
        this.totalViewer = totalViewer;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getAlreadyLike() {
        return alreadyLike;
    }

    public void setAlreadyLike(String alreadyLike) {
        this.alreadyLike = alreadyLike;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(String isFavourite) {
        this.isFavourite = isFavourite;
    }
}
