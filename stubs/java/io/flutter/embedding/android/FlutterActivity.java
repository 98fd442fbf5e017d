/*
 * Stand-in for the Flutter engine (the host that loads this plug-in): only the members that the
 * plug-in calls, plus what an example needs to play the engine and Dart.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's activity: a LifecycleOwner that hands its own lifecycle events to observers.
 */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
            // A late observer catches up with the events the activity has already had.
            for (Event event : new Event[]{Event.ON_CREATE, Event.ON_START, Event.ON_RESUME}) {
                if (state.isAtLeast(event.getTargetState())) {
                    dispatch(observer, event);
                }
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void dispatch(Lifecycle.Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : observers) {
            dispatch(observer, event);
        }
    }

    private void dispatch(LifecycleObserver observer, Lifecycle.Event event) {
        // An observer that implements neither interface gets no events here, unlike androidx's
        // LifecycleRegistry, which also drives @OnLifecycleEvent observers. An observer that
        // implements both gets only onStateChanged here, whereas the registry calls both.
        if (observer instanceof LifecycleEventObserver) {
            ((LifecycleEventObserver) observer).onStateChanged(this, event);
        } else if (observer instanceof DefaultLifecycleObserver) {
            DefaultLifecycleObserver o = (DefaultLifecycleObserver) observer;
            switch (event) {
                case ON_CREATE: o.onCreate(this); break;
                case ON_START: o.onStart(this); break;
                case ON_RESUME: o.onResume(this); break;
                case ON_PAUSE: o.onPause(this); break;
                case ON_STOP: o.onStop(this); break;
                case ON_DESTROY: o.onDestroy(this); break;
                default: break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        dispatch(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        dispatch(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dispatch(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
