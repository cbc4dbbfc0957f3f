package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsStore {

    private RecordStore store;
    // record ids saved as name -> {nameRecordID, valueRecordID}
    private Hashtable recordIndex = new Hashtable();

    /**
     * closes the settings store
     */
    public void close() {
        try {
            this.store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * loads the settings
     */
    public void loadSettings(Settings settings) {
        try {
            // create or open the store
            this.store = RecordStore.openRecordStore("vTapSettings", true);
            // go through all the records
            int recNum = this.store.getNumRecords();
            // Records come in pairs, name then value; record IDs start at 1, so pair i uses IDs
            // i+1 and i+2. An odd trailing record is ignored.
            for (int i = 0; i + 2 <= recNum; i = i + 2) {
                // first of each pair is the name, second the value
                String name = new String(this.store.getRecord(i + 1));
                byte[] valueBytes = this.store.getRecord(i + 2);
                String value;
                if (valueBytes != null) {
                    value = new String(valueBytes);
                } else {
                    value = "";
                }
                // add it to the cache
                this.recordIndex.put(name, new int[] { i + 1, i + 2 });
                // set the value in the settings object
                settings.put(name, value);
            }
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * save setting from the settings object to the settings store
     * @param settings
     */
    public void saveSetting(Settings settings, String recordName) {
        putRecord(recordName, settings.getString(recordName));
    }

    /**
     * methode for writing the records - takes care of overwriting and new records
     * @param key
     * @param value
     */
    public synchronized void putRecord(String key, String value) {
        try {
            try {
                int[] record;
                // For a new key record is null, and the resulting NullPointerException is what
                // leads to adding new records.
                record = (int[]) this.recordIndex.get(key);
                // write the key
                this.store.setRecord(record[0], key.getBytes(), 0, key.getBytes().length);
                // write the value
                this.store.setRecord(record[1], value.getBytes(), 0, value.getBytes().length);
            } catch (NullPointerException e) {
                // the key has not yet been used - create new records
                int[] record = new int[2];
                // Name and value are added one after the other, keeping the pair order that
                // loadSettings expects.
                record[0] = this.store.addRecord(key.getBytes(), 0, key.getBytes().length);
                record[1] = this.store.addRecord(value.getBytes(), 0, value.getBytes().length);
                this.recordIndex.put(key, record);
            }
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * writes the color theme into a newly created color store
     * @param colorTheme
     */
    public void saveColors(ColorTheme colorTheme) {
        RecordStore cstore = null;
        // Deletes the old store first so the theme is written into a fresh, empty store.
        deleteStore("vTapColors");
        try {
            // create or open color store
            cstore = RecordStore.openRecordStore("vTapColors", true);
            ColorTheme.saveTheme(cstore, colorTheme);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
        try {
            // cstore stays null if opening failed; the resulting NullPointerException is caught.
            cstore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * read colors from the colorstore
     */
    public void readColorTable() {
        RecordStore cstore = null;
        try {
            // create or open the store
            cstore = RecordStore.openRecordStore("vTapColors", true);
            Hashtable table = new Hashtable();
            int recNum = cstore.getNumRecords();
            // go through all the records
            for (int i = 0; i + 2 <= recNum; i = i + 2) {
                // first of each pair is the name, second the value
                byte[] nameBytes = cstore.getRecord(i + 1);
                byte[] valueBytes = cstore.getRecord(i + 2);
                // save the color
                table.put(new String(nameBytes), new String(valueBytes));
            }
            ColorTheme.setDefaultColors(table);
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
        try {
            // If opening failed cstore is null; the resulting NullPointerException is caught.
            cstore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * saves the network configuration information
     * @param data
     * @param length
     */
    public void saveNetworkConfig(byte[] data, int length) {
        RecordStore rs = null;
        // The old store is deleted so that the configuration is always record ID 1.
        deleteStore("NetworkSettings");
        try {
            // The config version setting is saved before the network data is written.
            saveSetting(Settings.INSTANCE, "cfgver");
            // create or open the network store
            rs = RecordStore.openRecordStore("NetworkSettings", true);
            rs.addRecord(data, 0, length);
        } catch (Exception e) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * loads the network configutation
     * @return the stored configuration, or null
     */
    public byte[] loadNetworkConfig() {
        RecordStore rs = null;
        byte[] config = null;
        try {
            // create or open the network store
            rs = RecordStore.openRecordStore("NetworkSettings", true);
            // only one record in the store, so read the first ID
            config = rs.getRecord(1);
        } catch (Exception e) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return config;
    }

	/**
	 * deletes all stores
	 */
	public void deleteAll() {
		// close and delete all stores
		close();
		// close() runs first because an open store cannot be deleted.
		deleteStore("vTapSettings");
		deleteStore("NetworkSettings");
		deleteStore("vTapColors");
	}

    /**
     * method to delete a store
     * @param name
     */
    private void deleteStore(String name) {
        try {
            // A store that does not exist is silently ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
    }
}
