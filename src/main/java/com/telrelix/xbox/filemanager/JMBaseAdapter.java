/*
 * Turns a list of File objects into rows showing an icon, the name, a size or directory summary,
 * the modification time and a checkbox. Selection is kept in a SparseArray keyed by row position,
 * apart from the file list, so flags stay tied to positions and not to files when the list
 * changes. The static isSelectMore flag decides whether checkboxes are shown. The select-all,
 * any-selected and selected-files helpers each scan positions 0 to size-1 of the file list.
 */
package com.telrelix.xbox.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JMBaseAdapter extends BaseAdapter {
	private Context mcontext = null;
	private List<File> mfiles = null;
	/**
	 * Static, so it is shared by every adapter instance; getView reads it on each bind, so a
	 * change only shows once rows are rebound.
	 */
	public static boolean isSelectMore=false;//是否多选
	public static final int VIEWMODE_LIST=0;
	public static final int VIEWMODE_ICON=1;
	//选择状态的变化
	private SparseArray<Boolean>selectFlags = new SparseArray<Boolean>();
	public boolean getSelectFlags(int position){
		// A position that was never set counts as unselected.
		return selectFlags.get(position) == null ? false : selectFlags.get(position);
	}
	public void setSelectFlags(int position,boolean flag){
		selectFlags.put(position, flag);
	}
	public void clearSelectFlags(){
		selectFlags.clear();
	}
	/**
	 * Returns false at the first position not flagged true; with an empty file list the loop never
	 * runs and the result is true.
	 */
	public boolean isAllSelect(){
		boolean flag = true;
		for(int i=0;i<mfiles.size();++i){
			if(selectFlags.get(i)!=null&&selectFlags.get(i)==true){
				flag = true;
			}else {
				flag = false;
				break;
			}
		}
		return flag;
	}
	/**
	 * Keeps list order; flags stored at positions at or past the list size are ignored.
	 */
	public List<File> getSelectItem(){
		List<File> list = new ArrayList<File>();
		for(int i=0;i<mfiles.size();++i){
			if(selectFlags.get(i)!=null&&selectFlags.get(i)==true){
				list.add(mfiles.get(i));
			}
		}
		return list;
	}
	public JMBaseAdapter(Context context,List<File> files) {
		mcontext = context;
		mfiles = files;
	}

	@Override
	public int getCount() {
		return mfiles != null ? mfiles.size() : 0;
	}

	@Override
	public File getItem(int position) {
	  // Out-of-range positions give null, and getView then leaves the row's contents as they were.
	  return position >= 0 && position < getCount() ?mfiles.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// ListHolder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.helloworld_demo,
					null);
			ListHolder holder = new ListHolder();
			holder.mfileIcon = (ImageView) convertView.findViewById(R.id.check_auto_login);
			holder.mfileName = (TextView) convertView.findViewById(R.id.txt_record_info);
			holder.mfileSize = (TextView) convertView.findViewById(R.id.text_welcome);
			holder.mfileTime = (TextView) convertView.findViewById(R.id.helloworld_gl_surfaceview);
			holder.mselect = (CheckBox) convertView.findViewById(R.id.vw1);
			holder.content = (RelativeLayout)convertView.findViewById(R.id.frame_content);
			convertView.setTag(holder);
		}
		ListHolder holder = (ListHolder) convertView.getTag();
		final File file = getItem(position);
		if (file != null) {
			int iconId = FileUtil.getFileIcon(mcontext, file);
			// When FileUtil returns -1 for the type, the APK icon at that path is tried first,
			// then a fixed default icon.
			if(iconId == -1){//其他的文件类型可以按需求加强，这里赋予一个默认的Icon
			  Drawable drawable =FileUtil.getApkIcon(mcontext, file.getAbsolutePath());
			  if(drawable!=null){
				  holder.mfileIcon.setImageDrawable(drawable);
			  }else{
				  holder.mfileIcon.setImageResource(R.drawable.icon_cpp);
			  }
			}else {
				holder.mfileIcon.setImageResource(iconId);
			}
			holder.mfileName.setText(file.getName());
			if (file.isFile()) {
				holder.mfileSize.setText(FileUtil.getFileSize(file.length()));
			} else if (file.isDirectory()) {
				holder.mfileSize.setText(FileUtil.getDirInfo(mcontext, file));
			} else {
				holder.mfileSize.setText("");
			}
			// Set on every bind because a recycled checkbox keeps its last state; unset positions
			// read as false.
			holder.mselect.setChecked(selectFlags.get(position, false));
			if(isSelectMore){
				holder.mselect.setVisibility(View.VISIBLE);
			}else{
				holder.mselect.setVisibility(View.GONE);
			}
			holder.mfileTime.setText(FileUtil.getFileTime(file.lastModified()));
		}
		return convertView;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Flags only positions 0 to size-1; the list shows the change after notifyDataSetChanged.
	 */
	public void allSelectFlags() {
		for(int i=0;i<mfiles.size();++i){
			selectFlags.put(i, true);
		}
	}

	public boolean hasItemSelect() {
		boolean result = false;
		for(int i=0;i<mfiles.size();++i){
			if(selectFlags.get(i)!=null&&selectFlags.get(i)==true){
				// The first selected position is enough, so the scan stops here.
				result = true;
			    break;
			}
		}
		return result;
	}
	static class ListHolder {
		ImageView mfileIcon;
		TextView mfileName;
		TextView mfileSize;
		TextView mfileTime;
	    CheckBox mselect;
	    RelativeLayout content;
	}
}
