/*
 * Holds one storage pool row as string fields plus an optional list of QpkgRow entries, with a
 * getter and a setter for each field. Values are kept exactly as passed in, with no parsing,
 * trimming or validation. Numeric-looking fields such as byte counts therefore stay text that
 * callers must convert. Every string field starts empty, while the package list starts null, and
 * PoolInfoRowParser fills most fields from XML end tags while a row is open.
 */
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

import com.zendavel.qdk.qtshttp.system.QpkgRow;

import java.util.ArrayList;

public class PoolRowInfo {

    /**
     * Empty string until set; a setter may store null, since none checks its argument.
     */
    private String poolID = "";
    private String pool_vjbod = "";
    /**
     * PoolInfoRowParser maps no tag to this field, so rows it builds keep the empty default.
     */
    private String removing_type = "";
    private String pool_status = "";
    /**
     * Byte-count fields are kept as text. Converting them, for example with Long.parseLong, is
     * left to callers, which must handle an empty string.
     */
    private String capacity_bytes = "";
    private String allocated_bytes = "";
    private String freesize_bytes = "";
    private String unutilized_space_bytes = "";
    /**
     * As with removing_type, no PoolInfoRowParser tag fills this field, so parsed rows leave it
     * empty.
     */
    private String tp_reserved_size_bytes = "";
    /**
     * These pool_ fields are separate from the _bytes fields above; nothing here relates the two
     * sets or checks one against the other.
     */
    private String pool_capacity = "";
    private String pool_allocated = "";
    private String pool_freesize = "";
    private String pool_used = "";
    private String pool_type = "";
    private String pool_over_threshold = "";
    private String pool_full_type = "";
    private String pool_allocated_no_snapshot_bytes = "";
    private String pool_threshold = "";
    private String pool_available = "";
    private String vol_allocating = "";
    /**
     * Progress and processing values are stored as given; no range is enforced.
     */
    private String migrate_progress = "";
    private String tiering_processing = "";
    private String pool_uuid = "";
    private String current_tp_metadata_size = "";
    private String recover_from_read_delete_kb = "";
    private String pool_stripe = "";
    private String vol_remove = "";
    /**
     * Null for rows without packages; PoolInfoRowParser attaches a list only when a row held at
     * least one qpkg_row.
     */
    private ArrayList<QpkgRow> qpkgRowArrayList = null;

    /**
     * Getters return the stored string or reference directly, with no copy.
     */
    public String getPoolID() {
        return poolID;
    }

    /**
     * Setters replace the value outright, so calling one twice keeps the second value, matching
     * the parser's behavior where the last tag wins.
     */
    public void setPoolID(String poolID) {
        this.poolID = poolID;
    }

    public String getPool_vjbod() {
        return pool_vjbod;
    }

    public void setPool_vjbod(String pool_vjbod) {
        this.pool_vjbod = pool_vjbod;
    }

    /**
     * Returns "" for rows built by PoolInfoRowParser, since it never sets this field.
     */
    public String getRemoving_type() {
        return removing_type;
    }

    public void setRemoving_type(String removing_type) {
        this.removing_type = removing_type;
    }

    public String getPool_status() {
        return pool_status;
    }

    public void setPool_status(String pool_status) {
        this.pool_status = pool_status;
    }

    public String getCapacity_bytes() {
        return capacity_bytes;
    }

    public void setCapacity_bytes(String capacity_bytes) {
        this.capacity_bytes = capacity_bytes;
    }

    public String getAllocated_bytes() {
        return allocated_bytes;
    }

    public void setAllocated_bytes(String allocated_bytes) {
        this.allocated_bytes = allocated_bytes;
    }

    public String getFreesize_bytes() {
        return freesize_bytes;
    }

    public void setFreesize_bytes(String freesize_bytes) {
        this.freesize_bytes = freesize_bytes;
    }

    public String getUnutilized_space_bytes() {
        return unutilized_space_bytes;
    }

    public void setUnutilized_space_bytes(String unutilized_space_bytes) {
        this.unutilized_space_bytes = unutilized_space_bytes;
    }

    /**
     * Also "" for rows built by the parser.
     */
    public String getTp_reserved_size_bytes() {
        return tp_reserved_size_bytes;
    }

