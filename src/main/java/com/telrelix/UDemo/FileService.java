/*
 * Persists a download record as an XML file named "<fileName>.rec" in the given directory using
 * dom4j. createDownloadRecord writes the fixed fields, updateDownloadRecord rewrites downloadSize
 * and replaces the data element with one thread element per entry, getDownloadRecord parses it
 * back, and delete removes it. All four methods must build the same file name. Read and write
 * failures are printed rather than thrown.
 */
package com.telrelix.UDemo;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class FileService {

	private Context mContext;

	public FileService(Context context) {
		mContext = context;
	}
	
	/**
	 * Read-modify-write of the file; it expects the file created by createDownloadRecord,
	 * otherwise the read throws and nothing is written.
	 */
	public synchronized void updateDownloadRecord(DownloadRecord downloadRecord, String path, String fileName) {
		try {
			// 记录文件生成路径
			File file = new File(path + "/" + fileName + ".rec");
			SAXReader reader = new SAXReader();
			Document doc = reader.read(file);
			// 读取根节点
			Element eDownloadRecord = doc.getRootElement();

			// If downloadSize is missing this throws a NullPointerException, which is caught and
			// printed, and the file stays unchanged.
			Element eDownloadSize = eDownloadRecord.element("downloadSize");
			eDownloadSize.setText(String.valueOf(downloadRecord.getDownloadSize()));

			// 读取Data项
			Element eData = eDownloadRecord.element("data");
			// Removing and re-adding the data element replaces all old thread entries instead of
			// appending to them.
			if (eData != null)
				eDownloadRecord.remove(eData);
			eData = eDownloadRecord.addElement("data");
			// 把新的下载数据填入到Data项
			Map<Integer, Integer> data = downloadRecord.getData();
			// Example: a map {1=40, 2=0} becomes two thread elements with threadId 1, pos 40 and
			// threadId 2, pos 0.
			for (Integer i : data.keySet()) {
				Element eThead = eData.addElement("thread");
				eThead.addAttribute("threadId", String.valueOf(i));
				eThead.addAttribute("pos", String.valueOf(data.get(i)));
			}

			try {
				// FileWriter truncates, so the whole document is written fresh.
				XMLWriter writer = new XMLWriter(new FileWriter(file));
				writer.write(doc);
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the file is absent or cannot be parsed.
	 */
	public DownloadRecord getDownloadRecord(String path,String fileName) {
		try {
			// 记录文件生成路径
			DownloadRecord downloadRecord=new DownloadRecord();
			File file = new File(path + "/" + fileName + ".rec");
			if(!file.exists()){
				downloadRecord=null;
			}else{
			SAXReader reader = new SAXReader();
			Document doc = reader.read(file);
			// 读取根节点
			Element eDownloadRecord = doc.getRootElement();

			// 读取记录各项			
			downloadRecord.setBlock(Integer.parseInt(eDownloadRecord.elementText("block")));
			// A missing or non-numeric field throws NumberFormatException, caught below, so a
			// damaged record yields null and the caller starts over.
			downloadRecord.setDownloadSize(Integer.parseInt(eDownloadRecord.elementText("downloadSize")));
			downloadRecord.setDownloadUrl(eDownloadRecord.elementText("downloadUrl"));
			downloadRecord.setFileName(eDownloadRecord.elementText("fileName"));
			downloadRecord.setFileSize(Integer.valueOf(eDownloadRecord.elementText("fileSize")));
			downloadRecord.setRecordPath(eDownloadRecord.elementText("recordPath"));
			downloadRecord.setSavePath(eDownloadRecord.elementText("savePath"));
			downloadRecord.setCachePath(eDownloadRecord.elementText("cachePath"));
			downloadRecord.setThreadNum(Integer.valueOf(eDownloadRecord.elementText("threadNum")));

			// 读取Data项
			Element eData = eDownloadRecord.element("data");
			// With no data element or no thread children, the record is returned without calling
			// setData.
			if (eData != null) {
				Iterator<Element> iter = eData.elementIterator("thread");
				if (iter.hasNext()) {
					ConcurrentHashMap<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
					while (iter.hasNext()) {
						Element e = iter.next();
						// If threadId values repeat, the last one read wins.
						data.put(
								Integer.parseInt(e.attributeValue("threadId")),
								Integer.parseInt(e.attributeValue("pos")));
					}
					downloadRecord.setData(data);
					return downloadRecord;
				}
			}
		}
			return downloadRecord;
		} catch (Exception e) {
			// Returning null makes FileDownloader query the server again and create a fresh
			// record.
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    }
		return null;
	}
	
	/// <summary>
	/// 保存下载记录
	/// </summary>
	 public void createDownloadRecord(DownloadRecord downloadRecord,String path,String fileName)
	{
	   // No data element is written; the first updateDownloadRecord call adds it.
	   Document doc = DocumentHelper.createDocument();
	   //建立根节点
	   Element eDownloadRecord= doc.addElement("downloadRecord");
	   Element eFileName = eDownloadRecord.addElement("fileName");
	   eFileName.setText(downloadRecord.getFileName());
	   Element eDownloadSize = eDownloadRecord.addElement("downloadSize");	     
	   eDownloadSize.setText(String.valueOf(downloadRecord.getDownloadSize()));
	   Element eSavePath = eDownloadRecord.addElement("savePath");
	   eSavePath.setText(downloadRecord.getSavePath());
	   Element eFileSize = eDownloadRecord.addElement("fileSize");
	   eFileSize.setText(String.valueOf(downloadRecord.getFileSize()));
	   Element eRecordPath = eDownloadRecord.addElement("recordPath");
	   eRecordPath.setText(downloadRecord.getRecordPath());
	   Element eCachePath= eDownloadRecord.addElement("cachePath");
	   eCachePath.setText(downloadRecord.getCachePath());
	   Element eDownloadUrl = eDownloadRecord.addElement("downloadUrl");
	   eDownloadUrl.setText(downloadRecord.getDownloadUrl());
	   Element eBlock = eDownloadRecord.addElement("block");
	   eBlock.setText(String.valueOf(downloadRecord.getBlock()));
	   Element eThreadNum = eDownloadRecord.addElement("threadNum");
	   eThreadNum.setText(String.valueOf(downloadRecord.getThreadNum()));
	   
	   XMLWriter writer;
	    try {
	        File file=new File(path+"/"+fileName+".rec");
	        FileUtil.sureFileExists(file);
	        writer = new XMLWriter(new FileWriter(file));
	        writer.write(doc); //把doc对象写入file里
	        writer.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}  
	 
	/**
	 * 下载完成后删除记录文件
	 */
	public void delete(String path,String fileName) {
		File file=new File(path+"/"+fileName+".rec");
		file.delete();
	}
}
