package com.evdarex.centralhub.services.config;

import com.evdarex.centralhub.services.config.beans.LocalConfigBean;

/**
 * The app's own settings: the local config (ids of the services, the server config URL, the
 * channel) and a few names the app shows.
 */
public interface IConfigProvider {
    LocalConfigBean getLocalConfig();

    String getAlbumName();

    String getAppName();

    DefaultToneBean getDefaultTone();

    /**
     * The ringtone used when the user has chosen none: a shown name, an asset path and its length
     * in seconds.
     */
    class DefaultToneBean {
        private String name;
        private String path;
        private int duration;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
