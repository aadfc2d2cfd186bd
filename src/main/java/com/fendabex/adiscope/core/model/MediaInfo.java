/*
 * Only holds the empty NetworkMeta type, which adapter calls pass along.
 */
package com.fendabex.adiscope.core.model;

public class MediaInfo {
    /** A network's settings for the media; the adapters only pass it on. */
    public static class NetworkMeta {
    }
}
