/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.plugin.common;

/**
 * How creation arguments travel between Dart and a platform view; this in-memory engine passes
 * them as they are.
 */
public interface MessageCodec<T> {
}
