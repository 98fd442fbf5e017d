/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
