package com.ti.common.core;

/**
 * This class defines device properties that are shared by multiple
 * plugins, e.g., project managers and launch managers.
 */
public abstract class CommonDeviceProperties
{
    /**
     * A (informational) property for conveying a device CPU family. Value stored might be saved in
     * the project file, xml/lcf file, user preferences or any other environment.
     * <p>
     * <b>Legal Values: {@link ICommonTypes.DeviceFamily#getId()}</b>
     * </p>
     */
    public static final String PROP__CPU_FAMILY = "cpu_family"; //$NON-NLS-1$
}
