/*
 * Edits the tabBar entries of a theme's theme.json. Each method reads the whole file as UTF-8 and
 * parses it twice. It takes the sub-object to change from the first parse, sets one field on it
 * and stores it into the second parse. It then writes the second parse back over the same file.
 * When the sub-object is missing, a new one holding only the new field is stored instead. Each
 * method returns true only if no exception escaped along the way.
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
 * ファイル名 : TabBarThemeEditor<br />
 * <p>
 * [機能]<br />
 * - Tab Barを操作する。<br />
 */
public class TabBarThemeEditor {
	/**
	 * Tab barのアイコンを設定する。<br />
	 * 
	 * @param themePath
	 *            編集対象テーマのテーマパス
	 * @param id
	 *            設定対象ID <br />
	 *            1->友達のアイコン(通常)<br />
	 *            2->友達のアイコン(選択済)<br />
	 *            3->トークのアイコン(通常)<br />
	 *            4->トークのアイコン(選択済)<br />
	 *            5->通話のアイコン(通常)<br />
	 *            6->通話のアイコン(選択済)<br />
	 *            7->ニュースのアイコン(通常)<br />
	 *            8->ニュースのアイコン(選択済)<br />
	 *            9->その他のアイコン(通常)<br />
	 *            10->その他のアイコン(選択済)<br />
	 *            11->タイムラインのアイコン(通常)<br />
	 *            12->タイムラインのアイコン(選択済)<br />
	 *            13->タイムラインのアイコン(新着)<br />
	 */
	public static boolean setTabBarIcon(String themePath, int id) {
		// Stays false unless control reaches the end of the outer try without an exception.
		boolean result = false;
		try {
			// ファイル入力処理
			final FileInputStream filein = new FileInputStream(themePath
					+ File.separator + "theme.json");
			// 文字コード指定を行う
			final InputStreamReader isreader = new InputStreamReader(filein,
					"UTF-8");
			final BufferedReader reader = new BufferedReader(isreader);
			// バッファ
			StringBuilder readbuf = new StringBuilder();
			// 一行読み込み
			String readline;
			// ヌルチェック
			while ((readline = reader.readLine()) != null) {
				// Lines are concatenated with their breaks removed; JSON treats newlines between
				// tokens as whitespace, so the joined text parses the same.
				readbuf.append(readline);
			}
			// リーダを閉じる
			reader.close();
			// InputStreamReaderを閉じる
			isreader.close();

			final JSONObject json = new JSONObject(readbuf.toString());
			// Two independent parses of the same text. The edited tab object comes from json and
			// is put into Tabjson, so the written file is the original with one tab entry
			// replaced.
			final JSONObject Tabjson = new JSONObject(readbuf.toString());
			// The image value depends only on id and is computed once, before the switch. Both the
			// normal branch and the fallback branch of each case store this same string.
			final String imagepaths = ThemeImageNames
					.getNavigationBarImage(id);
			// Each id picks a tab key and a field: odd ids 1 to 11 set normal.image and even ids 2
			// to 12 set selected.image, on friend, talk, call, news, more and timeline in turn. Id
			// 13 sets highlight.image on timeline.
			switch (id) {
			case 1:
				try {
					// getJSONObject throws JSONException when tabBar.item.friend is missing or is
					// not an object, which sends control to the fallback below.
					final JSONObject tab = json
							.getJSONObject("tabBar.item.friend");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// put replaces Tabjson's own copy of the key, so every other field of the
					// friend tab read from the file is kept.
					Tabjson.put("tabBar.item.friend", tab);
					final String Outjson = Tabjson.toString();
					// The file stream truncates theme.json before writing, and close flushes it. An
					// IOException here is not a JSONException, so it skips the catch below and the
					// outer handler returns false.
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback: the friend tab becomes an object holding only normal.image. Any
					// JSONException or IOException here has no inner handler, so the outer catch
					// makes the method return false.
					Tabjson.put("tabBar.item.friend", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 2 sets selected.image on tabBar.item.friend, leaving its normal.image as it was.
			case 2:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.friend");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// Stores the edited friend tab, which keeps whatever normal.image it already
					// had.
					Tabjson.put("tabBar.item.friend", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 2: a new friend tab holding only selected.image.
					Tabjson.put("tabBar.item.friend", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 3 sets normal.image on tabBar.item.talk.
			case 3:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.talk");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// Replaces the talk entry in the copy that gets written; other top-level keys
					// stay as read.
					Tabjson.put("tabBar.item.talk", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback for id 3: the talk tab is created with normal.image alone.
					Tabjson.put("tabBar.item.talk", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 4 sets selected.image on tabBar.item.talk.
			case 4:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.talk");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// The talk tab keeps its other fields, since it came from the parsed file.
					Tabjson.put("tabBar.item.talk", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 4: a talk tab holding only selected.image is written.
					Tabjson.put("tabBar.item.talk", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 5 sets normal.image on tabBar.item.call.
			case 5:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.call");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// Puts the edited call tab into the output copy.
					Tabjson.put("tabBar.item.call", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback for id 5: a missing or non-object call entry is replaced by an
					// object holding only normal.image.
					Tabjson.put("tabBar.item.call", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 6 sets selected.image on tabBar.item.call.
			case 6:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.call");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// The call tab's existing normal.image, if any, survives this edit.
					Tabjson.put("tabBar.item.call", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 6: a call tab holding only selected.image.
					Tabjson.put("tabBar.item.call", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 7 sets normal.image on tabBar.item.news.
			case 7:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.news");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// Replaces the news entry in the output copy only.
					Tabjson.put("tabBar.item.news", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback for id 7: the news tab is created with normal.image as its only
					// field.
					Tabjson.put("tabBar.item.news", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 8 sets selected.image on tabBar.item.news.
			case 8:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.news");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// The edited news tab keeps all its other fields from the file.
					Tabjson.put("tabBar.item.news", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 8: a news tab holding only selected.image.
					Tabjson.put("tabBar.item.news", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 9 sets normal.image on tabBar.item.more.
			case 9:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.more");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// Stores the edited more tab into the copy that is written out.
					Tabjson.put("tabBar.item.more", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback for id 9: the more tab becomes an object with normal.image alone.
					Tabjson.put("tabBar.item.more", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 10 sets selected.image on tabBar.item.more.
			case 10:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.more");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// The more tab's other fields are carried over unchanged.
					Tabjson.put("tabBar.item.more", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 10: a more tab holding only selected.image.
					Tabjson.put("tabBar.item.more", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 11 sets normal.image on tabBar.item.timeline.
			case 11:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.timeline");
					// 一旦削除
					tab.remove("normal.image");
					// 追加
					tab.put("normal.image", imagepaths);
					// Replaces the timeline entry, keeping its selected and highlight images if
					// present.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("normal.image", imagepaths);
					// Fallback for id 11: the timeline tab is created with normal.image only.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 12 sets selected.image on tabBar.item.timeline.
			case 12:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.timeline");
					// 一旦削除
					tab.remove("selected.image");
					// 追加
					tab.put("selected.image", imagepaths);
					// The timeline tab keeps its normal and highlight images from the file.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("selected.image", imagepaths);
					// Fallback for id 12: a timeline tab holding only selected.image.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Id 13 is the only case that sets highlight.image; it also targets
			// tabBar.item.timeline.
			case 13:
				try {
					final JSONObject tab = json
							.getJSONObject("tabBar.item.timeline");
					// 一旦削除
					tab.remove("highlight.image");
					// 追加
					tab.put("highlight.image", imagepaths);
					// Stores the timeline tab with its new highlight.image and any other fields it
					// had.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException e) {
					// 作成する
					final JSONObject tab = new JSONObject();
					// 追加
					tab.put("highlight.image", imagepaths);
					// Fallback for id 13: a timeline tab holding only highlight.image.
					Tabjson.put("tabBar.item.timeline", tab);
					final String Outjson = Tabjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				}
				break;
			// Ids outside 1 to 13 land here; nothing is written, yet the method still returns
			// true.
			default:
				break;
			}

			// Reached after any case completes, including default, so true means no exception
			// escaped rather than that a field was written.
			result = true;
		} catch (final Exception e) {
		}
		// False when reading, parsing, building or writing threw, for example when theme.json is
		// absent.
		return result;
	}

	/**
	 * Tab barの背景を設定する。<br />
	 * 
	 * @param themePath
	 *            編集対象テーマのテーマパス
	 * @param imagepath
	 *            タブの背景画像パス
	 */
	public static boolean setTabBarBackground(final String themePath,
			final String imagepath) {
		// Stays false unless the file was rewritten, or the fallback also succeeded.
		boolean result = false;
		try {
			// ファイル入力処理
			final FileInputStream filein = new FileInputStream(themePath
					+ File.separator + "theme.json");
			// 文字コード指定を行う
			final InputStreamReader isreader = new InputStreamReader(filein,
					"UTF-8");
			final BufferedReader reader = new BufferedReader(isreader);
			// バッファ
			StringBuilder readbuf = new StringBuilder();
			// 一行読み込み
			String readline;
			// ヌルチェック
			while ((readline = reader.readLine()) != null) {
				readbuf.append(readline);
			}
			// リーダを閉じる
			reader.close();
			// InputStreamReaderを閉じる
			isreader.close();

			final JSONObject json = new JSONObject(readbuf.toString());
			// The second parse is the one written; tabBar is taken from json and put into it, so
			// the rest of the file is preserved.
			final JSONObject tabBarjson = new JSONObject(readbuf.toString());
			try {
				// 一旦削除
				final JSONObject tabBar = json.getJSONObject("tabBar");
				tabBar.remove("background.image");
				// 追加
				tabBar.put("background.image", imagepath);
				// そして追加
				tabBarjson.put("tabBar", tabBar);
				final String Outjson = tabBarjson.toString();
				final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
						+ File.separator + "theme.json"), "UTF-8");
				final BufferedWriter writer = new BufferedWriter(filewriter);
				writer.write(Outjson);
				writer.close();
			} catch (final JSONException e) {
				// Fallback: a new tabBar holding only background.image is written; this happens
				// only when no tabBar object could be read.
				try {
					// 作成する
					final JSONObject tabBar = new JSONObject();
					// 追加
					tabBar.put("background.image", imagepath);
					// そして追加
					tabBarjson.put("tabBar", tabBar);
					final String Outjson = tabBarjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException ee) {
					// Returns false directly when building the fallback fails; an IOException
					// instead reaches the outer catch, which also yields false.
					return result;
				}
			}

			// Reached after either branch wrote the file without an exception.
			result = true;
		} catch (final Exception e) {
		}
		return result;
	}

	/**
	 * 選択バーの背景色を設定する <br />
	 * 
	 * @param themePath
	 *            編集対象テーマのテーマパス
	 * @param argb
	 *            ARGBで入れる。
	 */
	public static boolean setSelectorBarColor(final String themePath,
			final String argb) {
		// Stays false unless one of the two write paths completes.
		boolean result = false;
		try {
			// ファイル入力処理
			final FileInputStream filein = new FileInputStream(themePath
					+ File.separator + "theme.json");
			// 文字コード指定を行う
			final InputStreamReader isreader = new InputStreamReader(filein,
					"UTF-8");
			final BufferedReader reader = new BufferedReader(isreader);
			// バッファ
			StringBuilder readbuf = new StringBuilder();
			// 一行読み込み
			String readline;
			// ヌルチェック
			while ((readline = reader.readLine()) != null) {
				readbuf.append(readline);
			}
			// リーダを閉じる
			reader.close();
			// InputStreamReaderを閉じる
			isreader.close();

			final JSONObject json = new JSONObject(readbuf.toString());
			// Same two-parse scheme as setTabBarBackground: the tabBar from json is edited and
			// then stored into tabBarjson for writing.
			final JSONObject tabBarjson = new JSONObject(readbuf.toString());
			try {
				// A missing or non-object tabBar throws JSONException here and selects the
				// fallback.
				final JSONObject tabBar = json.getJSONObject("tabBar");
				tabBar.remove("selectorBar.background.color");
				// 追加
				tabBar.put("selectorBar.background.color", argb);
				// そして追加
				tabBarjson.put("tabBar", tabBar);
				// 書き込む
				final String Outjson = tabBarjson.toString();
				final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
						+ File.separator + "theme.json"), "UTF-8");
				final BufferedWriter writer = new BufferedWriter(filewriter);
				writer.write(Outjson);
				writer.close();
			} catch (final JSONException e) {
				// 無い場合は作成する
				try {
					// Fallback: a new tabBar holding only selectorBar.background.color is written;
					// it is used only when no tabBar object could be read.
					final JSONObject tabBar = new JSONObject();
					// 追加
					tabBar.put("selectorBar.background.color", argb);
					// そして追加
					tabBarjson.put("tabBar", tabBar);
					// 書き込む
					final String Outjson = tabBarjson.toString();
					final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
							+ File.separator + "theme.json"), "UTF-8");
					final BufferedWriter writer = new BufferedWriter(
							filewriter);
					writer.write(Outjson);
					writer.close();
				} catch (final JSONException ee) {
					// False when the fallback itself throws JSONException; other exceptions go to
					// the outer catch.
					return result;
				}
			}

			// Set only after either branch has rewritten theme.json.
			result = true;
		} catch (final Exception e) {
		}
		// False for a missing or unreadable file, unparsable text or a failed write, since every
		// exception is caught here.
		return result;
	}
}
