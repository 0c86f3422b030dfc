package com.zalberio.coordsys.io;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordSysFactory;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.mapj.MXJLog;
import com.zalberio.util.DoublePoint;
import com.zalberio.xml.XMLMessage;
import com.zalberio.xmlprot.csys.CoordSysXMLCreator;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Process a coordinate transform request given as XML.
 */
public class CoordTransformRequest implements XMLMessage {

    /* strictness levels */
    /** srsName must be at top level and must be specified for each positionList or row */
    public static final int SRSNAME_STRICT = 0;
    /** srsName can be specified higher up.  If an srsName is reated further up, it will be used. */
    public static final int SRSNAME_LAX = 1;
    /** srsName can be specified higher up and repeat srsNames may be ignored. */
    public static final int SRSNAME_IGNORE = 2;

    public static final String CRSTRANSFORMREQUEST = "CRSTransformRequest";
    private static final String TAG_COORD = "coord";
    private static final String TAG_POINT = "point";
    private static final String TAG_POINT_GEOM = "Point";
    private static final String TAG_MULTIPOINT = "multipoint";
    private static final String TAG_LINESTRING = "linestring";
    private static final String TAG_LINESTRING_GEOM = "LineString";
    private static final String TAG_MULTILINESTRING = "multilinestring";
    private static final String TAG_POLYGON = "polygon";
    private static final String TAG_POLYGON_GEOM = "Polygon";
    private static final String TAG_MULTIPOLYGON = "multipolygon";
    private static final String TAG_MULTIGEOMETRY = "multigeometry";
    private static final String TAG_LINEARRING = "linearring";
    private static final String TAG_BOX = "box";
    private static final String TAG_CRS_LOWER = "coordinatereferencesystem";
    private static final String TAG_CRS = "CoordinateReferenceSystem";
    private static final String ATTR_SRS_NAME = "srsName";
    private static final String TAG_OUTER_BOUNDARY = "outerBoundaryIs";
    private static final String TAG_INNER_BOUNDARY = "innerBoundaryIs";
    private static final String TAG_LINEARRING_GEOM = "LinearRing";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_POINT_MEMBER = "pointMember";
    private static final String TAG_LINESTRING_MEMBER = "lineStringMember";

    private static final String MSG_ILLEGAL_SYNTAX = "Illegal Syntax";

    private CoordSys sourceCoordSys, targetCoordSys;
    private Element xmlElement;
    private CoordTransform transform;
    private Stack transformStack = new Stack();
    private Stack srsNameStack = new Stack();
    private String srsName;
    private int strictLevel;


    /**
     * empty constructor
     */
    public CoordTransformRequest() {
    }
    /**
     * construct a CoordTransformRequest with an jdom xml representation of a CoordTransformRequest.
     * @param requestElement - jdom xml representation of a CoordTransformRequest.
     * @throws JDOMException - Exception Error parsing jdom xml
     */
    public CoordTransformRequest(Element requestElement) throws JDOMException {
        this(requestElement, SRSNAME_IGNORE);
    }

    /**
     * construct a CoordTransformRequest with an jdom xml representation of a CoordTransformRequest and a strictness level.
     * <br><i>strictness Levels</i>
     * <br>SRSNAME_STRICT = 0 srsName must be at top level and must be specified for each positionList or row.
     * <br>SRSNAME_LAX = 1 srsName can be specified higher up. If an srsName is reated further up, it will be used.
     * <br>SRSNAME_IGNORE = 2 srsName can be specified higher up and repeat srsNames may be ignored.
     * @param requestElement - jdom xml representation of a CoordTransformRequest.
     * @param srsNameLevel - the strictness level for the srsName reads
     * @throws JDOMException Error parsing jdom xml
     */
    public CoordTransformRequest(Element requestElement, int srsNameLevel) throws JDOMException {
        this.set(requestElement, srsNameLevel);
    }

