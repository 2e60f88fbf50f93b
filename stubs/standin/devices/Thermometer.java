package standin.devices;

/**
 * Stand-in for the serial body-temperature sensor (not part of the app): on the request frame
 * A5 55 01 FB it answers A5 55 followed by the temperature × 100 as a little-endian 16-bit value,
 * the temperature being the number in serial/NAME.temperature under DeviceDir (a run or a test
 * writes it). Without that file the line has no sensor and nothing answers.
 */
final class Thermometer {
    private static final byte[] REQUEST = {(byte) 0xA5, 0x55, 0x01, (byte) 0xFB};

    private Thermometer() {
    }

    static byte[] answer(String line, byte[] frame) {
        if (frame.length != REQUEST.length) {
            return null;
        }
        for (int i = 0; i < REQUEST.length; i++) {
            if (frame[i] != REQUEST[i]) {
                return null;
            }
        }
        String text = DeviceDir.read("serial/" + line + ".temperature");
        if (text == null || text.isEmpty()) {
            return null;
        }
        int value = Math.round(Float.parseFloat(text) * 100);
        return new byte[]{(byte) 0xA5, 0x55, (byte) value, (byte) (value >> 8)};
    }
}
