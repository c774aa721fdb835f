/*
 * Reads string values from the "navigationBar" section of a theme directory's theme.json. Each
 * getter reads and parses the whole file, then looks up navigationBar and one key;
 * getNavigationButtonTintColor goes one level deeper, to a "normal" entry. Every lookup level has
 * its own try that maps JSONException to null, and an outer catch turns read or parse errors into
 * null. A null result therefore does not tell the caller which step failed.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationBarTheme {

    /**
     * Returns navigationBar > status.background.color, or null.
     */
    public static String getNavigationStatusBackgroundColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            // Lines are joined without their terminators before parsing, so the text given to
            // JSONObject is the file content with its line breaks removed.
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            // A file that is not a JSON object fails here, before any section try, and ends in the
            // outer catch with null.
            JSONObject obj = new JSONObject(sb.toString());
            try {
                // A missing navigationBar is caught just below and also gives null, the same
                // result the outer catch would give.
                JSONObject obj2 = obj.getJSONObject("navigationBar");
                try {
                    data = obj2.getString("status.background.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns navigationBar > background.image.
     */
    public static String getNavigationBackgroundImage (String themeDir) {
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
            try {
                JSONObject obj2 = obj.getJSONObject("navigationBar");
                try {
                    data = obj2.getString("background.image");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns navigationBar > title.text.color.
     */
    public static String getNavigationTitleTextColor (String themeDir) {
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
            try {
                JSONObject obj2 = obj.getJSONObject("navigationBar");
                try {
                    data = obj2.getString("title.text.color");
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks navigationBar > button.tintcolor > normal. For
     * {"navigationBar":{"button.tintcolor":{"normal":"#000000"}}} it returns "#000000". If
     * button.tintcolor holds a plain string, getJSONObject throws and the result is null.
     */
    public static String getNavigationButtonTintColor (String themeDir) {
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
            try {
                JSONObject obj2 = obj.getJSONObject("navigationBar");
                try {
                    JSONObject obj3 = obj2.getJSONObject("button.tintcolor");
                    try {
                        data = obj3.getString("normal");
                    } catch (JSONException jex) {
                        data = null;
                    }
                } catch (JSONException jex) {
                    data = null;
                }
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
