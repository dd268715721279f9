/*
 * Wraps the MIDP record store so callers can append, overwrite and read single string records by
 * store name, and test whether a store exists. Each public method except storeExists sets
 * storeName, opens the store (creating it if absent), makes one record call and closes it again,
 * so no store stays open between calls. Strings go in through getBytes and come back through new
 * String, both in the platform default encoding.
 */
package com.norbevio.data;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private RecordStore store = null;
    private String storeName;

    /**
     * Opens the existing store, creating it only if that fails; if creating fails too the error is
     * printed and store is left as it was.
     */
    private void openStore() {
        try {
            store = RecordStore.openRecordStore (storeName, false);
        } catch (Exception e) {
            try {
                store = RecordStore.openRecordStore (storeName, true);
            } catch (Exception es) {
                System.out.println(es);
            }
        } 
    }

    /**
     * Opens without creating, so a missing store throws and gives false; a store that does open is
     * closed straight away.
     */
    public final boolean storeExists(String param) {
        boolean value = true;

        try {
            store = RecordStore.openRecordStore (param, false);
            closeStore();
        } catch (Exception e) {
            value = false;
        }

        return value;
    }
    
    /**
     * Arguments come as value then store name, the reverse order of replaceRecord and readRecord.
     */
    public final void appendToStore(String value, String param) {
        storeName = param;
        openStore();
        try {
            addRecord(value);
        } catch (Exception e) {
            System.out.println(e);
            closeStore();
        }
        closeStore();
    }

    private void addRecord(String rec) {
        byte[] record = rec.getBytes();

        try {
            store.addRecord (record, 0, record.length);
        } catch (Exception e) {
            System.out.println(e);
        } 
    }

    private void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * index is an RMS record ID, which starts at 1 for the first record added; a failed write
     * changes nothing and is not reported.
     */
    public final void replaceRecord(String param, String value, int index) {
        storeName = param;
        openStore();
        byte[] record = value.getBytes();
        
        try {
            store.setRecord (index, record, 0, record.length);
        } catch (Exception e) {
            closeStore();
        }
        closeStore();
    }
    
    /**
     * Returns "" whenever the record can't be read, e.g. for an unknown ID, so an empty result
     * doesn't tell a missing record from an empty one.
     */
    public final String readRecord(String param, int index) {
        storeName = param;
        openStore();
        String value = "";
        byte[] record;
        
        try {
            record = store.getRecord(index);
            value = new String (record,0,record.length);
        } catch (Exception e) {
            closeStore();
        }
        closeStore();
        
        return value;
    }
}
