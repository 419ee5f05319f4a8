package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

/**
 * Baby requests (babyparent/*); outcomes go to the callback. In addBaby and editBaby a null field
 * is left unchanged: nm name, gd gender, bd birthday, zd zodiac, cs constellation, pv province,
 * ct city, dt district, ac area code, hbs hobbies, algc allergies, rel the user's relation.
 */
public interface IBabyDao {

    public void getBabyList(Context context, IOperateCallBack callBack);

    public void addBaby(Context context, String nm, String gd, String bd, String zd, String cs, String pv, String ct, String dt, String ac, String hbs, String algc, String rel, IOperateCallBack callBack);

    public void editBaby(Context context, String id, String nm, String gd, String bd, String zd, String cs, String pv, String ct, String dt, String ac, String hbs, String algc, String rel, IOperateCallBack callBack);

    public void deleteBaby(Context context, String babyId, IOperateCallBack callBack);
}
