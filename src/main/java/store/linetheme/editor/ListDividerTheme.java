/*
 * Reads one string, list.common > divider.background.color, from theme.json in the given theme
 * directory. It parses the whole file on each call and returns null on any read, parse or lookup
 * failure.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ListDividerTheme {

    public static String getDividerBackgroundColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            JSONObject obj2 = obj.getJSONObject("list.common");
            try {
                // "divider.background.color" is one literal key inside list.common, not a
                // three-level path.
                data = obj2.getString("divider.background.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
