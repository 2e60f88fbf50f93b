package android.wzl;

/**
 * Stand-in for the Wislink ROM's Wiegand listener (vendor framework, not served by any registry):
 * told each card read, with its Wiegand bit count.
 */
public interface WiegandListener {
    void onValue(long value, int bits);
}
