// Stand-in for the map beans' Select Within Radius tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Select Within Radius map tool.
 */
public class RadiusSelectionMapTool extends MapTool {

    public RadiusSelectionMapTool() {
        super("Select Within Radius", "/images/selectradius.gif");
    }
}
