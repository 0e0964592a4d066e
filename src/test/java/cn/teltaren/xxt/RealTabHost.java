/*
 * Holds two empty Robolectric shadows, for TabHost and for its TabSpec, as nested classes.
 */
package cn.teltaren.xxt;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicators to the
 * TabWidget; HomeActivity sets a click listener on each indicator. These empty shadows put the
 * framework's real TabHost back (registered in robolectric.properties).
 */
public final class RealTabHost {

    /**
     * Private, so the holder is never instantiated; only its nested shadows are used.
     */
    private RealTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
