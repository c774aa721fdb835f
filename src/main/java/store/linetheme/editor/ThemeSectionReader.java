/*
 * Backs every chat-screen reader. It loads theme.json from a theme folder as UTF-8 text, parses
 * it, steps into one section and then through nested keys. Every failure along the way becomes
 * null, so callers can't tell a missing file from a missing key.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Shared by the chat readers: reads one value of a theme.json section, in the manner of
 * FriendListTheme. Every call opens, reads and parses the whole file again.
 */
class ThemeSectionReader {

    /**
     * Follows keys inside the section ("background.image", "normal" reads the nested object's
     * "normal") and returns the last one's string. Returns null when the file can't be read, the
     * text isn't valid JSON, or the section or a key is missing.
     */
    static String read(String themeDir, String section, String... keys) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(themeDir + File.separator + "theme.json"), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks. The joined text still parses, because JSON needs no
            // whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();

            JSONObject obj = new JSONObject(sb.toString()).getJSONObject(section);
            // Every key but the last names an object to step into, so with one key the loop
            // doesn't run. With no keys, keys[-1] throws and the catch returns null.
            for (int i = 0; i < keys.length - 1; i++) {
                obj = obj.getJSONObject(keys[i]);
            }
            return obj.getString(keys[keys.length - 1]);
        } catch (Exception ex) {
            // Exception covers IOException for a missing file and JSONException for a missing
            // section or key, or a value of the wrong type.
            return null;
        }
    }
}
