/*
 * Copies bundled asset files into the resource folder on storage and reads or writes keys in
 * INI-style text files. relase2mnt is the entry point. It resets the progress counters, stores the
 * context and runs wr2AssetsByini, which copies the files listed in the asset assets.txt one by
 * one. Progress counters are static and shared by all instances. After each file, the context,
 * cast to UpdateActivity, is asked whether its main loop has finished and is sent a Progress
 * message. paracontext, from the constructor, is used for asset access, while context is set only
 * by relase2mnt, so the messaging paths need relase2mnt to have run first.
 */
package org.veldeno.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.veldeno.version.util.Ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class Cocos2dxAssetsManager {
	private Context paracontext = null;

	Context context;
	Ad ad;
	private static String startpath = PathAndUrl.RESOURCES_PATH;
	private static String topath = PathAndUrl.RESOURCES_PATH;
	private static String versionini = "version.ini";
	/**
	 * copiedCount counts files copied in the current run, allfielen holds the expected total, and
	 * relCount holds the last percentage sent.
	 */
	private static int copiedCount = 0;
	private static int allfielen = 0;

	private static int relCount = 0;
	private static int lastProgress = 0;

	public Cocos2dxAssetsManager(Context context) {
		this.paracontext = context;
	}

	/**
	 * Walks the asset tree recursively: a path that has no dot once "pvr.ccz" is removed is
	 * treated as a directory, created and descended into, so "fonts" becomes a folder while
	 * "fonts/a.png" is copied as a file. It returns false as soon as the main loop is gone or
	 * finished, and true after the whole list.
	 */
	private boolean copyfile(String[] filelist, String newPath, String oldPath)
			throws IOException {
		for (int i = 0; i < filelist.length; i++) {
			String newFile = null;
			if (oldPath == null) {
				newFile = filelist[i];
			} else {
				newFile = oldPath + "/" + filelist[i];
			}

			// 没有文件
			if (newFile.equals(""))
				continue;

			File targetFile = new File(newPath + newFile);

			if (!(newFile.replace("pvr.ccz", "").contains("."))) {
				targetFile.mkdirs();
				copyfile(paracontext.getAssets().list(newFile), newPath,
						newFile);
			} else {
				targetFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(targetFile);
				InputStream in = null;

				try {
					in = readFromAssets(newFile);
					write2OutPutStrem(fos, in);
				} finally {
					if (in != null)
						in.close();
					fos.close();
				}
				copiedCount++;

				if (((UpdateActivity) context).getMainloop() == null
						|| ((UpdateActivity) context).getMainloop()
								.getIsFinish())
					return false;

				// The percentage uses a fixed divisor of 1580 rather than allfielen: 790 copies
				// give 50, and anything past 1580 is capped at 100.
				relCount = (copiedCount * 100) / 1580;
				if (relCount > 100)
					relCount = 100;
				String[] progress = { targetFile.getName(), String.valueOf(relCount), "1" };
				((UpdateActivity) context).postMsg(GeneralHandler.Progress, progress);
				lastProgress = relCount;
			}
		}

		return true;
	}

	/**
	 * Adds one to allfielen per file without resetting it first, so repeated calls accumulate; the
	 * dot test here runs on newPath joined with the name, unlike copyfile, which tests the asset
	 * path alone.
	 */
	private void countAllFileLen(String[] filelist, String newPath,
			String oldPath) throws IOException {
		String assetFile;
		String newFile;
		for (int i = 0; i < filelist.length; i++) {
			assetFile = null;
			if (oldPath == null) {
				assetFile = filelist[i];
			} else {
				assetFile = oldPath + "/" + filelist[i];
			}

			newFile = newPath + assetFile;
			if (newFile.indexOf(".") == -1 || newFile.indexOf(".") == 0) {
				countAllFileLen(paracontext.getAssets().list(assetFile),
						newPath, assetFile);
			} else {
				allfielen++;
			}
		}
	}

	/**
	 * Depth-first: children are removed before their directory, since File.delete fails on a
	 * directory that is not empty.
	 */
	private void deleteFile(File oldPath) {
		if (oldPath.exists()) {
			if (oldPath.isFile()) {
				oldPath.delete();
			} else if (oldPath.isDirectory()) {
				File[] files = oldPath.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			oldPath.delete();
		}
	}

	/**
	 * Reads line by line, starts matching keys once a trimmed line equals [Section] as a regex,
	 * and returns the first key that matches, ignoring case. "var=12" gives "12", a bare "var"
	 * gives "", and "url=a=b" gives "a=b" by cutting at the first "=". Default is returned when no
	 * key matches, and the reader is closed in every case.
	 */
	public static String getProfileString(String iniFile, String Section,
			String Key, String Default) throws IOException {
		BufferedReader bReader = new BufferedReader(new FileReader(iniFile));
		try {
			String strLine = null;
			String strValue = Default;
			boolean bInSection = false;

			while (((strLine = bReader.readLine())) != null) {
				String tmpStr = strLine.trim();

				if (Pattern.compile("\\[" + Section + "\\]").matcher(tmpStr)
						.matches())
					bInSection = true;
				else if (Pattern.compile("\\[" + Section + "\\]").matcher(
						tmpStr).matches()) {
					bInSection = false;
				}

				if (bInSection == true) {
					tmpStr = tmpStr.trim();

					String strKey = tmpStr;
					String[] strArrayTemp = strKey.split("=");
					if (strArrayTemp.length == 1) {
						strKey = strArrayTemp[0].trim();
						if (strKey.equalsIgnoreCase(Key)) {
							strValue = "";
							break;
						}
					} else if (strArrayTemp.length == 2) {
						strKey = strArrayTemp[0].trim();
						if (strKey.equalsIgnoreCase(Key)) {
							strValue = strArrayTemp[1].trim();
							break;
						}
					} else if (strArrayTemp.length > 2) {
						// 这里表示有两个或以上的 "="存在，先取出第一个，再将剩下的字符重新合并起来
						strKey = strArrayTemp[0].trim();
						if (strKey.equalsIgnoreCase(Key)) {
							int keyIndex = tmpStr.indexOf("=");

							strValue = tmpStr.substring(keyIndex + 1).trim();
							break;
						}
					}

				}

			}

			return strValue;
		} catch (IOException e) {
			throw e;
		} finally {
			bReader.close();
			bReader = null;
		}
	}

	public static int getVar() {
		return copiedCount;
	}

	/**
	 * An update is needed when the folder or version.ini is missing, when the file cannot be read,
	 * or when the var key in section LT differs from the installed versionCode; for example, var=5
	 * with versionCode 6 returns true.
	 */
	private boolean is2Upadate() {
		File localFile = new File(startpath);

		if (!localFile.exists() || !new File(startpath + versionini).exists())
			return true;
		String curVer = Integer.toString(getVerCode());

		try {
			if (!getProfileString(startpath + versionini, "LT", "var", "0").equals(curVer)) {
				return true;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

	/**
	 * Returns null when the asset cannot be opened or there is no AssetManager, so callers test
	 * for null before reading.
	 */
	private InputStream readFromAssets(String fileName) {
		InputStream fis = null;
		AssetManager am = null;
		try {
			am = paracontext.getAssets();
			if (am != null) {
				return am.open(fileName);
			}
		} catch (IOException e) {
		}
		return fis;
	}

	/**
	 * Rebuilds the file in memory, ending every line with CRLF. Lines before the key are kept
	 * trimmed, the key line becomes "key = value ", and later lines are copied untrimmed, so
	 * "var=5" with Value "6" becomes "var = 6 ". When no key matches, the method returns false
	 * without writing. The reader is closed before the same file is reopened for writing.
	 */
	public static boolean setProfileString(String iniFile, String Section,
			String Key, String Value) throws IOException {
		BufferedReader bReader = new BufferedReader(new FileReader(iniFile));
		String strLine = null;
		String wholeFile = "";
		boolean bInSection = false;
		boolean bReplace = false;
		try {
			while (((strLine = bReader.readLine())) != null) {
				// trim()去掉首尾空字符，例如回车、%20
				String tmpStr = strLine.trim();

				if (Pattern.compile("\\[" + Section + "\\]").matcher(tmpStr)
						.matches())
					bInSection = true;
				else if (Pattern.compile("\\[" + Section + "\\]").matcher(
						tmpStr).matches()) {
					bInSection = false;
				}

				if (bInSection == true) {
					tmpStr = tmpStr.trim();
					String strKey = tmpStr;
					String[] strArrayTemp = strKey.split("=");
					strKey = strArrayTemp[0].trim();
					if (strKey.equalsIgnoreCase(Key)) {
						strLine = strKey + " = " + Value + " ";
						wholeFile += strLine + "\r\n";
						while ((strLine = bReader.readLine()) != null) {
							wholeFile += strLine + "\r\n";
						}
						bReplace = true;
						break;
					}
				}
				wholeFile += tmpStr + "\r\n";
			}
			if (!bReplace) {
				return bReplace;
			}
			bReader.close();
			// 将替换Key值的整个文件重新写入INI文件中
			BufferedWriter bWriter = new BufferedWriter(new FileWriter(iniFile,
					false));
			bWriter.write(wholeFile);
			bWriter.flush();
			bWriter.close();
			bWriter = null;
		} catch (IOException e) {
			throw e;
		} finally {
			bReader.close();
			bReader = null;
		}
		return true;
	}

	public static void setVar(int value) {
		copiedCount = value;
	}

	/**
	 * Reads assets.txt as GBK text: the first line is the total count and each later line is a
	 * relative path copied under topath. Only the immediate parent folder is created, so nested
	 * folders need their own parents to exist already. Any IOException posts DiskFull and returns
	 * false.
	 */
	private boolean wr2AssetsByini() {
		boolean success = true;
		File dirFirstFile = new File(startpath);
		if (!dirFirstFile.exists())
			dirFirstFile.mkdirs();

		InputStream readStream = null;

		copiedCount = 0;
		InputStreamReader isReader = null;
		try {
			isReader = new InputStreamReader(
					readFromAssets("assets.txt"), "GBK");
		} catch (UnsupportedEncodingException e1) {
			Log.v("extapk", "2");
			e1.printStackTrace();
		}
		BufferedReader read = new BufferedReader(isReader);

		try {
			String tmpstr = read.readLine();
			if (tmpstr != null) {
				allfielen = Integer.parseInt(tmpstr);
			}

			FileOutputStream fos = null;
			while ((tmpstr = read.readLine()) != null) {
				File targetFile = new File(topath + "/" + tmpstr.toString().trim());
				File parentDir = new File(targetFile.getParent());
				if (!parentDir.exists())
					parentDir.mkdir();
				targetFile.createNewFile();

				fos = new FileOutputStream(targetFile);
				readStream = readFromAssets(tmpstr.toString().trim());

				try {
					if (readStream != null) {
						write2OutPutStrem(fos, readStream);
					}
				} finally {
					if (readStream != null)
						readStream.close();
					fos.close();
				}
				copiedCount++;
				// Checked after each file is fully written and closed, so stopping never leaves a
				// partly written file from this loop.
				if(((UpdateActivity) context).getMainloop() == null
						|| ((UpdateActivity) context).getMainloop().getIsFinish()) {
					Log.v("extapk", "1");
					return false;
				}
				// Uses the count from the first line: with 400 files listed, 100 copies give 25.
				relCount = (copiedCount * 100) / allfielen;
				if (relCount > 100)
					relCount = 100;
				String[] progress = { targetFile.getName(), String.valueOf(relCount), "1" };
				((UpdateActivity) context).postMsg(GeneralHandler.Progress, progress);
				lastProgress = relCount;
			}
		} catch (IOException e) {
			success = false;
			((UpdateActivity) context).postMsg(GeneralHandler.DiskFull);
			Log.v("extapk", "0");
		} finally {
			try {
				read.close();
			} catch (IOException e) {
			}
		}
		return success;
	}

	/**
	 * Sizes one buffer from available() and copies it with a single read and a single write; the
	 * output is flushed, and the caller closes both streams.
	 */
	private void write2OutPutStrem(OutputStream fos, InputStream readStream)
			throws IOException {
		byte[] buffer;
		BufferedInputStream bis = new BufferedInputStream(readStream);
		bis.available();
		buffer = new byte[bis.available()];

		bis.read(buffer);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bos.write(buffer);

		bos.flush();
	}

	/**
	 * Counts from the asset root; an IOException is ignored and whatever was counted so far is
	 * returned.
	 */
	public int getAllFileLlen() {
		try {
			countAllFileLen(paracontext.getAssets().list(""), startpath, null);
		} catch (IOException e) {
		}
		return allfielen;
	}

	/**
	 * Returns the versionCode of the named package, or -1 when it is not installed.
	 */
	public int getVerCode() {
		int verCode = -1;
		try {
			verCode = paracontext.getPackageManager().getPackageInfo(
					"com.veldeno.game", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("debug", e.getMessage());
		}
		return verCode;
	}

	/**
	 * Must run before any copy because it sets the context that progress and error messages go to;
	 * lastProgress of -1 marks that no progress has been sent yet.
	 */
	public boolean relase2mnt(Context context) {
		relCount = 0;
		lastProgress = -1;
		this.context = context;
		ad = new Ad();
		return wr2AssetsByini();
	}

	/**
	 * Copies the whole asset tree through copyfile into topath; a listing or copy failure posts
	 * DiskFull and returns false.
	 */
	public boolean releaseTomnt(String tarpath) {
		boolean success = true;
		String[] filelist = null;
		try {
			filelist = paracontext.getAssets().list("");
		} catch (IOException e) {
			((UpdateActivity) context).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}

		File dirFirstFile = new File(startpath);
		if (!dirFirstFile.exists())
			dirFirstFile.mkdirs();

		try {
			success = success && copyfile(filelist, topath, null);
		} catch (IOException e) {
			((UpdateActivity) context).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}
		return success;
	}
}
