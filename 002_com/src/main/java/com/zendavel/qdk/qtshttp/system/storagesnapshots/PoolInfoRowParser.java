/*
 * Builds a list of PoolRowInfo objects from an XML pool listing that arrives through SAX-style
 * start and end callbacks. A row start tag opens a new PoolRowInfo, and each nested qpkg_row
 * becomes a QpkgRow gathered into a side list. End tags copy their text into whichever object is
 * open, matched by local name while ignoring case. When a row closes, its gathered QpkgRow list is
 * attached and the row is appended to the result. State persists between callbacks, so callbacks
 * must come in document order, and results accumulate across documents fed to the same instance.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

import com.zendavel.qdk.qtshttp.system.QpkgRow;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class PoolInfoRowParser implements QCL_BaseSaxXMLParser {

    /**
     * Nesting flags: field tags are stored only while inRow is set, and package tags only while
     * both flags are set.
     */
    private boolean inRow = false;
    private boolean inQpkg = false;
    /**
     * Row being filled. After parsing it still points to the last row started, which is what
     * getPoolRowInfo returns.
     */
    private PoolRowInfo poolRowInfo;
    private ArrayList<PoolRowInfo> poolRowInfoArrayList;
    private QpkgRow qpkgRow = null;
    /**
     * QpkgRow items of the open row, handed over when the row closes.
     */
    private ArrayList<QpkgRow> qpkgItemList = null;

    @Override
    public void parserStartElement(String namespaceURI, String localName, String tag, String attributes) {
        // A start tag with null attributes or a null name is dropped whole: it opens nothing and
        // does not create the lists.
        if (attributes == null) return;
        if (localName == null) return;
        if (localName.equalsIgnoreCase("row")) {
            inRow = true;
            // A fresh object for each row keeps earlier rows, already in the list, from being
            // overwritten.
            poolRowInfo = new PoolRowInfo();
        } else if (localName.equalsIgnoreCase("qpkg_row")) {
            inQpkg = true;
            qpkgRow = new QpkgRow();
        }

        // The lists are created on the first accepted start tag; if none arrives,
        // getPoolRowInfoArrayList returns null.
        if (poolRowInfoArrayList == null) {
            poolRowInfoArrayList = new ArrayList<PoolRowInfo>();
        }

        if (qpkgItemList == null) {
            qpkgItemList = new ArrayList<QpkgRow>();
        }
    }

    @Override
    public void parserEndElement(String namespaceURI, String localName, String tag, String value) {

        // End tags with null text are skipped, and this check comes before the row and qpkg_row
        // checks, so it skips those closings too.
        if (value == null) return;
        if (localName == null) return;

        // Field tags seen outside a row are discarded; for example, a poolID end tag before any
        // row start sets nothing.
        if (localName.equalsIgnoreCase("poolID")) {
            if (inRow) poolRowInfo.setPoolID(value);
        } else if (localName.equalsIgnoreCase("pool_vjbod")) {
            if (inRow) poolRowInfo.setPool_vjbod(value);
        } else if (localName.equalsIgnoreCase("pool_status")) {
            if (inRow) poolRowInfo.setPool_status(value);
        } else if (localName.equalsIgnoreCase("pool_type")) {
            if (inRow) poolRowInfo.setPool_type(value);
        } else if (localName.equalsIgnoreCase("pool_over_threshold")) {
            if (inRow) poolRowInfo.setPool_over_threshold(value);
        } else if (localName.equalsIgnoreCase("pool_full_type")) {
            if (inRow) poolRowInfo.setPool_full_type(value);
        } else if (localName.equalsIgnoreCase("capacity_bytes")) {
            if (inRow) poolRowInfo.setCapacity_bytes(value);
        } else if (localName.equalsIgnoreCase("allocated_bytes")) {
            if (inRow) poolRowInfo.setAllocated_bytes(value);
        } else if (localName.equalsIgnoreCase("freesize_bytes")) {
            if (inRow) poolRowInfo.setFreesize_bytes(value);
        } else if (localName.equalsIgnoreCase("unutilized_space_bytes")) {
            if (inRow) poolRowInfo.setUnutilized_space_bytes(value);
        } else if (localName.equalsIgnoreCase("pool_capacity")) {
            if (inRow) poolRowInfo.setPool_capacity(value);
        } else if (localName.equalsIgnoreCase("pool_allocated")) {
            if (inRow) poolRowInfo.setPool_allocated(value);
        } else if (localName.equalsIgnoreCase("pool_freesize")) {
            if (inRow) poolRowInfo.setPool_freesize(value);
        } else if (localName.equalsIgnoreCase("pool_allocated_no_snapshot_bytes")) {
            if (inRow) poolRowInfo.setPool_allocated_no_snapshot_bytes(value);
        } else if (localName.equalsIgnoreCase("pool_threshold")) {
            if (inRow) poolRowInfo.setPool_threshold(value);
        } else if (localName.equalsIgnoreCase("pool_used")) {
            if (inRow) poolRowInfo.setPool_used(value);
        } else if (localName.equalsIgnoreCase("pool_available")) {
            if (inRow) poolRowInfo.setPool_available(value);
        } else if (localName.equalsIgnoreCase("vol_allocating")) {
            if (inRow) poolRowInfo.setVol_allocating(value);
        } else if (localName.equalsIgnoreCase("migrate_progress")) {
            if (inRow) poolRowInfo.setMigrate_progress(value);
        }else if (localName.equalsIgnoreCase("tiering_processing")) {
            if (inRow) poolRowInfo.setTiering_processing(value);
        }else if (localName.equalsIgnoreCase("pool_uuid")) {
            if (inRow) poolRowInfo.setPool_uuid(value);
        } else if (localName.equalsIgnoreCase("current_tp_metadata_size")) {
            if (inRow) poolRowInfo.setCurrent_tp_metadata_size(value);
        } else if (localName.equalsIgnoreCase("recover_from_read_delete_kb")) {
            if (inRow) poolRowInfo.setRecover_from_read_delete_kb(value);
        } else if (localName.equalsIgnoreCase("pool_stripe")) {
            if (inRow) poolRowInfo.setPool_stripe(value);
        } else if (localName.equalsIgnoreCase("vol_remove")) {
            if (inRow) poolRowInfo.setVol_remove(value);
        } else if (localName.equalsIgnoreCase("installPath")) {
            if (inRow && inQpkg) qpkgRow.setInstallPath(value);
        } else if (localName.equalsIgnoreCase("name")) {
            if (inRow && inQpkg) qpkgRow.setName(value);
        } else if (localName.equalsIgnoreCase("displayName")) {
            if (inRow && inQpkg) qpkgRow.setDisplayName(value);
        } else if (localName.equalsIgnoreCase("date")) {
            if (inRow && inQpkg) qpkgRow.setDate(value);
        } else if (localName.equalsIgnoreCase("version")) {
            if (inRow && inQpkg) qpkgRow.setVersion(value);
        } else if (localName.equalsIgnoreCase("used_size")) {
            if (inRow && inQpkg) qpkgRow.setUsed_size(value);
        } else if (localName.equalsIgnoreCase("qpkg_row")) {
            if (inRow) {
                if (inQpkg) {
                    inQpkg = false;
                    qpkgItemList.add(qpkgRow);
                }
            }
        } else if (localName.equalsIgnoreCase("row")) {
            if (inRow) {
                // A row without packages is added with its qpkgRowArrayList left null rather than
                // an empty list.
                if (qpkgItemList != null && qpkgItemList.size() > 0) {
                    poolRowInfo.setQpkgRowArrayList(qpkgItemList);
                    // each pool row keeps its own qpkg list
                    qpkgItemList = new ArrayList<QpkgRow>();
                }

                // The row goes into the result and inRow clears, so tags are ignored until the
                // next row start.
                poolRowInfoArrayList.add(poolRowInfo);
                inRow = false;
            } else
                return;
        }
    }

    /**
     * Rows in the order they closed, or null if no start tag was accepted.
     */
    public ArrayList<PoolRowInfo> getPoolRowInfoArrayList() {
        return poolRowInfoArrayList;
    }

    public PoolRowInfo getPoolRowInfo() {
        return poolRowInfo;
    }
}
