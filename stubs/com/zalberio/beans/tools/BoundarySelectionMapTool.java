// Stand-in for the map beans' Select Within Boundary tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Select Within Boundary map tool.
 */
public class BoundarySelectionMapTool extends MapTool {

    public BoundarySelectionMapTool() {
        super("Select Within Boundary", "/images/selectboundary.gif");
    }
}
