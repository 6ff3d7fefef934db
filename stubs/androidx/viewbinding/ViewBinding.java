// Stand-in for androidx.databinding:viewbinding, which the registry does not serve: the one
// interface that balloon's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
