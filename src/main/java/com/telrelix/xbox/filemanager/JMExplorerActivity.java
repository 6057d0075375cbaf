/*
 * Lets the user browse the device's folders, starting at PathConfig.mSDCardPath, and delete one
 * file or a checked set of files. open() rebuilds the shared mfiles list, which the inner
 * HDBaseAdapter reads directly, and each change is followed by a NOTIFY_DATA_SET_CHANGED message
 * so the ListView redraws on the main thread. Multi-delete runs in a fixed order: checkbox flags
 * in the adapter, the delete button, the FILE_DELETE_SELECT dialog, a DELETE_SELECT_START message,
 * a worker thread that deletes on disk, then DELETE_SELECT_COMPLETE to reset the selection. The
 * back key climbs one folder per press and, at the SD card root, leaves for UpdateActivity.
 */
package com.telrelix.xbox.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.sdk.R;
import com.telrelix.config.PathConfig;
import com.telrelix.util.FileComparator;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.veldeno.update.UpdateActivity;

/**
 * Row taps are handled by the click listeners that HDBaseAdapter.getView attaches to each row, and
 * both routes end in open(file, true).
 */
public class JMExplorerActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "HDExplorer";
	// request index
	private static final int REQ_SYSTEM_SETTINGS = 0;
	// option menu index
	private static final int MENU_INDEX_SELECT_ALL = 0;
	private static final int MENU_INDEX_HIDE_OR_SHOW_FILES = 1;
	private static final int MENU_INDEX_NEW_FLOADER = 2;
	private static final int MENU_INDEX_SETTING = 3;
	private static final int MENU_INDEX_MORE = 4;
	/**
	 * Message codes for mOperationHandler. Only the what value is compared, and the four codes 2,
	 * 4, 5 and 6 are distinct, so each case in the switch is reached by its own sender.
	 */
	private static final int NOTIFY_DATA_SET_CHANGED = 5;
	private static final int NOTIFY_DATA_SET_INVALIDATED = 6;
	private static final int DELETE_SELECT_COMPLETE = 2;
	private static final int DELETE_SELECT_START = 4;
	public final static int RESULT_SETTING = 4001;
	// oprate action
	private static final int ACTION_NONE = 0;
	private static final int ACTION_CUT = 1;
	private static final int ACTION_COPY = 2;
	/**
	 * Static, so the setting is shared by every instance. open() skips hidden entries unless it is
	 * true.
	 */
	public static boolean misShowHiddenFiles = false;
	private boolean misFullScreen = true;
	private Button btnDel = null;
	private Button btnCancel = null;
	private ImageView btnBack = null;
	private RelativeLayout rlBtnArea = null;
	private final int FOLDER_CREATE = 0;
	private final int FILE_RENAME = 1;
	private final int FILE_DETAILS = 2;
	private final int FILE_DELETE = 3;
	private final int FILE_DELETE_SELECT = 4;
	private final int SEARCH_FOR = 5;
	/**
	 * The same list object is handed to HDBaseAdapter, so adding or removing here changes what the
	 * list shows once a notify runs.
	 */
	List<File> mfiles = null;
	/**
	 * Stack of parent folders, pushed by each forward open and popped from the end by backward().
	 */
	List<File> mbackwardfiles = null;// 后退
	List<File> mforwardfiles = null;// 前进
	List<File> mCopyOrCutFiles = null;
	HDBaseAdapter madapter = null;
	private File mCurrentPathFile = null;
	private File mRenameFile = null;
	private File mDetailFile = null;
	private File mDeleteFile = null;
	private File mCutOrCopyFile = null;
	/**
	 * Built as non-cancelable, shown for the whole multi-delete and closed by the
	 * DELETE_SELECT_COMPLETE case.
	 */
	private ProgressDialog waitDialog;
	private int mAction = ACTION_NONE;
	Activity mContext;
	TextView tvFileName = null;
	private LinearLayout llSelectFileArea = null;
	private TextView tvSelectFileNums = null;
	private LinearLayout llStatus = null;
	ListView mListView = null;
	TextView mEmptyView = null;
	private boolean isOperateAction = false;
	/**
	 * True while at least one checkbox is checked. open() refuses to navigate while it is set.
	 */
	private boolean isMultiSelect = false;
	private boolean isCopyOrCutAction = false;
	private static long exitTime = 0;

	/**
	 * The handler is created with the activity on the main thread, so every case runs there and
	 * may touch the views and the adapter.
	 */
	private Handler mOperationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_SELECT_COMPLETE:
				// Reached after the worker has queued one deleteItem runnable per file.
				// runOnUiThread from a worker thread posts to this same main queue, so all
				// removals run before this reset.
				waitDialog.cancel();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				madapter.clearSelectFlags();// 恢复到初始状态
				madapter.notifyDataSetChanged();// 恢复到没有选中的状态
				break;
			case DELETE_SELECT_START:
				deleteSelectFiles();
				break;
			case NOTIFY_DATA_SET_CHANGED:
				madapter.notifyDataSetChanged();
				break;
			case NOTIFY_DATA_SET_INVALIDATED:
				madapter.notifyDataSetInvalidated();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each add posts its own notify message, so a folder of 50 visible entries queues 50 redraw
	 * requests.
	 */
	private void addItem(File file) {
		Log.i(TAG, "addItem");
		mfiles.add(file);
		mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
	}

	private void deleteAllItems() {
		Log.i(TAG, "deleteAllItems");
		mfiles.clear();
		mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
	}

	private void deleteItem(File file) {
		Log.i(TAG, "deleteItem");
		// Removal matches by File.equals, which compares paths, and a notification is sent only
		// when an entry was actually removed.
		if (mfiles.remove(file))
			mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
	}

	/**
	 * Shows the wait dialog on the main thread, then deletes on a worker. The selected files are
	 * copied out first and the flags cleared at once, because flags are keyed by position and
	 * removing entries shifts every later position.
	 */
	private void deleteSelectFiles() {
		waitDialog.show();
		new Thread() {
			public void run() {
				List<File> deleteFiles = madapter.getSelectItem();
				madapter.clearSelectFlags();
				for (final File file : deleteFiles) {
					FileUtil.deleteFile(file);
					// mfiles is the adapter's list, so it is changed on the UI thread only.
					runOnUiThread(new Runnable() {
						public void run() {
							deleteItem(file);
						}
					});
				}
				mOperationHandler.sendEmptyMessage(DELETE_SELECT_COMPLETE);
			}
		}.start();

	}

	/**
	 * Folder that backward() makes current again when only one stack entry is left during a
	 * search.
	 */
	File searchDir;

	/**
	 * mForward 表示是否是前进操作
	 */
	private void open(File file, boolean mForward) {
		// Returns silently for null, missing, unreadable or non-folder targets and while
		// multi-select is on, so tapping a plain file row changes nothing.
		Log.i(TAG, "open");
		if (file == null || (!file.exists()) || (!file.canRead()) || (!file.isDirectory()) || isMultiSelect)
			return;
		// The list is cleared before listing, so if listFiles() returns null the screen shows the
		// empty view under the new title.
		deleteAllItems();
		mCurrentPathFile = file;
		setTitle(mCurrentPathFile.getAbsolutePath());
		tvFileName.setText(mCurrentPathFile.getAbsolutePath());
		// Forward opens push the new folder's parent. Example: opening /sdcard/Music from /sdcard
		// pushes /sdcard.
		if (mForward) // 前进
			mbackwardfiles.add(mCurrentPathFile.getParentFile());
		File[] files = file.listFiles();
		if (files == null)
			return;
		// Entries are sorted with FileComparator before hidden ones are filtered out, so the shown
		// list keeps that order.
		Arrays.sort(files, new FileComparator());
		for (File tempFile : files) {
			if (misShowHiddenFiles || (!tempFile.isHidden()))
				addItem(tempFile);
		}
	}

	/**
	 * 后退
	 */
	public void backward() {
		// While searching, more than one entry pops and opens as usual. With exactly one entry the
		// current path goes back to searchDir and the stack is emptied without reopening anything.
		if (isSearching) {
			if (mbackwardfiles.size() > 0) {
				if (mbackwardfiles.size() > 1) {
					File file = mbackwardfiles.get(mbackwardfiles.size() - 1);
					open(file, false);
					mforwardfiles.add(file);
					mbackwardfiles.remove(mbackwardfiles.size() - 1);
				} else {
					mCurrentPathFile = searchDir;
					mbackwardfiles.clear();
				}
			}
			return;
		}
		// Pops the top entry and opens it with mForward false, so nothing is pushed back. Example:
		// stack [/sdcard, /sdcard/Music] opens /sdcard/Music and leaves [/sdcard].
		if (mbackwardfiles.size() > 0) {
			File file = mbackwardfiles.get(mbackwardfiles.size() - 1);
			open(file, false);
			mforwardfiles.add(file);
			mbackwardfiles.remove(mbackwardfiles.size() - 1);
		}

	}

	/**
	 * 检查当前目录中是否存在同名文件,存在返回true
	 */
	public boolean checkFileExist(File file) {
		// Compares only names, case-sensitively, against the entries of the current folder, so a
		// file from any other folder with the same name counts as present.
		boolean isExist = false;
		File[] files = mCurrentPathFile.listFiles();
		for (File f : files) {
			if (file.getName().equals(f.getName())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 组合文件的原始路径和新路径
	 * 
	 * @return 组合后的文件完整路径，文件为空或新路径不是目录，都返回null
	 */
	public String combineFilename(File file, File newPathFile) {
		// Example: file /sdcard/a/b.txt with newPathFile /sdcard/Docs gives "/sdcard/Docs/b.txt".
		// A literal "/" joins the parts.
		String path = null;
		if (file != null && newPathFile != null && newPathFile.isDirectory()) {
			path = newPathFile.getAbsolutePath() + "/" + file.getName();
		}
		return path;
	}

	/**
	 * Must run after setContentView, because every view is looked up here. The list, the adapter
	 * and both stacks also have to exist before the final open() call.
	 */
	public void init() {
		Log.i(TAG, "init");
		// 初始化状态栏显示的内容
		tvFileName = (TextView) findViewById(R.id.tv_file_name);
		tvFileName.setText(PathConfig.mSDCardPath);
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.waiting));
		waitDialog.setCancelable(false);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mListView = (ListView) findViewById(R.id.listview);
		registerForContextMenu(mListView);
		mListView.setEmptyView(mEmptyView);
		mfiles = new ArrayList<File>();
		madapter = new HDBaseAdapter(this, mfiles);
		mListView.setVisibility(View.VISIBLE);
		mListView.setAdapter(madapter);
		btnDel = (Button) findViewById(R.id.btn_delete);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		rlBtnArea = (RelativeLayout) findViewById(R.id.btn_area);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when at least one flag is set, so tapping
				// delete with nothing checked does nothing.
				if (madapter.hasItemSelect()) {
					showDialog(FILE_DELETE_SELECT);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves multi-select the same way the back key does: flags cleared, button area
				// hidden, list redrawn so the checkboxes show unchecked.
				madapter.clearSelectFlags();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
			}
		});
		btnBack = (ImageView) findViewById(R.id.imgBtn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and starts UpdateActivity, matching what the back key does at
				// the SD card root.
				finish();
				Intent intent = new Intent();
				intent.setClass(JMExplorerActivity.this, UpdateActivity.class);
				startActivity(intent);
			}
		});
		mbackwardfiles = new ArrayList<File>();
		mforwardfiles = new ArrayList<File>();
		llStatus = (LinearLayout) findViewById(R.id.status_content);
		llSelectFileArea = (LinearLayout) findViewById(R.id.ll_select_file);
		// isMultiSelect is still false when init runs, so the selection area starts hidden.
		if (isMultiSelect) {
			llSelectFileArea.setVisibility(View.VISIBLE);
		} else {
			llSelectFileArea.setVisibility(View.GONE);
		}
		tvSelectFileNums = (TextView) findViewById(R.id.tv_select_file_nums);
		// If the SD card path cannot be opened, open() returns early and the list stays empty.
		open(new File(PathConfig.mSDCardPath), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Relists the current folder after returning from the REQ_SYSTEM_SETTINGS request, so
		// changes made meanwhile appear.
		if (requestCode == REQ_SYSTEM_SETTINGS) {
			open(mCurrentPathFile, false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onActivityResult");
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_filemanager);
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(TAG, "onCreateDialog");
		// showDialog builds each id once through here. Later showings reuse that dialog, and
		// onPrepareDialog refreshes its message.
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case FILE_DELETE:
			// With no file chosen, no dialog is built and null is returned.
			if (mDeleteFile == null)
				break;
			String deleteMsg = String.format(getString(R.string.dialog_file_delete_message),
					mDeleteFile.getName());
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_file_delete_title);
			builder.setMessage(deleteMsg);
			builder.setPositiveButton(R.string.button_text_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dialog callbacks run on the main thread, so the file is deleted on
							// disk and the list entry removed right here, then the choice is
							// cleared.
							FileUtil.deleteFile(mDeleteFile);
							deleteItem(mDeleteFile);
							mDeleteFile = null;
						}
					}).setNegativeButton(R.string.button_text_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		case FILE_DELETE_SELECT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_file_delete_title);
			builder.setMessage(R.string.dialog_delete_select_files_message);
			builder.setPositiveButton(R.string.button_text_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Posting instead of calling directly lets deleteSelectFiles run on a
							// later pass of the main loop, after this dialog has closed.
							mOperationHandler.sendEmptyMessage(DELETE_SELECT_START);
						}
					}).setNegativeButton(R.string.button_text_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("debug", "item onclicked " + view.getId());
		// getItem returns null for a position outside the list, and that case is ignored.
		File file = madapter.getItem(position);
		if (file != null) {
			open(file, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Log.i(TAG, "onKeyDown");
		// Back first leaves multi-select if it is on. Otherwise it goes one folder up or leaves
		// the screen. Returning true keeps the default back handling from also finishing the
		// activity.
		boolean isProcess = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isMultiSelect) {
				madapter.clearSelectFlags();
				isMultiSelect = false;
				rlBtnArea.setVisibility(View.GONE);
				mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
				break;
			}
			upward(true);
			break;
		default:
			isProcess = super.onKeyDown(keyCode, keyEvent);
		}
		return isProcess;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.i(TAG, "onPrepareDialog");
		switch (id) {
		case FILE_DELETE:
			// The message was fixed when the dialog was first built, so it is rewritten here for
			// whichever file mDeleteFile names now.
			if (mDeleteFile == null) {
				return;
			}
			String deleteMsg = String.format(getString(R.string.dialog_file_delete_message),
					mDeleteFile.getName());
			((AlertDialog) dialog).setMessage(deleteMsg);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Relists the current folder with mForward false, so the backward stack is untouched.
	 */
	public void refresh() {
		if (mCurrentPathFile != null)
			open(mCurrentPathFile, false);
	}

	public void upward(boolean mEnableUpward) {
		// With no current path or at the SD card root, true starts UpdateActivity and finishes,
		// while false only shows a toast.
		if (mCurrentPathFile == null || mCurrentPathFile.getAbsolutePath().equals(PathConfig.mSDCardPath)) {
			if (mEnableUpward) { // 已在SD卡根目录，返回更新界面
				Intent intent = new Intent();
				intent.setClass(this, UpdateActivity.class);
				this.startActivity(intent);
				this.finish();
			} else {
				Toast.makeText(this, R.string.toast_root_dir_tips, Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		File upwardFile = mCurrentPathFile;
		// Goes to the parent with mForward true, which pushes the grandparent. Example: from
		// /sdcard/Music/A it opens /sdcard/Music and pushes /sdcard. Nothing happens when the
		// current path equals PathConfig.mRootPath.
		if (!mCurrentPathFile.getAbsolutePath().equals(PathConfig.mRootPath)) {
			open(upwardFile.getParentFile(), true);
		}
	}

	/**
	 * Binds the activity's file list to rows and keeps per-row checkbox state. It reads the list
	 * it was given and never copies it.
	 */
	public class HDBaseAdapter extends BaseAdapter {
		private Context mcontext = null;
		private List<File> mfiles = null;
		public static final int VIEWMODE_LIST = 0;
		public static final int VIEWMODE_ICON = 1;
		/**
		 * Keys are list positions, not files, and a missing key means unchecked. open() refuses to
		 * run while isMultiSelect is set, which keeps positions from shifting under these flags.
		 */
		private SparseArray<Boolean> selectFlags = new SparseArray<Boolean>();

		public HDBaseAdapter(Context context, List<File> files) {
			mcontext = context;
			mfiles = files;
		}

		/**
		 * Marks every position that exists now. Entries added later start unchecked.
		 */
		public void allSelectFlags() {
			for (int i = 0; i < mfiles.size(); i++)
				this.selectFlags.put(i, true);
		}

		public void clearSelectFlags() {
			this.selectFlags.clear();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mfiles != null) {
				count = mfiles.size();
			}
			return count;
		}

		@Override
		public File getItem(int position) {
			File result = null;
			if (position >= 0 && position < getCount()) {
				result = mfiles.get(position);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean getSelectFlags(int position) {
			// A missing key reads as false, so a freshly cleared array reports every row
			// unchecked.
			return this.selectFlags.get(position) == null ? false : this.selectFlags.get(position);
		}

		/**
		 * Returns the checked files in list order, as a new list the caller may keep.
		 */
		public List<File> getSelectItem() {
			List<File> selectFiles = new ArrayList<File>();
			for (int i = 0; i < mfiles.size(); i++) {
				if (this.selectFlags.get(i) != null && this.selectFlags.get(i))
					selectFiles.add(mfiles.get(i));
			}
			return selectFiles;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListHolder holder;
			final View subView;
			final File file;
			// A row layout is inflated only when no recycled view is given. The looked-up child
			// views are kept in a ListHolder stored as the view's tag, so a reused row skips the
			// lookups.
			if (convertView == null) {
				// 打开 xml
				subView = LayoutInflater.from(mcontext).inflate(
						R.layout.helloworld_demo, null);

				holder = new ListHolder();
				holder.mfileIcon = (ImageView) subView.findViewById(R.id.check_auto_login);
				holder.mfileName = (TextView) subView.findViewById(R.id.txt_record_info);
				holder.mfileSize = (TextView) subView.findViewById(R.id.text_welcome);
				holder.mfileTime = (TextView) subView.findViewById(R.id.helloworld_gl_surfaceview);
				holder.mselect = (CheckBox) subView.findViewById(R.id.vw1);
				holder.content = (RelativeLayout) subView.findViewById(R.id.frame_content);

				subView.setTag(holder);
			} else {
				subView = convertView;
				holder = (ListHolder) subView.getTag();
			}
			file = getItem(position);
			if (file != null) {
				int icon = FileUtil.getFileIcon(mcontext, file);
				// -1 means FileUtil has no icon resource for the file. The APK icon read from its
				// path is tried next, then a fixed drawable.
				if (icon == -1) {
					Drawable drawable = FileUtil.getApkIcon(mcontext, file.getAbsolutePath());
					if (drawable != null) {
						holder.mfileIcon.setImageDrawable(drawable);
					} else {
						holder.mfileIcon.setImageResource(R.drawable.icon_cpp);
					}
				} else {
					holder.mfileIcon.setImageResource(icon);
				}
				holder.mfileName.setText(file.getName());
				// The size column shows the formatted length for files, FileUtil's folder info for
				// folders, and is blank for anything else.
				if (file.isFile()) {
					holder.mfileSize.setText(FileUtil.getFileSize(file.length()));
				} else if (file.isDirectory()) {
					holder.mfileSize.setText(FileUtil.getDirInfo(mcontext, file));
				} else {
					holder.mfileSize.setText("");
				}
				// Rows are recycled, so the checkbox state is set again from the flags on every
				// bind.
				holder.mselect.setChecked(this.selectFlags.get(position, false));
				// A new listener is set on each bind, capturing this row's position. It flips the
				// flag, then shows the button area and turns multi-select on or off, depending on
				// whether any row is still checked.
				holder.mselect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelectFlags(position, !HDBaseAdapter.this.selectFlags.get(position, false));
						if (HDBaseAdapter.this.hasItemSelect()) {
							isMultiSelect = true;
							rlBtnArea.setVisibility(View.VISIBLE);
						} else {
							isMultiSelect = false;
							rlBtnArea.setVisibility(View.GONE);
						}
					}
				});
				// The row's click opens its file. open() ignores non-folders and any tap made
				// during multi-select.
				subView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File file = madapter.getItem(position);
						if (file != null)
							open(file, true);
					}
				});
				holder.mfileTime.setText(FileUtil.getFileTime(file.lastModified()));
			}
			return subView;
		}

		public boolean hasItemSelect() {
			boolean hasSelect = false;
			// Stops at the first checked position, and returns false for an empty list.
			for (int i = 0; i < mfiles.size(); i++)
				if (this.selectFlags.get(i) != null && this.selectFlags.get(i)) {
					hasSelect = true;
					break;
				}
			return hasSelect;
		}

		public boolean isAllSelect() {
			boolean allSelect = true;
			// With an empty list the loop never runs, and the result is true.
			for (int i = 0; i < mfiles.size(); i++)
				if (this.selectFlags.get(i) == null || (!this.selectFlags.get(i))) {
					allSelect = false;
					break;
				} else
					allSelect = true;
			return allSelect;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void setSelectFlags(int position, boolean b) {
			this.selectFlags.put(position, b);
		}

		/**
		 * Cache of one row's child views, created once per inflated row in getView.
		 */
		public class ListHolder {
			ImageView mfileIcon;
			TextView mfileName;
			TextView mfileSize;
			CheckBox mselect;
			TextView mfileTime;
			RelativeLayout content;
		}
	}

	/**
	 * Search state. backward() reads isSearching to choose its branch, together with searchDir.
	 */
	List<File> searchResultFiles = new ArrayList<File>();
	boolean isSearching = false;
	String mSearchKey = "";
}
