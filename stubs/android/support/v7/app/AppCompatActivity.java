/*
 * Stand-in for the Android support library's appcompat-v7 (its AAR needs its own resources and
 * generated R classes, which this build doesn't make): AppCompatActivity as a plain Activity. The
 * app calls only Activity's own members on it.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
