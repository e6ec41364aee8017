package com.ti.common.core;

import java.net.URI;

/**
 * This class defines a set of global constants that may be used by other plugins.
 */
public abstract class CommonCoreConstants
{
    /**
     * This is a content type ID for TI Linker Command files.
     */
    public final static String CONTENT_TYPE__CMD = "com.ti.common.core.linkerCommandFile"; //$NON-NLS-1$

    /**
     * This is a content type ID for command option file.
     */
    public final static String CONTENT_TYPE__OPT = "com.ti.common.core.commandOptionFile"; //$NON-NLS-1$
    
    /**
     * The ID for an object file content type.
     */
    public static final String CONTENT_TYPE__OBJ = "org.eclipse.cdt.managedbuilder.core.compiledObjectFile"; //$NON-NLS-1$

    /**
     * The ID for a C++ source file content type.
     */
    public static final String CONTENT_TYPE__CPP = "org.eclipse.cdt.core.cxxSource"; //$NON-NLS-1$

    /**
     * An empty URI.
     */
    public static final URI EMPTY_URI = URI.create(""); //$NON-NLS-1$
}
