/*
 * Reads a memory-usage XML response through SAX callbacks into a single SysMemoryInfo object. A
 * start element named sys_memory_info sets inSysMemoryInfo, and the end elements for the memory
 * fields pass their text to the matching setter only while that flag is on. The end of
 * sys_memory_info clears the flag. Every value is passed on as the text received, with no parsing
 * here, so an empty or odd value cannot make this parser throw. Since one object is reused, a
 * repeated sys_memory_info block overwrites the earlier values.
 */
package com.zendavel.qdk.qtshttp.system.sysmonitor;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class SysMemoryUseParser implements QCL_BaseSaxXMLParser {

    /**
     * Built with the parser, so the getter returns an object even when no memory block was parsed.
     */
    private SysMemoryInfo sysMemoryInfo = new SysMemoryInfo();
    /**
     * Keeps the field copies limited to elements inside the sys_memory_info block.
     */
    private boolean inSysMemoryInfo = false;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        // Events with a null value or local name are dropped before any name is checked.
        if (value == null || localName == null)
        {
            return;
        }


        // Names are compared without regard to case, so SYS_MEMORY_INFO also opens the block.
        if (localName.equalsIgnoreCase("sys_memory_info"))
        {
            inSysMemoryInfo = true;
        }


        if(sysMemoryInfo == null)
        {
            sysMemoryInfo = new SysMemoryInfo();
        }

    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (value == null || localName == null) return;
        // Names are tested in order and the first match wins; a field seen twice keeps its last
        // value.
        if (localName.equalsIgnoreCase("mem_total"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_total(value);
            }
        }
        else if (localName.equalsIgnoreCase("mem_used"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_used(value);
            }
        }else if (localName.equalsIgnoreCase("mem_free"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_free(value);
            }
        }
        else if (localName.equalsIgnoreCase("mem_mfree"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_mfree(value);
            }
        }
        else if (localName.equalsIgnoreCase("mem_buffer"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_buffer(value);
            }
        }
        else if (localName.equalsIgnoreCase("mem_cache"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_cache(value);
            }
        }
        else if (localName.equalsIgnoreCase("mem_info_support"))
        {
            // The support and swap fields are stored as text like the rest, so no flag or count is
            // read from them here.
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setMem_info_support(value);
            }
        }
        else if (localName.equalsIgnoreCase("swap_mem_count"))
        {
            if (inSysMemoryInfo)
            {
                sysMemoryInfo.setSwap_mem_count(value);
            }
        }
        else if (localName.equalsIgnoreCase("sys_memory_info"))
        {
            // The flag is cleared only when it was set, so a stray closing tag has no effect.
            if (inSysMemoryInfo)
            {
                inSysMemoryInfo = false;
            }
        }
    }

    /**
     * Returns the same object the callbacks write into, not a copy.
     */
    public SysMemoryInfo getSysMemoryInfo() {
        return sysMemoryInfo;
    }
}
