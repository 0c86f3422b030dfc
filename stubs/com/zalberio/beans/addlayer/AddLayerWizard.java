// Stand-in for the add-layer wizard bean: a first page choosing the layer's name and data file, then the final page the caller adds.
package com.zalberio.beans.addlayer;

import com.zalberio.beans.wizard.Wizard;
import com.zalberio.beans.wizard.WizardPage;
import com.zalberio.dp.util.TABFileUtil;
import com.zalberio.mapj.AbstractLayer;
import com.zalberio.mapj.DataLayer;
import com.zalberio.util.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Adds a layer over a data file (a text file of "x,y" lines, or a table file), or
 * edits such a layer. The first page leads to the page named by finalPageName,
 * which the caller adds; after a finished wizard getLayer() is the layer.
 */
public class AddLayerWizard extends Wizard {

    public static final String DATA_FILE_PAGE = "DataFilePage";

    private static final String[] DATA_FILE_EXTENSIONS = { ".txt", ".csv", ".tab" };

    private boolean m_rasterReference;
    private String m_finalPageName;
    private DataLayer m_editLayer;
    private JTextField m_nameField = new JTextField(20);
    private JTextField m_pathField = new JTextField(30);

    /**
     * @param rasterReference whether the layer starts out as a raster reference
     * @param finalPageName the name of the page that follows the data file page
     */
    public AddLayerWizard(Window owner, String title, boolean modal, boolean rasterReference, String finalPageName) {
        super(owner, (title == null) ? "Add Layer" : title, modal);
        m_rasterReference = rasterReference;
        m_finalPageName = finalPageName;
        addPage(createDataFilePage());
    }

    /**
     * Edits the given layer.
     */
    public AddLayerWizard(Window owner, DataLayer layer, boolean rasterReference, String finalPageName) {
        this(owner, "Layer Properties", true, rasterReference, finalPageName);
        m_editLayer = layer;
        m_nameField.setText(layer.getName());
        m_pathField.setText(layer.getFilePath());
    }

    private WizardPage createDataFilePage() {
        WizardPage page = new WizardPage(DATA_FILE_PAGE, "Choose the layer's data file", WizardPage.NEXT);
        page.setNextPageName(m_finalPageName);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel("Layer name:"));
        fields.add(m_nameField);
        fields.add(new JLabel("Data file:"));
        JPanel file = new JPanel(new BorderLayout(5, 0));
        file.add(m_pathField, BorderLayout.CENTER);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
        file.add(browse, BorderLayout.EAST);
        fields.add(file);
        page.setLayout(new BorderLayout());
        page.add(fields, BorderLayout.NORTH);
        return page;
    }

    /**
     * The final page gets the data file page as its previous page.
     */
    public void addPage(WizardPage page) {
        if (page.getPageName() != null && page.getPageName().equals(m_finalPageName)
            && page.getPreviousPageName() == null) {
            page.setPreviousPageName(DATA_FILE_PAGE);
        }
        super.addPage(page);
    }

    private void browse() {
        JFileChooser chooser = getFileChooser(DATA_FILE_EXTENSIONS, "Data files (*.txt, *.csv, *.tab)");
        if (m_pathField.getText().length() > 0) {
            chooser.setSelectedFile(createFile(m_pathField.getText()));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setDataFile(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Takes the path as the layer's data file; the layer name defaults to the file name.
     */
    public void setDataFile(String path) {
        m_pathField.setText(path);
        if (m_nameField.getText().length() == 0) {
            String name = path.substring(path.lastIndexOf(getFileSeparatorChar()) + 1);
            m_nameField.setText(name.indexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        checkRasterReference(path);
    }

    /**
     * @return the layer the wizard describes, or null when no data file is given
     */
    public AbstractLayer getLayer() {
        String path = m_pathField.getText().trim();
        if (path.length() == 0) {
            return null;
        }
        String name = m_nameField.getText().trim();
        if (name.length() == 0) {
            name = path;
        }
        DataLayer layer = (m_editLayer == null) ? new DataLayer(name, path) : (DataLayer) m_editLayer.clone();
        layer.setName(name);
        layer.setFilePath(path);
        return layer;
    }

    public boolean isRasterReference() {
        return m_rasterReference;
    }

    public void setRasterReference(boolean rasterReference) {
        m_rasterReference = rasterReference;
    }

    /**
     * Sets the raster reference flag: true for a table file that references a raster.
     */
    public void checkRasterReference(String filename) {
        boolean raster = false;
        try {
            raster = filename.toLowerCase().endsWith(".tab") && TABFileUtil.tabReferencesRaster(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setRasterReference(raster);
    }

    protected ControlsFactory getControlsFactory() {
        return new ControlsFactory();
    }

    protected JFileChooser getFileChooser(String[] extensions, String description) {
        return getControlsFactory().createFileChooser(extensions, description);
    }

    protected File createFile(String path) {
        return new File(path);
    }

    protected char getFileSeparatorChar() {
        return File.separatorChar;
    }
}
