/*
 * Lists the installed apps and lets the user uninstall one, or delete the APK files of a selected
 * set. Loading runs on worker threads that hand results to mHandler, which swaps the shared list,
 * hides the progress bar, updates the count and refreshes the adapter on the UI thread. mHandler
 * is also registered with GobalData, so install and uninstall notifications reload the list.
 * onCreate must read the strings and build the widgets before the first load, because the handler
 * and adapter use them.
 */
package com.telrelix.xbox.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.config.ConstantConfig;
import com.telrelix.global.GobalData;
import com.telrelix.model.SimpleAppInfo;
import com.telrelix.receiver.ReceiverManager;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;
import com.telrelix.util.SysCaller;

import java.io.File;
import java.util.ArrayList;

public class AppManagerActivity extends Activity {
	private static final String TAG = "AppManagerActivity";
	/**
	 * Codes handled by mHandler: 1 carries the loaded list in obj, 2 carries an object whose
	 * string form is a package name, and 3 signals that mSimpleAppInfos was replaced by a
	 * filtering thread.
	 */
	private static final int MSG_APK_INFO_HAS_LOAD_FINISH = 1;
	private static final int MSG_APK_HAS_DELETE = 2;
	private static final int MSG_SELECT_HAS_CHANGED = 3;
	// controler
	private ListView mListView = null;
	private TextView tvTitle = null;
	private TextView tvNum = null;
	private Button btnDel = null;
	private ProgressBar pbWati = null;
	private LayoutInflater mInflater = null;

	// resource
	private String strTitle = null;
	private String strUninstall = null;
	private String strNum = null;
	private String strInfoConfirm = null;
	private String strInfoCancel = null;
	private String strInfoUninstallBefore = null;
	private String strInfoUninstallAfter = null;
	private String strDialogTitle = null;

	// adapter
	private ArrayAdapter<String> mArraydapter = null;
	private AppManagerActivityBaseAdapter mListAdapter = null;

	// data
	private String[] datas = null;
	/**
	 * The list the adapter shows; it is replaced as a whole rather than edited in place when a
	 * load or filter finishes.
	 */
	private ArrayList<SimpleAppInfo> mSimpleAppInfos = new ArrayList<SimpleAppInfo>();
	private ArrayList<SimpleAppInfo> mCurrentAppInfos = new ArrayList<SimpleAppInfo>();

	// View
	private ImageView btnBack = null;

	/**
	 * Created as an activity field on the main thread, so handleMessage runs on the UI thread,
	 * where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// app uninstalled / package removed notifications
			case ConstantConfig.APP_INSTALL_SUCCESS:
			case ConstantConfig.APP_UNINSTALL_SUCCESS:
				// Both notifications trigger a full reload instead of patching the list, so an
				// install shows up as well as a removal.
				loadData();
				Log.d(TAG, "APP_UNINSTALL_SUCCESS");
				break;
			case MSG_APK_INFO_HAS_LOAD_FINISH:
				// Replacing the reference and then calling notifyDataSetChanged keeps getCount and
				// getView reading the same new list.
				mSimpleAppInfos = (ArrayList<SimpleAppInfo>) msg.obj;
				pbWati.setVisibility(View.GONE);
				// The count is the number followed directly by strNum, e.g. 12 apps gives "12"
				// then the resource text.
				tvNum.setText(mSimpleAppInfos.size() + strNum);
				mListAdapter.notifyDataSetChanged();
				Log.d(TAG, "REFRESH");
				break;
			case MSG_APK_HAS_DELETE:
				// Removes the named package from both lists.
				delAppByPkgName(msg.obj.toString());
				break;
			case MSG_SELECT_HAS_CHANGED:
				pbWati.setVisibility(View.GONE);
				mListAdapter.notifyDataSetChanged();
				tvNum.setText(mSimpleAppInfos.size() + strNum);
				break;
			}
		}
	};

	/**
	 * 按关键字过滤应用列表
	 * 
	 * @param strKey
	 *            关键字
	 * @param iType
	 *            搜索类型 0：应用名称 1：包名
	 */
	private ArrayList<SimpleAppInfo> adapterData(String strKey, int iType) {
		ArrayList<SimpleAppInfo> tempLists = new ArrayList<SimpleAppInfo>();
		SimpleAppInfo mSimpleAppInfo = null;

		// An empty key returns a copy of every app; strKey must not be null, since toLowerCase
		// would then throw.
		if ("".equals(strKey)) {
			for (int j = 0; j < mSimpleAppInfos.size(); j++) {
				tempLists.add(mSimpleAppInfos.get(j));
			}
		} else {
			// Both sides are lowercased, so the key "map" matches an app named "Maps" by
			// substring.
			String strLocalKey = strKey.toLowerCase();
			switch (iType) {
			case 0:
				for (int i = 0; i < mSimpleAppInfos.size(); i++) {
					mSimpleAppInfo = mSimpleAppInfos.get(i);
					if (mSimpleAppInfo.appName.toLowerCase().contains(
							strLocalKey)) {
						tempLists.add(mSimpleAppInfo);
					}
				}
				break;
			case 1:
				for (int i = 0; i < mSimpleAppInfos.size(); i++) {
					mSimpleAppInfo = mSimpleAppInfos.get(i);
					if (mSimpleAppInfo.pkgName.toLowerCase().contains(
							strLocalKey)) {
						tempLists.add(mSimpleAppInfo);
					}
				}
				break;
			// Any type other than 0 (app name) or 1 (package name) yields an empty list.
			default:
				break;
			}

		}
		return tempLists;
	}

