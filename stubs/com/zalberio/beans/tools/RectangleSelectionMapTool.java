// Stand-in for the map beans' Select Within Rectangle tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Select Within Rectangle map tool.
 */
public class RectangleSelectionMapTool extends MapTool {

    public RectangleSelectionMapTool() {
        super("Select Within Rectangle", "/images/selectrect.gif");
    }
}
