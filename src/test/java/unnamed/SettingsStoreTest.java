/*
 * Checks that values saved through SettingsStore, one key at a time, come back in a new store
 * instance reading the emulated RMS record stores. Accented text must return whole, a first start
 * with no stores must keep the defaults, and deleteAll must leave no record store. Each test
 * starts from the boot and deleteAll in @Before, so no records carry over from another test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SettingsStoreTest {

    @Before
    public void emptyStores() {
        Harness.boot();
        new SettingsStore().deleteAll();
    }

    @Test
    public void savedValueIsBackAfterAFreshLoad() {
        SettingsStore store = new SettingsStore();
        Settings saved = new Settings();
        // Each test loads before saving, as the app does at start.
        store.loadSettings(saved);
        saved.put("media.quality", "3");
        saved.put("license.done", "true");
        store.saveSetting(saved, "media.quality");
        store.saveSetting(saved, "license.done");
        // Saving the same key again must replace its record: the fresh load gives "2", not "3".
        saved.put("media.quality", "2");
        store.saveSetting(saved, "media.quality");
        // 3 is the byte count of "cfg".
        store.saveNetworkConfig("cfg".getBytes(), 3);
        // Closing and opening a new instance makes the asserts read the stores rather than
        // anything held in memory.
        store.close();

        SettingsStore again = new SettingsStore();
        Settings loaded = new Settings();
        again.loadSettings(loaded);
        assertEquals("2", loaded.getString("media.quality"));
        assertEquals("true", loaded.getString("license.done"));
        assertEquals("cfg", new String(again.loadNetworkConfig()));
        again.close();
    }

    @Test
    public void aValueWithAccentedLettersIsBackWhole() {
        SettingsStore store = new SettingsStore();
        Settings saved = new Settings();
        store.loadSettings(saved);
        saved.put("http.server_name", "vid\u00e9os.example");
        store.saveSetting(saved, "http.server_name");
        saved.put("usr", "Zo\u00eb M\u00fcller");
        store.saveSetting(saved, "usr");
        // The second "usr" value is shorter than the first, and the load must give exactly "René"
        // with nothing of the older value left.
        saved.put("usr", "Ren\u00e9");
        store.saveSetting(saved, "usr");
        store.close();

        Settings loaded = new Settings();
        new SettingsStore().loadSettings(loaded);
        assertEquals("vid\u00e9os.example", loaded.getString("http.server_name"));
        assertEquals("Ren\u00e9", loaded.getString("usr"));
    }

    @Test
    public void firstStartWithNoStoresKeepsTheDefaults() {
        SettingsStore store = new SettingsStore();
        // Loads into the shared Settings.INSTANCE, whose default for license.done is "false" when
        // no store exists.
        store.loadSettings(Settings.INSTANCE);
        store.readColorTable();
        assertEquals("false", Settings.INSTANCE.getString("license.done"));
        assertNull(store.loadNetworkConfig());
        store.close();
    }

    @Test
    public void deleteAllLeavesNothingBehind() throws Exception {
        SettingsStore store = new SettingsStore();
        store.loadSettings(new Settings());
        store.putRecord("usr", "someone");
        store.saveNetworkConfig("x".getBytes(), 1);
        store.deleteAll();
        // RecordStore.listRecordStores returns null when the MIDlet suite owns no record stores.
        assertNull(RecordStore.listRecordStores());
    }
}