    /**
     * Set a CoordTransformRequest with an jdom xml representation of a CoordTransformRequest.
     * @param requestElement - jdom xml representation of a CoordTransformRequest.
     * @throws JDOMException Error parsing jdom xml
     */
    public void set(Element requestElement) throws JDOMException {
        this.set(requestElement, SRSNAME_IGNORE);
    }
    /**
     * Set a CoordTransformRequest with an jdom xml representation of a CoordTransformRequest and a strictness level.
     * <br><i>strictness Levels</i>
     * <br>SRSNAME_STRICT = 0 srsName must be at top level and must be specified for each positionList or row.
     * <br>SRSNAME_LAX = 1 srsName can be specified higher up. If an srsName is reated further up, it will be used.
     * <br>SRSNAME_IGNORE = 2 srsName can be specified higher up and repeat srsNames may be ignored.
     * @param requestElement - jdom xml representation of a CoordTransformRequest.
     * @param srsNameLevel - the strictness level for the srsName reads
     * @throws JDOMException Error parsing jdom xml
     */
    public void set(Element requestElement, int srsNameLevel) throws JDOMException {
        strictLevel = srsNameLevel;
        try {
        Element sourceCrs = requestElement.getChild(TAG_CRS);
            // With no CoordinateReferenceSystem child, set returns early and leaves xmlElement
            // unset, so process will then fail inside its catch and return a fault.
            if (sourceCrs == null) {
                return;
            }
            sourceCoordSys = CoordSysXMLCreator.createCoordSys(sourceCrs);
            srsName = CoordSysXMLCreator.constructSrsName(sourceCoordSys);
            // The request is cloned so the caller's element is untouched; the CRS child is removed
            // so only geometries remain for processing.
            xmlElement = (Element)requestElement.clone();
            xmlElement.removeChild(TAG_CRS);
        } catch (Exception e) {
            MXJLog.getLog().error("Error setting up CoordTransformRequest", e);
            // Any setup failure is rethrown as a JDOMException with only the original message
            // kept.
            throw new JDOMException(e.getMessage());
        }
    }

    public Element toXML() {
        return xmlElement;
    }

    public XMLMessage process() {
        try {
            List geoms = xmlElement.getChildren();    //  these are all the geometries we recieved
           // An empty request yields an empty response instead of an error.
           if (geoms.isEmpty()) {
              // return an empty response
              return new CoordTransformResponse();
           }
            // set srsName attribute and process
            processElements(geoms, 0);

            // Each element pops what it pushed, so leftovers point to unbalanced pushes.
            if (!transformStack.empty()) {
                MXJLog.getLog().warn("There are tranforms left over");
            }

            // The transformed clone becomes the response, and the CoordTransformResponse
            // constructor renames its root element.
            return new CoordTransformResponse(xmlElement);
        } catch (Exception e) {
            MXJLog.getLog().error(e.getMessage());
            return new CoordTransformFault(e.getMessage());
        }
    }

