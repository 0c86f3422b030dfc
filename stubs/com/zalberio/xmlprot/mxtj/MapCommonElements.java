// Stand-in for the map engine's shared protocol elements: capabilities and attribute names.
package com.zalberio.xmlprot.mxtj;

import com.zalberio.dp.TableInfo;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.RequestVersionHandler;

import javax.imageio.ImageIO;

import org.jdom.Element;

/**
 * Elements shared by several responses.
 */
public class MapCommonElements {

    /**
     * <code>&lt;ServerCapabilitiesResponse ServerName=".."&gt;</code> with a RequestType per request
     * the answering servlet registered and a MimeType per image format the server can write.
     */
    public static Element createMapServerCapabilitiesResponse(String serverName) {
        Element caps = new Element("ServerCapabilitiesResponse");
        if (serverName != null) {
            caps.setAttribute("ServerName", serverName);
        }
        ProtocolRequestType[] types = RequestVersionHandler.getRegisteredTypes();
        for (int i = 0; i < types.length; i++) {
            caps.addContent(new Element("RequestType")
                .setAttribute("Name", types[i].getTypeHeader())
                .setAttribute("Version", types[i].getCurrentVersionHeader()));
        }
        String[] mimeTypes = ImageIO.getWriterMIMETypes();
        for (int i = 0; i < mimeTypes.length; i++) {
            caps.addContent(new Element("MimeType").setText(mimeTypes[i]));
        }
        return caps;
    }

    /**
     * <code>&lt;TableInfo Name=".."&gt;</code> with a <code>&lt;Column Name=".." Type=".."/&gt;</code> per column.
     */
    public static Element createTableInfo(TableInfo tableInfo) {
        Element info = new Element("TableInfo").setAttribute("Name", tableInfo.getTableName());
        for (int i = 0; i < tableInfo.getColumnCount(); i++) {
            info.addContent(new Element("Column")
                .setAttribute("Name", tableInfo.getColumnName(i))
                .setAttribute("Type", tableInfo.getColumnType(i)));
        }
        return info;
    }

    public static Element createAttNameTyped(String name, String type) {
        return new Element("AttName").setAttribute("type", type).setText(name);
    }
}
