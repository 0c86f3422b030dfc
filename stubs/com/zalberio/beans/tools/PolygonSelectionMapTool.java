// Stand-in for the map beans' Select Within Polygon tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Select Within Polygon map tool.
 */
public class PolygonSelectionMapTool extends MapTool {

    public PolygonSelectionMapTool() {
        super("Select Within Polygon", "/images/selectpolygon.gif");
    }
}
