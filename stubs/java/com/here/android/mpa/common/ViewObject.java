// Stand-in for the HERE SDK's ViewObject: anything shown on the map that a gesture can select.
package com.here.android.mpa.common;

public abstract class ViewObject {
    public enum Type { USER_OBJECT }

    public Type getBaseType() {
        return Type.USER_OBJECT;
    }
}
