/*
 * Asset fetcher whose data is an InputStream from AssetManager.open, closed when the base class
 * releases it.
 */
package com.bumptech.glide.load.a;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class h extends a_2 {
   public h(AssetManager assetManager, String path) {
      super(assetManager, path);
   }

   protected void a(InputStream stream) throws IOException {
      stream.close();
   }

   /**
    * Casts the base class's Object data back to InputStream before closing; any other type throws
    * ClassCastException.
    */
   protected void a(Object data) throws IOException {
      this.a((InputStream)data);
   }

   protected Object a(AssetManager assetManager, String path) throws IOException {
      return this.b(assetManager, path);
   }

   protected InputStream b(AssetManager assetManager, String path) throws IOException {
      return assetManager.open(path);
   }
}
