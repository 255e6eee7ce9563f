// Stand-in for the HERE SDK's MapFragment: an empty view holding one Map and its MapGesture.
package com.here.android.mpa.mapping;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;

public class MapFragment extends Fragment {
    private final Map map = new Map(this);
    private final MapGesture mapGesture = new MapGesture();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PositioningManager.setContext(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Like the engine it stands in for, it answers later on the main thread, not inside this call.
     */
    public void init(final OnEngineInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEngineInitializationCompleted(OnEngineInitListener.Error.NONE);
            }
        });
    }

    public Map getMap() {
        return map;
    }

    public MapGesture getMapGesture() {
        return mapGesture;
    }
}
