/*
 * Result of NetUtil.sendMessage: parsed JSON on success; otherwise an ERRCODE_ value and a
 * description, with response left null.
 */
package com.qualatec.piaolalayx.network;

import org.json.JSONObject;

/** 
* 回应给UI的信息类
* 只包括正确返回时的回应数据，错误返回时，不论http还是其他原因一律翻译成为错误对象回应给UI层
*/
public class Response {
	public JSONObject response;// Http数据
	public int errCode;
	public String desc;// 错误信息，可以为空
}
