/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
