// Stand-in for the HERE SDK's PositionIndicator: the map's "you are here" mark.
package com.here.android.mpa.mapping;

public class PositionIndicator {
    private boolean visible;

    PositionIndicator() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
