package com.zalberio.coordsys.io;

import com.zalberio.xmlprot.FaultResponse;

/**
 * Class for wrapping cordsys faults to return as the response for CoordTransforms
 */
public class CoordTransformFault extends FaultResponse {
   public static final String CRSTRANSFORMFAULTRESPONSE = "CRSTransformFaultResponse";

   /**
    * constructor
    * @param code Fault Code
    * @param message Fault Message
    */
   public CoordTransformFault(String code, String message) {
      // Every fault uses the CRSTransformFaultResponse name, so clients can tell it apart from a
      // normal response.
      super(CRSTRANSFORMFAULTRESPONSE, code, message);
   }
   /**
    * shortcut constructor
    * @param message Fault Message
    */
   public CoordTransformFault(String message) {
      super(CRSTRANSFORMFAULTRESPONSE, message);
   }
}
