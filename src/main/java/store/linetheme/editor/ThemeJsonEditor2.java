/*
 * Edits the "chathistory.attach.header" object inside a theme directory's theme.json, with one
 * static method per key: setBackgroundImage sets "background.image" and setTextColor sets
 * "text.color". Each reads the whole file as UTF-8 and parses it twice into separate JSONObjects.
 * It then edits the header taken from one copy, puts it into the other copy and writes that copy
 * back over the same file in compact form. When the header is missing or is not an object, a new
 * header holding only the one key is written instead. Each returns true after a write and false
 * when reading, parsing or writing throws.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeJsonEditor2 {
    // 修改theme.json當中的
    // "chathistory.attach.header": {
    //    "background.image": ...,
    //    "text.color": ...

    //===========================
    //修改theme.json
    //===========================
    public static boolean setBackgroundImage(String dir, String imageFileName) {

        String ret = "";

        try {
            // A missing theme.json throws FileNotFoundException here, which the outer catch turns
            // into false.
            FileInputStream inputStream = new FileInputStream(dir + File.separator + "theme.json");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            // readLine strips the line ends and nothing is added back, so the text is parsed as
            // one line; JSON line breaks between tokens are only whitespace, and a raw line break
            // cannot occur inside a JSON string.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            bufferedReader.close();
            inputStreamReader.close();

            ret = stringBuilder.toString();

            // The text is parsed into two independent objects: the header is taken and edited from
            // jsonObject, while jsonObjectOrg is the one serialized. A parse failure here is
            // outside the inner try, so it reaches the outer catch and returns false instead of
            // building a new header.
            JSONObject jsonObject = new JSONObject(ret);
            JSONObject jsonObjectOrg = new JSONObject(ret);

            JSONObject subJsonObject = null;

            try {
                // getJSONObject throws JSONException both when the key is absent and when its
                // value is not an object; either case goes to the fallback below.
                subJsonObject = jsonObject.getJSONObject("chathistory.attach.header");

                subJsonObject.remove("background.image");
                subJsonObject.put("background.image", imageFileName);

                // The edited header replaces the copy parsed into jsonObjectOrg, and because it
                // came from a full parse, the header's other keys and the rest of the file are
                // kept.
                jsonObjectOrg.put("chathistory.attach.header", subJsonObject);

                // toString gives compact JSON with no indentation, so the rewritten file loses its
                // original layout.
                String jsonList = jsonObjectOrg.toString();

                // Written in UTF-8, like the read.
                OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(dir + File.separator + "theme.json"), "UTF-8");
                // The FileOutputStream opened above truncates theme.json before anything is
                // written.
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(jsonList);
                bufferedWriter.close();

            } catch (JSONException e) {
                // 沒有chathistory.attach.header時新建一個
                try {
                    // The fallback header holds only background.image, and any non-object value
                    // that was under the key is replaced by it.
                    JSONObject subJsonObject2 = new JSONObject();

                    subJsonObject2.put("background.image", imageFileName);

                    jsonObjectOrg.put("chathistory.attach.header", subJsonObject2);

                    String jsonList = jsonObjectOrg.toString();

                    OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(dir + File.separator + "theme.json"), "UTF-8");
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(jsonList);
                    bufferedWriter.close();
                    // An IOException while writing the fallback is not a JSONException, so it
                    // passes to the outer catch and the method returns false.
                    return true;
                } catch (JSONException e1) {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
        // Reached only after the first branch has written the file.
        return true;
    }

    //===========================
    //修改theme.json
    //===========================
    public static boolean setTextColor(String dir, String textColor) {

        String ret = "";

        try {
            FileInputStream inputStream = new FileInputStream(dir + File.separator + "theme.json");

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            bufferedReader.close();
            inputStreamReader.close();

            ret = stringBuilder.toString();

            // Same flow as setBackgroundImage, with "text.color" as the key. It is edited in the
            // existing header or, in the fallback below, is the only key of a new header.
            JSONObject jsonObject = new JSONObject(ret);
            JSONObject jsonObjectOrg = new JSONObject(ret);

            JSONObject subJsonObject = null;

            try {
                // Throws JSONException when the header is absent or not an object, which sends
                // control to the fallback.
                subJsonObject = jsonObject.getJSONObject("chathistory.attach.header");

                subJsonObject.remove("text.color");
                subJsonObject.put("text.color", textColor);

                jsonObjectOrg.put("chathistory.attach.header", subJsonObject);

                String jsonList = jsonObjectOrg.toString();

                OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(dir + File.separator + "theme.json"), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(jsonList);
                bufferedWriter.close();

            } catch (JSONException e) {
                // 沒有chathistory.attach.header時新建一個
                try {
                    JSONObject subJsonObject2 = new JSONObject();

                    subJsonObject2.put("text.color", textColor);

                    jsonObjectOrg.put("chathistory.attach.header", subJsonObject2);

                    String jsonList = jsonObjectOrg.toString();

                    OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(dir + File.separator + "theme.json"), "UTF-8");
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(jsonList);
                    bufferedWriter.close();
                    // As in setBackgroundImage, a write failure here escapes to the outer catch
                    // and gives false.
                    return true;
                } catch (JSONException e1) {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }


}
