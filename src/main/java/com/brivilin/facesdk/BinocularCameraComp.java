/*
 * Uses OpenCV chessboard detection to measure where a calibration board appears in camera frames.
 * comput finds the board's corners in an RGB frame and an IR frame, takes each frame's corner
 * bounding extremes and logs how far the RGB extremes sit from the IR ones. computOne returns the
 * corner bounding box for a single frame. The static board size is shared by both methods, and
 * init loads OpenCV, which has to happen before either of them creates Mat objects.
 */
package com.brivilin.facesdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BinocularCameraComp {

    /**
     * Counts of inner corners per row and column searched for. They are public and mutable, so
     * changing them affects every later call.
     */
    public static int chess_w = 7;
    public static int chess_h = 7;

    /**
     * The result is always 0. The measured offsets are only written to the log.
     */
    public static  int comput(Bitmap rgb_bitmap, Bitmap ir_bitmap) {
        Mat rgb_mat = new Mat() ;
        Mat ir_mat = new Mat() ;
        Mat rgb_mat_gray = new Mat() ;
        Mat ir_mat_gray = new Mat() ;
        MatOfPoint2f rgb_key_point_mat = new MatOfPoint2f();
        MatOfPoint2f ir_key_point_mat = new MatOfPoint2f();
        // Bitmaps become RGBA Mats (alpha un-premultiplied) and are then reduced to one gray
        // channel, the input findChessboardCorners is given here.
        Utils.bitmapToMat(rgb_bitmap,rgb_mat,true);
        Utils.bitmapToMat(ir_bitmap,ir_mat,true);
        Imgproc.cvtColor(rgb_mat,rgb_mat_gray,Imgproc.COLOR_RGB2GRAY);
        Imgproc.cvtColor(ir_mat,ir_mat_gray,Imgproc.COLOR_RGB2GRAY);
        // The boolean result is ignored, so a failed detection still goes on to the extremes loop
        // with whatever corners were returned.
        Calib3d.findChessboardCorners(rgb_mat_gray, new Size(chess_w, chess_h),rgb_key_point_mat);
        Calib3d.findChessboardCorners(ir_mat_gray, new Size(chess_w, chess_h),ir_key_point_mat);
        Point[] rgb_point_arr = rgb_key_point_mat.toArray();
        // The 0 and 10000 starting values assume pixel coordinates below 10000. With no corners,
        // the logs show min 10000 and max 0.
        int x_max_rgb = 0;
        int x_min_rgb = 10000;
        int y_max_rgb = 0;
        int y_min_rgb = 10000;
        for( int i = 0 ; i < rgb_point_arr.length ; i++){
            // Coordinates are truncated to int, so x 123.9 counts as 123.
            if( rgb_point_arr[i].x > x_max_rgb ){x_max_rgb = (int) rgb_point_arr[i].x;}
            if( rgb_point_arr[i].x < x_min_rgb ){x_min_rgb = (int) rgb_point_arr[i].x;}
            if( rgb_point_arr[i].y > y_max_rgb ){y_max_rgb = (int) rgb_point_arr[i].y;}
            if( rgb_point_arr[i].y < y_min_rgb ){y_min_rgb = (int) rgb_point_arr[i].y;}
        }

        Point[] ir_point_arr = ir_key_point_mat.toArray();
        int x_max_ir = 0;
        int x_min_ir = 10000;
        int y_max_ir = 0;
        int y_min_ir = 10000;
        for( int i = 0 ; i < ir_point_arr.length ; i++){
            if( ir_point_arr[i].x > x_max_ir ){x_max_ir = (int) ir_point_arr[i].x;}
            if( ir_point_arr[i].x < x_min_ir ){x_min_ir = (int) ir_point_arr[i].x;}
            if( ir_point_arr[i].y > y_max_ir ){y_max_ir = (int) ir_point_arr[i].y;}
            if( ir_point_arr[i].y < y_min_ir ){y_min_ir = (int) ir_point_arr[i].y;}
        }
        // Each logged difference is RGB minus IR. For example, an RGB max x of 400 and an IR max x
        // of 380 logs x_max: 20.
        Log.i("BinocularCameraComp","x_max_RGB: " + x_max_rgb + " x_max_IR: " + x_max_ir + " x_max: " + (x_max_rgb - x_max_ir));
        Log.i("BinocularCameraComp","x_min_RGB: " + x_min_rgb + " x_min_IR: " + x_min_ir + " x_min: " + (x_min_rgb - x_min_ir));
        Log.i("BinocularCameraComp","y_max_RGB: " + y_max_rgb + " y_max_IR: " + y_max_ir + " y_max: " + (y_max_rgb - y_max_ir));
        Log.i("BinocularCameraComp","y_min_RGB: " + y_min_rgb + " y_min_IR: " + y_min_ir + " y_min: " + (y_min_rgb - y_min_ir));
        return 0;
    }

    public static Rect computOne(Bitmap rgb_bitmap) {
        Mat rgb_mat = new Mat() ;
        Mat rgb_mat_gray = new Mat() ;
        MatOfPoint2f rgb_key_point_mat = new MatOfPoint2f();
        Utils.bitmapToMat(rgb_bitmap,rgb_mat,true);
        Imgproc.cvtColor(rgb_mat,rgb_mat_gray,Imgproc.COLOR_RGB2GRAY);
        Calib3d.findChessboardCorners(rgb_mat_gray, new Size(chess_w, chess_h),rgb_key_point_mat);
        Point[] rgb_point_arr = rgb_key_point_mat.toArray();
        // Partial detections are rejected. With the 7x7 default, exactly 49 corners are needed,
        // otherwise null is returned.
        if(rgb_point_arr.length != chess_w * chess_h){return null;}
        int x_max_rgb = 0;
        int x_min_rgb = 10000;
        int y_max_rgb = 0;
        int y_min_rgb = 10000;
        for( int i = 0 ; i < rgb_point_arr.length ; i++){
            if( rgb_point_arr[i].x > x_max_rgb ){x_max_rgb = (int) rgb_point_arr[i].x;}
            if( rgb_point_arr[i].x < x_min_rgb ){x_min_rgb = (int) rgb_point_arr[i].x;}
            if( rgb_point_arr[i].y > y_max_rgb ){y_max_rgb = (int) rgb_point_arr[i].y;}
            if( rgb_point_arr[i].y < y_min_rgb ){y_min_rgb = (int) rgb_point_arr[i].y;}
        }
        // Android's Rect takes left, top, right, bottom, so the last two values are the far corner
        // coordinates, not a width and height.
        return new Rect(x_min_rgb,y_min_rgb,x_max_rgb,y_max_rgb);
    }


    public static int init(){
        // The boolean telling whether the native library loaded is discarded; the method returns 0
        // either way.
        OpenCVLoader.initDebug();
        return 0;
    };
}