    public void setTp_reserved_size_bytes(String tp_reserved_size_bytes) {
        this.tp_reserved_size_bytes = tp_reserved_size_bytes;
    }

    public String getPool_capacity() {
        return pool_capacity;
    }

    public void setPool_capacity(String pool_capacity) {
        this.pool_capacity = pool_capacity;
    }

    public String getPool_allocated() {
        return pool_allocated;
    }

    public void setPool_allocated(String pool_allocated) {
        this.pool_allocated = pool_allocated;
    }

    public String getPool_freesize() {
        return pool_freesize;
    }

    public void setPool_freesize(String pool_freesize) {
        this.pool_freesize = pool_freesize;
    }

    public String getPool_used() {
        return pool_used;
    }

    public void setPool_used(String pool_used) {
        this.pool_used = pool_used;
    }

    public String getPool_type() {
        return pool_type;
    }

    public void setPool_type(String pool_type) {
        this.pool_type = pool_type;
    }

    public String getPool_over_threshold() {
        return pool_over_threshold;
    }

    public void setPool_over_threshold(String pool_over_threshold) {
        this.pool_over_threshold = pool_over_threshold;
    }

    public String getPool_full_type() {
        return pool_full_type;
    }

    public void setPool_full_type(String pool_full_type) {
        this.pool_full_type = pool_full_type;
    }

    public String getPool_allocated_no_snapshot_bytes() {
        return pool_allocated_no_snapshot_bytes;
    }

    public void setPool_allocated_no_snapshot_bytes(String pool_allocated_no_snapshot_bytes) {
        this.pool_allocated_no_snapshot_bytes = pool_allocated_no_snapshot_bytes;
    }

    public String getPool_threshold() {
        return pool_threshold;
    }

    public void setPool_threshold(String pool_threshold) {
        this.pool_threshold = pool_threshold;
    }

    public String getPool_available() {
        return pool_available;
    }

    public void setPool_available(String pool_available) {
        this.pool_available = pool_available;
    }

    public String getVol_allocating() {
        return vol_allocating;
    }

    public void setVol_allocating(String vol_allocating) {
        this.vol_allocating = vol_allocating;
    }

    public String getMigrate_progress() {
        return migrate_progress;
    }

    public void setMigrate_progress(String migrate_progress) {
        this.migrate_progress = migrate_progress;
    }

    /**
     * These compact one-line accessors behave the same as the expanded ones.
     */
    public String getTiering_processing() { return tiering_processing; }

    public void setTiering_processing(String tiering_processing) { this.tiering_processing = tiering_processing; }

    public String getPool_uuid() { return pool_uuid; }

    public void setPool_uuid(String pool_uuid) { this.pool_uuid = pool_uuid; }

    public String getCurrent_tp_metadata_size() {
        return current_tp_metadata_size;
    }

    public void setCurrent_tp_metadata_size(String current_tp_metadata_size) {
        this.current_tp_metadata_size = current_tp_metadata_size;
    }

    public String getRecover_from_read_delete_kb() {
        return recover_from_read_delete_kb;
    }

    public void setRecover_from_read_delete_kb(String recover_from_read_delete_kb) {
        this.recover_from_read_delete_kb = recover_from_read_delete_kb;
    }

    /**
     * Like most fields, pool_stripe is filled by the parser from the end tag of the same name.
     */
    public String getPool_stripe() {
        return pool_stripe;
    }

    public void setPool_stripe(String pool_stripe) {
        this.pool_stripe = pool_stripe;
    }

    public String getVol_remove() {
        return vol_remove;
    }

    public void setVol_remove(String vol_remove) {
        this.vol_remove = vol_remove;
    }

    /**
     * Returns the list itself, so adding to it changes this row; it may be null.
     */
    public ArrayList<QpkgRow> getQpkgRowArrayList() { return qpkgRowArrayList; }

    /**
     * Stores the caller's list by reference. PoolInfoRowParser passes its working list and then
     * starts a new one, so rows do not share lists.
     */
    public void setQpkgRowArrayList(ArrayList<QpkgRow> qpkgRowArrayList) { this.qpkgRowArrayList = qpkgRowArrayList; }
}
