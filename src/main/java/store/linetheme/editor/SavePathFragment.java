/*
 * Screen for the final pack step. It shows the target folder and the file name, lets the user pick
 * another folder through the system's folder tree picker, and zips the theme folder into it. The
 * save path lives in GlobalVariable, so a folder chosen here stays for later visits while the app
 * runs. The name lives in the "THEME" preferences. The tree picker's answer comes back through
 * onActivityResult under REQUEST_SAVE_FOLDER.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 儲存路徑及打包: packs the edited theme folder into a theme file. The folder defaults to where
 * the theme was opened from and the name to save_theme_name, both written by the load.
 */
public class SavePathFragment extends Fragment {

    /**
     * Matched in onActivityResult, so results arriving under other request codes are ignored.
     */
    static final int REQUEST_SAVE_FOLDER = 3001;

    GlobalVariable globalVariable;
    private SharedPreferences prefs;
    TextView pathView;
    EditText nameEdit;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.save_path_fragment, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        prefs = getActivity().getSharedPreferences("THEME", Context.MODE_PRIVATE);
        // Filled from preferences only when nothing is set yet, so a folder chosen earlier wins
        // over the load's path. With no stored path it becomes an empty string.
        if (globalVariable.getSavePath() == null) {
            globalVariable.setSavePath(prefs.getString("source_theme_path", ""));
        }

        pathView = (TextView) view.findViewById(R.id.tv_save_path);
        nameEdit = (EditText) view.findViewById(R.id.edit_save_name);
        pathView.setText(globalVariable.getSavePath());
        nameEdit.setText(prefs.getString("save_theme_name", ""));

        ((Button) view.findViewById(R.id.button_save_path_ch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SAVE_FOLDER);
            }
        });
        ((Button) view.findViewById(R.id.button_save_pack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pack();
            }
        });
        return view;
    }

    /**
     * An empty name is refused. A folder that can't be written leaves no file behind.
     */
    void pack() {
        // The name is trimmed, so a name made only of spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), "空白", Toast.LENGTH_SHORT).show();
            return;
        }
        // commit writes at once and runs before zipping, so the name is remembered even when
        // packing fails.
        prefs.edit().putString("save_theme_name", name).commit();
        // The name is used as typed: no extension is added and no characters are stripped.
        // FileOutputStream truncates an existing file of that name.
        File output = new File(globalVariable.getSavePath(), name);
        try {
            ZipUtil.zip(new File(globalVariable.getThemeDirectory()), output);
            // The output path is recorded only after zip returns without an exception.
            globalVariable.setOutputPath(output.getPath());
            Toast.makeText(getActivity(), "完成", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // zip has already closed its stream in its finally block, so the partial file can be
            // removed here.
            output.delete();
            Toast.makeText(getActivity(), "失敗", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SAVE_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            // DocumentPathResolver turns the tree Uri into a file path. That path is stored and
            // shown as it comes back.
            String path = DocumentPathResolver.getPath(data.getData(), getActivity());
            globalVariable.setSavePath(path);
            pathView.setText(path);
        }
    }
}
