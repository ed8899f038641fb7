/*
 * Tests the store tab against StandInUpdateServer serving a temp folder: extensions.php lists
 * entries by Name with an id, and core/ holds each id's bundle and an optional png. The RS folder
 * starts with Scanner 105, equal to the store's, and Keys 2, older than the store's 3, so rows
 * read Installed, Update and Install. Each start opens a new server on the same port, so a second
 * start needs the first closed, and @After closes the last. Tests cover icons, install and update,
 * the Extension extra, reload, multi-byte text, an unreachable server and a bundle the server
 * lacks.
 */
package rs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.core.StandInUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    private File _store;
    private StandInUpdateServer _server;

    @Before
    public void makeStore() throws Exception {
        _store = _folder.getRoot();
        File core = new File(_store, "core");
        Host.bundle(core, "scanner.bundle", "{\"Name\":\"Scanner\",\"Version\":105,\"Description\":\"\"}");
        Host.bundle(core, "keys.bundle", "{\"Name\":\"Keys\",\"Version\":3,\"Description\":\"\"}");
        Host.bundle(core, "printer.bundle", "{\"Name\":\"Printer\",\"Version\":100,\"Description\":\"\"}");
        // A relative path, so tests must run from the project root; keys gets no png and shows the
        // default icon.
        Files.copy(Paths.get("src/main/res/drawable/ic_ok.png"), new File(core, "printer.png").toPath());
        writeStore("\"Scanner\": {\"id\": \"scanner\", \"Version\": 105, \"Description\": \"Reads codes\"},"
                + "\"Keys\": {\"id\": \"keys\", \"Version\": 3, \"Description\": \"Key bindings\"},"
                + "\"Printer\": {\"id\": \"printer\", \"Version\": 100, \"Description\": \"Prints\"}");
        Host.bundle(Host.rsFolder(), "scanner.bundle", "{\"Name\":\"Scanner\",\"Version\":105,\"Description\":\"\"}");
        // Named unlike the store id so an update has to remove this file, checked later.
        Host.bundle(Host.rsFolder(), "keys-old.bundle", "{\"Name\":\"Keys\",\"Version\":2,\"Description\":\"\"}");
        // Bound after the RS bundles exist because StandInCore lists the folder in its
        // constructor.
        Host.bindCore();
    }

    @After
    public void stopServer() {
        if (_server != null) {
            // Frees port 7070 for the next test's server.
            _server.close();
        }
    }

    private void writeStore(String entries) throws Exception {
        Files.writeString(new File(_store, "extensions.php").toPath(), "{" + entries + "}");
    }

    private Main start(Intent intent) throws Exception {
        // Started before Main so its first store load can reach it; a previous server must be
        // closed before this.
        _server = new StandInUpdateServer(_store);
        return Host.start(intent);
    }

    private Main start() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    private static List<String> buttons(ListView list) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView button = (TextView) Host.row(list, i).findViewById(R.id.v_install);
            states.add(button.getText() + (button.isEnabled() ? "" : " (disabled)"));
        }
        return states;
    }

    private static List<String> extensions(Main main) {
        ListView list = Host.tab(main, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(Host.text(Host.row(list, i), R.id.lbl_name));
        }
        return names;
    }

    @Test
    public void storeRowsOfferInstallUpdateOrInstalled() throws Exception {
        ListView list = Host.tab(start(), 1);

        // Scanner at the same version is Installed and disabled, Keys 2 against 3 is Update,
        // Printer not present locally is Install.
        assertEquals(List.of("Installed (disabled)", "Update", "Install"), buttons(list));
        // The store row uses the store's version: 3 shows as "0.03".
        assertEquals("Keys 0.03", Host.text(Host.row(list, 1), R.id.lbl_name));
        assertEquals("Key bindings", Host.text(Host.row(list, 1), R.id.lbl_description));
        ImageView keysIcon = (ImageView) Host.row(list, 1).findViewById(R.id.iv_icon);
        ImageView printerIcon = (ImageView) Host.row(list, 2).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.ic_launcher_default_module_icon, shadowOf(keysIcon.getDrawable()).getCreatedFromResId());
        // Printer's icon is the downloaded png decoded, while Keys, with none, uses the default
        // icon resource.
        assertEquals(24, printerIcon.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void installAndUpdateDownloadTheBundleAndTheCoreLoadsIt() throws Exception {
        Main main = start();
        ListView list = Host.tab(main, 1);

        Host.row(list, 1).findViewById(R.id.v_install).performClick();
        Host.settle(main);
        // The tab is read again after settling, as the row built before the first install may be
        // stale; row 2 is Printer.
        Host.row(Host.tab(main, 1), 2).findViewById(R.id.v_install).performClick();
        Host.settle(main);

        // The update removes the old file keys-old.bundle, and the install saves printer.bundle
        // under its id.
        assertFalse(new File(Host.rsFolder(), "keys-old.bundle").exists());
        assertTrue(new File(Host.rsFolder(), "printer.bundle").exists());
        // Extensions are sorted by file name: keys, printer, scanner.
        assertEquals(List.of("Keys 0.03", "Printer 1.00", "Scanner 1.05"), extensions(main));
        assertEquals(List.of("Installed (disabled)", "Installed (disabled)", "Installed (disabled)"), buttons(Host.tab(main, 1)));
    }

    @Test
    public void extensionExtraInstallsAKnownStoreEntryAndNothingElse() throws Exception {
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("Extension", "Printer"));
        // Keys stays 0.02, so the extra installed only Printer.
        assertEquals(List.of("Keys 0.02", "Printer 1.00", "Scanner 1.05"), extensions(main));
        // Closed before the second start so its server can bind the port.
        _server.close();

        main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("Extension", "Nothing"));
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        // RS holds scanner.bundle, keys-old.bundle and the printer.bundle from the first start, so
        // the unknown name added nothing; the store tab was selected instead.
        assertEquals(3, Host.rsFolder().list().length);
    }

    @Test
    public void reloadOnTheStoreTabReadsTheStoreAgain() throws Exception {
        Main main = start();
        assertEquals(3, Host.tab(main, 1).getAdapter().getCount());
        // Reload must fetch extensions.php again to drop from three rows to one.
        writeStore("\"Keys\": {\"id\": \"keys\", \"Version\": 3, \"Description\": \"Key bindings\"}");

        shadowOf(main).clickMenuItem(R.id.mi_reload);
        Host.settle(main);

        assertEquals(1, Host.tab(main, 1).getAdapter().getCount());
    }

    @Test
    public void storeTextKeepsACharacterThatCrossesAReadBlock() throws Exception {
        String head = "\"Keys\": {\"id\": \"keys\", \"Version\": 3, \"Description\": \"";
        // With the "{" that writeStore adds, 1023 ASCII bytes precede é, so its two UTF-8 bytes
        // sit at offsets 1023 and 1024, on either side of a 1024-byte boundary.
        String description = "x".repeat(1023 - 1 - head.length()) + "\u00e9";
        writeStore(head + description + "\"}");

        assertEquals(description, Host.text(Host.row(Host.tab(start(), 1), 0), R.id.lbl_description));
    }

    @Test
    public void serverDownLeavesTheStoreEmptyAndUnlocks() throws Exception {
        // Host.start without start(), so no server listens and the store load fails.
        Main main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));

        assertNull(Host.tab(main, 1).getAdapter());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.v_lock).getVisibility());
    }

    @Test
    public void bundleTheServerLacksIsNotSavedNorReloaded() throws Exception {
        // There is no core/ghost.bundle, so the server answers 404.
        writeStore("\"Ghost\": {\"id\": \"ghost\", \"Version\": 1, \"Description\": \"\"}");
        Main main = start();
        ListAdapter before = Host.tab(main, 0).getAdapter();

        Host.row(Host.tab(main, 1), 0).findViewById(R.id.v_install).performClick();
        Host.settle(main);

        assertFalse(new File(Host.rsFolder(), "ghost.bundle").exists());
        // The same adapter instance shows the extensions tab was not rebuilt after the failed
        // download.
        assertSame(before, Host.tab(main, 0).getAdapter());
    }
}
