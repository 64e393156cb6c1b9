// Stand-in for androidx.databinding:viewbinding's ViewBinding (served only from Google's Maven, not here):
// the interface that PermissionX's generated dialog bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
