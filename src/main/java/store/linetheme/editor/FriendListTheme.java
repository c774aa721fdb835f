/*
 * Reads single string values from three sections of a theme directory's theme.json:
 * "main.view.common", "friendlist.item.common" and "friendlist.category". Each getter opens, reads
 * and parses the whole file on its own, walks one or two object levels, then takes a string.
 * Nothing is cached or shared, so calling several getters reads the file several times, and each
 * call sees the file as it is at that moment. Any failure, from a missing file to an absent key,
 * yields null.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListTheme {

    /**
     * Returns main.view.common > background.color. The path is themeDir, then the platform
     * separator, then theme.json. A null themeDir becomes the text "null" through string
     * concatenation rather than throwing at that point.
     */
    public static String getMainBackgroundColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            // The bytes are decoded as UTF-8 whatever the platform default charset is.
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            // Closing the BufferedReader also closes the wrapped reader and the FileInputStream,
            // so the second close has no further effect.
            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            // Dotted names such as "main.view.common" are single literal keys, not nested paths.
            JSONObject obj2 = obj.getJSONObject("main.view.common");
            try {
                data = obj2.getString("background.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Reads the file the same way as getMainBackgroundColor but returns main.view.common >
     * background.image.
     */
    public static String getMainBackgroundImage (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("main.view.common");
            try {
                data = obj2.getString("background.image");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Here background.color must be an object, and its "normal" member is returned. For
     * {"friendlist.item.common":{"background.color":{"normal":"#FFFFFF"}}} the result is
     * "#FFFFFF".
     */
    public static String getFriendItemBackgroundColor (String themeDir) {
        String data = null;
        try {
            FileInputStream fin = new FileInputStream(themeDir + File.separator + "theme.json");
            InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // As in every getter, line breaks are dropped while the text is collected.
                sb.append(line);
            }

            bufferedReader.close();
            isr.close();

            JSONObject obj = new JSONObject(sb.toString());
            JSONObject obj2 = obj.getJSONObject("friendlist.item.common");
            // This lookup sits outside the inner try. If background.color holds a plain string
            // instead of an object, getJSONObject throws and the outer catch returns null, so a
            // flat value at this key is not read.
            JSONObject obj3 = obj2.getJSONObject("background.color");
            try {
                data = obj3.getString("normal");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Walks friendlist.item.common > background.image > normal, the same two-level walk as
     * getFriendItemBackgroundColor.
     */
    public static String getFriendItemBackgroundImage (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.item.common");
            JSONObject obj3 = obj2.getJSONObject("background.image");
            try {
                data = obj3.getString("normal");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Unlike the friend item getters, this reads friendlist.category > background.color directly
     * as a string, with no "normal" level.
     */
    public static String getCategoryBackgroundColor (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.category");
            try {
                data = obj2.getString("background.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns friendlist.category > background.image.
     */
    public static String getCategoryBackgroundImage (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.category");
            try {
                data = obj2.getString("background.image");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns friendlist.category > arrowClose.tintcolor. The key ends in lower-case "tintcolor"
     * and must match exactly, because org.json keys are case-sensitive.
     */
    public static String getCategoryArrowCloseTintColor (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.category");
            try {
                data = obj2.getString("arrowClose.tintcolor");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

    /**
     * Returns friendlist.category > text.color. Each category getter parses the file anew, so
     * reading all four values costs four file reads.
     */
    public static String getCategoryTextColor (String themeDir) {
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
            JSONObject obj2 = obj.getJSONObject("friendlist.category");
            try {
                data = obj2.getString("text.color");
            } catch (JSONException jex) {
                data = null;
            }
        } catch (Exception ex) {}

        return data;
    }

}
