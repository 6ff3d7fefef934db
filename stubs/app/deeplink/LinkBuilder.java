// Stand-in for the deep-link SDK the app reaches under the renamed package app.deeplink (no served
// package is named by the code). Instead of asking a link service for a short link, it builds the
// link on the device from the path, the title, the description and the parameters, as
// littlefairy://link/<path>?<parameters>, and hands it back through the callback.
package app.deeplink;

import android.content.Context;
import android.net.Uri;

import app.linkparams.LinkParameters;

public class LinkBuilder {

    public static final String SCHEME = "littlefairy";
    public static final String HOST = "link";

    /** The link could not be built because it has no path. */
    public static final int ERROR_NO_PATH = 1;

    public interface LinkCallback {
        void onLinkCreated(String link, LinkError error);
    }

    public static class LinkError {
        private final int code;

        public LinkError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private String path;
    private String title;
    private String description;

    public LinkBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public LinkBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public LinkBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /** Builds the link and hands it to the callback, or an error and no link. */
    public void create(Context context, LinkParameters parameters, LinkCallback callback) {
        if (path == null || path.isEmpty()) {
            callback.onLinkCreated(null, new LinkError(ERROR_NO_PATH));
            return;
        }
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(HOST);
        for (String segment : path.split("/")) {
            builder.appendPath(segment);
        }
        if (title != null) builder.appendQueryParameter("title", title);
        if (description != null) builder.appendQueryParameter("description", description);
        parameters.appendTo(builder);
        callback.onLinkCreated(builder.build().toString(), null);
    }
}
