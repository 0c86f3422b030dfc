// Stand-in for the map beans' Info tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Info map tool.
 */
public class InfoMapTool extends MapTool {

    public InfoMapTool() {
        super("Info", "/images/info.gif");
    }
}
