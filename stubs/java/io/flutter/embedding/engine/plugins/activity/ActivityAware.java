/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
