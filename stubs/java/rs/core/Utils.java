// Replacement for the core app's client helper (rs.core.Utils), with only the member this app uses.
package rs.core;

import android.content.Intent;

public final class Utils {
    public static final Intent CORE_SERVICE_INTENT = new Intent("rs.core.service");
}
