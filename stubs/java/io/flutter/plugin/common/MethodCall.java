/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
