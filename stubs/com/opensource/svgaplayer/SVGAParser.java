package com.opensource.svgaplayer;

import android.content.Context;

/**
 * Stand-in for the vector-animation player's parser (a renderer): the shared parser keeps the
 * context it is initialised with; it parses nothing.
 */
public class SVGAParser {
    public static final Companion Companion = new Companion();
    private static final SVGAParser shareParser = new SVGAParser();
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public static final class Companion {
        public SVGAParser shareParser() {
            return shareParser;
        }
    }
}
