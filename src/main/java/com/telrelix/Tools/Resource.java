/*
 * Wraps a class that R looks up and reads int fields from.
 */
package com.telrelix.Tools;

public class Resource
{

	Class rClass = null;
	
	Resource(Class targetClass){
		rClass = targetClass;
	}
}
