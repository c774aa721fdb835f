/*
 * Rewrites selected style entries in the theme.json file of the theme directory passed as the
 * first argument, with one static method per entry. Each method reads the whole file as UTF-8,
 * parses it with org.json, changes one section, serializes the object and writes it back over the
 * same file, returning true. The methods share no state. Each call does its own full read and
 * write, so setting several entries means several separate rewrites. Any exception, from a missing
 * file to malformed JSON or an absent section, is swallowed and reported only as false.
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
 * Edits main view and friend list properties of a theme (backgrounds, text and tint colors).
 */
public class ThemeBackgroundEditor {

	/**
	 * Replaces the whole main.view.common section with one holding only background.image. Because
	 * the section is rebuilt rather than edited, a background.color written earlier by
	 * setMainBackgroundColor is lost, and the reverse is also true, so the main view ends up with
	 * an image or a color but not both.
	 */
	public static boolean setMainBackgroundImage(String workDir,
			String imgPath) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
			InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
			BufferedReader rdr = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line terminators and none are added back, so the lines are joined end
			// to end. JSON needs no newline between tokens, so a valid document parses the same.
			while ((line = rdr.readLine()) != null) {
				builder.append(line);
			}
			rdr.close();
			isr.close();

			// An unreadable file or unparsable text throws before theme.json is opened for
			// writing, so the outer catch returns false and leaves the file as it was.
			JSONObject finalObj = new JSONObject(builder.toString());

			try {
				// Removing the section drops every other entry the old main.view.common held.
				// Other top-level sections are kept from the parsed file.
				finalObj.remove("main.view.common");

				JSONObject obj = new JSONObject();
				obj.put("background.image", imgPath);
				finalObj.put("main.view.common", obj);

				String finalObjString = finalObj.toString();

				// The file stream truncates the file when it opens, so this happens only after the new
				// text has been fully built.
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Same read, rebuild and write cycle as setMainBackgroundImage, but main.view.common ends up
	 * holding only background.color, so a previously set main background image is discarded.
	 */
	public static boolean setMainBackgroundColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				finalObj.remove("main.view.common");

				JSONObject obj = new JSONObject();
				obj.put("background.color", color);
				finalObj.put("main.view.common", obj);

				String finalObjString = finalObj.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Edits friendlist.category in place instead of rebuilding it. Both background entries are
	 * cleared and the color is set, while the text and arrow colors in the section survive. The
	 * color and setFriendlistCategoryBackgroundImage's image therefore replace each other.
	 */
	public static boolean setFriendlistCategoryBackgroundColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
			InputStreamReader isr = new InputStreamReader(fIn, "UTF-8");
			BufferedReader rdr = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = rdr.readLine()) != null) {
				builder.append(line);
			}
			rdr.close();
			isr.close();

			// Two separate objects are parsed from the same text. The section is taken and changed
			// from the first, then put under the same key in the second, replacing that object's
			// unchanged copy. Only the second object is written, so every other section matches
			// the file as read.
			JSONObject finalObj = new JSONObject(builder.toString());
			JSONObject finalObj2 = new JSONObject(builder.toString());

			try {
				// optJSONObject gives null when friendlist.category is missing or is not an
				// object. The remove call below then throws NullPointerException, and the generic
				// catch returns false before anything is written, so the section must already
				// exist.
				JSONObject obj = finalObj.optJSONObject("friendlist.category");

				obj.remove("background.color");
				obj.remove("background.image");
				obj.put("background.color", color);

				finalObj2.put("friendlist.category", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Clears all three color keys and all three image keys of friendlist.item.common, then points
	 * the plain, new and checked color keys at one state object. For color "#FFFFFF", each of
	 * background.color, new.background.color and checked.background.color holds normal "#FFFFFF"
	 * and pressed "#FFFFFF", and no item background image remains.
	 */
	public static boolean setFriendlistItemBackgroundColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.item.common");

				// A single states instance is put under all three keys. Serialization writes it
				// out three times, so each copy in the file is identical.
				JSONObject states = new JSONObject();
				states.put("normal", color);
				states.put("pressed", color);

				obj.remove("background.color");
				obj.remove("new.background.color");
				obj.remove("checked.background.color");
				obj.remove("background.image");
				obj.remove("new.background.image");
				obj.remove("checked.background.image");

				obj.put("background.color", states);
				obj.put("new.background.color", states);
				obj.put("checked.background.color", states);

				finalObj2.put("friendlist.item.common", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Counterpart of setFriendlistCategoryBackgroundColor. Both background keys are cleared and
	 * only background.image is set to imgPath, so an existing category color is dropped and the
	 * other category entries remain.
	 */
	public static boolean setFriendlistCategoryBackgroundImage(String workDir,
			String imgPath) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.category");

				obj.remove("background.color");
				obj.remove("background.image");

				obj.put("background.image", imgPath);

				finalObj2.put("friendlist.category", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Counterpart of setFriendlistItemBackgroundColor for images. All six color and image keys are
	 * cleared, and the three image keys each get normal and pressed both equal to imgPath, so no
	 * item background color is left.
	 */
	public static boolean setFriendlistItemBackgroundImage(String workDir,
			String imgPath) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.item.common");

				JSONObject states = new JSONObject();
				states.put("normal", imgPath);
				states.put("pressed", imgPath);

				obj.remove("background.color");
				obj.remove("new.background.color");
				obj.remove("checked.background.color");
				obj.remove("background.image");
				obj.remove("new.background.image");
				obj.remove("checked.background.image");

				obj.put("background.image", states);
				obj.put("new.background.image", states);
				obj.put("checked.background.image", states);

				finalObj2.put("friendlist.item.common", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Writes one color to three entries of friendlist.category: the category text, the see-all
	 * text and the see-all arrow tint, so this method cannot set them apart. The background and
	 * arrowClose entries are left alone.
	 */
	public static boolean setFriendlistCategoryTextColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.category");

				obj.remove("text.color");
				obj.remove("textSeeAll.arrow.tintcolor");
				obj.remove("textSeeAll.color");
				obj.put("text.color", color);
				obj.put("textSeeAll.arrow.tintcolor", color);
				obj.put("textSeeAll.color", color);

				finalObj2.put("friendlist.category", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator
						+ "theme.json"), "UTF-8");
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

	/**
	 * Changes only arrowClose.tintcolor, which is separate from the see-all arrow tint set by
	 * setFriendlistCategoryTextColor.
	 */
	public static boolean setFriendlistCategoryArrowCloseTintColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.category");

				obj.remove("arrowClose.tintcolor");
				obj.put("arrowClose.tintcolor", color);

				finalObj2.put("friendlist.category", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Works on the friendlist.item section, not the friendlist.item.common section edited by the
	 * item background setters, and changes only nameText.color.
	 */
	public static boolean setFriendlistItemNameTextColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.item");

				obj.remove("nameText.color");
				obj.put("nameText.color", color);

				finalObj2.put("friendlist.item", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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

	/**
	 * Changes only statusText.color in friendlist.item, so name and status colors stay
	 * independent.
	 */
	public static boolean setFriendlistItemStatusTextColor(String workDir, String color) {
		try {
			FileInputStream fIn = new FileInputStream(workDir + File.separator+ "theme.json");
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
				JSONObject obj = finalObj.optJSONObject("friendlist.item");

				obj.remove("statusText.color");
				obj.put("statusText.color", color);

				finalObj2.put("friendlist.item", obj);

				String finalObjString = finalObj2.toString();

				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(workDir + File.separator+ "theme.json"), "UTF-8");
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
