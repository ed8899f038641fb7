// Stand-in for the core app (rs.core), a host program this project does not contain. It answers the
// app's CoreInterface calls from the extension bundles (*.bundle zips) in the RS folder on external
// storage; each bundle's extension.json gives Name, Version, Description, hasSettings and isSystem.
package rs.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StandInCore extends CoreInterface.Stub {
    private final Context _context;
    private final Map<String, File> _bundles = new HashMap<>();
    private final Map<String, Boolean> _devices = new HashMap<>();
    private String _extensions;

    public StandInCore(Context context) {
        _context = context;
        reloadExtensions();
    }

    private static byte[] read(File bundle, String path) {
        try (ZipFile zip = new ZipFile(bundle)) {
            ZipEntry entry = zip.getEntry(path.startsWith("/") ? path.substring(1) : path);
            if (entry == null) {
                return null;
            }
            try (InputStream is = zip.getInputStream(entry)) {
                return is.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject describe(File bundle) {
        JSONObject info = new JSONObject();
        try {
            byte[] json = read(bundle, "extension.json");
            JSONObject given = new JSONObject(json == null ? "" : new String(json, StandardCharsets.UTF_8));
            byte[] icon = read(bundle, "icon.png");
            info.put("Name", given.getString("Name"))
                    .put("Version", given.getInt("Version"))
                    .put("Description", given.getString("Description"))
                    .put("hasSettings", given.optBoolean("hasSettings"))
                    .put("isSystem", given.optBoolean("isSystem"))
                    .put("Icon", icon == null ? "" : Base64.encodeToString(icon, Base64.NO_WRAP))
                    .put("hasHelp", read(bundle, "help.html") != null)
                    .put("Loaded", true);
        } catch (Exception e) {
            info = new JSONObject(Map.of("Name", bundle.getName(), "Version", 0, "Description", "",
                    "hasSettings", false, "isSystem", false, "Icon", "", "hasHelp", false, "Loaded", false));
        }
        return info;
    }

    @Override
    public synchronized void reloadExtensions() {
        _bundles.clear();
        JSONArray extensions = new JSONArray();
        File[] files = new File(Environment.getExternalStorageDirectory(), "RS").listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".bundle")) {
                JSONObject info = describe(f);
                _bundles.put(info.optString("Name"), f);
                extensions.put(info);
            }
        }
        _extensions = extensions.toString();
    }

    @Override
    public synchronized boolean isExtensionsLoaded() {
        return _extensions != null;
    }

    @Override
    public synchronized String getExtensions() {
        return _extensions;
    }

    @Override
    public synchronized byte[] readFile(String extension, String path) {
        File bundle = _bundles.get(extension);
        return bundle == null ? null : read(bundle, path);
    }

    @Override
    public synchronized void unloadExtension(String name) {
        File bundle = _bundles.remove(name);
        if (bundle != null) {
            bundle.delete();
        }
    }

    @Override
    public void showExtensionSettings(String name) {
        Log.i("StandInCore", "settings of " + name);
    }

    @Override
    public String availableDevices() {
        return "barcodeReader,NFC,keyboard";
    }

    @Override
    public synchronized boolean isDeviceEnable(String device) {
        return Boolean.TRUE.equals(_devices.get(device));
    }

    @Override
    public synchronized void setDeviceEnabled(String device, boolean on) {
        _devices.put(device, on);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
