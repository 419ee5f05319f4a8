package com.renvefen.renvefen.obj;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 幼儿园权限控制
 */
public class QuanPrivilege {
	
	/**
	 * 此方法用于验证有无权限
	 * @param userid 用户ID
	 * @param authorId 微群主
	 * @param privilege 用户在微群中所拥有的权限
	 * @param param 想验证的权限码
	 * @return true-拥有此权限 false-没有此权限
	 */
	public static Boolean check(String userid,
			String authorId,String privilege,int param){
		// The group owner passes every check whatever the privilege string says.
		if(!TextUtils.isEmpty(userid)&&userid.equals(authorId)){
			return true;
		}
		if(TextUtils.isEmpty(privilege))
			return false;
		
		// "ALL" grants everything. Otherwise the string is a comma list matched exactly, e.g.
		// "1,5,12" grants 5 but not 2.
		if(privilege.equals("ALL")){
			return true;
		}else{
			List<String> params=Arrays.asList(privilege.split(","));
			if(params.contains(String.valueOf(param))){
				return true;
			}else{
				return false;
			}
		}
	}
	
}
