/*
 * Locates a storage volume that holds a theme folder. getVolumePaths asks StorageManager for the
 * path of each volume through a reflected getVolumePaths call. findThemeVolume takes such an array
 * and returns the first path under which the fixed theme directory exists.
 */
package store.linetheme.editor;

import android.app.Activity;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**<br/>
 * ストレージの探索結果を取得する際に使う。<br/>
 */
public class StorageVolumeHelper {
	/**
	 * 全てのストレージを検索する。<br/>
	 * @param activity Activityをそのまま入れる。<br/>
	 * @return 見つかったストレージの配列<br/>
	 */
	public static String[] getVolumePaths(final Activity activity){
		final StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		String[] volumes = null;
		// 非公開APIをリフレクションで呼び出す
		try {
			final Method getS = StorageManager.class.getMethod("getVolumePaths");
			getS.setAccessible(true);
			// Stays null, and is returned as null, if the method is absent or the call fails, so
			// callers must check it before passing it to findThemeVolume.
			volumes = (String[])getS.invoke(sm);
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		}

		return volumes;
	}

	/**<br/>
	 * Android/data/jp.naver.line.android/theme/があるかで判断し、テーマを置けるストレージを検出する<br/>
	 * @param storage 見つかったストレージの配列を入れる。<br/>
	 * @return テーマを置けそうなストレージあればそれの名前を返す。なければnullを返す。<br/>
	 * @see #getVolumePaths(Activity)<br/>
	 */
	public static String findThemeVolume(final String[] storage){
		// storage must not be null, because the length read is outside the try. Volumes are
		// checked in array order, so with {"/a", "/b"} both holding the folder, "/a" is returned.
		for(int i=0;i<storage.length;i++){
			try {
				// A null element becomes the text null in the concatenation, so that path simply
				// does not exist and the loop moves on.
				final File path = new File(storage[i] + File.separator + "Android/data/jp.naver.line.android/theme/");
				if(path.exists()){
					return storage[i];
				}
			} catch (final NullPointerException e){
			} catch (final Exception e) {
			}
		}
		// Reached when no volume holds the theme folder, including for an empty array.
		return null;
	}
}
