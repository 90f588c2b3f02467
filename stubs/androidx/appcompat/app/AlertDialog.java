// Stand-in for androidx.appcompat's AlertDialog, which no registry reachable here serves:
// its Builder hands on to the framework's android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
