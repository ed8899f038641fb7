package rs.core.ui;

import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/** Makes Robolectric behave as Android does for this app (named in robolectric.properties). */
public class HostShadows {

    /** Android allows implicit service intents for targets below 21, as the app's is. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ImplicitServiceIntents extends ShadowContextImpl {
        @Implementation
        @Override
        protected void validateServiceIntent(Intent service) {
        }
    }

    /** The real TabHost, which creates a tab's content when the tab is first shown. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
