package com.ti.common.core.internal;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Interface to be implemented by delegates
 * 
 */
public interface IProductDelegate {

    /**
     * Get location of installation
     * 
     * @return location
     */
    public IPath getInstallLocation();

    /**
     * Get location of device and base components
     * 
     * @return location
     */
    public IPath getBasePackageRepository();

    /**
     * Check if delegate handles given project
     * 
     * @param project the project in question
     * @return True if matches; False if not
     */
    public boolean handlesProject(IProject project);
        
    /**
     * Run when ready - that is when required plugins are loaded and active
     * 
     * @param runnable
     */
    public void runWhenReady(Runnable runnable);
 

    /**
     * Get a product setting
     * 
     * @param id String ID of setting
     * 
     * @return list of values or an empty set
     */
    public Set<String> getSetting(String id);
    
    /**
     * Set product setting
     * 
     * @param id String ID of setting
     * @param values Set of values to set
     */
    public void setSetting(String id, Set<String> values);
    
    /**
     * Persist settings to disk
     */
    public void persistSettings();
}
