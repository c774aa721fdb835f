/*
 * Sets text.color inside the chathistory.text.send.msg section of theme.json in a given directory.
 * setSendTextColor reads the file as UTF-8 and parses it twice. It edits the section taken from
 * one copy and stores it into the other, or creates the section holding only text.color when it is
 * missing or is not an object. It then writes the whole object back over the file.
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

public class SendMessageColorWriter {

    public SendMessageColorWriter(){

    }

    /**
     * hex is stored as the text.color string. Returns true once the file has been rewritten, and
     * false on any read, parse or write error.
     */
    public static boolean setSendTextColor(String path, String hex){
        // Stays false on every path except one where a write reaches close.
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
            // Both objects come from the same text; the section is read from backup and stored
            // into source, so every other top-level key is written back as parsed.
            JSONObject backup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            try {
                // Throws JSONException when the section is missing or holds a non-object value,
                // which leads to the fallback below.
                JSONObject se = backup.getJSONObject("chathistory.text.send.msg");
                se.remove("text.color");
                se.put("text.color",hex);
                source.put("chathistory.text.send.msg",se);
                String newJson = source.toString();
                // FileOutputStream truncates the file before the write; an IOException here goes
                // to the outer catch.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+ File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
            }catch(JSONException error){
                // The fallback builds a new section with only text.color. For example, a file
                // without the section gains "chathistory.text.send.msg":{"text.color":hex} when
                // written.
                try {
                    JSONObject s = new JSONObject();
                    s.put("text.color",hex);
                    source.put("chathistory.text.send.msg",s);
                    String newJson = source.toString();
                    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                    BufferedWriter br = new BufferedWriter(writer);
                    br.write(newJson);
                    br.close();
                }catch(JSONException err){
                    return checker;
                }
            }
            // Covers both the edit path and the fallback path; an error in either write skips this
            // line.
            checker = true;
        }catch (Exception ignored){}
        return checker;
    }

}
