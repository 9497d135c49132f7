/*
 * Holds configuration paths and a ClasslistDto, read and written through plain getters and
 * setters.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 项目配置文件对象
 */
public class ConfigDto extends BaseDto {

	private static final long serialVersionUID = -7857897396784402466L;
	
	/**
	 * 接口访问API的根路径
	 */
	private String rootpageUrl;
	
	/**
	 * 首页请求地址
	 */
	private String relative;
	
	/**
	 * 搜索地址
	 */
	private String search;
	
	/**
	 * 栏目主页用的接口路径
	 */
	private String typeUrl;
	/**
	 * 列表用的接口路径
	 */
	private ClasslistDto classlist;

	public String getRootpageUrl() {
		return rootpageUrl;
	}

	public void setRootpageUrl(String rootpageUrl) {
		this.rootpageUrl = rootpageUrl;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getRelative() {
		return relative;
	}

	public void setRelative(String relative) {
		this.relative = relative;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Concatenates without separators, and null fields appear as the text null; e.g.
		// rootpageUrl "a", relative "b", search null gives "abnull". typeUrl and classlist are
		// left out.
		String rootInfo = rootpageUrl+relative+search;
		return rootInfo;
	}
	public ClasslistDto getClasslist() {
		return classlist;
	}

	/**
	 * Stores the reference as given; no copy is made.
	 */
	public void setClasslist(ClasslistDto classlist) {
		this.classlist = classlist;
	}
	public String getTypeUrl() {
		return typeUrl;
	}

	public void setTypeUrl(String typeUrl) {
		this.typeUrl = typeUrl;
	}
}
