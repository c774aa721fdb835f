/*
 * Edits the chatlist.item section of theme.json in a given directory, setting one text color per
 * call. Each static method reads the file as UTF-8 and parses it twice. It takes chatlist.item
 * from one copy with optJSONObject, replaces one key with the given string, stores the section
 * into the other copy and writes the result back over the file. No state is shared between the
 * methods. None of them creates the section: when it is missing, the method returns false and the
 * file is left as it was.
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
 * Has no fields; callers use the static methods directly.
 */
public class ChatListColorWriter {

    public ChatListColorWriter(){
    }

    /**
     * hex is stored as a plain string under nameText.color. Returns true only after the file has
     * been rewritten and closed.
     */
    public static boolean setNameTextColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+ File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            // bKup supplies the section that is edited and then put into source, so the rest of
            // source goes back to disk exactly as parsed.
            JSONObject bKup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // optJSONObject returns null instead of throwing when chatlist.item is missing or
                // is not an object. The remove call then throws NullPointerException, which the
                // inner catch (Exception err) absorbs, so checker stays false and nothing is
                // written.
                JSONObject backup = bKup.optJSONObject("chatlist.item");
                backup.remove("nameText.color");
                backup.put("nameText.color",hex);
                source.put("chatlist.item",backup);
                String newJson = source.toString();
                // FileOutputStream truncates the file first. A write error lands in the inner
                // catch (Exception err), and the method returns false.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+ File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
                // Set only after close has flushed the output, so a failing flush also yields
                // false.
                checker = true;
            }catch(JSONException error){
            }catch (Exception err){
            }
            }catch (Exception ignored){}
        return checker;
    }

    /**
     * Follows the same steps and failure cases as setNameTextColor, applied to messageText.color.
     */
    public static boolean setMessageTextColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+ File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            JSONObject bKup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // A missing or non-object chatlist.item again ends in the inner catch, with
                // nothing written and false returned.
                JSONObject backup = bKup.optJSONObject("chatlist.item");
                backup.remove("messageText.color");
                backup.put("messageText.color",hex);
                source.put("chatlist.item",backup);
                String newJson = source.toString();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+ File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
                checker = true;
            }catch(JSONException error){
            }catch (Exception err){
            }
        }catch (Exception ignored){}
        return checker;
    }

    /**
     * Follows the same steps and failure cases as setNameTextColor, applied to timeText.color.
     */
    public static boolean setTimeTextColor(String path, String hex){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream(path+ File.separator+"theme.json");
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            JSONObject bKup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // As in the two methods above, a null section makes remove throw, so the file
                // stays unchanged.
                JSONObject backup = bKup.optJSONObject("chatlist.item");
                backup.remove("timeText.color");
                backup.put("timeText.color",hex);
                source.put("chatlist.item",backup);
                String newJson = source.toString();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+ File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
                checker = true;
            }catch(JSONException error){
            }catch (Exception err){
            }
        }catch (Exception ignored){}
        return checker;
    }

}
