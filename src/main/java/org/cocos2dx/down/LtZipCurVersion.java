/*
 * Keeps the resource version and the resource download address in two small INI-style text files,
 * and caches the current version in static fields. The constructor sets the shared base path and
 * loads mainVer from the [version] section; the static readers and writers then work on files
 * under that path. Reading is line by line: text after ';' is a comment, a [name] line opens a
 * section, and key=value pairs match case-insensitively. Every writer rebuilds the whole file in
 * memory and overwrites it, using \r\n line endings.
 */
package org.cocos2dx.down;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.veldeno.update.PathAndUrl;

public final class LtZipCurVersion {
	/**
	 * Static and replaced by the constructor, so the last instance created decides the path used
	 * by every static method.
	 */
	private static String curVerFilePath = PathAndUrl.RESOURCES_PATH;// 资源的基路径
	private static String curVerFileName = "versions.ini";// 当前版本记录文件
	/**
	 * Cached copy of mainVer; it is "0" when versions.ini is absent, unreadable or has no mainVer
	 * at construction.
	 */
	private static String curZipVersion;// 当前版本号
	private static String downUrlName = "downUrl.ini"; // 当前地址文件
	/**
	 * Kept only in memory; no method here stores it in a file.
	 */
	private static String newZipName;// zip新版本包号

