package rs.core.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import rs.core.CoreInterface;

public class HelpActivity extends Activity {
    private WebView _wv;
    private String _extension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _wv = new WebView(this);
        _extension = getIntent().getStringExtra("Extension");
        setTitle(_extension + ": " + getString(R.string.help));
        setContentView(_wv);
        // With flags 0 the service is not auto-created, so the page loads only if the service is
        // already running.
        bindService(new Intent("rs.core.service"), _coreConnection, 0);
    }

    @Override
    protected void onDestroy() {
        unbindService(_coreConnection);
        super.onDestroy();
    }

    private ServiceConnection _coreConnection = new ServiceConnection() {

        // Assigned in onServiceConnected and used both for the initial page and for every
        // intercepted request.
        private CoreInterface _core;

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView follow links itself; those requests then
                    // pass through shouldInterceptRequest.
                    return false;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // The help page itself arrives as a data: URL from loadData and is left to the
                    // WebView.
                    if (url.startsWith("data:")) {
                        return null;
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    String extension = uri.getHost();
                    if ("rscore".equals(scheme)) {
                        // "." refers to the extension whose help is shown
                        if (".".equals(extension)) {
                            extension = _extension;
                        }
                        try {
                            byte[] data = _core.readFile(extension, uri.getPath());
                            if (data != null) {
                                // A generic MIME type with null encoding is used, so the WebView
                                // decides how to treat the bytes.
                                return new WebResourceResponse("application/octet-stream", null, new ByteArrayInputStream(data));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning null makes the WebView load the URL normally, including non-rscore
                    // URLs and files that were not found.
                    return null;

                }
            });
            _core = CoreInterface.Stub.asInterface(service);
            try {
                byte[] content = _core.readFile(_extension, "help.html");
                if (content != null) {
                    // new String(content) decodes with the platform default charset, while the
                    // declared type says UTF-8.
                    _wv.loadData(new String(content), "text/html; charset=UTF-8", null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // A remote failure closes the activity rather than showing an empty page.
                finish();
            }
        }
    };

}
