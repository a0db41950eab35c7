// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    /** 新的地图状态；为 null 时只改缩放级别 */
    final MapStatus status;
    final float zoom;

    MapStatusUpdate(MapStatus status, float zoom) {
        this.status = status;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        if (status != null) {
            return status;
        }
        return new MapStatus(current == null ? null : current.target, zoom);
    }
}
