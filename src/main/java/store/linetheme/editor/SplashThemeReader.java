/*
 * Static readers that each open theme.json in a given theme directory, read it as UTF-8 into one
 * string and pull a value out of its "splash" object. The color and image readers return one
 * string. The gravity and top readers return a list of strings taken from the nested
 * "splash.background.image" object. Every reader returns null when the file is missing or
 * unreadable, the JSON is malformed, or a key is absent. Each call reads and parses the file
 * again, so the methods share no state.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashThemeReader {
			
	 //call(themeDirectory) to get background color of splash from theme.json
	public static String getSplashBackgroundColor(String themeDirectory) {

		String result = null;
	
		try {
			
			// The path is the directory joined to "theme.json" with the platform separator; for
			// example, "themes/a" gives "themes/a/theme.json".
			FileInputStream is = new FileInputStream(themeDirectory + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				// Line breaks are dropped while joining the lines, which the JSON parser tolerates
				// because they only separate tokens.
				sb.append(line);
			}		
			
			bufferedReader.close();
			isr.close();
			
			JSONObject splash = new JSONObject(sb.toString()).getJSONObject("splash");
			try { 
			// A missing "background.color" leaves result null. A missing "splash" object throws
			// one step earlier, and the outer catch returns the same null.
			result = splash.getString("background.color");	
			
		} catch (JSONException e) {
		}		

		} catch (Exception e) {
		}
		
		return  result;
	}
	
	public static String getSplashBackgroundImage(String themeDirectory) {

		// Reads the "normal" entry of the object under the key "splash.background.image", which
		// sits inside "splash", so the nested key repeats the "splash." prefix.
		String result = null;
	
		try {
			
			FileInputStream is = new FileInputStream(themeDirectory + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}		
			
			bufferedReader.close();
			isr.close();
			
			JSONObject splash = new JSONObject(sb.toString()).getJSONObject("splash");
			JSONObject backgroundImage = splash.getJSONObject("splash.background.image");
			
				try {
					result = backgroundImage.getString("normal");			
				} catch (JSONException e) {
				}	

		} catch (Exception e) {
		}
		
		return  result;
	}
	
	public static ArrayList<String> getSplashGravity(String themeDirectory)  {
       
        // Returns each element of the "gravity" array as a string, in array order. An empty array
        // gives an empty list, and any read or parse failure gives null rather than a partial
        // list.
        ArrayList<String> result = null;
        
		try {
			
			// The list is created before any I/O, so a successful parse of an empty array still
			// returns a non-null, empty list.
			result = new ArrayList<String>() ;
			
			FileInputStream is = new FileInputStream(themeDirectory + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}		
			
			bufferedReader.close();
			isr.close();
			
			JSONObject splash = new JSONObject(sb.toString()).getJSONObject("splash");
			JSONObject backgroundImage = splash.getJSONObject("splash.background.image");

			try {
				JSONArray jsonArray = backgroundImage.getJSONArray("gravity");

				for (int i = 0; i < jsonArray.length(); i++) {
					// If any element fails getString, the JSONException handler below discards
					// what was already added.
					result.add(jsonArray.getString(i));
				}
				
			} catch (ArrayIndexOutOfBoundsException e) {
				result = null;
			} catch (JSONException e){
				result = null;
			}
			
        }catch (Exception e) {
			result = null;
		} 
		
		return result;
	}	
	
	public static ArrayList<String> getSplashTop(String themeDirectory)  {
       
        // Works like getSplashGravity but reads the "top" array from the same object.
        ArrayList<String> result = null;
        
		try {
			
			result = new ArrayList<String>() ;
			
			FileInputStream is = new FileInputStream(themeDirectory + File.separator + "theme.json");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}		
			
			bufferedReader.close();
			isr.close();
			
			JSONObject splash = new JSONObject(sb.toString()).getJSONObject("splash");
			JSONObject backgroundImage = splash.getJSONObject("splash.background.image");

			try {
				JSONArray jsonArray = backgroundImage.getJSONArray("top");

				for (int i = 0; i < jsonArray.length(); i++) {
					result.add(jsonArray.getString(i));
				}
				
			} catch (ArrayIndexOutOfBoundsException e) {
				result = null;
			} catch (JSONException e){
				result = null;
			}
			
        }catch (Exception e) {
			result = null;
		} 
		
		return result;
	}	

}
