package standin.devices;

/**
 * Stand-in for the Wiegand line of the terminal (not part of the app). A code sent by the app is
 * appended to wiegand/out under DeviceDir as its wire bits: WG26 is an even parity bit over the
 * first 12 data bits, 24 data bits and an odd parity bit over the last 12; WG34 the same with 32
 * data bits and parity over halves of 16. A card shown to the reader is a line of wiegand/in: a
 * decimal card number, or the 26 or 34 wire bits (a line whose parity is wrong is dropped, as a
 * reader drops a bad frame).
 */
public final class WiegandPort {

    private WiegandPort() {
    }

    public static String encode(long value, int bits) {
        int dataBits = bits - 2;
        StringBuilder data = new StringBuilder();
        for (int i = dataBits - 1; i >= 0; i--) {
            data.append((value >> i) & 1);
        }
        int half = dataBits / 2;
        int first = ones(data.substring(0, half));
        int second = ones(data.substring(half));
        return (first % 2 == 0 ? "0" : "1") + data + (second % 2 == 0 ? "1" : "0");
    }

    /** The data of wire bits, or -1 when the length or a parity bit is wrong. */
    public static long decode(String wire) {
        int bits = wire.length();
        if (bits != 26 && bits != 34) {
            return -1;
        }
        long value = Long.parseLong(wire.substring(1, bits - 1), 2);
        return encode(value, bits).equals(wire) ? value : -1;
    }

    private static int ones(String s) {
        int n = 0;
        for (char c : s.toCharArray()) {
            if (c == '1') {
                n++;
            }
        }
        return n;
    }

    public static void send(long value, int bits) {
        DeviceDir.write("wiegand/out", "W" + bits + " " + encode(value, bits) + "\n", true);
    }

    /** The next card shown to the reader, or -1 when there is none. */
    public static long receive() {
        String line;
        while ((line = DeviceDir.takeLine("wiegand/in")) != null) {
            long value = line.matches("[01]{26}|[01]{34}") ? decode(line) : parse(line);
            if (value >= 0) {
                return value;
            }
        }
        return -1;
    }

    private static long parse(String line) {
        try {
            return Long.parseLong(line.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
