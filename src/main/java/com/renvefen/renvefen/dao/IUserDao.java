/*
 * Declares account operations: exit, password change, phone change and fetching its verify code,
 * reading the current user, changing the role and profile fields, and setting disturb. Each method
 * returns void and reports through IOperateCallBack. modifyUserInfo takes each profile field as
 * its own string argument.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IUserDao {

    public void userExit(Context context, IOperateCallBack callBack);

    public void modifyPassword(Context context, String oldPwd, String newPwd, IOperateCallBack callBack);

    public void getModifyPhoneVerifyCode(Context context, String phone, IOperateCallBack callBack);

    public void modifyPhone(Context context, String mp, String vc, String pwd, IOperateCallBack callBack);

    public void getCurrentUserInfo(Context context, IOperateCallBack callBack);

    public void modifyRole(Context context, String role, IOperateCallBack callBack);

    public void modifyUserInfo(Context context,String nn,String avt,String gdr,String birth,String zd,String con,String prv,String cty,String dtr,String gcd,String hbs,String sig,String intr,IOperateCallBack callBack);

    public void setDisturb(Context context, String disturb, IOperateCallBack callBack);
}
