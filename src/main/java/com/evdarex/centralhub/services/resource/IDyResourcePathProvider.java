package com.evdarex.centralhub.services.resource;

/**
 * Turns a dynamic resource path into its URL on the dynamic resource server.
 */
public interface IDyResourcePathProvider {
    String buildFileFullUrl(String path);
}
