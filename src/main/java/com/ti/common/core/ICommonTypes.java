package com.ti.common.core;

/**
 * Each enum's fromString accepts what its own toString or getId produces, so values written out
 * can be parsed back.
 */
public interface ICommonTypes
{
    /**
     * Endianness.
     */
    static enum Endianness
    {
        /**
         * These constant names are also accepted by fromString through valueOf, for example
         * "LITTLE" as well as "little".
         */
        LITTLE,
        BIG,
        BE8,
        BE32,
        /**
         * Returns by {@linkplain #fromString(String)} if the given name can not be identified.
         */
        UNKNOWN;

        /**
         * These are the lower-case forms that toString returns for persisted and displayed values.
         */
        private static final String STR__LITTLE = "little"; //$NON-NLS-1$
        private static final String STR__BIG = "big"; //$NON-NLS-1$
        private static final String STR__BE8 = "be8"; //$NON-NLS-1$
        private static final String STR__BE32 = "be32"; //$NON-NLS-1$

        /**
         * Returns an instance of {@link Endianness} based on the given string.
         * 
         * @param endianness The {@link Endianness} as a string.
         * @return The {@link Endianness} identified to the given string, UNKNOWN if the
         * string is not identified, or null if the string is null or empty.
         */
        public static Endianness fromString(String endianness)
        {
            // A null input returns null rather than UNKNOWN, so callers can tell a missing value
            // from an unrecognised one.
            if (endianness != null)
            {
                // Surrounding whitespace is ignored, but matching is case-sensitive: "Little" is
                // neither "little" nor the constant name "LITTLE".
                endianness = endianness.trim();
                // A blank string, after trimming, is treated the same as null.
                if (endianness.length() != 0)
                {
                    if (endianness.equals(STR__LITTLE))
                        return Endianness.LITTLE;
                    if (endianness.equals(STR__BIG))
                        return Endianness.BIG;
                    // Both the short form and the display label map to the same constant, for
                    // example "big (BE8)" gives BE8.
                    if (endianness.equals(STR__BE8) || endianness.equals("big (BE8)")) //$NON-NLS-1$
                        return Endianness.BE8;
                    if (endianness.equals(STR__BE32) || endianness.equals("big (BE32)")) //$NON-NLS-1$
                        return Endianness.BE32;

                    // If none of the lower-case forms match, the exact constant name is tried, so
                    // "UNKNOWN" itself parses to UNKNOWN.
                    try
                    {
                        return Endianness.valueOf(endianness);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Ignore
                    }
                    // Any other non-empty text gives UNKNOWN and never throws.
                    return UNKNOWN;
                }
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString()
        {
            // These branches must stay paired with the fromString checks above, or values written
            // by toString will stop parsing.
            if (this == LITTLE)
                return STR__LITTLE;
            if (this == BIG)
                return STR__BIG;
            if (this == BE8)
                return STR__BE8;
            if (this == BE32)
                return STR__BE32;
            // Only UNKNOWN reaches this line, so it prints as its constant name.
            return super.toString();
        }
    }

    /**
     * Output format.
     */
    static enum OutputFormat
    {
        COFF,
        ELF;

        /**
         * Returns an instance of {@link OutputFormat} based on the given string.
         * 
         * @param format The {@link OutputFormat} as a string.
         * @return The {@link OutputFormat} identified to the given string, or null if the string is
         * null or empty.
         */
        public static OutputFormat fromString(String format)
        {
            // Unlike the other enums, an unrecognised format is not caught here: valueOf throws
            // IllegalArgumentException, for example for "xcoff".
            if (format != null)
            {
                format = format.trim();
                if (format.length() != 0)
                {
                    // The input is upper-cased, so matching is case-insensitive here only; "elf"
                    // gives ELF.
                    return OutputFormat.valueOf(format.toUpperCase());
                }
            }
            // Null or blank input gives null.
            return null;
        }
    }

    /**
     * Device core families.
     */
    static enum DeviceFamily
    {
        /**
         * ARM is stored and read as "TMS470" through getId and fromString; its constant name is
         * also accepted when parsing.
         */
        ARM,
        C2000,
        C5400,
        C5500,
        C6000,
        MSP430,
        EVE,
        ARP32,
        IVAHD,
        /**
         * Returns by {@linkplain #fromString(String)} if the given name can not be identified.
         */
        UNKNOWN,
        /**
         * The bare semicolon ends the constant list, so a new constant can be added above it
         * without editing this line.
         */
        ;

        /**
         * String values.
         */
        private static final String STR__TMS470 = "TMS470"; //$NON-NLS-1$

        /**
         * Returns the string identification of the core family. The string value is generally the
         * same as the enumeration constant's name with a few exceptions. This function allows for
         * these exceptions to be handled.
         * <p>
         * <b>Note:</b> this is an id method and not an accessor method.
         * </p>
         * 
         * @return The core's T-ID.
         */
        public String getId()
        {
            // ARM is the only constant whose id differs from its name.
            if (this == ARM)
                return STR__TMS470;
            // For every other constant the id equals the constant name, so valueOf in fromString
            // maps it back.
            return name();
        }

        /**
         * Returns an instance of {@link DeviceFamily} based on the given string.
         * 
         * @param family The {@link DeviceFamily} as a string.
         * @return The {@link DeviceFamily} identified to the given string, UNKNOWN if the
         * string is not identified, or null if the string is null or empty.
         */
        public static DeviceFamily fromString(String family)
        {
            // Null input gives null, while an unrecognised name gives UNKNOWN.
            if (family != null)
            {
                // Trimmed, then matched case-sensitively against "TMS470" and the constant names.
                family = family.trim();
                if (family.length() != 0)
                {
                    // ARM may be stored as TMS470
                    if (family.equals(STR__TMS470))
                        return DeviceFamily.ARM;

                    // An exact constant name such as "C6000" is resolved here; "ARM" also works
                    // alongside "TMS470".
                    try
                    {
                        return DeviceFamily.valueOf(family);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Ignore
                    }
                    // Unmatched non-empty text gives UNKNOWN instead of throwing.
                    return DeviceFamily.UNKNOWN;
                }
            }
            // Blank input after trimming ends up here as well.
            return null;
        }

    }

    /**
     * Variants whose display form differs from the constant name are mapped in both directions by
     * fromString and toString.
     */
    static enum DeviceVariant
    {
        /**
         * Constants with no display string below print and parse by their exact constant name.
         */
        ARM7,
        ARM9,
        ARM11,
        CORTEX_A8,
        CORTEX_M3,
        CORTEX_M4,
        CORTEX_R4,
        C27XX,
        C28XX,
        C54XX,
        C55XX,
        C55XPLUS,
        C62XX,
        C64XX,
        C64XPLUS,
        C66XX,
        C67XX,
        C67XPLUS,
        C674X,
        MSP430,
        /** 
         * The custom variant.
         */
        CUSTOM,
        /**
         * The EVE device.
         */
        EVE,
        /**
         * The ARP32 device.
         */
        ARP32,
        /**
         * The IVAHD device.
         */
        IVAHD,
        /**
         * Returns by {@linkplain #fromString(String)} if the given name can not be identified.
         */
        UNKNOWN;
        
        /**
         * Display forms such as "C55X+" cannot be Java identifiers, so they are kept here and
         * translated explicitly.
         */
        private static final String STR__CORTEX_A8 = "CortexA8"; //$NON-NLS-1$
        private static final String STR__CORTEX_M3 = "CortexM3"; //$NON-NLS-1$
        private static final String STR__CORTEX_M4 = "CortexM4"; //$NON-NLS-1$
        private static final String STR__CORTEX_R4 = "CortexR4"; //$NON-NLS-1$
        private static final String STR__C55XPLUS = "C55X+"; //$NON-NLS-1$
        private static final String STR__C64XPLUS = "C64X+"; //$NON-NLS-1$
        private static final String STR__C67XPLUS = "C67X+"; //$NON-NLS-1$
        private static final String STR__CUSTOM = "Custom"; //$NON-NLS-1$
        
        /**
         * Returns an instance of {@link DeviceVariant} based on the given string.
         * 
         * @param variant The {@link DeviceVariant} as a string.
         * @return The {@link DeviceVariant} identified to the given string, UNKNOWN if the
         * string is not identified, or null if the string is null or empty.
         */
        public static DeviceVariant fromString(String variant)
        {
            // Null gives null; blank input after trimming also gives null.
            if (variant != null)
            {
                variant = variant.trim();
                if (variant.length() != 0)
                {
                    // Hack to support variants requiring display names
                    // TODO, figure out how to put this in a properties file and have the UI
                    // interpret it. For now, it's here, so that's show you've been warned.
                    if (variant.equals(STR__CORTEX_A8))
                        return CORTEX_A8;
                    // The display names are checked before valueOf; the constant names, for
                    // example "CORTEX_M3", still parse through valueOf.
                    if (variant.equals(STR__CORTEX_M3))
                        return CORTEX_M3;
                    if (variant.equals(STR__CORTEX_M4))
                        return CORTEX_M4;
                    if (variant.equals(STR__CORTEX_R4))
                        return CORTEX_R4;
                    if (variant.equals(STR__C55XPLUS))
                        return C55XPLUS;
                    if (variant.equals(STR__C64XPLUS))
                        return C64XPLUS;
                    if (variant.equals(STR__C67XPLUS))
                        return C67XPLUS;
                    if (variant.equals(STR__CUSTOM))
                        return CUSTOM;

                    // This is a case-sensitive match on the exact constant name.
                    try
                    {
                        return DeviceVariant.valueOf(variant);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Ignore
                    }
                    // Anything else gives UNKNOWN rather than throwing.
                    return DeviceVariant.UNKNOWN;
                }
            }
            // Only null or blank input reaches this line.
            return null;
        }

        /**
         * Each display string returned here must also be handled in fromString, so that the value
         * round-trips.
         */
        @Override
        public String toString()
        {
            // Hack to support variants requiring display names
            // TODO, figure out how to put this in a properties file and have the UI
            // interpret it. For now, it's here, so that's show you've been warned.
            if (this == CORTEX_A8)
                return STR__CORTEX_A8;
            if (this == CORTEX_M3)
                return STR__CORTEX_M3;
            if (this == CORTEX_M4)
                return STR__CORTEX_M4;
            if (this == CORTEX_R4)
                return STR__CORTEX_R4;
            if (this == C55XPLUS)
                return STR__C55XPLUS;
            if (this == C64XPLUS)
                return STR__C64XPLUS;
            if (this == C67XPLUS)
                return STR__C67XPLUS;
            if (this == CUSTOM)
                return STR__CUSTOM;
            // Variants without a display string, and UNKNOWN, print as their constant name.
            return super.toString();
        }

        // TODO Do we need to support companion cores (e.g., APP master, STD master, etc.)?

        // TODO Do we need to support custom ids?
    }

    /**
     * The tool chain to use for the project or the tool chain identified by the problem marker.
     */
    static enum ToolChain
    {
        /**
         * Code generation tools.
         */
        TI,
        /**
         * GNU tools.
         */
        GNU,
        /**
         * Microsoft tools.
         */
        MICROSOFT;

        /**
         * Returns an instance of {@link ToolChain} based on the given string.
         * 
         * @param toolchain The {@link ToolChain} as a string.
         * @return The {@link ToolChain} identified to the given string, or null if the string is
         * null or empty.
         */
        public static ToolChain fromString(String toolchain)
        {
            // Null or blank input gives null, but an unrecognised name makes valueOf throw
            // IllegalArgumentException.
            if (toolchain != null)
            {
                toolchain = toolchain.trim();
                if (toolchain.length() != 0)
                {
                    // The match is case-sensitive: "gnu" throws while "GNU" parses.
                    return ToolChain.valueOf(toolchain);
                }
            }
            return null;
        }
    }
}
