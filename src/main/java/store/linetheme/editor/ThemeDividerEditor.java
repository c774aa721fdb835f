/*
 * Sets the list divider color in a theme's theme.json. It reads the file as UTF-8, rebuilds one
 * section and writes the whole object back, and any exception is reported only as false.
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
 * Edits list divider properties for theme.
 */
public class ThemeDividerEditor {

	public static boolean setListDividerColor(String oTheme, String color) {
		try {
			FileInputStream fIn = new FileInputStream(oTheme + File.separator+ "theme.json");
			InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
			BufferedReader rdr = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = rdr.readLine()) != null) {
				builder.append(line);
			}
			rdr.close();
			isr.close();

			JSONObject finalObj = new JSONObject(builder.toString());

			try {
				// The whole list.common section is replaced by one holding only
				// divider.background.color, so any other entry in it is dropped. Because the key
				// is set rather than looked up, a file without list.common gains the section
				// instead of failing.
				finalObj.remove("list.common");

				JSONObject obj = new JSONObject();
				obj.put("divider.background.color", color);

				finalObj.put("list.common", obj);

				String finalObjString = finalObj.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(oTheme + File.separator+ "theme.json"), "UTF-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(finalObjString);
				bufferedWriter.close();

				return true;
			} catch (JSONException e) {
				return false;
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
