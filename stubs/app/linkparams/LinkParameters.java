// Stand-in for the link parameters of the deep-link SDK the app reaches under the renamed package
// app.linkparams (see app/deeplink/LinkBuilder): the category, the action and the other values a
// link carries, which LinkBuilder writes into the link's query.
package app.linkparams;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkParameters {

    private final Map<String, String> values = new LinkedHashMap<>();

    public LinkParameters setCategory(String category) {
        return put("category", category);
    }

    public LinkParameters setAction(String action) {
        return put("action", action);
    }

    public LinkParameters put(String key, String value) {
        values.put(key, value);
        return this;
    }

    /** Adds every parameter, in the order set, to the query of the link being built. */
    public void appendTo(Uri.Builder builder) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }
}
