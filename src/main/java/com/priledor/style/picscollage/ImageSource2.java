package com.priledor.style.picscollage;

import java.util.Locale;

/**
 * Where an image comes from, written as a URI with a scheme prefix: "file://" + path,
 * "assets://" + path, "drawable://" + resource id and so on.
 */
public final class ImageSource2 {

    private ImageSource2() {
    }

    public enum ImageSourceType {
        HTTP("http"),
        HTTPS("https"),
        FILE("file"),
        CONTENT("content"),
        ASSETS("assets"),
        DRAWABLE("drawable"),
        UNKNOWN("");

        private final String scheme;
        private final String prefix;

        ImageSourceType(String scheme) {
            this.scheme = scheme;
            this.prefix = scheme + "://";
        }

        /** The type a URI is written in; UNKNOWN when no scheme matches. */
        public static ImageSourceType ofUri(String uri) {
            if (uri != null) {
                for (ImageSourceType type : values()) {
                    if (type != UNKNOWN && type.belongsTo(uri)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(prefix);
        }

        /** Puts the scheme in front of a path: FILE.wrap("/a.png") is "file:///a.png". */
        public String wrap(String path) {
            return prefix + path;
        }

        /** Takes the scheme off a URI of this type. */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(
                        String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
            }
            return uri.substring(prefix.length());
        }
    }
}
