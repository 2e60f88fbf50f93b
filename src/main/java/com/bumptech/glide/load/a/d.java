/*
 * Asset fetcher whose data is the ParcelFileDescriptor taken from the AssetFileDescriptor that
 * AssetManager.openFd returns; releasing it closes that descriptor.
 */
package com.bumptech.glide.load.a;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class d extends a_2 {
   public d(AssetManager assetManager, String path) {
      super(assetManager, path);
   }

   protected void a(ParcelFileDescriptor descriptor) throws IOException {
      descriptor.close();
   }

   /**
    * Bridges the base class's Object-typed close step; data of any other type throws
    * ClassCastException.
    */
   protected void a(Object data) throws IOException {
      this.a((ParcelFileDescriptor)data);
   }

   protected Object a(AssetManager assetManager, String path) throws IOException {
      return this.b(assetManager, path);
   }

   protected ParcelFileDescriptor b(AssetManager assetManager, String path) throws IOException {
      return assetManager.openFd(path).getParcelFileDescriptor();
   }
}
