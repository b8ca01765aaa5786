/*
 * A string list whose contains() ignores letter case, so "NEWS" matches a stored "news".
 */
package com.lornerix.vibesnews;

import java.util.ArrayList;

public class ignoreCapitalsList extends ArrayList<String >{

	@Override
	public boolean contains(Object object) {
		String paramStr = (String) object;
		for(String str: this){
			if(paramStr.equalsIgnoreCase(str))
				return true;
		}
		return false;
	}
}
