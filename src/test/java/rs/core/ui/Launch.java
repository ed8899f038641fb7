package rs.core.ui;

import android.content.Intent;
import android.os.Environment;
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

/**
 * The app's start: copies the bundles of -Dbundles=DIR into the RS folder, binds the stand-in core,
 * starts Main and prints what its tabs show. Run with: mvn -q test -Dtest=Launch -Dbundles=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        File rs = new File(Environment.getExternalStorageDirectory(), "RS");
        rs.mkdirs();
        File[] bundles = new File(System.getProperty("bundles", ".")).listFiles();
        for (File f : bundles == null ? new File[0] : bundles) {
            Files.copy(f.toPath(), new File(rs, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Host.bindCore();
        Main main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));

        System.out.println("lbl_lib_name: " + ((TextView) main.findViewById(R.id.lbl_lib_name)).getText());
        ListView list = Host.tab(main, 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("extension: " + Host.describe(Host.row(list, i)));
        }
        list = Host.tab(main, 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Switch sw = (Switch) Host.row(list, i);
            System.out.println("device: " + sw.getText() + " " + (sw.isChecked() ? "on" : "off"));
        }
    }
}
