/*
 * Base for fetchers that open one asset by path through an AssetManager, with subclasses supplying
 * the typed open and close steps. a(i_2) opens the asset and keeps the result in data, and a()
 * later passes that kept result to the close step.
 */
package com.bumptech.glide.load.a;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.i_2;

import java.io.IOException;

public abstract class a_2<T> implements DataFetcher<T> {
   private final AssetManager assetManager;
   private final String assetPath;
   private T data;

   public a_2(AssetManager assetManager, String assetPath) {
      this.assetManager = assetManager;
      this.assetPath = assetPath;
   }

   // Closes the loaded resource.
   protected abstract void a(T data) throws IOException;

   public void c() {
   }

   public void a() {
      // Does nothing if nothing was opened; an IOException from closing is only logged, at verbose
      // level, and never rethrown.
      if(this.data != null) {
         try {
            this.a(this.data);
         } catch (IOException e) {
            if(Log.isLoggable("AssetUriFetcher", 2)) {
               Log.v("AssetUriFetcher", "Failed to close data", e);
            }
         }
      }

   }

   public String b() {
      return this.assetPath;
   }

   public T a(i_2 priority) throws IOException {
      this.data = this.a(this.assetManager, this.assetPath);
      return this.data;
   }

   // Opens the resource at the given asset path.
   protected abstract T a(AssetManager assetManager, String path) throws IOException;
}
