/*
 * Reads two string values from the "friendlist.item" object in the theme.json file of a theme
 * directory. Both methods open and parse the whole file on each call and keep no state between
 * calls. They return null when the file cannot be read or parsed, when the section is missing, or
 * when the key is absent, so callers check for null rather than catch exceptions.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendItemTheme {

    /**
     * Returns friendlist.item > nameText.color. org.json looks up dotted keys literally, not as
     * paths: {"friendlist.item":{"nameText.color":"#112233"}} yields "#112233".
     */
    public static String getFriendItemNameTextColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are appended without their terminators, so the parser receives the whole file
            // as one line.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            // A missing section throws here, outside the inner try, and ends in the outer catch;
            // either way the method returns null.
            JSONObject obj2 = obj.getJSONObject("friendlist.item");
            try {
                data = obj2.getString("nameText.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    public static String getFriendItemStatusTextColor (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.item");
            try {
                data = obj2.getString("statusText.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
