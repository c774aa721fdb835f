/*
 * Changes one setting at a time in the "passcode" section of the theme.json file inside a theme
 * folder. Each static method reads the whole file as UTF-8 and parses the text twice into two
 * independent trees. It edits the "passcode" object taken from the first tree, puts that object
 * into the second tree, and writes the second tree back over the same file. When "passcode" is
 * missing or is not an object, a fresh object holding only the new value is written in its place.
 * The methods share no state and each call does a full read, parse and write, so a later call sees
 * what an earlier call wrote. Every method returns false when an exception escapes its inner
 * handling, and true otherwise.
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
 * Holds only static methods and no fields. Calls on the same theme folder must not overlap: each
 * call writes back the tree it read, so when two calls read before either writes, the later write
 * wins and the other edit is lost.
 */
public class ThemeJsonEditor {

	// iconnum 1-4 set the "off" background image of passcode digit 1-4, 5-8 the "on" input image
	public static boolean setPasscodeIcon(String theme_root, int iconnum) {

		try {
			// The path is the theme folder joined to theme.json with the platform separator. A
			// missing file throws FileNotFoundException, which the outer catch turns into false
			// without creating the file.
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			// readLine strips line terminators, so the file becomes one string with no newlines.
			// Valid JSON stays valid, because there a raw line break can only be whitespace
			// between tokens that already have separators.
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			// Closing the BufferedReader also closes the reader and file stream beneath it, so the
			// next close acts on a reader that is already closed.
			br.close();
			isr.close();

			// Parsing the same text twice gives two trees that share no objects. Edits made
			// through root stay out of passcode_root until the edited passcode object is put into
			// it. Invalid JSON throws here, outside the inner try, so the method returns false and
			// the file is left as it was.
			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			switch (iconnum){
				case 1:
					try{
						// getJSONObject throws JSONException when "passcode" is missing or holds a
						// value that is not an object. That jumps to the catch below before
						// anything is written.
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode1.background.image");
						passcode.put("passcode1.background.image", "password_ic_01_off.png");
						// This replaces passcode_root's own copy of "passcode". Every other
						// top-level key therefore comes from the second parse and is written back
						// unchanged.
						passcode_root.put("passcode", passcode);
						// toString with no indent argument emits compact JSON, so the rewritten
						// file is a single line and its original layout is gone.
						String json_data = passcode_root.toString();
						// Opening a FileOutputStream empties theme.json before the write. An
						// IOException here is not a JSONException, so it skips the inner catch and
						// the method returns false.
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						// Reached only when "passcode" is absent or not an object. The new object
						// holds just this one key, and it replaces any value that was stored under
						// "passcode".
						JSONObject passcode = new JSONObject();
						passcode.put("passcode1.background.image", "password_ic_01_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				// Cases 2 to 4 repeat case 1 for the digit of the same number, changing only the
				// key and the image name.
				case 2:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode2.background.image");
						passcode.put("passcode2.background.image", "password_ic_02_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode2.background.image", "password_ic_02_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				case 3:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode3.background.image");
						passcode.put("passcode3.background.image", "password_ic_03_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode3.background.image", "password_ic_03_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				case 4:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode4.background.image");
						passcode.put("passcode4.background.image", "password_ic_04_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode4.background.image", "password_ic_04_off.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				// Cases 5 to 8 write the input.image key of digit iconnum minus 4, with the _on
				// image. Example: iconnum 5 maps to digit 1.
				case 5:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode1.input.image");
						passcode.put("passcode1.input.image", "password_ic_01_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode1.input.image", "password_ic_01_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				case 6:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode2.input.image");
						passcode.put("passcode2.input.image", "password_ic_02_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode2.input.image", "password_ic_02_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				case 7:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode3.input.image");
						passcode.put("passcode3.input.image", "password_ic_03_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode3.input.image", "password_ic_03_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;

				// Case 8 is the last case, and there is no default branch.
				case 8:
					try{
						JSONObject passcode = root.getJSONObject("passcode");
						passcode.remove("passcode4.input.image");
						passcode.put("passcode4.input.image", "password_ic_04_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					} catch (JSONException e){
						JSONObject passcode = new JSONObject();
						passcode.put("passcode4.input.image", "password_ic_04_on.png");
						passcode_root.put("passcode", passcode);
						String json_data = passcode_root.toString();
						OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
						BufferedWriter bw = new BufferedWriter(fw);
						bw.write(json_data);
						bw.close();
					}
					break;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Stores color in passcode.text.color exactly as given, with no format check, so any string,
	 * including an empty one, is written. With org.json, putting a null value removes the key
	 * instead of storing it.
	 */
	public static boolean setTextColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			// This second tree keeps the top-level keys other than "passcode" and is the one
			// written to disk.
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Only the text.color key changes, and every other key of the existing passcode
				// object is written back.
				passcode.remove("text.color");
				passcode.put("text.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				// Any value under "passcode" that is not an object is discarded here and replaced
				// by an object holding only text.color.
				JSONObject passcode = new JSONObject();
				passcode.put("text.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same read, edit and write cycle as setTextColor, but on infotext.color. That key is separate
	 * from text.color, so setting one never changes the other.
	 */
	public static boolean setInfoTextColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Only infotext.color is replaced, and the rest of the passcode object is kept.
				passcode.remove("infotext.color");
				passcode.put("infotext.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				JSONObject passcode = new JSONObject();
				passcode.put("infotext.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes color as a flat string under number.text.tintcolor. The cancel and delete setters
	 * below store their colors inside nested objects instead.
	 */
	public static boolean setNumberTintColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Only number.text.tintcolor is replaced, and the other passcode keys are written
				// back as read.
				passcode.remove("number.text.tintcolor");
				passcode.put("number.text.tintcolor", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				JSONObject passcode = new JSONObject();
				passcode.put("number.text.tintcolor", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the flat color setters, this one stores the color under the "normal" key of a nested
	 * object, so any other keys of that nested object survive the edit.
	 */
	public static boolean setNumberCancelTextColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Throws JSONException when the nested value is missing or not an object, which
				// sends control to the fallback even though the passcode object itself exists.
				JSONObject cancelcolor = passcode.getJSONObject("number.cancel.text.color");
				cancelcolor.remove("normal");
				cancelcolor.put("normal", color);
				passcode.put("number.cancel.text.color", cancelcolor);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				// The fallback nests the color as {"normal": color}, which is the same shape the
				// try branch edits.
				// The passcode object's other keys are kept when only this nested object is missing.
				JSONObject cancelcolor = new JSONObject();
				cancelcolor.put("normal", color);
				// optJSONObject returns null instead of throwing when "passcode" is absent or not
				// an object. It reads the second tree, which the try branch never changed.
				// Example: a passcode of
				// {"text.color":"#000000","number.cancel.text.color":"#111111"} is written as
				// {"text.color":"#000000","number.cancel.text.color":{"normal":color}}.
				JSONObject passcode = passcode_root.optJSONObject("passcode");
				if (passcode == null) {
					passcode = new JSONObject();
				}
				// This overwrites any value under the nested key that was not an object, so such a
				// value is lost.
				passcode.put("number.cancel.text.color", cancelcolor);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same nested layout as setNumberCancelTextColor, applied to number.delete.tintcolor. Other
	 * keys inside that nested object are kept when it is already an object.
	 */
	public static boolean setNumberDeleteTintColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// A missing nested object, or one stored as a plain string, throws here and goes
				// to the fallback, which builds {"normal": color}.
				JSONObject tintcolor = passcode.getJSONObject("number.delete.tintcolor");
				tintcolor.remove("normal");
				tintcolor.put("normal", color);
				passcode.put("number.delete.tintcolor", tintcolor);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				// The fallback nests the color as {"normal": color}, which is the same shape the
				// try branch edits.
				// The passcode object's other keys are kept when only this nested object is missing.
				JSONObject tintcolor = new JSONObject();
				tintcolor.put("normal", color);
				// This passcode comes from the second parse, so its other keys, such as
				// text.color, are carried into the write.
				JSONObject passcode = passcode_root.optJSONObject("passcode");
				if (passcode == null) {
					passcode = new JSONObject();
				}
				passcode.put("number.delete.tintcolor", tintcolor);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Leaves any background.image in place, so after this call a color and an image can both be
	 * stored. setBackgroundImage, by contrast, removes a non-empty color.
	 */
	public static boolean setBackgroundColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Only background.color is replaced, and background.image and every other key are
				// written back as read.
				passcode.remove("background.color");
				passcode.put("background.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				JSONObject passcode = new JSONObject();
				passcode.put("background.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Works like setBackgroundColor but on top.background.color. Any top.background.image is left
	 * in place.
	 */
	public static boolean setTopBackgroundColor(String theme_root, String color) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// Only the top color key changes, and the plain background keys are not touched.
				passcode.remove("top.background.color");
				passcode.put("top.background.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				JSONObject passcode = new JSONObject();
				passcode.put("top.background.color", color);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Stores imagepath exactly as given, without checking it against files in the theme folder.
	 * Both inner branches end with background.image equal to imagepath.
	 */
	public static boolean setBackgroundImage(String theme_root, String imagepath) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// When no color is set, the path replaces any image already present.
				if(passcode.optString("background.color").isEmpty()) {
					passcode.remove("background.image");
					passcode.put("background.image", imagepath);
                } else {
                	// A non-empty color is removed so that only the image remains. Example:
                	// {"background.color":"#FFFFFF","background.image":"a.png"} with imagepath
                	// b.png becomes {"background.image":"b.png"}.
                	passcode.remove("background.color");
					passcode.put("background.image", imagepath);
                }
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				// This branch is reached when "passcode" is absent or not an object. Here the
				// image is stored whatever the other keys hold.
				JSONObject passcode = new JSONObject();
				passcode.put("background.image", imagepath);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Mirrors setBackgroundImage for the top area, using top.background.image and
	 * top.background.color. The plain background keys are left alone.
	 */
	public static boolean setTopBackgroundImage(String theme_root, String imagepath) {

		try {
			FileInputStream fis = new FileInputStream(theme_root + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String buffer = "";
			StringBuilder srcString = new StringBuilder();
			while((buffer = br.readLine()) != null){
				srcString.append(buffer);
			}
			br.close();
			isr.close();

			JSONObject root = new JSONObject(srcString.toString());
			JSONObject passcode_root = new JSONObject(srcString.toString());
			try{
				JSONObject passcode = root.getJSONObject("passcode");
				// When no top color is set, the path replaces any top image already present.
				if(passcode.optString("top.background.color").isEmpty()) {
					passcode.remove("top.background.image");
					passcode.put("top.background.image", imagepath);
				} else {
					// A non-empty top color is dropped, so after this branch the top area holds
					// only the image path.
					passcode.remove("top.background.color");
					passcode.put("top.background.image", imagepath);
				}
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			} catch (JSONException e){
				// Reached when "passcode" is absent or not an object. The new passcode object
				// holds just the top image, with no color keys.
				JSONObject passcode = new JSONObject();
				passcode.put("top.background.image", imagepath);
				passcode_root.put("passcode", passcode);
				String json_data = passcode_root.toString();
				OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(theme_root + File.separator + "theme.json"), "UTF-8");
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(json_data);
				bw.close();
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
