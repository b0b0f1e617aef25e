/*
 * Response holder for banners: an array of BannerBean entries, each with an image, a link type, a
 * URL and a link value, filled through the setters.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BannersBean
{
    /**
     * Stays null until setBanners is called, so a response without banners leaves it null.
     */
    private BannerBean[] banners;

    public void setBanners(BannerBean[] banners)
    {
        this.banners = banners;
    }

    public BannerBean[] getBanners()
    {
        return banners;
    }


    /**
     * One banner entry; the LINK_TYPE constants name the values expected in linkType, from 0 for
     * none up to 4 for a page.
     */
    public static class BannerBean
    {
        public static final int LINK_TYPE_NONE = 0;
        public static final int LINK_TYPE_URL = 1;
        public static final int LINK_TYPE_ROOM_ID = 2;
        public static final int LINK_TYPE_DIALOG = 3;
        public static final int LINK_TYPE_PAGE = 4;
        private String image;
        /**
         * A plain int that defaults to 0, which equals LINK_TYPE_NONE when the value is never set.
         */
        private int linkType;
        private String url;
        private String linkValue;

        public void setImage(String image)
        {
            this.image = image;
        }

        public String getImage()
        {
            return image;
        }

        public void setLinkType(int linkType)
        {
            this.linkType = linkType;
        }

        public int getLinkType()
        {
            return linkType;
        }

        public void setLinkValue(String linkValue)
        {
            this.linkValue = linkValue;
        }

        public String getLinkValue()
        {
            return linkValue;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        /**
         * Source-retained and not applied to linkType or its setter, so any int is accepted at
         * runtime.
         */
        @IntDef({LINK_TYPE_NONE, LINK_TYPE_URL, LINK_TYPE_ROOM_ID, LINK_TYPE_DIALOG, LINK_TYPE_PAGE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LinkType
        {
        }
    }
}
