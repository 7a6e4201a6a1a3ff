/*
 * Reads a CPU-usage XML response through SAX callbacks into a single SysCpuInfo object. A start
 * element named sys_cpu_info sets inSysCpuInfo, and end elements for the known CPU fields copy
 * their text into the object only while that flag is on. The end of sys_cpu_info clears the flag.
 * Only cpu_count is converted to a number; the usage fields stay as text. Because one object is
 * reused, a second sys_cpu_info block overwrites the values from the first.
 */
package com.zendavel.qdk.qtshttp.system.sysmonitor;

import android.text.TextUtils;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class SysCpuUseV2Parser implements QCL_BaseSaxXMLParser {

    /**
     * Created with the parser, so getSysCpuInfo returns a non-null object even if the stream held
     * no CPU data.
     */
    private SysCpuInfo sysCpuInfo = new SysCpuInfo();
    /**
     * Fields found outside the sys_cpu_info block are ignored because of this flag.
     */
    private boolean inSysCpuInfo = false;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        // Both callbacks skip events with a null value or local name, so a sys_cpu_info start with
        // a null value never turns the flag on.
        if (value == null || localName == null)
        {
            return;
        }


        if (localName.equalsIgnoreCase("sys_cpu_info"))
        {
            inSysCpuInfo = true;
        }


        if(sysCpuInfo == null)
        {
            sysCpuInfo = new SysCpuInfo();
        }

    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (value == null || localName == null) return;
        if (localName.equalsIgnoreCase("cpu_count"))
        {
            if (inSysCpuInfo)
            {
                // An empty element gives 0 instead of failing; for example an empty cpu_count
                // stores 0, while "4" stores 4.
                int cpu_count=0;
                if (!TextUtils.isEmpty(value))
                {
                    // A value that is not a plain integer, such as "4.0", makes Integer.parseInt
                    // throw NumberFormatException out of this callback.
                    cpu_count = Integer.parseInt(value);
                }
                sysCpuInfo.setCpu_count(cpu_count);
            }
        }
        else if (localName.equalsIgnoreCase("cpu_total_usage"))
        {
            if (inSysCpuInfo)
            {
                sysCpuInfo.setCpu_total_usage(value);
            }
        }else if (localName.equalsIgnoreCase("cpu_total_user_usage"))
        {
            if (inSysCpuInfo)
            {
                sysCpuInfo.setCpu_total_user_usage(value);
            }
        }
        else if (localName.equalsIgnoreCase("cpu_total_sys_usage"))
        {
            if (inSysCpuInfo)
            {
                sysCpuInfo.setCpu_total_sys_usage(value);
            }
        }
        else if (localName.equalsIgnoreCase("cpu_total_other_usage"))
        {
            if (inSysCpuInfo)
            {
                sysCpuInfo.setCpu_total_other_usage(value);
            }
        }
        else if (localName.equalsIgnoreCase("cpu_total_iowait_usage"))
        {
            if (inSysCpuInfo)
            {
                sysCpuInfo.setCpu_total_iowait_usage(value);
            }
        }
        else if (localName.equalsIgnoreCase("sys_cpu_info"))
        {
            // After this, any further field elements are ignored until another sys_cpu_info start
            // arrives.
            if (inSysCpuInfo)
            {
                inSysCpuInfo = false;
            }
        }
    }

    /**
     * Returns the live object the parser writes to, not a copy.
     */
    public SysCpuInfo getSysCpuInfo() {
        return sysCpuInfo;
    }
}
