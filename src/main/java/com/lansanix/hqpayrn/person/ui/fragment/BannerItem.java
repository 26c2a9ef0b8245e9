package com.lansanix.hqpayrn.person.ui.fragment;

/** One banner of the private user's home page: its picture address and the link a click opens. */
public class BannerItem {
    private final int id;
    private final String title;
    private final String type;
    private final String imageUrl;
    private final String link;
    private int clickCount;

    public BannerItem(int id, String title, String type, String imageUrl, String link) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    /** The address a click opens: the banner's link. */
    public String getUrl() {
        return link;
    }

    /** Counts a click on this banner. */
    public void recordClick() {
        clickCount++;
    }

    public int getClickCount() {
        return clickCount;
    }
}
