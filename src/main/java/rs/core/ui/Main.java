/*
 * Manages a core background service's extensions and devices through a three-tab screen:
 * extensions the service has loaded, a store list fetched over HTTP, and on/off switches for
 * devices. onCreate starts and binds the service and shows a touch-blocking overlay. Once
 * connected, a poller checks every 200 ms until the service reports its extensions loaded, then
 * fills the extension list and either hides the overlay or also refreshes the store. Installing
 * downloads a bundle file to external storage and asks the service to reload, which runs the
 * poller again. The overlay visibility, the _reloadAll flag and the intent's "Extension" extra are
 * shared state that decide which of these steps follow each other.
 */
package rs.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import catssoftware.json.JSONArray;
import catssoftware.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rs.core.CoreInterface;
import rs.core.Utils;

public class Main extends Activity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
    /**
     * Base address for the store listing, the icons and the bundle downloads; it is static but not
     * final.
     */
    private static String CORE_BASE = "http://updates.vendor.example:7070/";
    private static final String DEVICES = "devices";
    private static final String LOADED_EXT = "loaded";
    private static final String STORE_EXT = "store";
    private ListView _deviceList;
    /**
     * Maps device ids returned by the service to display labels; an id with no entry gives the
     * switch null text.
     */
    private final Map<String, String> _deviceNames = new HashMap<>();
    private ListView _extensionList;
    private Handler _handler;
    /**
     * Full-screen overlay that swallows touches while the screen is busy; the reload menu item
     * does nothing while it is visible.
     */
    private View _lock;
    /**
     * When true, the poller also re-downloads the store once extensions are loaded, so install
     * buttons reflect a delete or an install; menu reload on the first tab clears it.
     */
    private boolean _reloadAll;
    /**
     * 0 while the loaded-extensions tab is selected, 1 for any other tab; picks what the reload
     * menu item refreshes.
     */
    private int _pageId;

    private ListView _storeList;

    private CoreConnector _coreConnection = new CoreConnector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        _lock = findViewById(R.id.v_lock);
        // Returning true consumes every touch, so views under the overlay cannot be used while it
        // is shown.
        _lock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Keys must match the names in the service's comma-separated device list.
        _deviceNames.put("barcodeReader", getString(R.string.barcode));
        _deviceNames.put("NFC", "NFC");
        _deviceNames.put("keyboard", getString(R.string.keyboard));

        _extensionList = new ListView(this);
        _storeList = new ListView(this);
        _deviceList = new ListView(this);
        _handler = new Handler();

        ((TextView) findViewById(R.id.lbl_lib_name)).setText("");
        findViewById(R.id.lbl_lib_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TabHost th = (TabHost) findViewById(android.R.id.tabhost);
        th.setOnTabChangedListener(this);
        // TabHost needs setup() before any addTab call.
        th.setup();

        TabHost.TabSpec spec = th.newTabSpec(LOADED_EXT);
        // Content for each tab comes from createTabContent through this factory.
        spec.setContent(this);
        spec.setIndicator(getString(R.string.extensions));
        th.addTab(spec);

        spec = th.newTabSpec(STORE_EXT);
        spec.setContent(this);
        spec.setIndicator(getString(R.string.available_extensions));
        th.addTab(spec);

        spec = th.newTabSpec(DEVICES);
        spec.setContent(this);
        spec.setIndicator(getString(R.string.devices));
        th.addTab(spec);

        // Binding with flags 0 does not create the service, so it is started first. A successful
        // bind keeps the overlay up until the poller clears it; a failed bind shows a dialog that
        // cannot be dismissed except by OK, which closes the activity.
        startService(Utils.CORE_SERVICE_INTENT);
        if (bindService(Utils.CORE_SERVICE_INTENT, _coreConnection, 0)) {
            _lock.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.app_name);
            b.setMessage(R.string.core_err);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog d = b.create();
            d.setCancelable(false);
            d.setCanceledOnTouchOutside(false);
            d.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mi_reload:
            // Ignored while busy. On the first tab the service reloads extensions without a store
            // refresh; on other tabs the store is downloaded again.
            if (_lock.getVisibility() != View.VISIBLE) {
                if (_pageId == 0) {
                    _reloadAll = false;
                    _coreConnection.reloadScripts();
                } else {
                    new StoreDownloader().execute();
                }
            }
            break;
        case R.id.mi_about:
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.about);
            View v = getLayoutInflater().inflate(R.layout.about_dialog, null, false);

            ((TextView) v.findViewById(R.id.lbl_url)).setText(Html.fromHtml("<a href=\"http://vendor.example\">" + getString(R.string.online_docs) + "</a>"));
            ((TextView) v.findViewById(R.id.lbl_id)).setText(_coreConnection.getId());
            try {
                ((TextView) v.findViewById(R.id.lbl_version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                ((TextView) v.findViewById(R.id.lbl_c_version)).setText(getPackageManager().getPackageInfo("rs.core", 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                //ignore
            }

            new AsyncTask<View, Void, String>() {
                private TextView _v;

                @Override
                protected String doInBackground(View... params) {
                    _v = (TextView) params[0];
                    try {
                        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                            for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                                    return addr.getHostAddress();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return "127.0.0.1";
                }

                @Override
                protected void onPostExecute(String result) {
                    _v.setText(result);
                }
            }.execute((View) v.findViewById(R.id.lbl_ip));

            b.setView(v);
            b.setPositiveButton(android.R.string.ok, null);
            b.show();


            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public View createTabContent(String tag) {
        ListView view;
        if (LOADED_EXT.equals(tag)) {
            view = _extensionList;
        } else {
            if (STORE_EXT.equals(tag)) {
                _lock.setVisibility(View.VISIBLE);
                new StoreDownloader().execute();
                view = _storeList;
            } else {
                view = _deviceList;
            }
        }
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Only the loaded-extensions tab maps to 0; both the store and devices tabs map to 1.
        _pageId = LOADED_EXT.equals(tabId) ? 0 : 1;
    }

    @Override
    protected void onDestroy() {
        unbindService(_coreConnection);
        super.onDestroy();
    }

    /**
     * Holds the service proxy, which the adapters read directly as _core; it stays null until
     * onServiceConnected runs.
     */
    private class CoreConnector implements ServiceConnection {
        private CoreInterface _core;
        /**
         * Each run sets the device model label, then either builds the extension list from the
         * service's JSON text or reposts itself 200 ms later. A RemoteException hides the overlay
         * and ends the polling.
         */
        private Runnable _scriptsStateChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    ((TextView) findViewById(R.id.lbl_lib_name)).setText(_core.getDeviceModel());

                    if (_core.isExtensionsLoaded()) {
                        _extensionList.setAdapter(new ExtensionAdapter(_core.getExtensions()));

                        // The "Extension" extra forces a store download as well, because that
                        // download performs the requested install.
                        if (_reloadAll || getIntent().hasExtra("Extension")) {
                            new StoreDownloader().execute();
                        } else {
                            _lock.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        _handler.postDelayed(this, 200);
                    }
                } catch (RemoteException ignored) {
                    _lock.setVisibility(View.INVISIBLE);
                }

            }
        };

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public String getId() {
            String s = "";
            try {
                s = _core == null ? s : _core.getDeviceId();
            } catch (RemoteException ignored) {
            }
            return s;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _core = CoreInterface.Stub.asInterface(service);
            try {
                // The device list arrives as one comma-separated string, e.g. "NFC,keyboard" gives
                // two switches; an empty string gives one entry with an empty id.
                _deviceList.setAdapter(new DeviceAdapter(_core.availableDevices().split(",")));
            } catch (RemoteException e) {
                //ignore
            }

            // First poll runs 200 ms after connecting.
            _handler.postDelayed(_scriptsStateChecker, 200);
        }

        /**
         * Shows the overlay, asks the service to reload and restarts polling. Any exception,
         * including a null proxy before connection, hides the overlay again instead.
         */
        public void reloadScripts() {
            try {
                _lock.setVisibility(View.VISIBLE);
                _core.reloadExtensions();
                _handler.postDelayed(_scriptsStateChecker, 200);
            } catch (Exception ignored) {
                _lock.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * One Switch per device id, with the id kept in the view tag so the shared listener knows
     * which device changed.
     */
    private class DeviceAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private String[] _devices;

        public DeviceAdapter(String[] devices) {
            _devices = devices;
        }

        @Override
        public int getCount() {
            return _devices.length;
        }

        @Override
        public String getItem(int position) {
            return _devices[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the device name's hash, so equal names give equal ids.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = new Switch(Main.this);
            }
            Switch sw = (Switch) view;
            String device = getItem(position);

            sw.setText(_deviceNames.get(device));
            sw.setTag(device);

            try {
                // The listener is cleared before setChecked so that setting the service's state,
                // or reusing a recycled switch, does not send setDeviceEnabled back to the
                // service.
                sw.setOnCheckedChangeListener(null);
                sw.setChecked(_coreConnection._core.isDeviceEnable(device));
                sw.setOnCheckedChangeListener(this);
            } catch (RemoteException re) {
                Log.d("RSCoreUI", "Fail", re);
            }

            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean on) {
            try {
                String s = (String) v.getTag();
                // The switch is disabled during the call and re-enabled in finally. On failure
                // notifyDataSetChanged redraws the rows, and getView resets the switch to the
                // state the service reports.
                v.setEnabled(false);
                _coreConnection._core.setDeviceEnabled(s, on);
            } catch (RemoteException ignored) {
                notifyDataSetChanged();
            } finally {
                v.setEnabled(true);
            }
        }
    }

    /**
     * Wraps the service's JSON array text; each element is read for Name, Version, Description, a
     * Base64 Icon and the flags hasHelp, Loaded, hasSettings and isSystem.
     */
    private class ExtensionAdapter extends BaseAdapter {

        private JSONArray _extensions;

        public ExtensionAdapter(String result) {
            _extensions = new JSONArray(result);
        }

        /**
         * Linear search by the "Name" field; returns null when no element matches. The store rows
         * use it to compare versions.
         */
        public JSONObject getInfo(String name) {
            for (int i = 0; i < _extensions.length(); i++) {
                if (name.equals(_extensions.getJSONObject(i).getString("Name"))) {
                    return _extensions.getJSONObject(i);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return _extensions.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return _extensions.getJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row gets a holder stored in its tag; recycled rows reuse it and only rebind
            // data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.extension_row, parent, false);
                convertView.setTag(new ScriptInfoHolder(convertView));
            }

            ((ScriptInfoHolder) convertView.getTag()).update(getItem(position));

            return convertView;
        }

        /**
         * Binds one extension row and owns a popup menu anchored to the row's settings icon.
         * _extensionName is reset on every bind, so menu actions always target the row's current
         * extension.
         */
        private class ScriptInfoHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

            private TextView _description;
            private TextView _name;
            private ImageView _status;
            private ImageView _icon;
            private PopupMenu _menu;
            private MenuItem _remove;
            private MenuItem _settings;
            private MenuItem _help;
            private String _extensionName;

            public ScriptInfoHolder(View v) {
                _name = (TextView) v.findViewById(R.id.lbl_name);
                _description = (TextView) v.findViewById(R.id.lbl_description);
                _status = (ImageView) v.findViewById(R.id.iv_status);
                _icon = (ImageView) v.findViewById(R.id.iv_icon);

                v = v.findViewById(R.id.iv_settings);
                v.setOnClickListener(this);

                _menu = new PopupMenu(Main.this, v);
                getMenuInflater().inflate(R.menu.extension_menu, _menu.getMenu());

                _remove = _menu.getMenu().findItem(R.id.mi_extension_delete);
                _settings = _menu.getMenu().findItem(R.id.mi_extension_settings);
                _help = _menu.getMenu().findItem(R.id.mi_help);
                _menu.setOnMenuItemClickListener(this);
            }

            public void update(JSONObject info) {
                _extensionName = info.getString("Name");
                // Version is an integer holding major*100+minor: 123 shows as "1.23" and 105 as
                // "1.05".
                _name.setText(_extensionName + String.format(" %d.%02d", info.getInt("Version") / 100, info.getInt("Version") % 100));
                _description.setText(info.getString("Description"));
                // The icon arrives as Base64 text and is decoded into a bitmap through an
                // in-memory stream.
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(info.getString("Icon"), Base64.DEFAULT));
                _icon.setImageBitmap(BitmapFactory.decodeStream(bis));
                _help.setEnabled(info.getBoolean("hasHelp"));

                try {
                    bis.close();
                } catch (IOException ignored) {
                }

                // Settings are offered only for a loaded extension that reports hasSettings, and
                // system extensions cannot be removed.
                if (info.getBoolean("Loaded")) {
                    _status.setImageResource(R.drawable.ic_ok);
                    _settings.setEnabled(info.getBoolean("hasSettings"));
                } else {
                    _status.setImageResource(R.drawable.ic_fail);
                    _settings.setEnabled(false);
                }

                _remove.setEnabled(!info.getBoolean("isSystem"));
            }

            @Override
            public void onClick(View v) {
                _menu.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.mi_extension_delete:
                    try {
                        // After unloading, the reload runs with _reloadAll set, so the store list
                        // is refreshed and can offer the removed extension again.
                        _coreConnection._core.unloadExtension(_extensionName);
                        _reloadAll = true;
                        _coreConnection.reloadScripts();
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                    break;
                case R.id.mi_extension_settings:
                    try {
                        _coreConnection._core.showExtensionSettings(_extensionName);
                    } catch (RemoteException ignored) {
                    }
                    break;
                case R.id.mi_help:
                    startActivity(new Intent(Main.this, HelpActivity.class).putExtra("Extension", _extensionName));
                    break;
                }
                return true;
            }
        }
    }

    /**
     * Wraps the store object, keyed by extension name, and reads it by position through get(int)
     * and getKeyAt.
     */
    private class StoreAdapter extends BaseAdapter {

        private JSONObject _store;

        public StoreAdapter(JSONObject store) {
            _store = store;
        }

        @Override
        public int getCount() {
            return _store.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return (JSONObject) _store.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.store_row, parent, false);
                convertView.setTag(new StoreHolder(convertView));
            }

            ((StoreHolder) convertView.getTag()).update(position);

            return convertView;
        }

        /**
         * Used for the intent-requested install; an unknown name does nothing. Otherwise the
         * bundle download starts and the first tab is selected so the reload result is visible.
         */
        public void install(String name) {
            JSONObject o = _store.getJSONObject(name);
            if (o != null) {
                new ExtensionLoader().execute(name, o.getString("id"));
                ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTab(0);
            }
        }

        /**
         * Binds one store row; _mode records which action the row's install button performs.
         */
        private class StoreHolder implements View.OnClickListener {

            private TextView _description;
            private TextView _name;
            private ImageView _icon;
            private JSONObject _obj;
            private TextView _install;
            // 0 - уже стоит данная версия модуля
            // 1 - нужно обновить
            // 2 - нужно установить
            private int _mode;
            private String _extensionName;

            public StoreHolder(View v) {
                _name = (TextView) v.findViewById(R.id.lbl_name);
                _description = (TextView) v.findViewById(R.id.lbl_description);
                _icon = (ImageView) v.findViewById(R.id.iv_icon);
                _install = (TextView) v.findViewById(R.id.v_install);

                _install.setOnClickListener(this);
            }

            /**
             * Compares the store version with the installed one from the extension list. Example:
             * installed 102 and store 110 shows Update with mode 1; installed 110 and store 110
             * shows a disabled Installed with mode 0. An extension that is not installed, or a
             * missing extension list, gives Install with mode 2.
             */
            public void update(int position) {
                _obj = (JSONObject) _store.get(position);
                _extensionName = _store.getKeyAt(position);

                int v = _obj.getInt("Version");
                _name.setText(_extensionName + String.format(" %d.%02d", v / 100, v % 100));
                _description.setText(_obj.getString("Description"));
                // StoreDownloader puts a decoded Bitmap or null under "icon"; null falls back to
                // the default module icon.
                if (_obj.has("icon") && _obj.get("icon")!=null) {
                    _icon.setImageBitmap((Bitmap) _obj.get("icon"));
                } else {
                    _icon.setImageResource(R.drawable.ic_launcher_default_module_icon);
                }

                ExtensionAdapter adapter = (ExtensionAdapter) _extensionList.getAdapter();
                if (adapter != null) {
                    JSONObject ext = adapter.getInfo(_extensionName);
                    if (ext != null) {
                        if (ext.getInt("Version") < _obj.getInt("Version")) {
                            _install.setText(R.string.update);
                            _install.setEnabled(true);
                            _mode = 1;
                        } else {
                            _install.setText(R.string.installed);
                            _install.setEnabled(false);
                            _mode = 0;
                        }
                    } else {
                        _mode = 2;
                        _install.setText(R.string.install);
                        _install.setEnabled(true);
                    }

                } else {
                    _mode = 2;
                    _install.setText(R.string.install);
                    _install.setEnabled(true);
                }

            }

            @Override
            public void onClick(View v) {
                // An update first unloads the old version; if that call fails, nothing is
                // downloaded.
                if (_mode == 1) {
                    try {
                        _coreConnection._core.unloadExtension(_extensionName);
                    } catch (RemoteException re) {
                        return;
                    }
                }
                new ExtensionLoader().execute(_extensionName, _obj.getString("id"));
            }
        }

        /**
         * Takes the extension name and its store id. Downloads CORE_BASE/core/<id>.bundle into an
         * "RS" folder on external storage under a progress dialog, and on success triggers a full
         * reload.
         */
        private class ExtensionLoader extends AsyncTask<String, Integer, Boolean> {
            private ProgressDialog _dialog;
            private String _extensionName;

            @Override
            protected void onPreExecute() {
                _dialog = new ProgressDialog(Main.this);
                _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _dialog.setCancelable(false);
                _dialog.setCanceledOnTouchOutside(false);
                // The name is only known once doInBackground runs, so the first message is
                // formatted with an empty name and progress updates fill it in.
                _dialog.setMessage(getString(R.string.installing, ""));
                _dialog.show();

                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                _dialog.setMessage(getString(R.string.installing, _extensionName));
                // The first update carries two values, 0 and the content length, to set the bar's
                // maximum; later updates carry only the running byte total.
                if (values.length > 1) {
                    _dialog.setMax(values[1]);
                }
                _dialog.setProgress(values[0]);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                _extensionName = params[0];
                try {
                    URL url = new URL(CORE_BASE + "core/" + params[1] + ".bundle");
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5000);
                    InputStream is = con.getInputStream();
                    File dest = new File(Environment.getExternalStorageDirectory(), "RS");
                    // The mkdir result is not checked; an existing folder is simply reused.
                    dest.mkdir();
                    dest = new File(dest, params[1] + ".bundle");
                    OutputStream os = new FileOutputStream(dest);
                    byte[] b = new byte[1024];
                    int total = 0;
                    int read;
                    publishProgress(0, con.getContentLength());
                    // Copies in 1024-byte chunks; the loop ends when read returns -1 at end of
                    // stream.
                    while ((read = is.read(b)) > 0) {
                        os.write(b, 0, read);
                        total += read;
                        publishProgress(total);
                    }
                    os.close();
                    con.disconnect();
                    return true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                _dialog.dismiss();
                // Success sets _reloadAll so that, after the service reloads, the store is fetched
                // again and its buttons show the new state; a failure only closes the dialog.
                if (result) {
                    _reloadAll = true;
                    _coreConnection.reloadScripts();
                }
            }
        }
    }

    /**
     * Downloads the store listing into memory, parses it as a JSON object keyed by extension name,
     * then fetches each entry's <id>.png icon in turn. Returns null for a blank body or any
     * failure, which clears the store list.
     */
    private class StoreDownloader extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                URL url = new URL(CORE_BASE + "extensions.php");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(5000);
                InputStream is = con.getInputStream();
                int read;
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((read = is.read(buf)) > 0) {
                    bytes.write(buf, 0, read);
                }
                is.close();
                con.disconnect();
                String s = bytes.toString("UTF-8");
                // A blank body means an empty store and gives null rather than a parse error.
                if (s.trim().isEmpty()) {
                    return null;
                }
                JSONObject obj = new JSONObject(s);
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject o = (JSONObject) obj.get(i);
                    try {
                        URL iconUrl = new URL(CORE_BASE + "core/" + o.getString("id") + ".png");
                        try {
                            // An icon failure affects only its own entry: the inner catch covers
                            // connecting and decoding, the outer one a missing id or bad URL, and
                            // both store null.
                            HttpURLConnection iconConnection = (HttpURLConnection) iconUrl.openConnection();
                            Bitmap icon = BitmapFactory.decodeStream(iconConnection.getInputStream());
                            iconConnection.disconnect();

                            o.put("icon", icon);
                        } catch (Exception e) {
                            o.put("icon", (Object) null);
                        }
                    } catch (Exception ignored) {
                        o.put("icon", (Object) null);
                    }
                }
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The overlay is hidden whether or not the download succeeded.
            _lock.setVisibility(View.INVISIBLE);
            if (result == null) {
                _storeList.setAdapter(null);
            } else {
                StoreAdapter adapter = new StoreAdapter(result);
                _storeList.setAdapter(adapter);

                // The extra is removed before installing, so later store downloads and polls do
                // not repeat the install; install then moves the view from the store tab to the
                // first tab.
                if (getIntent().hasExtra("Extension")) {
                    ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTab(1);
                    String s = getIntent().getStringExtra("Extension");
                    getIntent().removeExtra("Extension");
                    adapter.install(s);
                }
            }
        }
    }
}
