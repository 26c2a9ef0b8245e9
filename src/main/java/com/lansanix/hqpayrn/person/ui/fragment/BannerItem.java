package com.lansanix.hqpayrn.person.ui.fragment;

/** One banner of the private user's home page: its picture address and the link a click opens. */
public class BannerItem {
    public final String imageUrl;
    public final String link;

    /** The id, title and type the home page passes are not shown anywhere, so they are not kept. */
    public BannerItem(int id, String title, String type, String imageUrl, String link) {
        this.imageUrl = imageUrl;
        this.link = link;
    }

    /** The address a click opens: the banner's link. */
    public String getUrl() {
        return link;
    }

    /** A click on this banner; nothing in the app counts them. */
    public void recordClick() {
    }
}
