// Stand-in for the HERE SDK's MapObject: a user object placed on the map.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {
    public enum Type { MARKER, POLYLINE }

    public abstract Type getType();
}
