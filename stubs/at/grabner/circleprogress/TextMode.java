/*
 * Stand-in for the Circle-Progress-View library (not served by Maven Central): what the view's
 * centre text shows. The app uses TEXT, the text given by setText.
 */
package at.grabner.circleprogress;

public enum TextMode {
    TEXT
}
