package com.ti.common.core;

/**
 * This class defines properties that are shared by different
 * CPU families.
 */
public abstract class CommonCPUProperties
{
    /**
     * A (value) property for conveying compiler build options. 
     * Value stored might be saved in the project file, 
     * xml/lcf file, user preferences or any other environment.
     * <br/>
     * <b>Legal Value: String</b>
     */
    public static final String PROP__COMPILER_BUILD_OPTIONS = "CompilerBuildOptions"; //$NON-NLS-1$
    /**
     * A (value) property for conveying linker build options. 
     * Value stored might be saved in the project file, 
     * xml/lcf file, user preferences or any other environment. 
     * <br/>
     * <b>Legal Value: String</b>
     */
    public static final String PROP__LINKER_BUILD_OPTIONS = "LinkerBuildOptions"; //$NON-NLS-1$
}
