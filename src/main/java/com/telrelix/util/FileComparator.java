package com.telrelix.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders directories before files. Among files, or among directories, the larger size from
 * FileUtil.getFileSize comes first and equal sizes compare as 0.
 */
public class FileComparator  implements Comparator<File>
{

	@Override
	public int compare(File paramT1, File paramT2) {
		
		// Only the sign is used by sorting. -1000 puts paramT1 first and 1000 puts paramT2 first.
		int result = -1000;
		
		if(paramT1.isDirectory() && !paramT2.isDirectory())
		{
			result = -1000;
		}else if(!paramT1.isDirectory() && paramT2.isDirectory())
		{
			result = 1000;
		}else
		{
			long firstSize =  FileUtil.getFileSize(paramT1);
			long secondSize =  FileUtil.getFileSize(paramT2);
			 if(firstSize == secondSize)
			{
				result = 0;
			}else if(firstSize > secondSize)
			{
				result = -1000;
			}else
			{
				result = 1000;
			}
		}
		
		return result;
	}

}
