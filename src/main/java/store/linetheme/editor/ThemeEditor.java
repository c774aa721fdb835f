/*
 * Sets one of twelve attachment-menu icon entries in a theme's theme.json to a fixed PNG file
 * name, chosen by an integer code. The single static method reads the file as UTF-8 and parses it
 * twice. It edits one nested object, puts that object into the second parsed copy, and writes that
 * copy back over the same file. The boolean result is false only when reading, parsing or writing
 * fails outside the per-case handlers.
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

public class ThemeEditor {

	/**
	 * publicPath is the folder that holds theme.json. Codes 1 to 12 each pick one key under
	 * "chathistory.attach.item.image". Any other code leaves the file untouched and still returns
	 * true.
	 */
	public static boolean applyAttachIcon(String publicPath, int code_icon)
	{
		// Starts as false, so any exception thrown before the assignment after the switch leaves
		// the method returning false.
		boolean success = false;
			 try {
			    // A missing or unreadable theme.json throws here, which sends control straight to
			    // the outer catch and returns false.
			    FileInputStream fis = new FileInputStream(publicPath+File.separator+"theme.json");
			    InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			    BufferedReader br = new BufferedReader(isr);
			    StringBuilder sb = new StringBuilder();
			    String line;
			        // readLine strips line terminators, so the lines are joined with no separators
			        // between them. The result is one string holding the whole JSON text.
			        while((line = br.readLine()) != null){
			            sb.append(line);
			        }
			        // Closing the BufferedReader also closes the reader and stream it wraps.
			        br.close();
			        isr.close();
			        // A malformed file throws JSONException here, which the outer catch turns into
			        // a false result.
			        JSONObject theme = new JSONObject(sb.toString());
			        // A second, independent parse of the same text. The case edits objects taken
			        // from theme and installs them in themeNew. Only themeNew is serialized, so
			        // the edited key is the only change in what gets written.
			        JSONObject themeNew = new JSONObject(sb.toString());

	        // The twelve cases differ only in the key name and the PNG file name. For example,
	        // code 5 sets "audio.image" to {"normal":"chatroom_attach_ic_voicemessage.png"}.
	        switch (code_icon) {
	        case 1: 
	        	 //Edit Icone Photo
	        	try {
	        	// Throws JSONException when the key is absent or its value is not an object. The
	        	// inner catch takes that, nothing is written, and the method still returns true.
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				// A new object is built instead of editing the old entry. After the put, the key
				// holds only "normal", and any other fields the old entry had are gone.
				JSONObject choose_photo_image = new JSONObject();
				choose_photo_image.put("normal", "chatroom_attach_ic_photo.png");
				// Removing first and then putting gives the same final mapping as a plain put.
				// Either way the key ends up mapped to the new object.
				chathistory_attach_item_image.remove("choose.photo.image");
				chathistory_attach_item_image.put("choose.photo.image", choose_photo_image);
				// Replaces themeNew's own copy of the nested object with the edited copy from
				// theme. Without this line, the change made to theme would never reach the written
				// output.
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    // toString without an indent argument produces compact single-line JSON, so the
	    	    // file's original layout and line breaks are not kept.
	    	    String newConfig = themeNew.toString();
	            // Opening the file stream empties the file at once. A write failure after this
	            // throws an IOException, which the JSONException catch doesn't take. The method
	            // then returns false and can leave the file empty or partial.
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            // Closing the BufferedWriter flushes its buffer and closes the wrapped streams.
	            // Skipping the close could leave the truncated file empty.
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Same steps as case 1, with the key "take.photo.image".
	        case 2: 
	        	//Edit take photo
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject take_photo_image = new JSONObject();
				take_photo_image.put("normal", "chatroom_attach_ic_takephoto.png");
				chathistory_attach_item_image.remove("take.photo.image");
				chathistory_attach_item_image.put("take.photo.image", take_photo_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Same steps as case 1, with the key "choose.video.image".
	        case 3: 
	        	//Edit video
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject choose_video_image = new JSONObject();
				choose_video_image.put("normal", "chatroom_attach_ic_chooesvideo.png");
				chathistory_attach_item_image.remove("choose.video.image");
				chathistory_attach_item_image.put("choose.video.image", choose_video_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;

	        // Same steps as case 1, with the key "take.video.image".
	        case 4: 
	        	//Edit Icone Take Video
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject take_video_image = new JSONObject();
				take_video_image.put("normal", "chatroom_attach_ic_takevideo.png");
				chathistory_attach_item_image.remove("take.video.image");
				chathistory_attach_item_image.put("take.video.image", take_video_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        case 5: 
	        	//Edit Audio Note
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject audio_image = new JSONObject();
				audio_image.put("normal", "chatroom_attach_ic_voicemessage.png");
				chathistory_attach_item_image.remove("audio.image");
				chathistory_attach_item_image.put("audio.image", audio_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Same steps as case 1, with the key "choose.file.image". The new value holds only the
	        // "normal" file name.
	        case 6: 
	        	//Edit choose file
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject choose_file_image = new JSONObject();
				choose_file_image.put("normal", "chatroom_attach_ic_choosefile.png");
				chathistory_attach_item_image.remove("choose.file.image");
				chathistory_attach_item_image.put("choose.file.image", choose_file_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        case 7: 
	        	//Edit Icone Location
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject location_image = new JSONObject();
				location_image.put("normal", "chatroom_attach_ic_location.png");
				chathistory_attach_item_image.remove("location.image");
				chathistory_attach_item_image.put("location.image", location_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Same steps as case 1, with the key "contact.image" and the file name
	        // chatroom_attach_ic_info.png.
	        case 8: 
	        	//Edit contact Line
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject contact_image = new JSONObject();
				contact_image.put("normal", "chatroom_attach_ic_info.png");
				chathistory_attach_item_image.remove("contact.image");
				chathistory_attach_item_image.put("contact.image", contact_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        case 9: 
	        	//Edit snapmovie
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject snapmovie_image = new JSONObject();
				snapmovie_image.put("normal", "chatroom_attach_ic_snapmovie.png");
				chathistory_attach_item_image.remove("snapmovie.image");
				chathistory_attach_item_image.put("snapmovie.image", snapmovie_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Same steps as case 1, with the key "linecamera.image" and the file name
	        // chatroom_attach_ic_camera.png.
	        case 10: 
	        	//Edit linecamera
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject linecamera_image = new JSONObject();
				linecamera_image.put("normal", "chatroom_attach_ic_camera.png");
				chathistory_attach_item_image.remove("linecamera.image");
				chathistory_attach_item_image.put("linecamera.image", linecamera_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        case 11: 
	        	//Edit pay
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject pay_image = new JSONObject();
				pay_image.put("normal", "chatroom_attach_ic_pay.png");
				chathistory_attach_item_image.remove("pay.image");
				chathistory_attach_item_image.put("pay.image", pay_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        // Code 12 is the highest code handled. Code 13, for example, matches no case, so
	        // theme.json is read and parsed but never rewritten.
	        case 12: 
	        	//Edit music
	        	try {
	        	JSONObject chathistory_attach_item_image = theme.getJSONObject("chathistory.attach.item.image");
				JSONObject music_image = new JSONObject();
				music_image.put("normal", "chatroom_attach_ic_music.png");
				chathistory_attach_item_image.remove("music.image");
				chathistory_attach_item_image.put("music.image", music_image);
				themeNew.put("chathistory.attach.item.image", chathistory_attach_item_image);
	    	    String newConfig = themeNew.toString();
	            OutputStreamWriter file2write = new OutputStreamWriter(new FileOutputStream(publicPath + File.separator +"theme.json"), "UTF-8");
	            BufferedWriter out = new BufferedWriter(file2write);
	            out.write(newConfig);
	            out.close();
	        	} catch (JSONException e) { }
	        	break;
	        }
				// Reached after any case has finished or been skipped, including cases whose
				// JSONException was swallowed by the inner catch. So true means the file was read
				// and parsed, and no IOException escaped the write.
				success = true;
	    } catch (Exception e) {
	    	// Catches IOException from reading or writing and JSONException from the two top-level
	    	// parses. None of these are rethrown or logged.
	    	success = false;
	    }
		// Callers can only tell apart an I/O or parse failure from a completed run. A skipped edit
		// also returns true.
		return success;
	}
}
