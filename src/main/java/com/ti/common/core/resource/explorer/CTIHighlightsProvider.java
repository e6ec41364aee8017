package com.ti.common.core.resource.explorer;

/**
 * Interface to be implemented by the highlights providers of a product, contributed to the
 * product's <code>&lt;bundle&gt;.highlightsProvider</code> extension point.
 */
public interface CTIHighlightsProvider
{
    /**
     * Returns the label of the highlights.
     * 
     * @return The label.
     */
    public String getLabel();

    /**
     * Returns the location of the page that renders the highlights.
     * 
     * @return The href of the page.
     */
    public String getHref();

    /**
     * Returns the description of the highlights.
     * 
     * @return The description.
     */
    public String getDescription();
}
