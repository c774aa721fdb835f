/*
 * A built-in file browser that starts at the external storage root and lists one folder at a time.
 * Tapping a folder enters it. Tapping a file opens a four-item dialog, and the chosen item passes
 * the file, a zero-based slot index and the theme volume to ThemeFileUtils. The volume is looked
 * up once in onCreateView; when none is found, nothing else is set up. files and the adapter hold
 * the same entries in the same order, so a list position indexes files directly.
 */
package store.linetheme.editor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 覆蓋主題: browse to a theme file and copy it over one of the four installed-theme slots on the
 * storage volume that holds the messenger app's theme folders. MainActivity forwards Back to
 * navigateUp() while this screen is shown.
 */
public class ThemePickerFragment extends Fragment {

    /**
     * The volume that holds the installed theme folders, found by StorageVolumeHelper. Every slot
     * check and copy uses it.
     */
    String themeVolume;
    File currentDir;
    /**
     * loadFiles rebuilds this list and the adapter together, so the two stay in step.
     */
    final ArrayList<File> files = new ArrayList<File>();
    ArrayAdapter<String> adapter;
    TextView pathView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_picker_fragment, container, false);
        pathView = (TextView) view.findViewById(R.id.tv_theme_picker_path);
        ListView listView = (ListView) view.findViewById(R.id.listview_theme_picker);

        String[] volumes = StorageVolumeHelper.getVolumePaths(getActivity());
        // A null answer from getVolumePaths is treated the same as finding no theme volume.
        themeVolume = volumes == null ? null : StorageVolumeHelper.findThemeVolume(volumes);
        if (themeVolume == null) {
            pathView.setText("找不到已安裝的主題資料夾");
            // Returning here leaves adapter and currentDir null. navigateUp checks currentDir, so
            // Back does nothing on this screen and loadFiles is never reached with a null adapter.
            return view;
        }

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is valid for files because the adapter was filled from files in the
                // same order.
                File f = files.get(position);
                if (f.isFile()) {
                    chooseSlot(f);
                } else {
                    currentDir = f;
                    loadFiles();
                }
            }
        });
        // Browsing starts at the storage root, not at the theme volume.
        currentDir = Environment.getExternalStorageDirectory();
        loadFiles();
        return view;
    }

    /** Folders first, then files, names compared without case; hidden entries left out. */
    void loadFiles() {
        files.clear();
        // listFiles answers null for a folder it can't read. The list then shows empty, but the
        // path line still updates.
        File[] list = currentDir.listFiles();
        if (list != null) {
            for (File f : list) {
                // Unreadable entries are left out, so a tap never lands on a file that can't be
                // read or a folder that can't be listed.
                if (!f.isHidden() && f.canRead()) {
                    files.add(f);
                }
            }
        }
        // Example: entries "b", folder "A", "a.zip" and folder "c" sort as A/, c/, a.zip, b.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        for (File f : files) {
            // The trailing separator marks folders only in the shown text; files keeps the plain
            // File.
            adapter.add(f.isDirectory() ? f.getName() + File.separator : f.getName());
        }
        pathView.setText(currentDir.getAbsolutePath());
    }

    /** Goes up one folder; at the top it stays. */
    public void navigateUp() {
        // At the filesystem root getParentFile is null, so the call stays put. Above that, Back
        // may climb past the storage root to anywhere listFiles allows.
        if (currentDir != null && currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
            loadFiles();
        }
    }

    /** Only a slot that holds its one installed file can be overwritten. */
    void chooseSlot(final File themeFile) {
        // The dialog's which value, 0 to 3, is the slot index passed on, while the labels count
        // from 1.
        String[] slots = {"主題 1", "主題 2", "主題 3", "主題 4"};
        new AlertDialog.Builder(getActivity()).setTitle(themeFile.getName())
                .setItems(slots, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String toast;
                        // The status is checked when the slot is chosen, right before the copy.
                        if (ThemeFileUtils.getThemeStatus(which, themeVolume) == 3) {
                            // copyThemeFile returns the toast text itself, so success and failure
                            // messages both come from there.
                            toast = ThemeFileUtils.copyThemeFile(themeFile.getPath(), getActivity(), which, themeVolume);
                        } else {
                            toast = getResources().getString(R.string.fileToasterror);
                        }
                        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }
}
