// Stand-in for the map beans' Ruler tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Ruler map tool.
 */
public class RulerMapTool extends MapTool {

    public RulerMapTool() {
        super("Ruler", "/images/ruler.gif");
    }
}
