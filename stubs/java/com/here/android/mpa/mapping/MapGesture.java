// Stand-in for the HERE SDK's MapGesture: holds the listeners told about taps and pans on the map.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

public class MapGesture {
    public interface OnGestureListener {
        boolean onMapObjectsSelected(List<ViewObject> objects);

        void onPanEnd();

        class OnGestureListenerAdapter implements OnGestureListener {
            @Override
            public boolean onMapObjectsSelected(List<ViewObject> objects) {
                return false;
            }

            @Override
            public void onPanEnd() {
            }
        }
    }

    private final List<OnGestureListener> listeners = new ArrayList<OnGestureListener>();

    MapGesture() {
    }

    public void addOnGestureListener(OnGestureListener listener) {
        listeners.add(listener);
    }

    public void removeOnGestureListener(OnGestureListener listener) {
        listeners.remove(listener);
    }

    /** The listeners added, so a run can play a tap or pan to them. */
    public List<OnGestureListener> getOnGestureListeners() {
        return listeners;
    }
}
