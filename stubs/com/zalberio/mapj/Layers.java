// Stand-in for the map engine's layer list: an ordered list that tells its MapJ of each change.
package com.zalberio.mapj;

import java.io.Serializable;
import java.util.Vector;

/**
 * The layers of a MapJ, bottom layer first.
 */
public class Layers implements Serializable, Cloneable {

    private MapJ m_owner;
    private Vector m_layers = new Vector();

    /**
     * @param owner the MapJ told of changes, or null for a detached list
     */
    Layers(MapJ owner) {
        m_owner = owner;
    }

    public int size() {
        return m_layers.size();
    }

    public AbstractLayer get(int index) {
        return (AbstractLayer) m_layers.elementAt(index);
    }

    public void add(AbstractLayer layer) {
        m_layers.addElement(layer);
        fire(LayersChangeEvent.LAYER_ADDED);
    }

    public void set(int index, AbstractLayer layer) {
        m_layers.setElementAt(layer, index);
        fire(LayersChangeEvent.LAYER_ADDED);
    }

    public AbstractLayer remove(int index) {
        AbstractLayer layer = (AbstractLayer) m_layers.remove(index);
        fire(LayersChangeEvent.LAYER_REMOVED);
        return layer;
    }

    public void removeAll() {
        m_layers.removeAllElements();
        fire(LayersChangeEvent.LAYERS_REMOVED);
    }

    /**
     * Replaces all layers at once, with one event.
     */
    void setAll(Vector layers, String eventName) {
        m_layers = layers;
        fire(eventName);
    }

    /**
     * @return a detached copy holding copies of the layers
     */
    public Object clone() {
        Layers copy = new Layers(null);
        for (int i = 0; i < m_layers.size(); i++) {
            copy.m_layers.addElement(get(i).clone());
        }
        return copy;
    }

    private void fire(String eventName) {
        if (m_owner != null) {
            m_owner.fireLayersChange(eventName);
        }
    }
}