	/**
	 * Rereads the installed apps on a worker thread, filters them the same way as adapterData, and
	 * assigns mSimpleAppInfos there before posting MSG_SELECT_HAS_CHANGED so the UI refreshes.
	 */
	private void adapterDataFromFileSystem(final String content, final int type) {
		new Thread() {
			public void run() {
				ArrayList<SimpleAppInfo> tempInfos = FileUtil
						.getInstallAppInfo(AppManagerActivity.this);
				ArrayList<SimpleAppInfo> tempLists = new ArrayList<SimpleAppInfo>();
				SimpleAppInfo mSimpleAppInfo = null;
				if ("".equals(content)) {
					// With an empty key the freshly loaded list itself becomes the result, not a
					// copy.
					tempLists = tempInfos;
				} else {
					String strLocalKey = content.toLowerCase();
					switch (type) {
					case 0:
						for (int i = 0; i < tempInfos.size(); i++) {
							mSimpleAppInfo = tempInfos.get(i);
							if (mSimpleAppInfo.appName.toLowerCase().contains(
									strLocalKey)) {
								tempLists.add(mSimpleAppInfo);
							}
						}
						break;
					case 1:
						for (int i = 0; i < tempInfos.size(); i++) {
							mSimpleAppInfo = tempInfos.get(i);
							if (mSimpleAppInfo.pkgName.toLowerCase().contains(
									strLocalKey)) {
								tempLists.add(mSimpleAppInfo);
							}
						}
						break;
					default:
						break;
					}
				}
				mSimpleAppInfos = tempLists;
				mHandler.sendEmptyMessage(MSG_SELECT_HAS_CHANGED);
			};
		}.start();
	}

	/**
	 * Returns the last entry removed from either list, or null when no entry has that package
	 * name.
	 */
	private SimpleAppInfo delAppByPkgName(String pkgName) {
		SimpleAppInfo result = null;
		for (int i = 0; i < mSimpleAppInfos.size(); i++) {
			if (pkgName.equals(mSimpleAppInfos.get(i).pkgName)) {
				result = mSimpleAppInfos.remove(i);
			}
		}
		for (int i = 0; i < mCurrentAppInfos.size(); i++) {
			if (pkgName.equals(mCurrentAppInfos.get(i).pkgName)) {
				result = mCurrentAppInfos.remove(i);
				// Refreshes the view each time an entry leaves mCurrentAppInfos.
				mListAdapter.notifyDataSetChanged();
			}
		}
		return result;
	}

