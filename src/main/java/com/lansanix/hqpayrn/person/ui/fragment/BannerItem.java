package com.lansanix.hqpayrn.person.ui.fragment;

/** One banner of the private user's home page: its picture address and the link a click opens. */
public class BannerItem {
    private final String imageUrl;
    private final String link;
    private int clickCount;

    /** The id, title and type the home page passes are not shown anywhere, so they are not kept. */
    public BannerItem(int id, String title, String type, String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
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
}
