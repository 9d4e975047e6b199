/*
 * Supplies a list of rectangles, each given by its four edge coordinates.
 */
package app.engine;

import java.util.List;

public interface RegionProvider {
    class Region {
        public int left, right, top, bottom;
    }
    List<Region> getRegions();
}
