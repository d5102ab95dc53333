// Replacement of the B4A Intent object: a wrapper around android.content.Intent.
package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.net.Uri;
import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    // uri may be "" for an intent without data.
    public void Initialize(String action, String uri) {
        setObject(new Intent(action, uri == null || uri.length() == 0 ? null : Uri.parse(uri)));
    }

    public int getFlags() {
        return getObject().getFlags();
    }

    public void setFlags(int flags) {
        getObject().setFlags(flags);
    }

    // Sets the MIME type, keeping the data Uri (Intent.setType alone would clear it).
    public void SetType(String type) {
        getObject().setDataAndType(getObject().getData(), type);
    }
}
