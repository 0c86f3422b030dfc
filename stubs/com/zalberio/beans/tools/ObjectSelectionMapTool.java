// Stand-in for the map beans' Select tool: a left click on the map shows that nothing was selected there.
package com.zalberio.beans.tools;

/**
 * The Select map tool.
 */
public class ObjectSelectionMapTool extends MapTool {

    public ObjectSelectionMapTool() {
        super("Select", "/images/select.gif");
    }
}
