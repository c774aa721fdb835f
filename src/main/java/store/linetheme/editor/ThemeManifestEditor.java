/*
 * Updates fields of the manifest object in a theme's theme.json: its theme version and name, and
 * the name and url of its nested provider object. Each method reads the file as UTF-8 and parses
 * it twice. It edits the manifest taken from the first parse, swaps that manifest into the second
 * parse, and writes the second object back over the file. The manifest and provider are fetched
 * with getJSONObject, so an absent one throws JSONException and the call returns false before
 * anything is written. All other manifest and document entries are kept.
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
 * Edits theme manifest properties (version, name, provider name, provider url).
 */
public class ThemeManifestEditor {

	/**
	 * ver is stored as a JSON string whatever its content, so an input of 2 is written quoted, not
	 * as a number.
	 */
	public static boolean setManifestThemeVersion(String oTheme, String ver) {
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
			JSONObject finalObj2 = new JSONObject(builder.toString());

			try {
				// getJSONObject throws rather than returning null, so a theme.json without a
				// manifest object reaches the inner catch and returns false with the file
				// untouched.
				JSONObject manObj = finalObj.getJSONObject("manifest");
				manObj.remove("themeVersion");
				manObj.put("themeVersion", ver);
				// The second parse still holds the unedited manifest, so it is removed and the
				// edited one put in its place. Entries other than themeVersion carry over
				// unchanged inside manObj.
				finalObj2.remove("manifest");
				finalObj2.put("manifest", manObj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(oTheme + File.separator+ "theme.json"), "UTF-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(finalObjString);
				bufferedWriter.close();

				return true;
			} catch (JSONException e) {
				// Only JSONException is caught here. An IOException while opening or writing the
				// file passes to the outer catch, which also ends in false.
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean setManifestThemeName(String oTheme, String name) {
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
			JSONObject finalObj2 = new JSONObject(builder.toString());

			try {
				JSONObject manObj = finalObj.getJSONObject("manifest");
				manObj.remove("name");
				manObj.put("name", name);
				finalObj2.remove("manifest");
				finalObj2.put("manifest", manObj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(oTheme + File.separator+ "theme.json"), "UTF-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(finalObjString);
				bufferedWriter.close();

				return true;
			} catch (JSONException e) {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Reaches one level deeper than the other setters. The provider object is fetched, its name
	 * replaced, and the provider put back into manObj before manObj replaces the manifest in the
	 * second parse, so the provider's url and other entries survive.
	 */
	public static boolean setManifestProviderName(String oTheme, String name) {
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
			JSONObject finalObj2 = new JSONObject(builder.toString());

			try {
				JSONObject manObj = finalObj.getJSONObject("manifest");
				// A manifest without a provider object throws JSONException here, so no name is
				// added and false is returned.
				JSONObject manObj2 = manObj.getJSONObject("provider");
				manObj2.remove("name");
				manObj2.put("name", name);
				manObj.remove("provider");
				manObj.put("provider", manObj2);
				finalObj2.remove("manifest");
				finalObj2.put("manifest", manObj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(oTheme + File.separator+ "theme.json"), "UTF-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(finalObjString);
				bufferedWriter.close();

				return true;
			} catch (JSONException e) {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Same nesting as setManifestProviderName, but changes only provider.url to the given string.
	 */
	public static boolean setManifestProviderUrl(String oTheme, String url) {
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
			JSONObject finalObj2 = new JSONObject(builder.toString());

			try {
				JSONObject manObj = finalObj.getJSONObject("manifest");
				JSONObject manObj2 = manObj.getJSONObject("provider");
				manObj2.remove("url");
				manObj2.put("url", url);
				manObj.remove("provider");
				manObj.put("provider", manObj2);
				finalObj2.remove("manifest");
				finalObj2.put("manifest", manObj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(oTheme + File.separator+ "theme.json"), "UTF-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				bufferedWriter.write(finalObjString);
				bufferedWriter.close();

				return true;
			} catch (JSONException e) {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
