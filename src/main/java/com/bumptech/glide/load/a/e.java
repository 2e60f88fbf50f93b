/*
 * Fetches a ParcelFileDescriptor for a content Uri, opened read-only through the ContentResolver's
 * asset file descriptor and closed directly on release.
 */
package com.bumptech.glide.load.a;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class e extends g {
   public e(Context context, Uri uri) {
      super(context, uri);
   }

   protected void a(ParcelFileDescriptor descriptor) throws IOException {
      descriptor.close();
   }

   /**
    * Bridges the Object-typed close step; an argument that is not a ParcelFileDescriptor throws
    * ClassCastException.
    */
   protected void a(Object data) throws IOException {
      this.a((ParcelFileDescriptor)data);
   }

   /**
    * Object-typed opener that forwards to a(Uri, ContentResolver), so a Uri with no file behind it
    * surfaces as FileNotFoundException.
    */
   protected Object b(Uri uri, ContentResolver resolver) throws FileNotFoundException {
      return this.a(uri, resolver);
   }

   protected ParcelFileDescriptor a(Uri uri, ContentResolver resolver) throws FileNotFoundException {
      return resolver.openAssetFileDescriptor(uri, "r").getParcelFileDescriptor();
   }
}
