/*
 * Replaces the chathistory.view.common section of theme.json in a given directory with a new
 * section built from a background image and a background color. setChatViewBackground reads the
 * file as UTF-8, rebuilds that one section from its arguments and writes the whole object back. It
 * returns true only after the write has closed.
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

public class ChatViewBackgroundWriter {

    public ChatViewBackgroundWriter(){

    }

    /**
     * image becomes background.image.normal and custom becomes background.color. For example,
     * "bg.png" and "#FFFFFF" give
     * {"background.image":{"normal":"bg.png"},"background.color":"#FFFFFF"}.
     */
    public static boolean setChatViewBackground(String path, String image, String custom){
        boolean checker = false;
        try{
            FileInputStream fin = new FileInputStream( path+File.separator+"theme.json"  );
            InputStreamReader reader = new InputStreamReader(fin,"UTF-8");
            BufferedReader buf = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = buf.readLine()) != null){
                builder.append(line);
            }
            buf.close();
            reader.close();
            JSONObject src = new JSONObject(builder.toString());
            JSONObject news = new JSONObject(builder.toString());
            try {
                // The old section is dropped rather than merged, so any other key it held is lost
                // when the file is written.
                src.remove("chathistory.view.common");
                JSONObject pa = new JSONObject();
                pa.put("normal", image);
                JSONObject se = new JSONObject();
                se.put("background.image",pa);
                se.put("background.color",custom);
                src.put("chathistory.view.common",se);
                // Only src is serialized; every edit is made on it directly.
                String newJson = src.toString();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
                // Reached only after close succeeds. Any failure, from reading the file through
                // writing it, leaves this false.
                checker = true;
            }catch(JSONException er){

            }catch (Exception err){

            }
        }catch (Exception ignored){}
        return checker;
    }

}
