/*
 * Holds one banner's title plus an int and a string image reference.
 */
package wight;

public class BannerItem {
    public int imgUrl;
    public String title;

    public String imgstringUrl;
}
