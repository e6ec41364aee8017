/*
 * Checks that each enum in ICommonTypes parses back every value it prints, and how each fromString
 * treats null, blank and unknown text: three enums fall back to an UNKNOWN value and two throw.
 */
package com.ti.common.core.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ti.common.core.ICommonTypes.DeviceFamily;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;

import org.junit.Test;

/**
 * Tests the parsing and printing of the names in ICommonTypes.
 */
public class CommonTypesTest
{
    @Test
    public void namesRoundTrip()
    {
        for (Endianness value : Endianness.values())
            assertSame(value, Endianness.fromString(value.toString()));
        for (OutputFormat value : OutputFormat.values())
            assertSame(value, OutputFormat.fromString(value.toString()));
        // DeviceFamily parses its id rather than toString, so the round trip goes through getId.
        for (DeviceFamily value : DeviceFamily.values())
            assertSame(value, DeviceFamily.fromString(value.getId()));
        for (DeviceVariant value : DeviceVariant.values())
            assertSame(value, DeviceVariant.fromString(value.toString()));
        for (ToolChain value : ToolChain.values())
            assertSame(value, ToolChain.fromString(value.toString()));
        assertEquals("TMS470", DeviceFamily.ARM.getId());
        assertEquals("C64X+", DeviceVariant.C64XPLUS.toString());
        // Surrounding spaces are ignored and the longer form "big (BE8)" is accepted.
        assertSame(Endianness.BE8, Endianness.fromString(" big (BE8) "));
        // Lower-case "elf" must still give ELF.
        assertSame(OutputFormat.ELF, OutputFormat.fromString("elf"));
    }

    @Test
    public void missingAndUnknownNames()
    {
        // Null and blank input gives null from each enum, never UNKNOWN.
        assertNull(Endianness.fromString(null));
        assertNull(OutputFormat.fromString(" "));
        assertNull(DeviceFamily.fromString(""));
        assertNull(DeviceVariant.fromString(null));
        assertNull(ToolChain.fromString(" "));
        assertSame(Endianness.UNKNOWN, Endianness.fromString("Little"));
        // Matching of the id is case-sensitive: "tms470" does not match "TMS470" and gives
        // UNKNOWN.
        assertSame(DeviceFamily.UNKNOWN, DeviceFamily.fromString("tms470"));
        assertSame(DeviceVariant.UNKNOWN, DeviceVariant.fromString("CortexA9"));
        // Unlike the other three, OutputFormat and ToolChain throw for an unknown name instead of
        // returning a fallback.
        assertThrows(IllegalArgumentException.class, () -> OutputFormat.fromString("xcoff"));
        assertThrows(IllegalArgumentException.class, () -> ToolChain.fromString("gnu"));
    }
}
