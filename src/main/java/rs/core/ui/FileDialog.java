/*
 * A file picker dialog that browses from an "RS" folder on external storage and reports a chosen
 * path to a FileNameListener. The inner adapter fills the list with the current directory's
 * entries. Tapping a folder opens it, and tapping a file copies its name into the edit field. OK
 * is enabled only while that field is non-empty, and it is wired in onShow because the dialog's
 * buttons exist only once it is shown. On OK the listener receives the current directory joined
 * with the typed name, together with the save flag.
 */
package rs.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FileDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Keeps the list rows in step with _currentDir, and also acts as the click handler for every
     * row it inflates.
     */
    private class FileTreeAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Read by the outer onClick to build the resulting path, so it must always name the
         * directory being shown.
         */
        public File _currentDir;
        /**
         * May start with a null entry for "..", which getView and onSelectDirectory treat
         * specially.
         */
        private ArrayList<File> _files = new ArrayList<>();
        private LayoutInflater _inflater;

        public FileTreeAdapter(Context ctx) {
            _inflater = LayoutInflater.from(ctx);
            // The mkdir result is ignored; if creation fails, listFiles returns null and the list
            // stays empty.
            _currentDir = new File(Environment.getExternalStorageDirectory(), "RS");
            if (!_currentDir.exists()) {
                _currentDir.mkdir();
            }
            onSelectDirectory(_currentDir);
        }

        @Override
        public int getCount() {
            return _files.size();
        }

        @Override
        public File getItem(int position) {
            return _files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = _inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) convertView).setCompoundDrawablePadding(6);
                // The listener is attached once per inflated row; recycled rows keep it, and the
                // row's tag tells onClick which file it now shows.
                convertView.setOnClickListener(this);
            }
            File file = getItem(position);
            if (file == null) {
                ((TextView) convertView).setText("..");
                ((TextView) convertView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                // Tagging the parent makes a tap on ".." navigate upward through the same onClick
                // path as a folder.
                convertView.setTag(_currentDir.getParentFile());
            } else {
                ((TextView) convertView).setText(file.getName());
                if (file.isFile()) {
                    ((TextView) convertView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_file, 0, 0, 0);
                } else {
                    ((TextView) convertView).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
                }
                convertView.setTag(file);
            }
            return convertView;
        }

        private void onSelectDirectory(File path) {
            _currentDir = path;
            _files.clear();
            // A null entry stands for the ".." item leading to the parent directory
            if (path.getParentFile() != null && !path.getParentFile().getAbsolutePath().equals(path.getAbsolutePath())) {
                _files.add(null);
            }
            // listFiles returns null when the path cannot be listed, leaving only the ".." row if
            // there is one.
            File[] files = _currentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Names starting with a dot are treated as hidden and skipped.
                    if (!file.getName().startsWith(".")) {
                        _files.add(file);
                    }
                }
            }
            // Makes the ListView rebuild its rows from the new contents.
            notifyDataSetInvalidated();
        }

        @Override
        public void onClick(View v) {
            File path = (File) v.getTag();
            if (path.isFile()) {
                _fileName.setText(path.getName());
                // Picking a file can fill a previously empty name, so OK is re-evaluated here as
                // well as in the text watcher.
                _okButton.setEnabled(!_fileName.getText().toString().isEmpty());
            } else {
                onSelectDirectory(path);
            }
        }

    }

    public interface FileNameListener {
        void onFileSelect(String fileName, boolean isSave);
    }

    private EditText _fileName;
    private View _okButton;
    private FileTreeAdapter _adapter;
    private AlertDialog _dialog;
    private FileNameListener _listener;
    private boolean _save;

    /**
     * caption is a string resource id; the dialog is shown as soon as it is constructed.
     */
    public FileDialog(Context context, FileNameListener listener, String filename, int caption, boolean isSave) {
        _listener = listener;
        _save = isSave;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(caption);
        View view = LayoutInflater.from(context).inflate(R.layout.file_dialog, null, false);

        _fileName = (EditText) view.findViewById(R.id.ed_filename);
        _adapter = new FileTreeAdapter(context);
        ((ListView) view.findViewById(R.id.lv_files)).setAdapter(_adapter);
        _fileName.setText(filename);
        builder.setView(view);
        // The null listener is replaced in onShow by this class's own click handler.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        _dialog = builder.create();
        _dialog.setOnShowListener(this);
        _dialog.show();
    }

    @Override
    public void onClick(View v) {
        _dialog.dismiss();
        // The name may be any typed text, not only an existing file: for example, directory
        // /sdcard/RS and name a.txt give /sdcard/RS/a.txt.
        _listener.onFileSelect(new File(_adapter._currentDir, _fileName.getText().toString()).getAbsolutePath(), _save);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getButton returns the button only after the dialog is shown, which is why this is done
        // in onShow.
        _okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the button's own listener replaces AlertDialog's automatic dismiss, so onClick
        // dismisses the dialog itself.
        _okButton.setOnClickListener(this);
        _okButton.setEnabled(!_fileName.getText().toString().isEmpty());
        // Typing a name re-evaluates OK as well.
        _fileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                _okButton.setEnabled(!_fileName.getText().toString().isEmpty());
            }
        });
    }
    
}
