/*
 * Sets up the app's surroundings in tests and reads its screens. bindCore makes binding the
 * rs.core Core component return a StandInCore and registers an rs.core package; start swaps
 * AsyncTask's executor for a paused one and builds Main; settle then alternates looper time with
 * the queued tasks until Main unlocks. TASKS is shared static state, so settle only works after a
 * start. The remaining helpers write zip bundles and read tabs, rows, popup menus and a one-line
 * row summary.
 */
package rs.core.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import rs.core.StandInCore;

/** Does the host's part for the launcher and the tests: binds the stand-in core and runs Main. */
final class Host {
    /**
     * Holds AsyncTask work until settle runs it; each start replaces it, so settle drains the
     * queue of the latest Main.
     */
    private static PausedExecutorService TASKS;

    private Host() {
    }

    static StandInCore bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        StandInCore core = new StandInCore(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("rs.core", "rs.core.Core"), core);
        PackageInfo info = new PackageInfo();
        info.packageName = "rs.core";
        // The About dialog shows this versionName as the core version, "2.4" in MainTest.
        info.versionName = "2.4";
        shadowOf(app.getPackageManager()).installPackage(info);
        return core;
    }

    static Main start(Intent intent) {
        TASKS = new PausedExecutorService();
        // Installed before Main is built so tasks started in onCreate land in TASKS as well.
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        settle(main);
        return main;
    }

    /** Runs the app's background tasks and its looper until nothing is left and the lock is gone. */
    static void settle(Main main) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 rounds of 200 ms of looper time, 20 seconds in all; a round that ran tasks
        // may have posted more looper work, so only a round with zero tasks run and the lock view
        // not visible ends the wait.
        for (int i = 0; i < 100; i++) {
            looper.idleFor(Duration.ofMillis(200));
            if (TASKS.runAll() == 0 && main.findViewById(R.id.v_lock).getVisibility() != View.VISIBLE) {
                return;
            }
        }
        throw new AssertionError("Main stays locked");
    }

    static File rsFolder() {
        File rs = new File(Environment.getExternalStorageDirectory(), "RS");
        // The mkdirs result is ignored so repeated calls work once the folder exists.
        rs.mkdirs();
        return rs;
    }

    /** Writes an extension bundle into a folder: extension.json (when given) and the other entries. */
    static File bundle(File folder, String file, String json, String... entries) throws IOException {
        folder.mkdirs();
        File bundle = new File(folder, file);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            // A null json leaves out extension.json, which is how MainTest makes a bundle that
            // cannot be loaded.
            if (json != null) {
                zip.putNextEntry(new ZipEntry("extension.json"));
                zip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // entries are name and content pairs: ("help.html", "<p>Scan</p>", "logo.png", "LOGO")
            // writes two zip entries.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bundle;
    }

    static ListView tab(Main main, int index) {
        TabHost th = (TabHost) main.findViewById(android.R.id.tabhost);
        th.setCurrentTab(index);
        // Settles after switching because the new tab's content may be filled by work the switch
        // starts; the cast means every tab read this way must be a ListView.
        settle(main);
        return (ListView) th.getCurrentView();
    }

    static View row(ListView list, int position) {
        // Returns a newly built row, not the one on screen, so state changed through it need not
        // show in later calls.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's popup menu, as a tap on its settings icon does. */
    static PopupMenu menu(View row) {
        row.findViewById(R.id.iv_settings).performClick();
        // Takes the most recently shown popup anywhere, which assumes the icon click showed one.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** An extension row as the user sees it: name and version, description, status, enabled menu entries. */
    static String describe(View row) {
        ImageView status = (ImageView) row.findViewById(R.id.iv_status);
        String s = text(row, R.id.lbl_name) + " | " + text(row, R.id.lbl_description) + " | "
                + (shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_ok ? "ok" : "fail") + " |";
        // Opens the row's popup as a side effect; disabled items are skipped, so a row with none
        // ends in "|", as in "Keys 0.02 |  | ok |".
        Menu menu = menu(row).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isEnabled()) {
                s += " " + menu.getItem(i).getTitle();
            }
        }
        return s;
    }
}