    private void processElements(List elements, int level) throws Exception {
        for (Iterator geoms = elements.iterator(); geoms.hasNext();) {
            Element thisGeom = (Element) geoms.next();
            String geomName = thisGeom.getName().toLowerCase();

            // process srsName
            // add here so srsName is add to box for example
            String newSrsName = thisGeom.getAttributeValue(ATTR_SRS_NAME);
            if ((newSrsName != null) && (newSrsName.length() > 0)) {
                // with SRSNAME_IGNORE a nested srsName keeps the already existing transform
                if ((level > 0) && (strictLevel == SRSNAME_IGNORE)) {
                  // special case, force an existing transform
                  pushTransform((CoordTransform)transformStack.peek(),
                     (String)srsNameStack.peek());
                }
                else {

                    // create the new source Coord System always
                    targetCoordSys = CoordSysFactory.createCoordSys(newSrsName);
                    // The constructor arguments are (target, source), so coordinates are mapped
                    // from the named system into the request's CRS.
                    pushTransform(new CoordTransform(targetCoordSys,sourceCoordSys),
                       newSrsName);
                }
            } else if (isStackEmpty()) {  // required for root, we need a srsName
                // A root geometry without a srsName cannot be transformed because no transform
                // exists yet.
                throw new Exception("srsName required for root gml");
            } else {
                // we have an existing srsName
                pushTransform((CoordTransform)transformStack.peek(), (String)srsNameStack.peek());
            }

            // handle based on element type
            if (geomName.equals(TAG_POINT)) {
                // process the point geometry
                processGeometry(thisGeom, level);
            } else if (geomName.equals(TAG_MULTIPOINT)) {
                // The request's own srsName overwrites the attribute, so the output states the CRS
                // the coordinates were converted into.
                thisGeom.setAttribute(ATTR_SRS_NAME, srsName); //  force correct srsName at every level of hierachy
                level++;  // level 1 now
                List points = thisGeom.getChildren(TAG_POINT_MEMBER);
                for (Iterator i = points.iterator(); i.hasNext();) {
                   Element point = ((Element) i.next()).getChild(TAG_POINT_GEOM);
                   processGeometry(point, level);
                }
                level--;
            } else if (geomName.equals(TAG_LINESTRING)) {
                // process the linestring geometry
                processGeometry(thisGeom, level);
            } else if (geomName.equals(TAG_MULTILINESTRING)) {
                thisGeom.setAttribute(ATTR_SRS_NAME, srsName); //  force correct srsName at every level of hierachy
                level++;  // level 1 now
                List lineStrings = thisGeom.getChildren(TAG_LINESTRING_MEMBER);
                for (Iterator i = lineStrings.iterator(); i.hasNext();) {
                   Element lineString = ((Element) i.next()).getChild(TAG_LINESTRING_GEOM);
                   processGeometry(lineString, level);
                }
                level--;
            } else if (geomName.equals(TAG_LINEARRING)) {
                // process the linearing geometry
                processGeometry(thisGeom, level);
            } else if (geomName.equals(TAG_POLYGON)) {
                // process the polygon geometry
                processPolygon(thisGeom,level);
            } else if (geomName.equals(TAG_MULTIPOLYGON)) {
                thisGeom.setAttribute(ATTR_SRS_NAME, srsName); //  force correct srsName at every level of hierachy
                level++; // level 1 now
                // Every child is taken here, not only polygonMember; a child without a Polygon is
                // skipped.
                List polys = thisGeom.getChildren();
                for (Iterator i = polys.iterator(); i.hasNext();) {
                   Element poly = ((Element) i.next()).getChild(TAG_POLYGON_GEOM);
                   if (poly != null) processPolygon(poly, level);
                }
                level--;
            } else if (geomName.equals(TAG_MULTIGEOMETRY)) {
                thisGeom.setAttribute(ATTR_SRS_NAME, srsName); //  force correct srsName at every level of hierachy
                List geometriesList = thisGeom.getChildren();
                Iterator geometriesListIterator = geometriesList.iterator();
                while (geometriesListIterator.hasNext()) {
                    Element geometries = (Element) geometriesListIterator.next();
                    List children = geometries.getChildren();
                    // Nested geometries go one level deeper, which changes how the strictness
                    // rules treat their srsName.
                    processElements(children, level + 1);
                }
            } else if (geomName.equals(TAG_BOX)) {
                // process the box geometry
                processGeometry(thisGeom, level);
            } else {
                MXJLog.getLog().warn(new StringBuffer().append("Unknown Element:").append(geomName).toString());
            }
            // Pops what this element pushed, so the next sibling starts from the parent's transform.
            popTransform();
        }
    }

