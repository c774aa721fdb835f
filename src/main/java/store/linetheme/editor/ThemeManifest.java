/*
 * Reads string fields from the "manifest" section of a theme directory's theme.json: two direct
 * keys and two from the nested "provider" object. Each getter reads and parses the whole file
 * again and keeps nothing between calls. It returns null on any failure; a missing manifest or
 * provider object is caught by the outer catch rather than the inner one.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManifest {

    /**
     * Returns manifest > themeVersion as text, or null.
     */
    public static String getThemeVersion (String themeDir) {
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

            // Parse errors and a missing manifest object both throw JSONException outside the
            // inner try, so they reach the outer catch and give null.
            JSONObject obj = new JSONObject(sb.toString());
            JSONObject obj2 = obj.getJSONObject("manifest");
            try {
                data = obj2.getString("themeVersion");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns manifest > name. getProviderName also reads a key called "name", but from manifest >
     * provider, one level deeper.
     */
    public static String getName (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("manifest");
            try {
                data = obj2.getString("name");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks manifest > provider > name. For {"manifest":{"provider":{"name":"P1"}}} it returns
     * "P1". If provider is missing or is not an object, getJSONObject throws before the inner try,
     * and null comes back through the outer catch.
     */
    public static String getProviderName (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("manifest");
            JSONObject obj3 = obj2.getJSONObject("provider");
            try {
                data = obj3.getString("name");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks manifest > provider > url, the same two-level path as getProviderName; only the final
     * key differs.
     */
    public static String getProviderUrl (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are appended without terminators, so the parsed text is the file with its line
            // breaks removed.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            JSONObject obj2 = obj.getJSONObject("manifest");
            JSONObject obj3 = obj2.getJSONObject("provider");
            try {
                data = obj3.getString("url");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
