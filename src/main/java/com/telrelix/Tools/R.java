package com.telrelix.Tools;

import android.util.Log;

import java.util.HashMap;

public final class R {
	private final static String R_NAME = "com.jalvaza.sdk.R";
	private static HashMap<String, Resource> resourceMap = new HashMap<String, Resource>();

	public static Resource getResource(String resourceName)
	{
		Resource resource = null;
		if(resourceMap.containsKey(resourceName))
		{
			Log.i("R" ,  resourceName + " already in resourceMap ");
			resource = resourceMap.get(resourceName);
		}
		else
		{
			Class cls = getClass(resourceName);
			if(cls != null)
			{
				Log.i("R" ,  resourceName + " put into resourceMap ");
				resource = new Resource(cls);
				resourceMap.put(resourceName, resource);
			}
		}
		return resource;
	}
	
	public static int getResourceValue(Resource targetRes , String resourceName)
	{
		return get(targetRes.rClass , resourceName);
	}

	private static Class getClass(String resourceName) {
		Class cls = null;
		final String className = R_NAME + "$" + resourceName;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}

	private static int get(Class rClass, String fieldName)
	{
		try {
			int result = -1;
			if(rClass != null && fieldName != null && !fieldName.equals(""))
			{
				result = (rClass.getField(fieldName)).getInt(new Object());
			}
			else
			{
				Log.e("R", "something is null ,can not get resource , return -1");
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	
}