	/**
	 * Construct this before using the static accessors, because it sets the base path and primes
	 * curZipVersion, and both are shared by them.
	 */
	public LtZipCurVersion(String filepat) {
		curVerFilePath = filepat;
		String value = "0";
		try {
			File f = new File(curVerFilePath + curVerFileName);

			if (f.exists()) {
				value = getProfileString(curVerFilePath + "/" + curVerFileName,
						"version", "mainVer", "0");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		curZipVersion = value;
	}

	/**
	 * 检验下载地址是否更新了
	 * 
	 * @param nwStr
	 *            新地址字串
	 */
	public static void checkDownUrl(String nwStr) {
		String str = getIniCurUrl();
		// An empty new address is ignored and an unchanged one causes no write; a stored "" and a
		// new "x" rewrites downUrl.ini with resUrl=x.
		if (nwStr.length() > 0 && !nwStr.equals(str)) {
			writeIniNewUrl(nwStr);
		}

	}

	/**
	 * Removes the first line after the [firstName] header whose key matches secondName and
	 * rewrites the file. Lines before the match are written back trimmed and lines after it
	 * unchanged. Returns false and leaves the file as it is when no such line follows the header.
	 */
	private static boolean delProfileString(String fileName, String firstName,
			String secondName) throws IOException {
		BufferedReader bin = new BufferedReader(new FileReader(fileName));
		try {
			String a, Firstline = "[" + firstName + "]";
			String sourc = "";
			int inSection = 0; // 是否找到第一个变量
			while ((a = bin.readLine()) != null) {
				String line = a.trim();
				String comment = "";
				if (line.split(";").length > 1) {
					comment = ";" + line.split(";")[1];
				}
				String temp = line.split(";")[0];
				if (inSection == 1) {// 读到变量
					temp = temp.trim();
					String key = temp.split("=")[0].trim();
					if (key.equalsIgnoreCase(secondName)) {
						inSection = 1;
						while ((a = bin.readLine()) != null) {
							sourc += a + "\r\n";
						}
						bin.close();
						BufferedWriter bwCheck = new BufferedWriter(
								new FileWriter(fileName, false));
						bwCheck.write(sourc);
						bwCheck.flush();
						bwCheck.close();
						return true;

					}
				}
				if (temp.equals(Firstline)) {
					inSection = 1;
				}
				sourc += line + "\r\n";
			}
		} catch (IOException e) {
			throw e;
		} finally {
			bin.close();
		}
		return false;
	}

	// ||获取当前版本
	public static String getCurIniVersion() {
		return curZipVersion;
	}

	/**
	 * Reads a file without sections, and the first line whose key matches wins. A bare key with no
	 * '=' yields Default, and a value that itself holds '=' is kept whole, so "resUrl=a=b" gives
	 * "a=b". A missing file throws from FileReader.
	 */
	private static String getDownUrlString(String fileName, String Key,
			String Default) throws IOException {

		BufferedReader bin = new BufferedReader(new FileReader(fileName));
		try {
			String a = null;

			while ((a = bin.readLine()) != null) {
				a = a.trim();
				String value = a.split(";")[0].trim();
				String vals[] = value.split("=");
				if (vals.length == 1) {
					if (vals[0].trim().equalsIgnoreCase(Key)) {
						return Default;

					}
				} else if (vals.length == 2) {
					if (vals[0].trim().equalsIgnoreCase(Key)) {
						return vals[1].trim();
					}
				} else if (vals.length > 2) {
					if (vals[0].trim().equalsIgnoreCase(Key)) {
						return value.substring(value.indexOf("=") + 1).trim(); // 存在=号

					}
				}

			}
		} finally {
			bin.close();
		}
		return Default;
	}

	/**
	 * 读取配置文件中某一节下指定键的值
	 */
	public static String getFirstVarIniFile(String FirstVar, String Key,
			String defValue) {
		final String fileName = curVerFilePath + "/" + curVerFileName;
		String res = null;
		try {
			res = getProfileString(fileName, FirstVar, Key, defValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取下载地址
	 */
	public static String getIniCurUrl() {
		String curUrl = "";
		try {
			// An absent file is created empty, and a file without a resUrl line gives "".
			File f = new File(PathAndUrl.RESOURCES_PATH + downUrlName);
			if (!f.exists()) {
				f.createNewFile();
			}
			curUrl = getDownUrlString(curVerFilePath + downUrlName, "resUrl", "");

		} catch (IOException e) {
			e.printStackTrace();
		}

		return curUrl;
	}

	/**
	 * Scans only lines after the [firstName] header; the next line holding both '[' and ']' ends
	 * the search with Default. Keys are parsed as in getDownUrlString, so "[version]" followed by
	 * "mainVer=3" returns "3".
	 */
	private static String getProfileString(String fileName, String firstName,
			String secondName, String Default) throws IOException {

		BufferedReader bin = new BufferedReader(new FileReader(fileName));
		try {
			String a, Firstline = "[" + firstName + "]";

			int inSection = 0; // 是否找到第一个变量
			while ((a = bin.readLine()) != null) {

				String temp = a.trim();
				temp = temp.split(";")[0];
				if (inSection == 1) {// 读到变量
					temp = temp.trim();

					if (temp.contains("[") && temp.contains("]")) {
						return Default; // 读到新的变量
					}
					String vals[] = temp.split("=");

					if (vals.length == 1) {
						if (vals[0].trim().equalsIgnoreCase(secondName)) {
							return Default;

						}
					} else if (vals.length == 2) {
						if (vals[0].trim().equalsIgnoreCase(secondName)) {
							return vals[1].trim();
						}
					} else if (vals.length > 2) {
						if (vals[0].trim().equalsIgnoreCase(secondName)) {
							return temp.substring(temp.indexOf("=") + 1).trim(); // 存在=号

						}
					}

				}
				if (temp.equals(Firstline)) {
					inSection = 1;
				}

			}
		} finally {
			bin.close();
		}
		return Default;

	}

	public static String getZipName() {
		return newZipName;
	}

	/**
	 * 忽略第一次变量
	 */
	public static boolean ignoreFirstVarIniFile(String FirstVar, String Key) {
		final String fileName = curVerFilePath + "/" + curVerFileName;
		boolean res = false;
		try {
			res = delProfileString(fileName, FirstVar, Key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Replaces the first line whose key matches with Key=Default, dropping that line's ';'
	 * comment, and returns true. With no match it appends Key=Default at the end and returns
	 * false, so false means appended rather than failed.
	 */
	private static boolean setDownUrlString(String fileName, String Key,
			String Default) throws IOException {

		BufferedReader bin = new BufferedReader(new FileReader(fileName));
		String sourc = "";
		try {
			String a;

			while ((a = bin.readLine()) != null) {
				String temp = a.trim();

				String vals[] = temp.split(";")[0].trim().split("=");

				if (vals[0].trim().equalsIgnoreCase(Key)) {

					temp = vals[0].trim() + "=" + Default;
					sourc += temp + "\r\n";
					while ((a = bin.readLine()) != null) {
						sourc += a + "\r\n";
					}
					bin.close();
					BufferedWriter bwCheck = new BufferedWriter(new FileWriter(
							fileName, false));
					bwCheck.write(sourc);
					bwCheck.flush();
					bwCheck.close();

					return true;
				}
				sourc += temp + "\r\n";

			}
			sourc += Key + "=" + Default + "\r\n";
			BufferedWriter bwCheck = new BufferedWriter(new FileWriter(
					fileName, false));
			bwCheck.write(sourc);
			bwCheck.flush();
			bwCheck.close();

		} catch (IOException e) {
			throw e;
		} finally {
			bin.close();
		}
		return false;
	}

	/**
	 * Section-aware writer that returns true only when an existing secondName line under
	 * [firstName] was replaced. The replaced line keeps its comment after two spaces, so
	 * "mainVer=2 ;x" set to 3 becomes "mainVer=3  ;x". If the section header never appears, a new
	 * header and the pair are appended at the end.
	 */
	private static boolean setProfileString(String fileName, String firstName,
			String secondName, String Default) throws IOException {

		BufferedReader bin = new BufferedReader(new FileReader(fileName));
		String sourc = "";
		int inSection = 0; // 是否找到第一个变量
		try {
			String a, Firstline = "[" + firstName + "]";

			while ((a = bin.readLine()) != null) {
				String line = a.trim();
				String comment = "";
				if (line.split(";").length > 1) {
					comment = ";" + line.split(";")[1];
				}

				String temp = line.split(";")[0];
				if (inSection == 1) {// 读到变量
					temp = temp.trim();
					// Reaching the next section without finding the key inserts the pair just
					// before that header.
					if (temp.contains("[") && temp.contains("]")) {
						sourc += secondName + "=" + Default + "\r\n";
						inSection = 0; // 读到新的变量
					}
					String vals[] = temp.split("=");

					String Key = vals[0].trim();
					if (Key.equalsIgnoreCase(secondName)) {

						temp = Key + "=" + Default + "  " + comment;
						sourc += temp + "\r\n";
						while ((a = bin.readLine()) != null) {
							sourc += a + "\r\n";
						}
						bin.close();
						BufferedWriter bwCheck = new BufferedWriter(
								new FileWriter(fileName, false));
						bwCheck.write(sourc);
						bwCheck.flush();
						bwCheck.close();

						return true;
					}
				}
				if (temp.equals(Firstline)) {
					inSection = 1;
				}
				sourc += line + "\r\n";
			}
		} catch (IOException e) {
			throw e;
		} finally {
			bin.close();
		}
		if (inSection == 0) {
			sourc += "[" + firstName + "]" + "\r\n";
		}
		sourc += secondName + "=" + Default + "\r\n";
		BufferedWriter bwCheck = new BufferedWriter(
				new FileWriter(fileName, false));
		bwCheck.write(sourc);
		bwCheck.flush();
		bwCheck.close();
		return false;
	}

	public static void setZipName(String str) {
		newZipName = str;
	}

	/**
	 * 把新的资源地址写入文件
	 * 
	 * @param nwStr
	 *            新地址字串
	 */
	public static void writeIniNewUrl(String nwStr) {
		try {
			File f = new File(PathAndUrl.RESOURCES_PATH + downUrlName);
			if (!f.exists()) {
				f.createNewFile();
			}

			setDownUrlString(curVerFilePath + downUrlName, "resUrl", nwStr);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写入新版本
	 * 
	 * @param str
	 *            新版本号
	 */
	public static void writeIniNewVer(String str) {
		try {
			// setProfileString opens the file for reading before it writes, so the file has to
			// exist.
			File f = new File(PathAndUrl.RESOURCES_PATH + curVerFileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			setProfileString(curVerFilePath + curVerFileName, "version",
					"mainVer", str);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The cached version is updated even when the file write failed, so getCurIniVersion can
		// differ from the file.
		LtZipCurVersion.curZipVersion = str;
	}

	/**
	 * Sets the cached version read by getCurIniVersion, not newZipName; nothing is written to
	 * disk.
	 */
	public static void writeZipName(String str) {
		LtZipCurVersion.curZipVersion = str;
	}

}
