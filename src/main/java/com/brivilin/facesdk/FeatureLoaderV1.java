/*
 * Runs as a background task that reloads type-1 feature records into the owner: it empties the
 * owner's group lists, fetches the records from dbManager under dbLock, appends them to
 * allFeatureList and hands them to splitFeatureList with priority 1.
 */
package com.brivilin.facesdk;

import android.util.Log;

import java.util.List;

class FeatureLoaderV1 implements Runnable {
    final mipsFaceTrackLivenessTensorFlowV1 owner;
    FeatureLoaderV1(mipsFaceTrackLivenessTensorFlowV1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.featureGroups.size() > 0){
            owner.featureGroups.clear();
        }

        if(owner.userIdGroups.size() > 0){
            owner.userIdGroups.clear();
        }


        owner.dbLock.lock();
        long start = System.currentTimeMillis();
        List tmpList = mipsFaceTrackLivenessTensorFlowV1.dbManager.getAllFeatureInfosLivenessByType(1);
        if(tmpList != null && tmpList.size() > 0){
            owner.allFeatureList.add(tmpList);
            owner.splitFeatureList(tmpList, 1);
            Log.d("FaceTrack","priority:"+ 1 +", size:" + tmpList.size() + ",thread name:" + Thread.currentThread().getName() + ",get info take time:" + (System.currentTimeMillis() - start));
        }
        owner.dbLock.unlock();
        // Set after the lock is released, so dbMode becomes 1 even when the query returned null or
        // no records.
        owner.dbMode = 1;
    }
}
