/*
 * Add-layer wizard adapted to work through the MJM request dispatcher. Both constructors finish by
 * fetching the map service URL and appending a data-access page bound to it. That page is
 * registered under the same name given to the superclass as the final page. File choosers, File
 * objects, raster checks and the path separator come from MJM controls, MJMFile and server
 * requests rather than local defaults.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.addlayer.PageDataAccess;
import com.zalberio.beans.wizard.WizardPage;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.MJMControlsFactory;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.mjm.io.TABIsRasterRequest;
import com.zalberio.mjm.io.TABIsRasterResponse;
import com.zalberio.mjm.util.MJMFile;
import com.zalberio.util.ControlsFactory;

import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * @description GUI to generate wizard for MJM add table action
 */
public class MJMAddLayerWizard extends AddLayerWizard
{
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
	private static final String DIALOG_TITLE = m_rb.getString("wizard.addlayer.title");
	private static final String MJM_FINAL_PAGE = "DataAccessPage";
	private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
	private String m_mxtjServletURL;
	
	public MJMAddLayerWizard(Window w) throws Exception
	{
		super(w, DIALOG_TITLE, true, false, MJM_FINAL_PAGE);
		// Any exception from the service request here propagates, so the wizard is not constructed
		// without its final page.
		finalizeMJMWizard();
	}
	
	
	public MJMAddLayerWizard(Window w, DataLayer dl) throws Exception
	{
		super(w, dl, false, MJM_FINAL_PAGE);
		finalizeMJMWizard();
	}
	
	
	private void finalizeMJMWizard() throws Exception
	{
		// get the URL of the mxtj servlet
		FetchServiceRequest req = new FetchServiceRequest(MJMServiceType.MAPXTREME);
		FetchServiceResponse resp = (FetchServiceResponse)m_rd.sendRequest(req);
		// The map service is the same one LoadMapAction asks for as the mxtj URL.
		m_mxtjServletURL = resp.getService().getURL();

		// add final page 
		String pageTitle = m_rb.getString("wizard.addlayer.other_settings");
		// The page name equals MJM_FINAL_PAGE, tying it to the final page named in the superclass
		// call. FINISH and BACK are OR-ed, so the page offers both buttons.
		PageDataAccess other = new PageDataAccess(MJM_FINAL_PAGE, pageTitle, WizardPage.FINISH | WizardPage.BACK, null, null, m_mxtjServletURL);

		addPage(other);	
	}
	
	protected ControlsFactory getControlsFactory()
	{
		return new MJMControlsFactory();
	}
		
	protected JFileChooser getFileChooser(String[] exts, String desc)
	{
		return getControlsFactory().createFileChooser(exts, desc);
	}
	
	protected File createFile(String path)
	{
		return new MJMFile(path, false);
	}

	protected boolean isMJMWizard()
	{
		return true;
	}	
	
	/**
	 * isRaster starts false and stays false if the request fails. The finally block passes the
	 * result to setRasterReference in every case, so the wizard always gets an answer.
	 */
	public void checkRasterReference(String filename)
	{
		boolean isRaster = false;
		
		try
		{
			TABIsRasterRequest req = new TABIsRasterRequest(filename);
			TABIsRasterResponse resp = (TABIsRasterResponse)m_rd.sendRequest(req);
			isRaster = resp.isRaster();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			setRasterReference(isRaster);
		}
	}
	
	protected char getFileSeparatorChar()
	{
		// The local separator is the fallback, kept only if the server request below fails.
		char ch = File.separatorChar;
		
		try
		{
			// m_rd is set by a field initializer, which runs only after the superclass constructor
			// returns. A call made before then sees null, so the dispatcher is fetched here.
			if (m_rd == null)
				m_rd = MJMRequestDispatcher.getDispatcher();
			ch = ((ServerInfoResponse)m_rd.sendRequest(new ServerInfoRequest())).getSeparatorChar();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return ch;
	}
}
