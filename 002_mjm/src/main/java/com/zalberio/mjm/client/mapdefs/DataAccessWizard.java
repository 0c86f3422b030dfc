/*
 * Add-layer wizard whose data lives on the server. On construction it asks the request dispatcher
 * for the MapXtreme service URL and builds its data-access page from it. Raster checks on tables
 * and the path separator are also fetched by server requests, each with a fallback when the
 * request fails. Files come from ResourceFile, file choosers come from the client component
 * factory, and isRemoteSource reports true.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.addlayer.PageDataAccess;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.ClientComponentFactory;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.mjm.io.TABIsRasterRequest;
import com.zalberio.mjm.io.TABIsRasterResponse;
import com.zalberio.mjm.util.ResourceFile;
import com.zalberio.util.ComponentFactory;

import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/** Add-layer wizard that accesses data through the server.
  */

public class DataAccessWizard extends AddLayerWizard
{
	private static final ResourceBundle resources = ResourceBundle.getBundle( "com.zalberio.mjm.MJMStrings" );
	private static final String title = resources.getString( "wizard.addlayer.title" );
	private static final String PAGE_NAME = "DataAccessPage";
	
	/**
	 * Shared dispatcher, taken when the wizard is created; getFileSeparatorChar fetches it again
	 * if it has become null.
	 */
	private MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
	private String serviceUrl;
	
	public DataAccessWizard( Window owner ) throws Exception
	{
		super( owner, title, true, false, PAGE_NAME );
		initialize();
	}

	public DataAccessWizard( Window owner, DataLayer layer ) throws Exception
	{
		super( owner, layer, false, PAGE_NAME );
		initialize();
	}

	private void initialize() throws Exception
	{
		// Blocking request made before the page is built, because the page needs the service URL;
		// if it fails, the exception leaves both constructors and no wizard is created.
		FetchServiceRequest fetchRequest = new FetchServiceRequest( MJMServiceType.MAPXTREME );
		FetchServiceResponse fetchResponse = (FetchServiceResponse) dispatcher.sendRequest( fetchRequest );
		serviceUrl = fetchResponse.getService().getURL();

		PageDataAccess dataPage = new PageDataAccess( PAGE_NAME
				, resources.getString( "wizard.addlayer.other_settings" )
				, 5
				, null
				, null
				, serviceUrl );
		addPage( dataPage );
	}


	/** Returns a new client ComponentFactory. */
	protected ComponentFactory createDialogFactory()
	{
		return new ClientComponentFactory();
	}

	protected JFileChooser getFileChooser( String[] extensions, String mask )
	{
		// A new ClientComponentFactory is created on every call; no factory is kept between calls.
		return createDialogFactory().createFileChooser( extensions, mask );
	}


	protected File createFile( String path )
	{
		return new ResourceFile( path, false );
	}

	public void checkRasterReference( String fileName )
		{
		boolean isRaster = false;
		
		// If the request or the cast fails, isRaster stays false and the trace is printed; the
		// finally block still passes the value to setRasterReference, so the wizard gets an answer
		// on every path.
		try
			{
			TABIsRasterRequest rasterRequest = new TABIsRasterRequest( fileName );
			TABIsRasterResponse rasterResponse = (TABIsRasterResponse) dispatcher.sendRequest( rasterRequest );
			isRaster = rasterResponse.isRaster();
			}
		catch( Exception e )
			{
				e.printStackTrace();
			}
		finally
			{
				setRasterReference( isRaster );
			}
		}

	protected char getFileSeparatorChar()
	{
		// The local separator is the fallback; it is replaced only when the server request
		// succeeds.
		char separatorChar = File.separatorChar;
		try
		{
			if( dispatcher == null )
				dispatcher = MJMRequestDispatcher.getDispatcher();
			ServerInfoRequest request = new ServerInfoRequest();
			ServerInfoResponse response = (ServerInfoResponse) dispatcher.sendRequest( request );
			separatorChar = response.getSeparatorChar();
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return separatorChar;
	}

	protected boolean isRemoteSource()
	{
		return true;
	}

}
