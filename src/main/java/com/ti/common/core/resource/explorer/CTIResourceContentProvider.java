package com.ti.common.core.resource.explorer;

import org.eclipse.core.runtime.IPath;

/**
 * Interface to be implemented by the Resource Explorer content providers of a product,
 * contributed to the product's <code>&lt;bundle&gt;.resourceContentProvider</code> extension
 * point.
 */
public interface CTIResourceContentProvider
{
    /**
     * Returns whether the content changed since it was last read.
     * 
     * @return True if the content changed.
     */
    public boolean contentChanged();

    /**
     * Returns the path to the XML file that describes the Resource Explorer tree.
     * 
     * @return The path to the XML file.
     */
    public IPath getResourceXMLPath();
}
