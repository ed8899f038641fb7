/*
 * Runs as a JUnit test but asserts nothing; its product is the printed output. After starting Main
 * it prints the library name, then "extension:" lines in Host.describe form from tab 0, "store:"
 * lines with install button text from tab 1, and "device:" lines with on or off from tab 2.
 */
package rs.core.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.core.StandInUpdateServer;

/**
 * The app's start: copies the bundles of -Dbundles=DIR into the RS folder, binds the stand-in core, serves
 * the store folder -Dstore=DIR with the stand-in update server, starts Main (with -Dextension=NAME as its
 * Extension extra) and prints what its tabs show.
 * Run with: mvn -q test -Dtest=Launch -Dbundles=DIR [-Dstore=DIR] [-Dextension=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // listFiles gives null for a missing or non-directory path, which is treated as no
        // bundles; without -Dbundles the current directory's entries are copied.
        File[] bundles = new File(System.getProperty("bundles", ".")).listFiles();
        for (File f : bundles == null ? new File[0] : bundles) {
            Files.copy(f.toPath(), new File(Host.rsFolder(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String store = System.getProperty("store");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        if (System.getProperty("extension") != null) {
            intent.putExtra("Extension", System.getProperty("extension"));
        }
        // Bound before Main starts, so Main's service bind finds this core.
        Host.bindCore();
        // try-with-resources skips close on a null resource, so without -Dstore no server runs.
        try (StandInUpdateServer server = store == null ? null : new StandInUpdateServer(new File(store))) {
            Main main = Host.start(intent);

            System.out.println("lbl_lib_name: " + ((TextView) main.findViewById(R.id.lbl_lib_name)).getText());
            ListView list = Host.tab(main, 0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("extension: " + Host.describe(Host.row(list, i)));
            }
            list = Host.tab(main, 1);
            // The store tab's adapter can be null, as when no server answers (StoreTest checks
            // this), hence the extra test.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = Host.row(list, i);
                TextView button = (TextView) row.findViewById(R.id.v_install);
                System.out.println("store: " + Host.text(row, R.id.lbl_name) + " | " + Host.text(row, R.id.lbl_description)
                        + " | " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
            }
            list = Host.tab(main, 2);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Device rows are the Switch views themselves.
                Switch sw = (Switch) Host.row(list, i);
                System.out.println("device: " + sw.getText() + " " + (sw.isChecked() ? "on" : "off"));
            }
        }
    }
}