    /**
     * Returns true only when a new transform was pushed, so the caller knows it must pop it.
     */
    private boolean checkSrsName(Element geometry, int level) throws Exception {
        // check for a srsName
        String newSrsName = geometry.getAttributeValue(ATTR_SRS_NAME);

        if (newSrsName == null || newSrsName.length() == 0) { // no SrsName
            return false;
        }

        // we have a srsName
        if (strictLevel == SRSNAME_LAX) {
            // new source coord sys
            geometry.setAttribute(ATTR_SRS_NAME, srsName); //  no need for original srsName to be retained
            // Under LAX a new transform is pushed only when the name differs, ignoring case, from
            // the top of the stack.
            if (!((String)srsNameStack.peek()).equalsIgnoreCase(newSrsName)) {
                pushTransform(new CoordTransform(CoordSysXMLCreator.createCoordSys(newSrsName), sourceCoordSys), newSrsName);
                return true;
            }
        } else if ((strictLevel == SRSNAME_STRICT) && (level > 0)) {
            // STRICT rejects any srsName below the top level.
            throw new Exception(MSG_ILLEGAL_SYNTAX);
        } else {
            geometry.setAttribute(ATTR_SRS_NAME, srsName); //  no need for original srsName to be retained
        }
        newSrsName = geometry.getAttributeValue(ATTR_SRS_NAME);  // TODO Superfluous lines of code
        return false;
    }

    private void processGeometry(Element thisGeom, int level) throws Exception {
        boolean seesNewSrsName = checkSrsName(thisGeom, level);

        List coords = thisGeom.getChildren(TAG_COORD);
        transformCoords(coords);

        // A pop follows only a push made by checkSrsName, keeping the stacks balanced.
        if (seesNewSrsName) {
            // only pop transform if seen a new srsName
            popTransform();
        }
    }

    private void processPolygon(Element thisGeom,int level) throws Exception {
        boolean seesNewSrsName = checkSrsName(thisGeom, level);

        level++;
        // process the outer boundary
        Element outerRing = thisGeom.getChild(TAG_OUTER_BOUNDARY).getChild(TAG_LINEARRING_GEOM);

        processGeometry(outerRing,level);

        level--;

        // process the inner boundaries, if any
        for (Iterator i = thisGeom.getChildren(TAG_INNER_BOUNDARY).iterator(); i.hasNext();) {
            Element innerBoundary = (Element) i.next();
            level++;

            Element innerRing = innerBoundary.getChild(TAG_LINEARRING_GEOM);
            processGeometry(innerRing,level);

            level--;
        }



        if (seesNewSrsName) {
            // only pop transform if seen a new srsName
            popTransform();
        }
    }

    private void transformCoords(List coords) {

        // All coordinates in the list use whichever transform is on top of the stack at entry.
        CoordTransform currentTransform = (CoordTransform)transformStack.peek();

        for (Iterator i = coords.iterator(); i.hasNext();) {
            Element thisCoord = (Element) i.next();
          MXJLog.getLog().debug(new StringBuffer().append("Old:").append(readPoint(thisCoord).toString()).toString());

            DoublePoint newPt = readPoint(thisCoord);
            // forward changes newPt itself, and its new x and y are then written back as text.
            currentTransform.forward(newPt);

            // replace print version
            thisCoord.getChild(TAG_X).setText(Double.toString(newPt.x));
            thisCoord.getChild(TAG_Y).setText(Double.toString(newPt.y));

          MXJLog.getLog().debug(new StringBuffer().append("New:").append(readPoint(thisCoord).toString()).toString());

        }
    }

    private void pushTransform(CoordTransform transform, String srsName) {
        transformStack.push(transform);
        srsNameStack.push(srsName);
    }

    private void popTransform() {
        transformStack.pop();
        srsNameStack.pop();
    }

    private boolean isStackEmpty() {
        return transformStack.empty();
    }
    /**
     * A missing or non-numeric X or Y throws here and aborts the whole request.
     */
    private DoublePoint readPoint(Element pointElem) {
        return new DoublePoint
            (Double.parseDouble(pointElem.getChildText(TAG_X)),
             Double.parseDouble(pointElem.getChildText(TAG_Y)));
    }
}
