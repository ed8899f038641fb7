/*
 * Drives Main with bundles written to the RS folder and StandInCore bound, checking the extensions
 * tab rows and their Remove, Settings and Help entries, the help page's rscore links, the devices
 * tab switches, reload, the About dialog and the error shown when the core cannot be bound. Most
 * tests start through Host.start and wait with Host.settle; the last two build Main directly to
 * catch it before the core connects or when binding fails.
 */
package rs.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import rs.core.StandInCore;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Read by StandInCore; Version shows as hundredths with two decimals, so 105 becomes "1.05"
     * and 2 becomes "0.02".
     */
    private static final String SCANNER = "{\"Name\":\"Scanner\",\"Version\":105,\"Description\":\"Reads codes\",\"hasSettings\":true}";
    private File _scanner;

    /**
     * Runs before each test. Scanner has help.html, so Help is enabled; broken.bundle has no
     * extension.json, so StandInCore lists it under its file name with version 0 and Loaded false.
     */
    @Before
    public void makeBundles() throws Exception {
        _scanner = Host.bundle(Host.rsFolder(), "scanner.bundle", SCANNER, "help.html", "<p>Scan</p>", "logo.png", "LOGO");
        Host.bundle(Host.rsFolder(), "broken.bundle", null);
    }

    private Main start() {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    private static void click(PopupMenu menu, int id) {
        // Calls the popup's item listener directly with the menu item, so the popup need not be on
        // screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    @Test
    public void extensionsTabShowsEachExtensionWithItsFlags() throws Exception {
        // isSystem true and no help.html: this row offers no enabled menu entries.
        Host.bundle(Host.rsFolder(), "keys.bundle", "{\"Name\":\"Keys\",\"Version\":2,\"Description\":\"\",\"isSystem\":true}");
        Host.bindCore();
        Main main = start();
        ListView list = Host.tab(main, 0);

        assertEquals(Build.MODEL, ((TextView) main.findViewById(R.id.lbl_lib_name)).getText().toString());
        // StandInCore sorts the RS folder by file name: broken, keys, scanner.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("broken.bundle 0.00 |  | fail | Remove", Host.describe(Host.row(list, 0)));
        assertEquals("Keys 0.02 |  | ok |", Host.describe(Host.row(list, 1)));
        assertEquals("Scanner 1.05 | Reads codes | ok | Remove Settings Help", Host.describe(Host.row(list, 2)));
    }

    @Test
    public void removeUnloadsTheExtensionAndReloads() {
        Host.bindCore();
        Main main = start();

        // Without keys.bundle the sorted rows are broken and Scanner, so row 1 is Scanner.
        click(Host.menu(Host.row(Host.tab(main, 0), 1)), R.id.mi_extension_delete);
        Host.settle(main);

        // StandInCore.unloadExtension deletes the bundle file, and after the reload one row is
        // left.
        assertFalse(_scanner.exists());
        ListView list = Host.tab(main, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("broken.bundle 0.00", Host.text(Host.row(list, 0), R.id.lbl_name));
    }

    @Test
    public void settingsAsksTheCoreToShowThatExtensionsSettings() {
        Host.bindCore();
        Main main = start();

        click(Host.menu(Host.row(Host.tab(main, 0), 1)), R.id.mi_extension_settings);

        // StandInCore logs "settings of " plus the name under its own tag.
        assertEquals("settings of Scanner", ShadowLog.getLogsForTag("StandInCore").get(0).msg);
    }

    @Test
    public void helpShowsThePageAndAnswersRscoreLinksFromTheCore() throws Exception {
        Host.bundle(Host.rsFolder(), "keys.bundle", "{\"Name\":\"Keys\",\"Version\":2,\"Description\":\"\"}", "map.txt", "F1");
        Host.bindCore();
        Main main = start();

        click(Host.menu(Host.row(Host.tab(main, 0), 2)), R.id.mi_help);
        // Help only asks to start HelpActivity with the name as Extension extra; the activity is
        // built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Scanner", intent.getStringExtra("Extension"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView view = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView web = shadowOf(view);
        assertEquals("<p>Scan</p>", web.getLastLoadData().data);
        // Host "." reads from the page's own extension, a named host reads from that extension,
        // and a missing file yields a null response.
        assertArrayEquals("LOGO".getBytes(), read(web, "rscore://./logo.png"));
        assertArrayEquals("F1".getBytes(), read(web, "rscore://Keys/map.txt"));
        assertNull(web.getWebViewClient().shouldInterceptRequest(view, "rscore://./none.png"));
    }

    private static byte[] read(ShadowWebView web, String url) throws Exception {
        return web.getWebViewClient().shouldInterceptRequest(null, url).getData().readAllBytes();
    }

    @Test
    public void devicesTabShowsAndSwitchesTheCoresDevices() {
        StandInCore core = Host.bindCore();
        // The core's ids are barcodeReader, NFC and keyboard; an id never set reads as disabled.
        core.setDeviceEnabled("NFC", true);
        ListView list = Host.tab(start(), 2);

        Switch barcode = (Switch) Host.row(list, 0);
        Switch nfc = (Switch) Host.row(list, 1);
        // Rows show labels for the core ids: barcodeReader as "Barcode reader", keyboard as
        // "Keyboard".
        assertEquals(List.of("Barcode reader", "NFC", "Keyboard"),
                List.of(barcode.getText().toString(), nfc.getText().toString(), ((Switch) Host.row(list, 2)).getText().toString()));
        assertFalse(barcode.isChecked());
        assertTrue(nfc.isChecked());

        // Toggling a switch is written straight through to the core, with no settle needed.
        barcode.toggle();
        nfc.toggle();
        assertTrue(core.isDeviceEnable("barcodeReader"));
        assertFalse(core.isDeviceEnable("NFC"));
    }

    @Test
    public void reloadShowsAnExtensionAddedAfterTheStart() throws Exception {
        Host.bindCore();
        Main main = start();
        // Added after start, so it appears only once reload has run.
        Host.bundle(Host.rsFolder(), "keys.bundle", "{\"Name\":\"Keys\",\"Version\":2,\"Description\":\"\"}");

        shadowOf(main).clickMenuItem(R.id.mi_reload);
        Host.settle(main);

        // broken, keys and scanner.
        assertEquals(3, Host.tab(main, 0).getAdapter().getCount());
    }

    @Test
    public void aboutShowsDeviceIdVersionsAndAddress() {
        // StandInCore.getDeviceId reads this ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Host.bindCore();
        Main main = start();

        shadowOf(main).clickMenuItem(R.id.mi_about);
        Host.settle(main);

        View about = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("a1b2c3", Host.text(about, R.id.lbl_id));
        // "1.0" is the app's version and "2.4" the versionName bindCore installs for rs.core.
        assertEquals("1.0", Host.text(about, R.id.lbl_version));
        assertEquals("2.4", Host.text(about, R.id.lbl_c_version));
        // The address is only checked for four dotted numbers.
        assertTrue(Host.text(about, R.id.lbl_ip).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void aboutBeforeTheCoreConnectsShowsNoDeviceId() {
        Host.bindCore();
        // create() alone with no settle, so the core has not connected when About opens and the id
        // field stays empty.
        Main main = Robolectric.buildActivity(Main.class).create().get();

        shadowOf(main).clickMenuItem(R.id.mi_about);

        assertEquals("", Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.lbl_id));
    }

    @Test
    public void coreThatCannotBeBoundShowsCoreErrAndOkClosesTheApp() {
        // Binding an intent with this action now fails, so Main shows core_err; the idle after the
        // OK click lets the finish take effect.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("rs.core.service");
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.core_err), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
