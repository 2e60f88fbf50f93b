/*
 * Holds the cmd and seqId shared by JSON request objects.
 */
package com.lantedor.android.tdxface.alive.protocol;

import java.io.Serializable;

public abstract class BaseJsonRequest implements Serializable {
	protected String cmd ="";// 不允许为null 否则就序列化成null
    protected String seqId="";// 不允许为null 否则就序列化成null
	public String getCmd() {
		return cmd;
	}
	public String getSeqId() {
		return seqId;
	}
	/**
	 * Setters accept null, which undoes the empty-string defaults.
	 */
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}
    
    
}
