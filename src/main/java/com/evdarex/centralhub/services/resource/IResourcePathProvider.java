package com.evdarex.centralhub.services.resource;

/**
 * Turns the file paths the API returns (voice messages, videos) into URLs on the file server.
 */
public interface IResourcePathProvider {
    String buildFileFullUrl(String path);

    String buildVideoFullUrl(String path);

    /**
     * The URL of a still image taken from the video.
     */
    String buildVideoSnapshotFullUrl(String path);
}
