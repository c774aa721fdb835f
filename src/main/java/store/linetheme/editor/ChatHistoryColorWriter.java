/*
 * Edits the chathistory.common section of a theme.json file inside a given directory, setting one
 * color per call. Each static method reads the whole file as UTF-8 and parses it twice. It changes
 * one key in the section taken from one copy, stores that section into the other copy and writes
 * the result back over the file. The methods share no state and can be called in any order.
 * setNameColor leaves the file untouched when the section is missing, while the other two create a
 * section that holds only their key.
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

/**
 * Has no fields; all work goes through the static methods, so an instance is never needed.
 */
public class ChatHistoryColorWriter {

    public ChatHistoryColorWriter(){
    }

    /**
     * path is the directory that holds theme.json. hex is written unchanged as both the normal and
     * the pressed value of name.color, so "#FF0000" gives
     * {"normal":"#FF0000","pressed":"#FF0000"}. Returns true only after the rewritten file has
     * been closed.
     */
    public static boolean setNameColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+ File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            // Line breaks are dropped while joining; the JSON parser does not need them between
            // tokens.
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            // Both objects are parsed from the same text. The edited section is read from backup
            // and stored into source, so every other top-level key of source is written back as
            // parsed. A parse failure here is caught by the outer catch, which returns false and
            // leaves the file unwritten.
            JSONObject backup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // getJSONObject throws JSONException when chathistory.common is missing or is not
                // an object. The catch below then returns false before anything is written, so no
                // section is created.
                JSONObject se = backup.getJSONObject("chathistory.common");
                JSONObject pa = new JSONObject();
                pa.put("normal",hex);
                pa.put("pressed",hex);
                se.remove("name.color");
                // Unlike time.color and datebar.text.color below, name.color is stored as a nested
                // object rather than a plain string.
                se.put("name.color",pa);
                source.put("chathistory.common",se);
                String newJson = source.toString();
                // FileOutputStream truncates theme.json before the write. An IOException while
                // opening or writing falls to the outer catch, and the method returns false.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                // Closing the BufferedWriter flushes the text and closes the stream underneath;
                // checker turns true only after this succeeds.
                br.close();
                checker = true;
            }catch(JSONException error){
                return checker;
            }
        }catch (Exception ignored){}
        return checker;
    }

    /**
     * Stores hex as a plain string under time.color. Unlike setNameColor, it creates
     * chathistory.common when that section is absent.
     */
    public static boolean setTimeColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            JSONObject backup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // When the section is missing or is not an object, this throws and control moves
                // to the fallback, which writes a fresh section.
                JSONObject se = backup.getJSONObject("chathistory.common");
                se.remove("time.color");
                se.put("time.color",hex);
                source.put("chathistory.common",se);
                String newJson = source.toString();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
            }catch(JSONException error){
                // The fallback replaces the section with an object that holds only time.color. For
                // example, {"a":1} is written back with "chathistory.common":{"time.color":hex}
                // added. A non-object value under that key is discarded as well.
                try {
                    JSONObject s = new JSONObject();
                    s.put("time.color",hex);
                    source.put("chathistory.common",s);
                    String newJson = source.toString();
                    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                    BufferedWriter br = new BufferedWriter(writer);
                    br.write(newJson);
                    br.close();
                }catch(JSONException err){
                    return checker;
                }
            }
            // Reached after either write completes. A JSONException in the fallback returns false
            // first, and an I/O error in either write skips this line by way of the outer catch.
            checker = true;
        }catch (Exception ignored){}
        return checker;
    }
    /**
     * Follows the same steps as setTimeColor, applied to datebar.text.color, including creating
     * the section when it is missing.
     */
    public static boolean setDatebarTextColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            JSONObject backup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                JSONObject se = backup.getJSONObject("chathistory.common");
                se.remove("datebar.text.color");
                se.put("datebar.text.color",hex);
                source.put("chathistory.common",se);
                String newJson = source.toString();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
            }catch(JSONException error){
                // As in setTimeColor, the fallback section holds only datebar.text.color, so any
                // earlier value under chathistory.common is replaced.
                try {
                    JSONObject s = new JSONObject();
                    s.put("datebar.text.color",hex);
                    source.put("chathistory.common",s);
                    String newJson = source.toString();
                    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                    BufferedWriter br = new BufferedWriter(writer);
                    br.write(newJson);
                    br.close();
                }catch(JSONException err){
                    return checker;
                }
            }
            checker = true;
        }catch (Exception ignored){}
        return checker;
    }
}
