/*
 * Shares plain text or one image file through the Android system chooser with an ACTION_SEND
 * intent, and reports failures to an OnShareListener. For an image, the file is first checked and
 * then copied into a "share" subfolder of the app's external or internal cache. The copy is turned
 * into a MediaStore content Uri, and that Uri is attached to the chooser intent. Each share call
 * stores its listener and request type in the instance, so copyFile can report a failed copy with
 * the right type. A separate helper checks and requests the storage write permission on API 23 and
 * above.
 */
package soltetec.anysdk.api.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import soltetec.anysdk.common.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DpsSystemShareUtil {

	// 分享类型
	public final static int RETYPE_TEXT = 9101;
	public final static int RETYPE_IMAGE = 9102;

	// 失败码
	public final static int CODE_FAIL_ACTIVITY_TEXT = -2001;
	public final static int CODE_FAIL_ACTIVITY_IMAGE = -2004;
	public final static int CODE_FAIL_LACKPARAMETER = -2002;
	public final static int CODE_FAIL_NOEXISTS = -2003;
	public final static int CODE_FAIL_EXCEPTION = -1001;
	public final static int CODE_FAIL_EXCEPTION_COPY = -1002;
	public final static int CODE_FAIL_PERMISSIONS_WRITE = -3001;
	public final static int CODE_FAIL_PERMISSIONS_WRITE_NOTIPCANCEL = -3002;
	public final static int CODE_FAIL_PERMISSIONS_WRITE_NOTIPOK = -3003;

	// 全局requestCode
	private int type;
	/**
	 * Set again by every shareText or shareImage call, so a single instance reports to whichever
	 * listener and type came last.
	 */
	private OnShareListener listener;

	public DpsSystemShareUtil() {
		type = 0;
	}

	public interface OnShareListener {

		/**
		 * 分享成功
		 * 
		 * @param requestCode
		 *            ->RETYPE_TEXT,RETYPE_IMAGE
		 */
		void onShareSuccess(int requestCode);

		/**
		 * 分享失败
		 * 
		 * @param requestCode
		 *            ->RETYPE_TEXT,RETYPE_IMAGE
		 * @param failCode
		 *            ->
		 *            CODE_FAIL_ACTIVITY_TEXT,CODE_FAIL_ACTIVITY_IMAGE,CODE_FAIL_LACKPARAMETER
		 * @param msg
		 */
		void onShareFail(int requestCode, int failCode, String msg);
	}

	/**
	 * 文本分享
	 * 
	 * @param activity
	 * @param title
	 *            ->对话框显示抬头
	 * @param text
	 *            ->文本内容
	 * @param listener
	 */
	public void shareText(Activity activity, String title, String text,
			OnShareListener listener) {
		this.listener = listener;
		type = RETYPE_TEXT;
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");
			// The chooser is started with RETYPE_TEXT as its request code, so the calling
			// activity's onActivityResult can tell a text share from an image share. Any
			// exception, such as having no activity to start, is reported to the listener argument
			// as CODE_FAIL_EXCEPTION.
			activity.startActivityForResult(
					Intent.createChooser(intent, title), RETYPE_TEXT);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onShareFail(type, CODE_FAIL_EXCEPTION, "分享异常");
			}
		}
	}

	// ================================= 分享图片 =================================

	/**
	 * 图片分享
	 * 
	 * @param activity
	 * @param title
	 *            ->对话框显示抬头
	 * @param path
	 *            ->图片路径
	 * @param listener
	 */
	public void shareImage(Activity activity, String title, String path,
			OnShareListener listener) {
		this.listener = listener;
		type = RETYPE_IMAGE;

		try {
			// 将文件复制到其他路径(默认需要将拍摄的图片保存到私有路径)
			File imageFile = new File(path);
			// A missing path or a path that names a directory stops here with CODE_FAIL_NOEXISTS,
			// before any copy is made.
			if (!imageFile.exists() || !imageFile.isFile()) {
				if (listener != null) {
					listener.onShareFail(type, CODE_FAIL_NOEXISTS, "图片不存在");
				}
				return;
			}

			// The image is shared from a copy in the "share" cache subfolder, and the Uri below is
			// built from that copy, not from the source path. A failed copy is reported to the
			// listener inside copyFile, and nothing is shared.
			String pathDest = getPublicDiskCacheDir(activity, "share");
			LogUtils.d("DpsSystemShareUtil", "【DpsSystemShareUtil】<shareImage> -> pathDest: " + pathDest);
			// The copy keeps the source file's name, so sharing the same file twice overwrites the
			// earlier copy in the share folder.
			if (copyFile(path, pathDest + File.separator + imageFile.getName()) != 0) {
				return;
			}
			// 规定格式
			Uri imageUri = getImageContentUri(activity, new File(pathDest + File.separator + imageFile.getName()));

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			activity.startActivityForResult(
					Intent.createChooser(intent, title), RETYPE_IMAGE);
		} catch (Exception e) {
			if (listener != null) {
				listener.onShareFail(type, CODE_FAIL_EXCEPTION, "分享异常");
			}
			e.printStackTrace();
		}
	}

	private String getPublicDiskCacheDir(Context context, String uniqueFileName) {
		String cachePath;
		// The external cache is used when external storage is mounted or cannot be removed;
		// otherwise the internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		// mkdirs creates any missing parent directories, so the copy target always has a folder to
		// go into.
		cachePath += "/" + uniqueFileName;// 子文件夹

		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return file.getAbsolutePath();
	}

	// 快速copy文件
	private synchronized int copyFile(String srcFile, String destFile) {
		// Returns 0 on success and -1 on any exception; on failure it has already told the stored
		// listener with CODE_FAIL_EXCEPTION, so callers only need to stop. It is synchronized, so
		// two copies on the same instance cannot run at once.
		InputStream in = null;
		OutputStream out = null;
		try {
			if (!new File(destFile).exists()) {
				new File(destFile).createNewFile();// 如果文件不存在，创建
			}
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);

			// Copies in 4096-byte blocks until read returns -1 at end of file; a 10000-byte image
			// is written as 4096, 4096 and then 1808 bytes.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			if (listener != null) {
				listener.onShareFail(type, CODE_FAIL_EXCEPTION, "图片复制异常");
			}
			e.printStackTrace();
			return -1;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return 0;
	}

	/**
	 * 检测是否具有写存储权限，没有时发起权限请求；
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
		// Returns true below API 23, or when the write permission is already granted. Otherwise it
		// asks for the permission with request code 1001 and returns false, so the caller must
		// wait for the permission result and try again. On that path the context must be an
		// Activity, or the cast throws.
		int currentAPIVersion = Build.VERSION.SDK_INT;
		Log.e("Client", "【checkPermissionREAD_EXTERNAL_STORAGE】" + "currentAPIVersion : " + currentAPIVersion);

		if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				return false;
			} else {
				// 具有权限
				Log.e("Client", "【checkPermissionREAD_EXTERNAL_STORAGE】true ...... ");
				return true;
			}
		} else {
			// 系统低于23时，不需要动态权限
			return true;
		}
	}

	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1001;

	public static Uri getImageContentUri(Context context, File imageFile) {
		// Looks up the image's MediaStore row by its absolute path in the DATA column. If no row
		// matches, it inserts a new row for the file.
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			// An existing row with _ID 42 gives EXTERNAL_CONTENT_URI followed by "/42".
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// A new row is inserted only when the file exists, and the insert result is returned
			// as the Uri. A file that does not exist gives null.
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

}
