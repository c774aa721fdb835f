/*
 * Sets one entry of the chathistory.option.item.image section of theme.json. Both the key and the
 * stored value are derived from pos through ChatroomOptionKeys and ThemeImageNames. The section is
 * taken from one parsed copy, edited, stored into a second copy and written back over the file as
 * UTF-8.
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

public class ChatOptionImageWriter {

    public ChatOptionImageWriter(){

    }

    /**
     * pos chooses both the key and the image value. Returns false on read, parse, lookup or write
     * failures, but returns true when the section is absent.
     */
    public static boolean setOptionItemImage(String path,int pos){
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
            JSONObject backup = new JSONObject(builder.toString());
            JSONObject source = new JSONObject(builder.toString());
            // Computed before the inner try, so an exception from this lookup reaches the outer
            // catch and returns false.
            String cc = ThemeImageNames.getChatroomOptionImage(pos);
            try {
                JSONObject sc = backup.getJSONObject("chathistory.option.item.image");
                // The key lookup runs twice, once for remove and once for put, so it must return
                // the same key for a given pos.
                sc.remove(ChatroomOptionKeys.getChatroomOptionKey(pos));
                sc.put(ChatroomOptionKeys.getChatroomOptionKey(pos),cc);
                source.put("chathistory.option.item.image",sc);
                String newJson = source.toString();
                // This is the only write path. When getJSONObject throws, the file stays
                // unchanged, yet checker is still set below.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path+File.separator+"theme.json"), "UTF-8");
                BufferedWriter br = new BufferedWriter(writer);
                br.write(newJson);
                br.close();
            }catch(JSONException error){}
            // a missing option section still counts as success
            checker = true;
        }catch (Exception ignored){}
        return checker;
    }

}
