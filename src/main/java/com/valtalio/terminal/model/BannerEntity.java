/*
 * Holds the image URL of one banner in the home feed's header row.
 */
package com.valtalio.terminal.model;

public class BannerEntity {
    String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
