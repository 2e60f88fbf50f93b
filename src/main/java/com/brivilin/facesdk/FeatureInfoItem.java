/*
 * Holds one stored face feature: its raw bytes, an optional FaceFeature built from them, and the
 * user id, index, priority, similarity set, name and time that the database manager reads and
 * writes. Constructors whose byte array comes last build the FaceFeature at once. Those that take
 * the array first only store it, leaving mstFeature null. Unset fields read back as 0, -1 for
 * priority, or null.
 */
package com.brivilin.facesdk;

import com.sensetime.faceapi.FaceFeature;

import java.io.Serializable;

public class FeatureInfoItem implements Serializable {
	private static final long serialVersionUID = -5385633168842739630L;

	private int featureIndex = 0;
	
	private int featureUserID = 0;
	
	public byte[] mByteFeature = null;
	
	/**
	 * Built only by the constructors that take the array last; no setter rebuilds it.
	 */
	public FaceFeature mstFeature = null;
	
	/**
	 * -1 remains when a constructor without a priority argument is used.
	 */
	private int featurePriority = -1;
	
	private String featureSimilaritySet = null;
	
	private String featureTime = null;
	
	private String featureName = null;
	
	public FeatureInfoItem()
	{
	}
	
	public FeatureInfoItem(byte[] feature)
	{
		mByteFeature = feature;
		mstFeature = new FaceFeature(mByteFeature);
	}
	
	public FeatureInfoItem(int userID,byte[] feature)
	{
		mByteFeature = feature;
		featureUserID = userID;
		mstFeature = new FaceFeature(mByteFeature);
	}
	public FeatureInfoItem(int index,int userID,byte[] feature)
	{
		mByteFeature = feature;
		featureIndex = index;
		featureUserID = userID;
		mstFeature = new FaceFeature(mByteFeature);
	}
	/**
	 * Stores the bytes without creating a FaceFeature, so getSTFeature returns null for this item.
	 */
	public FeatureInfoItem(byte[] feature,int index,int userID)
	{
		mByteFeature = feature;
		featureIndex = index;
		featureUserID = userID;
	}
	public FeatureInfoItem(byte[] feature,int index, int userID, String time)
	{
		mByteFeature = feature;
		featureIndex = index;
		featureUserID = userID;
		featureTime = time;
	}
	public FeatureInfoItem(byte[] feature, int userID, int priority, String sSet, String name, String time)
	{
		mByteFeature = feature;
		featureUserID = userID;
		featurePriority = priority;
		featureSimilaritySet = sSet;
		featureName = name;
		featureTime = time;
	}
	public byte[] getFeature()
	{
		return mByteFeature;
	}
	public int getFeatureIndex()
	{
		return  featureIndex;
	}
	public int getFeatureUserID()
	{
		return featureUserID;
	}
	
	public FaceFeature getSTFeature()
	{
		return mstFeature;
	}
	
	/**
	 * Returns the same array as getFeature.
	 */
	public byte[] getSTFeatureLiveness()
	{
		return mByteFeature;
	}
	
	public String getmFeatureName() {
		return featureName;
	}

	public int getmFeaturePriority() {
		return featurePriority;
	}

	public String getmFeatureSimilaritySet() {
		return featureSimilaritySet;
	}
	
	public String getmFeatureTime() {
		return featureTime;
	}
	
	/**
	 * Replaces only the raw bytes; mstFeature keeps whatever it held before.
	 */
	public void setFeature(byte[] feature)
	{
		 mByteFeature = feature;
	}
	public void setFeatureIndex(int index)
	{
		featureIndex = index;
	}
	public void setFeatureUserID(int userID)
	{
		featureUserID = userID;
	}

	public void setmFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public void setmFeaturePriority(int featurePriority) {
		this.featurePriority = featurePriority;
	}

	public void setmFeatureSimilaritySet(String featureSimilaritySet) {
		this.featureSimilaritySet = featureSimilaritySet;
	}
	
	public void setmFeatureTime(String featureTime) {
		this.featureTime = featureTime;
	}
}