	/**
	 * The progress bar is shown here on the UI thread and hidden again when
	 * MSG_APK_INFO_HAS_LOAD_FINISH is handled.
	 */
	private void loadData() {
		pbWati.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// The adapter's list is swapped on the UI thread, when the message arrives.
				mHandler.obtainMessage(AppManagerActivity.MSG_APK_INFO_HAS_LOAD_FINISH,
						FileUtil.getInstallAppInfo(AppManagerActivity.this)).sendToTarget();
			}
		}.start();
	}

	/**
	 * Must run before setWidget, which sets the title from strTitle, and before rows are built,
	 * since getView labels them with strUninstall.
	 */
	private void loadResource() {
		// resource
		Resources resource = getResources();
		strTitle = resource.getString(R.string.app_manager);
		strUninstall = resource.getString(R.string.unInstall);
		strNum = resource.getString(R.string.str_num);
		strInfoConfirm = resource.getString(R.string.str_confirm);
		strInfoCancel = resource.getString(R.string.str_cancel);
		strInfoUninstallBefore = resource
				.getString(R.string.str_info_uninstall_before);
		strInfoUninstallAfter = resource
				.getString(R.string.str_info_del_after_short);
		strDialogTitle = resource.getString(R.string.str_confirm_info);

	}

	/**
	 * Wires the bulk delete button and the back image.
	 */
	private void setFunction() {
		btnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens without a selection, so no empty confirmation dialog appears.
				if (delInfos.size() > 0) {
					// The message joins the two resource strings around the count, e.g. three
					// selected apps give strInfoUninstallBefore, " 3 ", then
					// strInfoUninstallAfter.
					new AlertDialog.Builder(AppManagerActivity.this)
							.setTitle(strDialogTitle)
							.setMessage(
									strInfoUninstallBefore
											+ " "
											+ delInfos.size()
											+ " "
											+ strInfoUninstallAfter)
							.setPositiveButton(strInfoConfirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											SimpleAppInfo tempInfo;
											for (int i = 0; i < delInfos.size(); i++) {
												tempInfo = delInfos.get(i);
												File apkFile = new File(
														tempInfo.apkPath);
												// Only apps whose APK file was actually deleted are
												// taken out of the lists; a failed delete leaves its
												// entry shown.
												if (apkFile.delete()) {// 删除文件成功
													delAppByPkgName(tempInfo.pkgName);
												}
											}
											// Selection state is reset after the pass, whatever
											// the outcome of each file.
											selectCache.clear();
											delInfos.clear();
											tvNum.setText(mCurrentAppInfos
													.size() + strNum);
											mListAdapter
													.notifyDataSetChanged();
											dialog.cancel();
										}
									})
							.setNegativeButton(strInfoCancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.cancel();
										}
									}).create().show();
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManagerActivity.this.finish();

			}
		});
	}

	/**
	 * Looks up the views from activity_softmanager and attaches the adapter, which must exist
	 * before any load message calls notifyDataSetChanged.
	 */
	private void setWidget() {

		mListView = (ListView) findViewById(R.id.frame_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(strTitle);

		tvNum = (TextView) findViewById(R.id.tv_app_num);

		btnBack = (ImageView) findViewById(R.id.imgBtn_back);

		btnDel = (Button) findViewById(R.id.btn_delete);
		pbWati = (ProgressBar) findViewById(R.id.pb_wait);

		mListAdapter = new AppManagerActivityBaseAdapter();
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * Order matters: the receiver and handler are registered first so notifications are caught,
	 * then strings, widgets and listeners are set up, and the first load starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softmanager);
		ReceiverManager.getInstance(this).registerReceiver();
		GobalData.getInstance().registerHandler(mHandler);
		mInflater = LayoutInflater.from(this);
		datas = new String[] {
				getResources().getString(R.string.str_type_app_name),
				getResources().getString(R.string.str_type_pkg_name) };
		// datas holds the two search-type labels, app name then package name, in the order of the
		// type codes 0 and 1 used by the filters.
		loadResource();
		setWidget();
		setFunction();
		loadData();

	}

	/**
	 * Unregisters the handler and receiver registered in onCreate so notifications stop reaching
	 * this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GobalData.getInstance().removeHandler(mHandler);
		ReceiverManager.getInstance(this).unregisterReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * delInfos holds the apps whose APK files the delete button removes; selectCache is cleared
	 * together with it after each bulk delete.
	 */
	private ArrayList<SimpleAppInfo> delInfos = new ArrayList<SimpleAppInfo>();
	private SparseArray<Boolean> selectCache = new SparseArray<Boolean>();

	/**
	 * Backed by mSimpleAppInfos; each row shows icon, name and size, with its own uninstall
	 * control.
	 */
	private class AppManagerActivityBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.i("debug", "size is " + mSimpleAppInfos.size());
			return mSimpleAppInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null rather than throwing.
			if (position >= 0 && position < mSimpleAppInfos.size()) {
				return mSimpleAppInfos.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * View holder stored as the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class Item {
			public ImageView icon = null;
			public TextView tvName = null;
			public TextView tvVerCode = null;

			public RelativeLayout delete = null;
			public TextView tvDelete = null;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Replaced by the tagged holder when a recycled view is passed in.
			Item item = new Item();
			Log.i("debug", index + "");
			final SimpleAppInfo tempInfo = mSimpleAppInfos.get(index);

			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.shenzhouxing_paycard, null);
				item.icon = (ImageView) convertView
						.findViewById(R.id.iv_task_icon);
				item.tvName = (TextView) convertView
						.findViewById(R.id.tv_task_name);
				item.tvVerCode = (TextView) convertView
						.findViewById(R.id.tv_app_version);

				item.delete = (RelativeLayout) convertView
						.findViewById(R.id.rl_delete);
				item.tvDelete = (TextView) convertView
						.findViewById(R.id.lab_delete);
				// Set only on inflation, since recycled rows keep the label.
				item.tvDelete.setText(strUninstall);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}

			// Binding errors are logged so the row is still returned and the list keeps drawing.
			try {
				if (null != tempInfo.appIcon) {
					item.icon.setImageDrawable(tempInfo.appIcon);
				}
				item.tvName.setText(tempInfo.appName);
				item.tvVerCode.setText(tempInfo.pkgSize);
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
			// 卸载

			item.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog text reads the app at this index when clicked, while the confirm
					// action uses the app bound to the row; the list itself changes only when a
					// later uninstall notification reloads it.
					new AlertDialog.Builder(AppManagerActivity.this)
							.setTitle(strDialogTitle)
							.setMessage(
									strInfoUninstallBefore
											+ " "
											+ mSimpleAppInfos.get(index).appName
											+ " " + strInfoUninstallAfter)
							.setPositiveButton(strInfoConfirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {// 卸载操作
											// The app captured when the row was bound is used, so
											// a reload of the list meanwhile does not change it.
											SysCaller.callUninstall(
													AppManagerActivity.this,
													tempInfo.pkgName);
										}
									})
							.setNegativeButton(strInfoCancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											dialog.cancel();
										}
									}).create().show();

				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

	}
}
