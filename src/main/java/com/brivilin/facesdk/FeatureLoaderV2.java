/*
 * Reloads type-1 feature records and rebuilds the native face database from them, run as a
 * background task. It empties the owner's group and user-id lists, fetches the records under
 * featureLock, appends them to allFeatureList and passes them to loadFeatureList. It then
 * allocates excludedGroup + 1 native groups and initializes each group held in dbFaceGroups with
 * its features, the user ids at the same index, the feature count, the feature length and a
 * capacity. dbMode is set to 1 only after all of this.
 */
package com.brivilin.facesdk;

import android.util.Log;

import com.brivilin.mipsfacesdk.mipsFaceProNative;

import java.util.List;

class FeatureLoaderV2 implements Runnable {
    final mipsFaceTrackLivenessTensorFlowV2 owner;
    FeatureLoaderV2(mipsFaceTrackLivenessTensorFlowV2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.dbFaceGroups.size() > 0){
            owner.dbFaceGroups.clear();
        }

        if(owner.userIdLists.size() > 0){
            owner.userIdLists.clear();
        }


        owner.featureLock.lock();
        long start = System.currentTimeMillis();
        List tmpList = mipsFaceTrackLivenessTensorFlowV2.faceSearchDb.getAllFeatureInfosLivenessByType(1);
        if(tmpList != null && tmpList.size() > 0){
            owner.allFeatureList.add(tmpList);
            owner.loadFeatureList(tmpList, 1);
            Log.d("FaceTrack","priority:"+ 1 +", size:" + tmpList.size() + ",thread name:" + Thread.currentThread().getName() + ",get info take time:" + (System.currentTimeMillis() - start));
        }
        owner.featureLock.unlock();

        mipsFaceTrackLivenessTensorFlowV2.faceProNative.mallocFaceDB(owner.excludedGroup + 1);
        if(owner.dbFaceGroups != null && owner.dbFaceGroups.size() > 0 && mipsFaceTrackLivenessTensorFlowV2.faceProNative != null){
            for (int j = 0; j < owner.dbFaceGroups.size(); j++){
                // Capacity depends on the group index: 0 uses group0Capacity, 1 to 4 share
                // frequentQueryCap, 5 uses group5Capacity, and any higher index keeps 0; for
                // example, group 3 gets frequentQueryCap.
                int capacity = 0;
                if(j == 0){
                    capacity = owner.group0Capacity;
                }else if(j >= 1 && j <= 4){
                    capacity = owner.frequentQueryCap;
                }else if(j == 5){
                    capacity = owner.group5Capacity;
                }
                mipsFaceTrackLivenessTensorFlowV2.faceProNative.initFaceDB(owner.dbFaceGroups.get(j), owner.userIdLists.get(j), owner.dbFaceGroups.get(j).size(), mipsFaceProNative.getFeatureLen(), capacity, j);
            }
        }

        owner.dbMode = 1;
    }
}
