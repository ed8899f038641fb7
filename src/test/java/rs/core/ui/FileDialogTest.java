/*
 * Tests FileDialog by building an RS folder on the emulated external storage, opening the dialog
 * and driving its list and name field as a user would. rows reads the adapter's row texts in order
 * and click performs a click on one of those rows by name. The checks cover OK following the name
 * field, hidden files left out, entering a subfolder and going back up, and the listener receiving
 * the absolute path and the save flag.
 */
package rs.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
    /**
     * Set only once the dialog is showing, so rows and click may be called only after that.
     */
    private ListView _list;

    /**
     * Each row is built fresh with getView and cast to TextView, so the adapter's row views must
     * be TextViews.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListAdapter a = _list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, _list)).getText().toString());
        }
        return names;
    }

    private void click(String name) {
        ListAdapter a = _list.getAdapter();
        // performClick reaches only a listener set on the row view itself, not a ListView
        // item-click listener, so this relies on the adapter attaching the handler in getView.
        a.getView(rows().indexOf(name), null, _list).performClick();
    }

    @Test
    public void browsesTheRsFolderAndHandsThePathToTheListener() throws Exception {
        File rs = new File(Environment.getExternalStorageDirectory(), "RS");
        // mkdirs and createNewFile return false for a path that already exists, so these asserts
        // also need empty storage.
        assertTrue(new File(rs, "scripts").mkdirs());
        assertTrue(new File(rs, "scripts/a.bundle").createNewFile());
        assertTrue(new File(rs, ".hidden").createNewFile());
        // Anonymous classes can capture only effectively final locals, so results go into array
        // slots: 0 is the path, 1 is isSave as text.
        final String[] picked = new String[2];
        Activity activity = Robolectric.setupActivity(Activity.class);

        new FileDialog(activity, new FileDialog.FileNameListener() {
            @Override
            public void onFileSelect(String fileName, boolean isSave) {
                picked[0] = fileName;
                picked[1] = String.valueOf(isSave);
            }
        }, "", R.string.app_name, true);
        // Runs posted main-thread work so the dialog is built before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        _list = (ListView) dialog.findViewById(R.id.lv_files);
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // OK stays off while the name field is empty; append and clear both go through the
        // Editable, so a text watcher sees each change.
        assertFalse(ok.isEnabled());
        EditText name = (EditText) dialog.findViewById(R.id.ed_filename);
        name.getText().append("new.bundle");
        assertTrue(ok.isEnabled());
        name.getText().clear();
        assertFalse(ok.isEnabled());
        // The listing starts inside RS with ".." first, and ".hidden" does not appear.
        assertEquals(List.of("..", "scripts"), rows());
        click("scripts");
        assertEquals(List.of("..", "a.bundle"), rows());
        // Clicking a file fills the name field rather than closing the dialog.
        click("a.bundle");
        assertEquals("a.bundle", name.getText().toString());
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(new File(rs, "scripts/a.bundle").getAbsolutePath(), picked[0]);
        assertEquals("true", picked[1]);

        // The list still responds after the dialog closes; two ".." clicks go from scripts up past
        // RS to its parent, which lists RS.
        click("..");
        click("..");
        assertTrue(rows().contains("RS"));
    }
}
