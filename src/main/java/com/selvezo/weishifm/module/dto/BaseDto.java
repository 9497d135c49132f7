/*
 * Serializable base for data objects, with a pass-through parse hook and a Gson debug log.
 */
package com.selvezo.weishifm.module.dto;

import com.selvezo.weishifm.utils.Log;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: Dto基类
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 1213087319218529863L;
	
	public BaseDto(){}
	/**
	 * @Description 解析主体
	 * @param obj
	 *            需要解析数据所在的JSONObject
	 * @return
	 * @throws Exception
	 */
	public Object analyseBody(JSONObject obj) throws Exception {
		return obj;
	}
	
	/**
	 * @Description 打印对象内容
	 */
	public void printInfo(){
		Gson gs = new Gson();
		// Tag and prefix are the runtime subclass's simple name, so each subclass logs under its
		// own tag.
		Log.d(this.getClass().getSimpleName(),this.getClass().getSimpleName()+"="+gs.toJson(this));
	}
	

}
