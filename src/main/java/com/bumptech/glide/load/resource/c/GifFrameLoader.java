/*
 * Plays a GIF one frame at a time, showing each frame at its scheduled moment. start allows
 * loading and requests a frame. When a_2 gets its bitmap it posts itself to the handler for its
 * target time, and c_2 passes it to onFrameReady, which makes it current, tells the listener its
 * index, hands the previous frame to Glide.a and requests the next. The d and e flags keep at most
 * one request in flight, and after clear h sends late frames to Glide.a without showing them.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.b.GifDecoder;

import java.security.MessageDigest;
import java.util.UUID;

class GifFrameLoader {
   // Notified with the index of each frame that becomes current.
   private final GifFrameLoader.b_2 a;
   /**
    * Receives message 1 for a frame that is due and message 2 for a target to pass to Glide.a.
    */
   private final Handler handler;
   // Whether frames are being loaded.
   private boolean d = false;
   // Whether a frame load is in flight.
   private boolean e = false;
   // Set once the loader has been cleared.
   private boolean h;
   private final GifDecoder gifDecoder;
   private com.bumptech.glide.c_2<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;
   // The frame currently shown.
   private GifFrameLoader.a_2 g;

   public GifFrameLoader(Context context, GifFrameLoader.b_2 listener, GifDecoder decoder, int width, int height) {
      this(listener, decoder, (Handler)null, a(context, decoder, width, height, Glide.a(context).a()));
   }

   /**
    * Only the default main-looper handler gets the c_2 callback; a supplied handler must route
    * what values 1 and 2 itself.
    */
   GifFrameLoader(GifFrameLoader.b_2 listener, GifDecoder decoder, Handler handler, com.bumptech.glide.c_2<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder) {
      if(handler == null) {
         handler = new Handler(Looper.getMainLooper(), new GifFrameLoader.c_2());
      }

      this.a = listener;
      this.gifDecoder = decoder;
      this.handler = handler;
      this.requestBuilder = requestBuilder;
   }

   private static com.bumptech.glide.c_2<GifDecoder, GifDecoder, Bitmap, Bitmap> a(Context context, GifDecoder decoder, int width, int height, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
      h frameDecoder = new h(bitmapPool);
      g frameLoader = new g();
      com.bumptech.glide.load.b_2 encoder = com.bumptech.glide.load.resource.a_2.b();
      return Glide.b(context).a(frameLoader, GifDecoder.class).a(decoder).a(Bitmap.class).b(encoder).b(frameDecoder).b(true).b(com.bumptech.glide.load.b.b_2.NONE).b(width, height);
   }

   private void loadNextFrame() {
      // e is cleared only in onFrameReady, so loads run strictly one after another.
      if(this.d && !this.e) {
         this.e = true;
         this.gifDecoder.a();
         // Uses uptimeMillis because sendMessageAtTime schedules on that clock; at uptime 5000
         // with gifDecoder.b() returning 100, the frame is due at 5100.
         long targetTime = SystemClock.uptimeMillis() + (long)this.gifDecoder.b();
         GifFrameLoader.a_2 target = new GifFrameLoader.a_2(this.handler, this.gifDecoder.d(), targetTime);
         // A fresh d per load; its random UUID makes it unequal to any earlier one.
         this.requestBuilder.b(new GifFrameLoader.d()).a(target);
      }
   }

   public void clear() {
      // A frame still in flight arrives later, sees h set and goes to Glide.a without being shown.
      this.stop();
      if(this.g != null) {
         Glide.a(this.g);
         this.g = null;
      }

      this.h = true;
   }

   public Bitmap getCurrentFrame() {
      return this.g != null?this.g.a():null;
   }

   void onFrameReady(GifFrameLoader.a_2 target) {
      if(this.h) {
         this.handler.obtainMessage(2, target).sendToTarget();
      } else {
         GifFrameLoader.a_2 previous = this.g;
         this.g = target;
         // The listener is told before the previous frame is handed off; if stopped, loadNextFrame
         // returns without requesting another.
         this.a.b(target.index);
         if(previous != null) {
            this.handler.obtainMessage(2, previous).sendToTarget();
         }

         this.e = false;
         this.loadNextFrame();
      }

   }

   public void setFrameTransformation(com.bumptech.glide.load.g<Bitmap> transformation) {
      if(transformation == null) {
         throw new NullPointerException("Transformation must not be null");
      } else {
         // Only loads started afterwards use the new builder.
         this.requestBuilder = this.requestBuilder.b(new com.bumptech.glide.load.g[]{transformation});
      }
   }

   public void start() {
      // Ignored while running; resetting h lets a cleared loader play again.
      if(!this.d) {
         this.d = true;
         this.h = false;
         this.loadNextFrame();
      }

   }

   public void stop() {
      // Does not cancel a pending load; its frame still becomes current when it arrives.
      this.d = false;
   }

   private class c_2 implements Handler.Callback {
      public boolean handleMessage(Message message) {
         // Returns true only for message 1; after message 2 it returns false, so the Handler's own
         // handleMessage also runs.
         if(message.what == 1) {
            GifFrameLoader.a_2 target = (GifFrameLoader.a_2)message.obj;
            GifFrameLoader.this.onFrameReady(target);
            return true;
         } else {
            if(message.what == 2) {
               Glide.a((GifFrameLoader.a_2)message.obj);
            }

            return false;
         }
      }
   }

   static class a_2 extends com.bumptech.glide.g.b.g<Bitmap> {
      // The loaded frame bitmap.
      private Bitmap d;
      private final Handler handler;
      private final int index;
      private final long targetTime;

      public a_2(Handler handler, int index, long targetTime) {
         this.handler = handler;
         this.index = index;
         this.targetTime = targetTime;
      }

      public Bitmap a() {
         return this.d;
      }

      /**
       * A frame arriving after targetTime is delivered as soon as the handler is free.
       */
      public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> animation) {
         this.d = resource;
         Message message = this.handler.obtainMessage(1, this);
         this.handler.sendMessageAtTime(message, this.targetTime);
      }
   }

   public interface b_2 {
      void b(int frameIndex);
   }

   static class d implements com.bumptech.glide.load.c_2 {
      private final UUID uuid;

      public d() {
         this(UUID.randomUUID());
      }

      d(UUID uuid) {
         this.uuid = uuid;
      }

      public boolean equals(Object other) {
         boolean result;
         if(other instanceof GifFrameLoader.d) {
            result = ((GifFrameLoader.d)other).uuid.equals(this.uuid);
         } else {
            result = false;
         }

         return result;
      }

      public int hashCode() {
         return this.uuid.hashCode();
      }

      public void a(MessageDigest digest) {
         throw new UnsupportedOperationException("Not implemented");
      }
   }
}
