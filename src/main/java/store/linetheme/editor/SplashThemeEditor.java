/*
 * Rewrites the splash section of a theme's theme.json. updateSplash reads the whole file as UTF-8
 * and parses it. It replaces the top-level splash object with one built from the given image path
 * and color, then writes the result back over the same file. It returns true only when that write
 * finishes.
 */
package store.linetheme.editor;

import android.content.Context;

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
 * ファイル名 : SplashThemeEditor<br />
 * <p>
 * [機能]<br />
 * - スプラッシュ情報を編集する。<br />
 */
public class SplashThemeEditor {
	/**
	 * スプラッシュを編集する。<br />
	 * 
	 * @param themePath
	 *            編集対象テーマIDのテーマパス
	 * @param argb
	 *            背景色をRGBで16進数で入れる。
	 * @param splashPath
	 *            スプラッシュ画像のパスを入れる。
	 * @param context
	 *            Contextをそのまま入れる。
	 */
	public static boolean updateSplash(String themePath, String argb,
			String splashPath, Context context) {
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
				// readLine drops line breaks, so the lines are joined directly. The JSON still
				// parses because newlines there are only whitespace; for example "{\n\"a\":1\n}"
				// becomes "{\"a\":1}".
				readbuf.append(readline);
			}
			// リーダを閉じる
			reader.close();
			// InputStreamReaderを閉じる
			isreader.close();

			final JSONObject json = new JSONObject(readbuf.toString());
			// Only this second parse is edited and written, so every other top-level key of the
			// file passes through unchanged.
			final JSONObject tabBarjson = new JSONObject(readbuf.toString());
			try {
				// スプラッシュの処理
				// まずは削除を行う
				tabBarjson.remove("splash");
				// 背景画像を作り処理する。
				final JSONObject bgimage = new JSONObject();
				bgimage.put("normal", splashPath);
				// さらに追加
				final JSONObject splash = new JSONObject();
				// The new splash object has exactly two keys: splash.background.image, holding
				// {normal: splashPath}, and background.color, holding argb as given. Any other
				// keys the old splash object had are dropped.
				splash.put("splash.background.image", bgimage);
				splash.put("background.color", argb);
				tabBarjson.put("splash", splash);
				// 書き込む
				final String Outjson = tabBarjson.toString();
				// The file stream truncates theme.json before writing, and close flushes the buffered
				// text.
				final OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(themePath
						+ File.separator + "theme.json"), "UTF-8");
				final BufferedWriter writer = new BufferedWriter(filewriter);
				writer.write(Outjson);
				writer.close();
				result = true;
			} catch (final JSONException e) {
			} catch (final Exception e) {
			}
		} catch (final Exception e) {
		}
		// False on any failure, such as a missing file, unparsable text or a write error, because
		// every exception is caught without being rethrown.
		return result;
	}
}
