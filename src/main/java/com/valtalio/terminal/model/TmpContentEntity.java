/*
 * Holds the title, description and image URL of one home feed card row.
 */
package com.valtalio.terminal.model;

public class TmpContentEntity {
    String title;
    String desc;
    String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
