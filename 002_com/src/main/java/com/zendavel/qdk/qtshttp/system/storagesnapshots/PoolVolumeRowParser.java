/*
 * Collects pool and volume rows from a SAX XML stream into a list of PoolVolumeRowInfo objects. A
 * start element named row begins a fresh object and sets inRow. End elements whose names match a
 * field copy their text into that object, but only while inRow is set. The end of row appends the
 * object to the list and clears the flag. Both callbacks return at once when the value or local
 * name is null, and all names are matched without regard to case.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class PoolVolumeRowParser implements QCL_BaseSaxXMLParser  {

    /**
     * The row currently being filled; after parsing it still refers to the last row started,
     * whether or not it was added.
     */
    private PoolVolumeRowInfo poolVolumeRowInfo = null;
    /**
     * Guards every field copy, so a field element outside a row element is ignored rather than
     * written into a stale object.
     */
    boolean inRow = false;
    /**
     * Created on the first start element that passes the null check, so it stays null if the
     * parser never saw one and callers must allow for that.
     */
    private ArrayList<PoolVolumeRowInfo> poolVolumeRowInfoArrayList = null;

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        // Returning here on a null value means a row start with a null value is skipped entirely,
        // so no object is created and its fields are dropped.
        if (value == null || localName == null) return;
        if (localName.equalsIgnoreCase("row"))
        {
            inRow = true;
            // A second row start before the first one ends replaces the unsaved object, so the
            // earlier row is never added.
            poolVolumeRowInfo = new PoolVolumeRowInfo();
        }

        // This runs for every start element, not only row, but the list is built just once and
        // kept across rows.
        if (poolVolumeRowInfoArrayList == null)
        {
            poolVolumeRowInfoArrayList = new ArrayList<PoolVolumeRowInfo>();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if (value == null || localName == null) return;
        // Each field name is tested in turn and the first match wins; if the same field appears
        // twice within a row, the later value overwrites the earlier.
        if (localName.equalsIgnoreCase("vol_no"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setVol_no(value);
            }
        }else if(localName.equalsIgnoreCase("vol_status"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setVol_status(value);
            }
        }else if(localName.equalsIgnoreCase("vol_label"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setVol_label(value);
            }
        }else if(localName.equalsIgnoreCase("volume_type"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setVolume_type(value);
            }
        }else if(localName.equalsIgnoreCase("zfs_type"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setZfs_type(value);
            }
        }else if(localName.equalsIgnoreCase("used_type"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setUsed_type(value);
            }
        }else if(localName.equalsIgnoreCase("poolID"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setPoolID(value);
            }
        }else if(localName.equalsIgnoreCase("pool_vjbod"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setPool_vjbod(value);
            }
        }else if(localName.equalsIgnoreCase("lv_type"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setLv_type(value);
            }
        }else if(localName.equalsIgnoreCase("encryptfs_bool"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setEncryptfs_bool(value);
            }
        }else if(localName.equalsIgnoreCase("encryptfs_active_bool"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setEncryptfs_active_bool(value);
            }
        }else if(localName.equalsIgnoreCase("creating"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setCreating(value);
            }
        }else if(localName.equalsIgnoreCase("cur_size"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setCur_size(value);
            }
        } else if(localName.equalsIgnoreCase("total_size"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setTotal_size(value);
            }
        }else if(localName.equalsIgnoreCase("last_size"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setLast_size(value);
            }
        }else if(localName.equalsIgnoreCase("capacity_bytes"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setCapacity_bytes(value);
            }
        }else if(localName.equalsIgnoreCase("freesize_bytes"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setFreesize_bytes(value);
            }
        } else if(localName.equalsIgnoreCase("allocated_bytes"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setAllocated_bytes(value);
            }
        }else if(localName.equalsIgnoreCase("enable"))
        {
            if (inRow)
            {
                poolVolumeRowInfo.setEnable(value);
            }
        } else if (localName.equalsIgnoreCase("row") && inRow)
        {
            // The list already exists here, because the row start that set inRow also passed
            // through the lazy creation above.
            poolVolumeRowInfoArrayList.add(poolVolumeRowInfo);
            // Clearing the flag stops any field elements after this row, and before the next row
            // starts, from changing the object just added.
            inRow = false;
        }
    }

    /**
     * Returns the most recently started row, which may be one already in the list or null if no
     * row was seen.
     */
    public PoolVolumeRowInfo getPoolVolumeRowInfo(){
        return poolVolumeRowInfo;
    }

    /**
     * Returns the same list the parser adds to, so later parsing with this instance changes what
     * the caller holds.
     */
    public ArrayList<PoolVolumeRowInfo> getPoolVolumeRowInfoArrayList(){
        return poolVolumeRowInfoArrayList;
    }
}
