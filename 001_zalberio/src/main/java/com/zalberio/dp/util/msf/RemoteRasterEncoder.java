package com.zalberio.dp.util.msf;

import com.zalberio.dp.MIRaster;

/**
 * A raster encoder. Not currently supported for remote access. Throws an exception 
 * on call to the encode method.
 */
public class RemoteRasterEncoder implements RasterEncoder {

	private static final String PNG_MIME_TYPE = "image/png";

	private int offset = 0;

	private int limit = 10000;

	public RemoteRasterEncoder() {

	}

	public RemoteRasterEncoder(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}



	/**
	 * Not implemented for remote services.
	 */
	public EncodedImage encode(MIRaster raster) throws Exception {

		// Always throws, for any raster and any offset or limit.
		throw new UnsupportedOperationException("Remote access to raster layers is not allowed at this time.");

	}

}
