/*
 * Data object holding a list of LiveItemDto rows plus five string fields, all set through setters.
 */
package com.selvezo.weishifm.module.dto;

import java.util.List;

/**
 * Declares no serialVersionUID, so Java computes one from the class shape.
 */
public class LiveDto extends BaseDto {
    /**
     * Unlike IndexDto's list, rows has no initial value, so getRows returns null until setRows is
     * called.
     */
    private List<LiveItemDto> rows;
    private String shoubo;
    private String column;
    private String zhuchiren;
    private String jiabin;
    private String brief;
    
	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getZhuchiren() {
		return zhuchiren;
	}

	public void setZhuchiren(String zhuchiren) {
		this.zhuchiren = zhuchiren;
	}

	public String getJiabin() {
		return jiabin;
	}

	public void setJiabin(String jiabin) {
		this.jiabin = jiabin;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getShoubo() {
		return shoubo;
	}

	public void setShoubo(String shoubo) {
		this.shoubo = shoubo;
	}

    public List<LiveItemDto> getRows() {
        return rows;
    }

    public void setRows(List<LiveItemDto> rows) {
        this.rows = rows;
    }
}
