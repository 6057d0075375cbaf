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
	public int compare(File first, File second) {
		
		// Only the sign is used by sorting. -1000 puts first first and 1000 puts second first.
		int result = -1000;
		
		if(first.isDirectory() && !second.isDirectory())
		{
			result = -1000;
		}else if(!first.isDirectory() && second.isDirectory())
		{
			result = 1000;
		}else
		{
			long firstSize =  FileUtil.getFileSize(first);
			long secondSize =  FileUtil.getFileSize(second);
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
