/*
 * Static readers that open theme.json in a theme directory, parse it whole and return one image
 * name or color string for the tab bar. getTabBarItemImage maps an index from 1 to 13 onto a tab
 * item object and an image key. Odd indices up to 11 pick "normal.image", even indices up to 12
 * pick "selected.image", and 13 picks the timeline "highlight.image". Every method returns null
 * when the file cannot be read, the JSON is malformed, or the requested object or key is absent.
 * Each call reads the file again.
 */
package store.linetheme.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class TabBarThemeReader {
		
	 //call(themeDirectory) to get background image name of tabBar from theme.json
	public static String getTabBarBackgroundImage(String themeDirectory) {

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
			
			JSONObject theme = new JSONObject(sb.toString());
			try { 
			// The background image is read from inside a "tabBar" object. The item entries below
			// are separate top-level objects whose names start with "tabBar.item.".
			result = theme.getJSONObject("tabBar").getString("background.image");	
		} catch (JSONException e) {
		}

		} catch (Exception e) {
		}
		
		return  result;
	}
	
	//call(themeDirectory,i) to get Item image name of tabBar from theme.json
	public static String getTabBarItemImage(String themeDirectory, int i) {

		// Stays null for indices outside 1 to 13 or for any lookup that fails.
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
			
			JSONObject theme = new JSONObject(sb.toString());
			
			// Each index picks one item object and one key. For example, i = 8 reads
			// "selected.image" from "tabBar.item.news", and i = 5 reads "normal.image" from
			// "tabBar.item.call". Values with no matching case fall through and return null.
			switch(i){
				case 1:
					// The friend tab tries three object names in turn: "tabBar.item.friend", then
					// "tabBar.item.addfriends", then "tabBar.item.addfriend". The first one that
					// holds the key wins, and if all three fail, result stays null.
					try {
						result = theme.getJSONObject("tabBar.item.friend").getString("normal.image");
					} catch (JSONException e1) {
						try {
							result = theme.getJSONObject("tabBar.item.addfriends").getString("normal.image");
						} catch (JSONException e2) {
							try {
								result = theme.getJSONObject("tabBar.item.addfriend").getString("normal.image");
							} catch (JSONException e3) {
							}
						}
					}
					break;
				case 2:	
					// Uses the same three-name fallback as case 1 but reads "selected.image".
					try {
						result = theme.getJSONObject("tabBar.item.friend").getString("selected.image");
					} catch (JSONException e1) {
						try {
							result = theme.getJSONObject("tabBar.item.addfriends").getString("selected.image");
						} catch (JSONException e2) {
							try {
								result = theme.getJSONObject("tabBar.item.addfriend").getString("selected.image");
							} catch (JSONException e3) {
							}
						}
					}
					break;	
				case 3:
					try {
						result = theme.getJSONObject("tabBar.item.talk").getString("normal.image");
					} catch (JSONException e) {
					}
					break;		
				case 4:
					try {
						result = theme.getJSONObject("tabBar.item.talk").getString("selected.image");
					} catch (JSONException e) {
					}
					break;
				case 5:
					try {
						result = theme.getJSONObject("tabBar.item.call").getString("normal.image");
					} catch (JSONException e) {
					}
					break;		
				case 6:
					try {
						result = theme.getJSONObject("tabBar.item.call").getString("selected.image");
					} catch (JSONException e) {
					}
					break;					
				case 7:
					try {
						result = theme.getJSONObject("tabBar.item.news").getString("normal.image");
					} catch (JSONException e) {
					}
					break;		
				case 8: 
					try {
						result = theme.getJSONObject("tabBar.item.news").getString("selected.image");
					} catch (JSONException e) {
					}
					break;
				case 9: 
					try {
						result = theme.getJSONObject("tabBar.item.more").getString("normal.image");
					} catch (JSONException e) {
					}
					break;
				case 10:
					try {
						result = theme.getJSONObject("tabBar.item.more").getString("selected.image");
					} catch (JSONException e) {
					}
					break;			
				case 11: 
					try {
						result = theme.getJSONObject("tabBar.item.timeline").getString("normal.image");
					} catch (JSONException e) {
					}
					break;
				case 12:
					try {
						result = theme.getJSONObject("tabBar.item.timeline").getString("selected.image");
					} catch (JSONException e) {
					}
					break;			
				case 13: 
					// Only the timeline tab has a third image, read from its "highlight.image"
					// key.
					try {
						result = theme.getJSONObject("tabBar.item.timeline").getString("highlight.image");
					} catch (JSONException e) {
					}
					break;
			}		
			
		} catch (Exception e) {
		}
		
		return  result;
	}
	
	//call(themeDirectory) to get selector bar background color of tabBar from theme.json
	public static String getTabBarSelectorBarColor(String themeDirectory) {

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
			
			JSONObject theme = new JSONObject(sb.toString());
			try {
				// Like the background image, the selector bar color is a key inside the "tabBar"
				// object, not a top-level entry.
				result = theme.getJSONObject("tabBar").getString("selectorBar.background.color");	
			} catch (JSONException e) {
			}

		} catch (Exception e) {
		}
		
		return  result;
	}

	
}
